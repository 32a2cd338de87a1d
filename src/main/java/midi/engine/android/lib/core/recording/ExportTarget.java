/*
 * Collects events into two MidiTracks in memory and writes them as one MIDI file on request. Every
 * event is stamped with the time field, which the record methods set from the uptime clock just
 * before each event and scripted callers set through setTime. The record methods and writeTo are
 * synchronized on this object, so live events and writing do not interleave.
 */
package midi.engine.android.lib.core.recording;

import android.content.Context;
import android.os.SystemClock;

import com.leff_shadowed.midi.MidiFile;
import com.leff_shadowed.midi.MidiTrack;
import com.leff_shadowed.midi.event.Controller;
import com.leff_shadowed.midi.event.NoteOff;
import com.leff_shadowed.midi.event.NoteOn;
import com.leff_shadowed.midi.event.ProgramChange;
import com.leff_shadowed.midi.event.meta.InstrumentName;
import com.leff_shadowed.midi.event.meta.Marker;
import com.leff_shadowed.midi.event.meta.Tempo;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes played notes into a standard MIDI file, one track per instrument: channel 0 goes to the
 * first instrument's track, every other channel to the second's. One tick is one millisecond.
 * Notes come either live (start, record..., stop) with the time taken from the clock, or with
 * explicit times (begin, initTrack, setTime, noteOn/noteOff, finish).
 */
public final class ExportTarget {

    // 480 ticks per quarter at 480000 microseconds per quarter: one tick per millisecond
    private static final int RESOLUTION = 480;
    private static final int MPQN = 480000;
    // instrument numbers from here on are sample addons, named in the track instead of a program
    private static final int FIRST_ADDON = 1000;

    private final Context context;
    private final int[] instruments;
    private final List<MidiTrack> tracks = new ArrayList<>();
    private long time;
    /**
     * Uptime in milliseconds when start ran; the record methods subtract it.
     */
    private long startTime;
    private boolean hasNotes;

    public ExportTarget(Context context, int firstInstrument, int secondInstrument) {
        this.context = context;
        this.instruments = new int[]{firstInstrument, secondInstrument};
    }

    /** Starts a new file. */
    public void begin() {
        tracks.clear();
        time = 0;
        hasNotes = false;
    }

    /** Writes the tempo and each track's instrument at time 0. */
    public void initTrack() {
        for (int i = 0; i < instruments.length; i++) {
            MidiTrack track = new MidiTrack();
            if (i == 0) track.insertEvent(new Tempo(0, MPQN));
            // Numbers of 1000 and up are written as a marker plus the number as instrument name,
            // which InstrumentScanner reads back as a sampled channel.
            if (instruments[i] >= FIRST_ADDON) {
                track.insertEvent(new Marker(0, "SAMPLED_INSTRUMENT"));
                track.insertEvent(new InstrumentName(0, String.valueOf(instruments[i])));
            } else {
                track.insertEvent(new ProgramChange(0, i, instruments[i]));
            }
            tracks.add(track);
        }
    }

    /** Time in milliseconds from the start for the events that follow. */
    public void setTime(long ms) {
        time = ms;
    }

    public void noteOn(int channel, int note, float velocity, boolean hold) {
        // Scales 0..1 to 1..127: 0.5 becomes 64, 0 becomes 1 so a note-on never carries velocity
        // 0, which MIDI treats as a note-off, and 1.2 becomes 127.
        int midiVelocity = Math.max(1, Math.min(127, Math.round(velocity * 127f)));
        trackFor(channel).insertEvent(new NoteOn(time, channel, note, midiVelocity));
        hasNotes = true;
    }

    public void noteOff(int channel, int note) {
        trackFor(channel).insertEvent(new NoteOff(time, channel, note, 0));
    }

    public void setSustain(boolean on) {
        // Controller 64 is the MIDI sustain pedal, always on channel 0 in track 0; 127 is down and
        // 0 is up.
        trackFor(0).insertEvent(new Controller(time, 0, 64, on ? 127 : 0));
    }

    /** Nothing is left open: each track's end is written with the file. */
    public void finish() {
    }

    /** Starts a live recording; its clock starts now. */
    public void start() {
        begin();
        initTrack();
        startTime = SystemClock.uptimeMillis();
    }

    public void stop() {
        setTime(SystemClock.uptimeMillis() - startTime);
        finish();
    }

    /**
     * True once any noteOn, live or scripted, has run since the last begin.
     */
    public boolean hasRecording() {
        return hasNotes;
    }

    public synchronized void recordNoteOn(int channel, int note, float velocity, boolean hold) {
        // SystemClock.uptimeMillis does not count deep sleep, so time asleep during a recording
        // adds no ticks.
        setTime(SystemClock.uptimeMillis() - startTime);
        noteOn(channel, note, velocity, hold);
    }

    public synchronized void recordNoteOff(int channel, int note) {
        setTime(SystemClock.uptimeMillis() - startTime);
        noteOff(channel, note);
    }

    public synchronized void recordSustain(boolean on) {
        setTime(SystemClock.uptimeMillis() - startTime);
        setSustain(on);
    }

    /** Writes the MIDI file to the stream and closes it. */
    public synchronized void writeTo(OutputStream out) throws IOException {
        try {
            // The stream is closed even when writing throws.
            new MidiFile(RESOLUTION, tracks).writeToOutputStream(out);
        } finally {
            out.close();
        }
    }

    private MidiTrack trackFor(int channel) {
        // Creates the two tracks on first use, so scripted notes work without initTrack; any
        // channel but 0, negative included, maps to track 1.
        if (tracks.isEmpty()) initTrack();
        return tracks.get(channel == 0 ? 0 : 1);
    }
}
