// Stand-in for the MIDI file library's file class (com.leff_shadowed.midi), which is not served by any
// repository here: only the members the app calls. Standard MIDI files are read and written through
// the JDK's javax.sound.midi.
package com.leff_shadowed.midi;

import com.leff_shadowed.midi.event.ChannelEvent;
import com.leff_shadowed.midi.event.Controller;
import com.leff_shadowed.midi.event.MidiEvent;
import com.leff_shadowed.midi.event.NoteOff;
import com.leff_shadowed.midi.event.NoteOn;
import com.leff_shadowed.midi.event.ProgramChange;
import com.leff_shadowed.midi.event.meta.InstrumentName;
import com.leff_shadowed.midi.event.meta.Marker;
import com.leff_shadowed.midi.event.meta.MetaEvent;
import com.leff_shadowed.midi.event.meta.Tempo;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

/**
 * A standard MIDI file: its resolution (ticks per quarter note) and tracks.
 */
public class MidiFile {

    public static final int DEFAULT_RESOLUTION = 480;

    private final int mResolution;
    private final List<MidiTrack> mTracks;

    public MidiFile(int resolution, List<MidiTrack> tracks) {
        mResolution = resolution;
        mTracks = tracks;
    }

    /**
     * Reads and closes the stream. A stream that is no MIDI file at all (such as an exported audio
     * file) reads as a file with no tracks; a damaged MIDI file fails with an unchecked exception.
     */
    public MidiFile(InputStream in) {
        // Failures come out unchecked here: a read error as UncheckedIOException and a damaged
        // file as IllegalArgumentException. The library's constructor declares IOException
        // instead.
        mTracks = new ArrayList<>();
        try (InputStream stream = new BufferedInputStream(in)) {
            stream.mark(4);
            byte[] header = stream.readNBytes(4);
            stream.reset();
            if (!"MThd".equals(new String(header, StandardCharsets.US_ASCII))) {
                mResolution = DEFAULT_RESOLUTION;
                return;
            }
            Sequence sequence = MidiSystem.getSequence(stream);
            mResolution = sequence.getResolution();
            for (Track track : sequence.getTracks()) {
                MidiTrack midiTrack = new MidiTrack();
                for (int i = 0; i < track.size(); i++) {
                    MidiEvent event = toEvent(track.get(i));
                    if (event != null) midiTrack.insertEvent(event);
                }
                mTracks.add(midiTrack);
            }
        } catch (InvalidMidiDataException e) {
            throw new IllegalArgumentException("Not a MIDI file", e);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getResolution() {
        return mResolution;
    }

    public int getTrackCount() {
        return mTracks.size();
    }

    public List<MidiTrack> getTracks() {
        return mTracks;
    }

    public long getLengthInTicks() {
        long length = 0;
        for (MidiTrack track : mTracks) length = Math.max(length, track.getLengthInTicks());
        return length;
    }

    /** Writes the file as a type 1 standard MIDI file; the stream stays open. */
    public void writeToOutputStream(OutputStream out) throws IOException {
        try {
            Sequence sequence = new Sequence(Sequence.PPQ, mResolution);
            for (MidiTrack midiTrack : mTracks) {
                Track track = sequence.createTrack();
                for (MidiEvent event : midiTrack.getEvents()) {
                    track.add(new javax.sound.midi.MidiEvent(toMessage(event), event.getTick()));
                }
            }
            MidiSystem.write(sequence, 1, out);
            out.flush();
        } catch (InvalidMidiDataException e) {
            throw new IOException(e);
        }
    }

    private static MidiEvent toEvent(javax.sound.midi.MidiEvent event) {
        long tick = event.getTick();
        MidiMessage message = event.getMessage();
        if (message instanceof ShortMessage) {
            ShortMessage sm = (ShortMessage) message;
            int channel = sm.getChannel();
            switch (sm.getCommand()) {
                case ShortMessage.NOTE_ON: return new NoteOn(tick, channel, sm.getData1(), sm.getData2());
                case ShortMessage.NOTE_OFF: return new NoteOff(tick, channel, sm.getData1(), sm.getData2());
                case ShortMessage.CONTROL_CHANGE: return new Controller(tick, channel, sm.getData1(), sm.getData2());
                case ShortMessage.PROGRAM_CHANGE: return new ProgramChange(tick, channel, sm.getData1());
                // Pitch bend and aftertouch messages are dropped here, so a read-then-write loses
                // them. The library reads them into their own event classes.
                default: return null;
            }
        }
        if (message instanceof MetaMessage) {
            MetaMessage mm = (MetaMessage) message;
            byte[] data = mm.getData();
            switch (mm.getType()) {
                case 0x04: return new InstrumentName(tick, new String(data, StandardCharsets.ISO_8859_1));
                case 0x06: return new Marker(tick, new String(data, StandardCharsets.ISO_8859_1));
                case 0x51: return data.length == 3 ? new Tempo(tick, ((data[0] & 0xFF) << 16) | ((data[1] & 0xFF) << 8) | (data[2] & 0xFF)) : null;
                case 0x2F: return null; // end of track: written again on save
                default: return new MetaEvent(tick, mm.getType(), data);
            }
        }
        // System exclusive messages also fall through to here and are dropped, unlike the library,
        // which keeps them as events.
        return null;
    }

    private static MidiMessage toMessage(MidiEvent event) throws InvalidMidiDataException {
        if (event instanceof MetaEvent) {
            MetaEvent meta = (MetaEvent) event;
            return new MetaMessage(meta.getType(), meta.getData(), meta.getData().length);
        }
        ChannelEvent ce = (ChannelEvent) event;
        return new ShortMessage(ce.getType(), ce.getChannel(), ce.getValue1(), ce.getValue2());
    }
}
