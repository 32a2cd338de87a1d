// Stand-in for the MIDI file library's timing helper (com.leff_shadowed.midi): members the app calls.
package com.leff_shadowed.midi.util;

public final class MidiUtil {

    private MidiUtil() {}

    /** Milliseconds for a tick count at a tempo (microseconds per quarter) and resolution. */
    public static double ticksToMs(long ticks, int mpqn, int resolution) {
        return ((ticks * 1000.0) * mpqn / 1000000.0) / resolution;
    }
}
