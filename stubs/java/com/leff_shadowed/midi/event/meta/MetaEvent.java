// Stand-in for the MIDI file library's meta event (com.leff_shadowed.midi): members the app calls.
package com.leff_shadowed.midi.event.meta;

import com.leff_shadowed.midi.event.MidiEvent;

/**
 * A meta event: its type byte and raw data.
 */
public class MetaEvent extends MidiEvent {

    protected final int mType;
    protected final byte[] mData;

    public MetaEvent(long tick, int type, byte[] data) {
        super(tick);
        mType = type;
        mData = data;
    }

    public int getType() {
        return mType;
    }

    public byte[] getData() {
        return mData;
    }
}
