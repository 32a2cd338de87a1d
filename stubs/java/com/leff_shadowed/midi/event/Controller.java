// Stand-in for the MIDI file library's Controller event (com.leff_shadowed.midi): members the app calls.
package com.leff_shadowed.midi.event;

public class Controller extends ChannelEvent {

    public Controller(long tick, int channel, int controllerType, int value) {
        super(tick, 0xB0, channel, controllerType, value);
    }

    public int getControllerType() {
        return mValue1;
    }

    public int getValue() {
        return mValue2;
    }
}
