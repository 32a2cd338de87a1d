/*
 * Builds the list of notes from low up to high, one semitone step at a time, and stores each
 * result in a shared SequenceCache keyed by the two ends and the accidentals.
 */
package obnotix.music.harmony;

import java.util.ArrayList;
import java.util.Arrays;

import obnotix.music.theory.Accidental;
import obnotix.music.theory.Note;

public final class NoteRangeBuilder {

    private static SequenceCache sharedCache = new SequenceCache();

    /**
     * synchronized guards the shared cache. The returned list is the cached instance, so later
     * calls with the same key get the same object, including any change a caller made to it.
     */
    public synchronized static ArrayList<Note> buildRange(Note low, Note high, ArrayList<Accidental> accidentals) {
        ArrayList sequence = sharedCache.lookup(low, high, accidentals);
        if (sequence == null) {
            sequence = new ArrayList();
            sequence.add(low);
            // Example: key numbers 40 and 43 give noteCount 4, so the list holds low, two
            // transposed notes and then high itself. If high is below low, noteCount is at most 0
            // and the list holds only low.
            int noteCount = high.getKeyNumber() - low.getKeyNumber() + 1;
            Note lastNote = low;
            for (int i = 1; i < noteCount - 1; i++) {
                Note nextNote = lastNote.transpose(1, accidentals);
                sequence.add(nextNote);
                lastNote = nextNote;
            }
            // Low and high are the same note when noteCount is 1, and it is listed once.
            if (noteCount > 1) {
                sequence.add(high);
            }
            sharedCache.store(sequence, low, high, accidentals);
        }
        return sequence;
    }

    public static ArrayList<Note> buildRange(Note low, Note high) {
        // Defaults to NATURAL then SHARP. A new list is built on each call, yet it still produces
        // the same cache key.
        return  buildRange(low, high, new ArrayList<>(Arrays.asList(Accidental.NATURAL, Accidental.SHARP)));
    }

}
