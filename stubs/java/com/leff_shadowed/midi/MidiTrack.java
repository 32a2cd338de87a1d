// Stand-in for the MIDI file library's track (com.leff_shadowed.midi), which is not served by any
// repository here: only the members the app calls.
package com.leff_shadowed.midi;

import com.leff_shadowed.midi.event.MidiEvent;

import java.util.TreeSet;

/**
 * The events of one track, ordered by tick.
 */
public class MidiTrack {

    private final TreeSet<MidiEvent> mEvents = new TreeSet<>();

    public TreeSet<MidiEvent> getEvents() {
        return mEvents;
    }

    public void insertEvent(MidiEvent event) {
        mEvents.add(event);
    }

    public long getLengthInTicks() {
        return mEvents.isEmpty() ? 0 : mEvents.last().getTick();
    }
}
