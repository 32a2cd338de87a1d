/*
 * Pairs a NumberingScheme letter with an Accidental; together they form the spelling, so equals
 * and hashCode use both. parse takes the first character as the letter and passes the rest to
 * Accidental.fromSymbol. getPitchClass folds the pair into 0..11, and format writes the letter for
 * a label type, with '#' or 'b' on the side that Accidental.placementOf chooses.
 */
package obnotix.music.theory;

import obnotix.music.theory.NumberingScheme.NoteLabelType;

/**
 * A spelled pitch class without octave: a letter and an accidental, e.g. C# or Db.
 */
public final class NoteName {

    private final NumberingScheme letter;
    private final Accidental accidental;

    NoteName(NumberingScheme letter, Accidental accidental) {
        this.letter = letter;
        this.accidental = accidental;
    }

    /**
     * Reads a letter with an optional accidental, e.g. "C", "C#", "Db", "F♯".
     */
    public static NoteName parse(String name) {
        String text = name.trim();
        // Checked after trimming, so an all-blank string is rejected as well, before charAt(0)
        // could fail.
        if (text.isEmpty()) {
            throw new IllegalArgumentException("Empty note name");
        }
        NumberingScheme letter = NumberingScheme.fromLetter(text.charAt(0));
        // Everything after the first character goes to fromSymbol, so text such as "C4" passes "4"
        // there as well.
        Accidental accidental = text.length() > 1 ? Accidental.fromSymbol(text.substring(1)) : Accidental.NATURAL;
        return new NoteName(letter, accidental);
    }

    public static NoteName of(String name) {
        return parse(name);
    }

    public NumberingScheme getLetter() {
        return letter;
    }

    public NumberingScheme numberingScheme() {
        return letter;
    }

    /**
     * Index of the letter in the numbering, A = 0 ... G = 6.
     */
    public int number() {
        // Follows the enum's declaration order, which starts at A, so C is 2.
        return letter.ordinal();
    }

    public Accidental getAccidental() {
        return accidental;
    }

    public Accidental accidental() {
        return accidental;
    }

    /**
     * 0 to 11, C = 0, the same for every spelling of one pitch (C# and Db are both 1).
     */
    public int getPitchClass() {
        // floorMod wraps around the octave: Cb is 0 − 1 → 11, and B# is 11 + 1 → 0.
        return Math.floorMod(letter.getPitchClass() + accidental.getSemitones(), 12);
    }

    /**
     * The name in the given label type, the accidental as '#' or 'b' on the side that type writes
     * it.
     */
    public String format(NoteLabelType type) {
        // Only the sign of the semitone shift matters here; a natural writes no sign at all.
        String sign = accidental.getSemitones() > 0 ? "#" : accidental.getSemitones() < 0 ? "b" : "";
        String name = letter.labelFor(type).toString();
        // For a sign placed before the letter, C# in solfège becomes "#Do"; otherwise it is "Do#".
        return Accidental.placementOf(type) == Accidental.Placement.Before ? sign + name : name + sign;
    }

    @Override
    public String toString() {
        return format(NoteLabelType.NONE);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NoteName)) return false;
        NoteName other = (NoteName) o;
        return letter == other.letter && accidental.equals(other.accidental);
    }

    @Override
    public int hashCode() {
        return letter.hashCode() * 31 + accidental.hashCode();
    }
}
