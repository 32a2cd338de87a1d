/*
 * Chooses which accidentals a note may use after a semitone step from a fixed note, and hands them
 * with the step to that note's select method.
 */
package obnotix.music.harmony;

import java.util.ArrayList;

import obnotix.music.pitch.Generator;
import obnotix.music.theory.Accidental;

public final class AccidentalSelector<Subject extends Generator<Subject>> {

    private static final Accidental SHARP = Accidental.SHARP;
    Subject note;
    Accidental accidental;

    public AccidentalSelector(Subject note, Accidental accidental) {
        if (accidental == null) {
            throw new IllegalArgumentException();
        }
        this.note = note;
        this.accidental = accidental;
    }

    /**
     * A delta that is a multiple of 12, including 0 and -12, keeps only the stored accidental. Any
     * other delta offers NATURAL first and then the stored accidental, with SHARP in place of
     * NATURAL. For example, FLAT with delta 3 gives [NATURAL, FLAT].
     */
    public final Subject chooseNote(int delta) {
        ArrayList<Accidental> accidentals = new ArrayList<>();
        if (delta %12 == 0) {
            accidentals.add(this.accidental);
        } else {
            accidentals.add(Accidental.NATURAL);
            if (this.accidental.equals(Accidental.NATURAL)) {
                accidentals.add(SHARP);
            } else {
                accidentals.add(this.accidental);
            }
        }
        return this.note.select(delta, accidentals);
    }
}
