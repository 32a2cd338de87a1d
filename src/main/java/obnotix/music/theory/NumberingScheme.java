/*
 * Lists the seven natural letters, each with its name in every label type and its pitch class
 * counted from C. labelFor picks the name for a label type. fromLetter maps a character to its
 * constant, and forNaturalPitchClass looks up the constant from a pitch class, which Note uses to
 * find spellings. The order starts at A, so ordinal and numeral differ: C has ordinal 2 but
 * numeral "1".
 */
package obnotix.music.theory;

/**
 * The seven letters of the white keys, numbered from A: A is FIRST, B SECOND, C THIRD and so on up
 * to G, SEVENTH. Each letter knows its pitch class and its name in every label type.
 */
public enum NumberingScheme {
    /**
     * The last argument is the pitch class with C = 0; A is 9 and B is 11, so the values do not
     * follow declaration order.
     */
    FIRST("A", "La", "6", "イ", "가", 9),
    SECOND("B", "Si", "7", "ロ", "나", 11),
    THIRD("C", "Do", "1", "ハ", "다", 0),
    FOURTH("D", "Re", "2", "ニ", "라", 2),
    FIFTH("E", "Mi", "3", "ホ", "마", 4),
    SIXTH("F", "Fa", "4", "ヘ", "바", 5),
    SEVENTH("G", "Sol", "5", "ト", "사", 7);

    /**
     * How note names are written on keys and in settings.
     */
    public enum NoteLabelType {
        NONE,
        SOLFEGE,
        NUMERICAL,
        JAPANESE,
        KOREAN,
        MIDI
    }

    private final String letter;
    private final String solfege;
    private final String numeral;
    private final String japanese;
    private final String korean;
    private final int pitchClass;

    NumberingScheme(String letter, String solfege, String numeral, String japanese, String korean, int pitchClass) {
        this.letter = letter;
        this.solfege = solfege;
        this.numeral = numeral;
        this.japanese = japanese;
        this.korean = korean;
        this.pitchClass = pitchClass;
    }

    /**
     * Pitch class of the natural note with this letter, C = 0.
     */
    int getPitchClass() {
        return pitchClass;
    }

    /**
     * The letter alone in the given label type. MIDI numbers need an octave, so the letter is
     * written as with NONE.
     */
    public CharSequence labelFor(NoteLabelType type) {
        if (type == null) {
            // A null type gives the plain letter, the same as NONE.
            return letter;
        }
        switch (type) {
            case SOLFEGE:
                return solfege;
            case NUMERICAL:
                return numeral;
            case JAPANESE:
                return japanese;
            case KOREAN:
                return korean;
            // NONE and MIDI both end up here and return the letter.
            default:
                return letter;
        }
    }

    static NumberingScheme fromLetter(char letter) {
        // Upper-casing lets 'c' and 'C' match alike; any character outside A–G reaches the throw.
        String l = String.valueOf(Character.toUpperCase(letter));
        for (NumberingScheme scheme : values()) {
            if (scheme.letter.equals(l)) {
                return scheme;
            }
        }
        throw new IllegalArgumentException("No note letter: " + letter);
    }

    static NumberingScheme forNaturalPitchClass(int pitchClass) {
        for (NumberingScheme scheme : values()) {
            // Only the seven natural pitch classes match; 1, 3, 6, 8 and 10 give null, which
            // Note.spell reads as "try the next accidental".
            if (scheme.pitchClass == pitchClass) {
                return scheme;
            }
        }
        return null;
    }
}
