// Stand-in for the MIDI file library's processor listener (com.leff_shadowed.midi): members the app
// calls.
package com.leff_shadowed.midi.util;

import com.leff_shadowed.midi.event.MidiEvent;

public interface MidiEventListener {

    void onStart(boolean fromBeginning);

    /** ms: time of the event from the start of the file, in milliseconds. */
    void onEvent(MidiEvent event, long ms);

    void onStop(boolean finished);
}
