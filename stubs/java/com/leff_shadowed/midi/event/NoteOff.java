// Stand-in for the MIDI file library's NoteOff event (com.leff_shadowed.midi): members the app calls.
package com.leff_shadowed.midi.event;

public class NoteOff extends ChannelEvent {

    public NoteOff(long tick, int channel, int note, int velocity) {
        super(tick, 0x80, channel, note, velocity);
    }

    public int getNoteValue() {
        return mValue1;
    }

    public int getVelocity() {
        return mValue2;
    }
}
