// Stand-in for the MIDI file library's Tempo meta event (com.leff_shadowed.midi): members the app
// calls.
package com.leff_shadowed.midi.event.meta;

public class Tempo extends MetaEvent {

    public Tempo(long tick, int mpqn) {
        super(tick, 0x51, new byte[]{(byte) (mpqn >> 16), (byte) (mpqn >> 8), (byte) mpqn});
    }

    /** Microseconds per quarter note. */
    public int getMpqn() {
        return ((mData[0] & 0xFF) << 16) | ((mData[1] & 0xFF) << 8) | (mData[2] & 0xFF);
    }
}
