/*
 * Merges all tracks into one sorted event list, turns tick gaps into milliseconds under the tempo
 * in force, and packs each channel event as four longs; other meta events only advance the clock.
 */
package app.export;

import com.leff_shadowed.midi.MidiFile;
import com.leff_shadowed.midi.MidiTrack;
import com.leff_shadowed.midi.event.ChannelEvent;
import com.leff_shadowed.midi.event.MidiEvent;
import com.leff_shadowed.midi.event.meta.Tempo;
import com.leff_shadowed.midi.util.MidiUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pelrofen.settings.SampleSettings;

/**
 * Turns a song into what the file renderer plays: its channel events at their frame, and the
 * number of frames to render, with a second after the last event for the notes to fade.
 */
public final class SampleSettingsBuilder {

    private static final int SAMPLE_RATE = 44100;
    private static final int DEFAULT_MPQN = 500000;

    public SampleSettings build(MidiFile midiFile) {
        List<MidiEvent> events = new ArrayList<>();
        for (MidiTrack track : midiFile.getTracks()) events.addAll(track.getEvents());
        Collections.sort(events);
        // Clamped to 1 so a zero resolution cannot divide by zero.
        int resolution = Math.max(1, midiFile.getResolution());
        // Four slots per event is an upper bound; the array is trimmed to count below.
        long[] groups = new long[events.size() * 4];
        int count = 0;
        int mpqn = DEFAULT_MPQN;
        long lastTick = 0;
        double ms = 0;
        for (MidiEvent event : events) {
            ms += MidiUtil.ticksToMs(event.getTick() - lastTick, mpqn, resolution);
            lastTick = event.getTick();
            // The new tempo applies only to gaps after this event, since the gap up to it was
            // already summed above.
            if (event instanceof Tempo) {
                mpqn = ((Tempo) event).getMpqn();
            } else if (event instanceof ChannelEvent) {
                ChannelEvent ce = (ChannelEvent) event;
                // Each entry is frame, type OR'd with channel, value1, value2; an event at 1500 ms
                // gives frame round(1500 * 44100 / 1000) = 66150.
                groups[count++] = Math.round(ms * SAMPLE_RATE / 1000.0);
                groups[count++] = ce.getType() | ce.getChannel();
                groups[count++] = ce.getValue1();
                groups[count++] = ce.getValue2();
            }
        }
        long[] channelEvents = new long[count];
        System.arraycopy(groups, 0, channelEvents, 0, count);
        // One extra second of frames: a last event at 2000 ms gives 88200 + 44100 = 132300, and a
        // file with no events gives 44100.
        long totalFrames = Math.round(ms * SAMPLE_RATE / 1000.0) + SAMPLE_RATE;
        return new SampleSettings(channelEvents, totalFrames);
    }
}
