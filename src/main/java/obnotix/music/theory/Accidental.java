/*
 * Defines the three accidentals, natural, sharp and flat, each with an ASCII name, a Unicode
 * symbol and a semitone offset of 0, 1 or -1. The constructor is private, so these constants are
 * the only instances. Lookups by symbol or offset search ALL in order, and ordering, hashing and
 * equality all use the offset alone.
 */
package obnotix.music.theory;

import java.util.ArrayList;
import java.util.Arrays;

public final class Accidental implements Comparable {

    final public static Accidental NATURAL = new Accidental("","", 0);
    final public static Accidental SHARP = new Accidental("#","♯", 1);
    final public static Accidental FLAT = new Accidental("b","♭", -1);
    final public static ArrayList<Accidental> ALL =
        new ArrayList<>(Arrays.asList(Accidental.NATURAL, Accidental.SHARP, Accidental.FLAT));
    /**
     * SPELLING_ORDER is the same list object as ALL, not a copy, so a change to either one shows
     * in both.
     */
    final public static ArrayList<Accidental> SPELLING_ORDER = ALL;

    private String asciiName;
    private String symbol;
    private int semitones;

    @Override
    final public int compareTo(Object o) {
        Accidental other = (Accidental) o;
        // Orders by offset, so FLAT (-1) < NATURAL (0) < SHARP (1). A non-Accidental argument
        // throws ClassCastException.
        return Integer.valueOf(this.semitones).compareTo(other.semitones);
    }

    final public int getSemitones() { return this.semitones; }

    /**
     * Definieer een nieuwe voortekening.
     *
     * @param asciiName  ASCII-representatie ('#' of 'b')
     * @param symbol     Unicode-symbool ('♯' of '♭')
     * @param semitones  boven of onder de onderliggende noot
     */
    private Accidental(String asciiName, String symbol, int semitones) {
        this.asciiName = asciiName;
        this.symbol = symbol;
        this.semitones = semitones;
    }

    public static Accidental fromSymbol(String sign) {
        for (Accidental knownSign : ALL) {
            // Either form matches, so "#" and "♯" both give SHARP, and "b" and "♭" give FLAT. Any
            // other input, including null, ends in IllegalArgumentException.
            if (knownSign.asciiName.equals(sign) || knownSign.symbol.equals(sign)) {
                return knownSign;
            }
        }
        throw new IllegalArgumentException("Geen geldige input voor een Sign");
    }

    public static Accidental fromSemitones(int semitones) {
        for (Accidental knownSign : Accidental.ALL) {
            // Only -1, 0 and 1 match; for example 2 or -2 throws IllegalArgumentException.
            if (knownSign.semitones == semitones) {
                return knownSign;
            }
        }
        throw new IllegalArgumentException("Geen geldige value voor een Sign");
    }

    /**
     * Weergave van deze voortekening als unicode-symbool ('♯', '♭', '').
     * @return {String} naam
     */
    @Override
    final public String toString() {
        return this.symbol;
    }

    /**
     * Geef aan of een teken voor of na de noot moet komen.
     */
    public static int placementOf(NumberingScheme.NoteLabelType labelType) {
        // JAPANESE, KOREAN and NUMERICAL labels put the sign before the note. Every other label
        // type, and null, puts it after.
        return (Arrays.asList(NumberingScheme.NoteLabelType.JAPANESE, NumberingScheme.NoteLabelType.KOREAN, NumberingScheme.NoteLabelType.NUMERICAL)).contains(labelType) ? Placement.Before : Placement.After;
    }

    /**
     * Int constants returned by placementOf; values returns a copy of the array.
     */
    public final static class Placement {
        public final static int Before = 1;
        public final static int After = 2;
        protected Placement() {}
        private static final int[] VALUES = new int[]{
            Before,
            After
        };

        public static int[] values() {
            return VALUES.clone();
        }
    }

    @Override
    final public int hashCode() {
        // Each of the three instances has a different offset, so the offset works as a distinct
        // hash for each.
        return this.semitones;
    }

    @Override
    final public boolean equals(Object o) {
        if (this == o) return true;
        if (getClass() != o.getClass()) return false;
        Accidental other = (Accidental) o;
        // Only the class and offset are compared, which for the three constants amounts to
        // identity.
        if (semitones != other.semitones) return false;
        return true;
    }
}
