/*
 * A Robolectric test that writes a one-note MIDI recording with ExportTarget into memory and reads
 * it back with InstrumentScanner. scanPreview passes the same instrument as both ExportTarget
 * arguments, holds note 60 from time 0 to 2600 and parses the written bytes as a MidiFile. The
 * tests check the length and the first channel's program, once for a plain program and once for a
 * number the scanner reports as sampled.
 */
package app.midi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.leff_shadowed.midi.MidiFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import midi.engine.android.lib.core.recording.ExportTarget;

@RunWith(RobolectricTestRunner.class)
public class InstrumentScannerTest {

    /** Writes the instrument list's three-note preview phrase with the given instrument. */
    private static InstrumentScanner scanPreview(int instrument) throws Exception {
        ExportTarget writer = new ExportTarget(RuntimeEnvironment.getApplication(), instrument, instrument);
        writer.begin();
        writer.initTrack();
        writer.setTime(0L);
        writer.noteOn(0, 60, 1.0f, true);
        // 2600 gives the 2.6 s length that the first test expects.
        writer.setTime(2600L);
        writer.noteOff(0, 60);
        writer.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writer.writeTo(out);
        return new InstrumentScanner(new MidiFile(new ByteArrayInputStream(out.toByteArray())));
    }

    @Test
    public void readsLengthAndProgramOfARecording() throws Exception {
        InstrumentScanner scanner = scanPreview(40);

        assertEquals(2.6f, scanner.getDuration(), 0.01f);
        // The whole-second length is 3 for 2.6 s, so it is not simply truncated.
        assertEquals(3, scanner.getDurationSeconds());
        MidiChannel first = scanner.getChannels().get(0);
        assertFalse(first.isSampled());
        assertEquals(40, first.getProgram());
    }

    @Test
    public void sampledInstrumentIsReportedByItsAddonId() throws Exception {
        // 1001 is expected to come back as the program unchanged while being flagged as sampled.
        MidiChannel first = scanPreview(1001).getChannels().get(0);

        assertTrue(first.isSampled());
        assertEquals(1001, first.getProgram());
    }
}
