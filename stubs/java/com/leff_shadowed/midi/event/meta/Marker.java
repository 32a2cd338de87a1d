// Stand-in for the MIDI file library's Marker meta event (com.leff_shadowed.midi): members the app
// calls.
package com.leff_shadowed.midi.event.meta;

import java.nio.charset.StandardCharsets;

public class Marker extends MetaEvent {

    public Marker(long tick, String name) {
        super(tick, 0x06, name.getBytes(StandardCharsets.ISO_8859_1));
    }

    public String getMarkerName() {
        return new String(mData, StandardCharsets.ISO_8859_1);
    }
}
