/*
 * A stateless singleton comparator over MIDI port descriptions.
 */
package obnotix.android.shared.minipiano.manager;

import android.media.midi.MidiDeviceInfo;

import kotlin.jvm.functions.Function2;

/**
 * Orders a device's ports so the one to try first comes first: output ports before input ports,
 * then by port number.
 */
public final class PortTypeComparator implements Function2<MidiDeviceInfo.PortInfo, MidiDeviceInfo.PortInfo, Integer> {
    public static final PortTypeComparator INSTANCE = new PortTypeComparator();

    private PortTypeComparator() {
    }

    @Override
    public Integer invoke(MidiDeviceInfo.PortInfo a, MidiDeviceInfo.PortInfo b) {
        // Comparing b to a puts the larger type constant first. PortInfo defines TYPE_OUTPUT as 2
        // and TYPE_INPUT as 1, so outputs sort ahead of inputs, and equal types fall back to
        // ascending port number.
        int byType = Integer.compare(b.getType(), a.getType());
        return byType != 0 ? byType : Integer.compare(a.getPortNumber(), b.getPortNumber());
    }
}
