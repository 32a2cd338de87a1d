/*
 * Scans every track once, collecting tempo changes and each track's instrument, then sums the
 * song's length over the tempo map. A track becomes a sampled MidiChannel when it has the marker
 * and an instrument name, else a General MIDI one when it has a program change, else nothing.
 * Channel positions therefore need not match track positions.
 */
package app.midi;

import com.leff_shadowed.midi.MidiFile;
import com.leff_shadowed.midi.MidiTrack;
import com.leff_shadowed.midi.event.MidiEvent;
import com.leff_shadowed.midi.event.ProgramChange;
import com.leff_shadowed.midi.event.meta.InstrumentName;
import com.leff_shadowed.midi.event.meta.Marker;
import com.leff_shadowed.midi.event.meta.Tempo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reads a MIDI file's length in seconds and the instrument of each track. A track marked
 * SAMPLED_INSTRUMENT names its addon in its instrument name, as the synth player reads it.
 */
public final class InstrumentScanner {

    // 120 bpm, the MIDI default until a tempo event says otherwise
    private static final int DEFAULT_MPQN = 500000;

    private final List<MidiChannel> channels = new ArrayList<>();
    private final float duration;

    public InstrumentScanner(MidiFile midiFile) {
        // Keyed by tick; two tempo events at the same tick leave the value seen last.
        TreeMap<Long, Integer> tempos = new TreeMap<>();
        long lastTick = 0;
        for (MidiTrack track : midiFile.getTracks()) {
            // -1 means no program change was seen; a later program change in the same track
            // replaces an earlier one.
            int program = -1;
            String instrumentName = null;
            boolean sampled = false;
            for (MidiEvent event : track.getEvents()) {
                lastTick = Math.max(lastTick, event.getTick());
                if (event instanceof Tempo) {
                    tempos.put(event.getTick(), ((Tempo) event).getMpqn());
                } else if (event instanceof ProgramChange) {
                    program = ((ProgramChange) event).getProgramNumber();
                } else if (event instanceof InstrumentName) {
                    instrumentName = ((InstrumentName) event).getName();
                } else if (event instanceof Marker
                        && "SAMPLED_INSTRUMENT".equals(((Marker) event).getMarkerName())) {
                    sampled = true;
                }
            }
            if (sampled && instrumentName != null) {
                // The instrument name must hold a decimal number after trimming; any other text
                // makes parseInt throw NumberFormatException out of the constructor.
                channels.add(new MidiChannel(Integer.parseInt(instrumentName.trim()), true));
            } else if (program != -1) {
                channels.add(new MidiChannel(program, false));
            }
        }

        // Sum the time of each stretch between tempo changes up to the last event.
        int resolution = Math.max(1, midiFile.getResolution());
        double seconds = 0;
        long tick = 0;
        int mpqn = DEFAULT_MPQN;
        for (Map.Entry<Long, Integer> change : tempos.entrySet()) {
            // Tempo changes past the last event are clamped to it, and tick never moves backwards,
            // so they add zero time.
            long until = Math.min(change.getKey(), lastTick);
            seconds += (until - tick) * (double) mpqn / resolution / 1000000.0;
            tick = Math.max(tick, until);
            mpqn = change.getValue();
        }
        // The stretch after the last tempo change. At resolution 480 and the default 500000, 960
        // ticks give 960 * 500000 / 480 / 1000000 = 1.0 seconds.
        seconds += (lastTick - tick) * (double) mpqn / resolution / 1000000.0;
        this.duration = (float) seconds;
    }

    public float getDuration() {
        return duration;
    }

    public int getDurationSeconds() {
        // Rounds half up: 2.5 seconds gives 3.
        return Math.round(duration);
    }

    public List<MidiChannel> getChannels() {
        return channels;
    }
}
