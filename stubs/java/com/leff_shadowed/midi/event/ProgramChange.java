// Stand-in for the MIDI file library's ProgramChange event (com.leff_shadowed.midi): members the app
// calls.
package com.leff_shadowed.midi.event;

public class ProgramChange extends ChannelEvent {

    public ProgramChange(long tick, int channel, int program) {
        super(tick, 0xC0, channel, program, 0);
    }

    public int getProgramNumber() {
        return mValue1;
    }
}
