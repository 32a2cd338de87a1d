// Stand-in for the MIDI file library's InstrumentName meta event (com.leff_shadowed.midi): members the
// app calls.
package com.leff_shadowed.midi.event.meta;

import java.nio.charset.StandardCharsets;

public class InstrumentName extends MetaEvent {

    public InstrumentName(long tick, String name) {
        super(tick, 0x04, name.getBytes(StandardCharsets.ISO_8859_1));
    }

    public String getName() {
        return new String(mData, StandardCharsets.ISO_8859_1);
    }
}
