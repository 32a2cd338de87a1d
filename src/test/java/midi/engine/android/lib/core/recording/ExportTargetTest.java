/*
 * Checks that ExportTarget turns timed note calls into a standard MIDI file by reading that file
 * back with the MidiFile parser, so each assertion sees what a player would read. A take is built
 * as begin, initTrack, then setTime and note calls, then finish; a live take uses start, record
 * calls and stop on the same object. The two constructor numbers become the instruments of the two
 * tracks, as the second test shows. The helpers serialise, parse and flatten tracks, so order and
 * timing compare as one list.
 */
package midi.engine.android.lib.core.recording;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import com.leff_shadowed.midi.MidiFile;
import com.leff_shadowed.midi.MidiTrack;
import com.leff_shadowed.midi.event.MidiEvent;
import com.leff_shadowed.midi.event.NoteOff;
import com.leff_shadowed.midi.event.NoteOn;
import com.leff_shadowed.midi.event.ProgramChange;
import com.leff_shadowed.midi.event.meta.InstrumentName;
import com.leff_shadowed.midi.event.meta.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExportTargetTest {

    /**
     * Writes to memory and parses the same bytes, so the round trip needs no file and proves that
     * the output can be read.
     */
    private static MidiFile write(ExportTarget target) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        target.writeTo(out);
        return new MidiFile(new ByteArrayInputStream(out.toByteArray()));
    }

    /**
     * Reduces a track to its notes as "on 60@500" strings; program changes, markers and names are
     * skipped, so only the order and ticks of notes are compared.
     */
    private static List<String> notes(MidiTrack track) {
        List<String> result = new ArrayList<>();
        for (MidiEvent e : track.getEvents()) {
            if (e instanceof NoteOn) result.add("on " + ((NoteOn) e).getNoteValue() + "@" + e.getTick());
            if (e instanceof NoteOff) result.add("off " + ((NoteOff) e).getNoteValue() + "@" + e.getTick());
        }
        return result;
    }

    @Test
    public void writesTheNotesInOrderAtTheirTimeInMilliseconds() throws Exception {
        // Track 0 gets the first number as its marker name and track 1 gets the second as its
        // program, as the next test asserts.
        ExportTarget target = new ExportTarget(RuntimeEnvironment.getApplication(), 1001, 5);
        target.begin();
        target.initTrack();
        target.setTime(0);
        target.noteOn(0, 60, 1f, true);
        // Times are in milliseconds; the note-off of 60 and the note-on of 62 share tick 500 and
        // must keep their call order in the track.
        target.setTime(500);
        target.noteOff(0, 60);
        target.noteOn(0, 62, 0.5f, true);
        // Channel 1 goes to the second track, so its notes are checked apart from channel 0's.
        target.noteOn(1, 40, 0.5f, true);
        target.setTime(1250);
        target.noteOff(0, 62);
        target.noteOff(1, 40);
        target.finish();

        MidiFile file = write(target);

        // one tick is one millisecond: 480 ticks a quarter at 480000 microseconds a quarter
        assertEquals(480, file.getResolution());
        // One track per channel used here: channel 0 in track 0, channel 1 in track 1.
        assertEquals(2, file.getTrackCount());
        assertEquals(List.of("on 60@0", "off 60@500", "on 62@500", "off 62@1250"), notes(file.getTracks().get(0)));
        assertEquals(List.of("on 40@500", "off 40@1250"), notes(file.getTracks().get(1)));
    }

    @Test
    public void marksEachTracksInstrumentAsTheSynthPlayerReadsIt() throws Exception {
        ExportTarget target = new ExportTarget(RuntimeEnvironment.getApplication(), 1001, 5);
        target.begin();
        target.initTrack();

        // No notes and no finish: the instrument events are expected from initTrack alone.
        MidiFile file = write(target);

        // an addon is named by its number behind a SAMPLED_INSTRUMENT marker, a GM program changes
        List<String> first = new ArrayList<>();
        for (MidiEvent e : file.getTracks().get(0).getEvents()) {
            if (e instanceof Marker) first.add(((Marker) e).getMarkerName());
            if (e instanceof InstrumentName) first.add(((InstrumentName) e).getName());
        }
        assertEquals(List.of("SAMPLED_INSTRUMENT", "1001"), first);
        // Starts at -1 so that a track with no ProgramChange fails the assertion instead of
        // matching by chance.
        int program = -1;
        for (MidiEvent e : file.getTracks().get(1).getEvents()) {
            if (e instanceof ProgramChange) program = ((ProgramChange) e).getProgramNumber();
        }
        assertEquals(5, program);
    }

    @Test
    public void aLiveTakeWithoutNotesHasNoRecording() {
        ExportTarget target = new ExportTarget(RuntimeEnvironment.getApplication(), 1001, 1001);
        target.start();
        // Sustain alone must not count as a recording; only notes do.
        target.recordSustain(true);
        target.stop();
        assertEquals(false, target.hasRecording());

        // The same target is started again after stop, and that second take, with one note, is
        // expected to count.
        target.start();
        target.recordNoteOn(0, 60, 1f, true);
        target.recordNoteOff(0, 60);
        target.stop();
        assertEquals(true, target.hasRecording());
    }
}
