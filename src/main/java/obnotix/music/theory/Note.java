/*
 * Models a note as a MIDI number plus a spelling made of a letter and an accidental. A note is
 * built either by parsing scientific pitch notation or by picking a spelling for a given number.
 * parse works out the number from the octave, the letter's pitch class and the accidental; ofMidi
 * and spell go the other way, trying accidentals in order. getOctave recovers the written octave,
 * which label and toString add after the NoteName text. The many getters and the transpose
 * variants are aliases over the same two fields.
 */
package obnotix.music.theory;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import obnotix.music.pitch.Generator;
import obnotix.music.theory.NumberingScheme.NoteLabelType;

/**
 * A spelled note in an octave, e.g. C#4. Its number is the MIDI note number: middle C (C4) is 60.
 * Immutable; equal notes have the same number and spelling.
 */
public final class Note implements Generator<Note> {

    /**
     * Groups are the letter, an optional accidental symbol and a signed octave; parse trims the
     * text first, because the pattern must match the whole string.
     */
    private static final Pattern NAME = Pattern.compile("^([A-Ga-g])([#b♯♭]?)(-?\\d+)$");

    private final int midi;
    private final NoteName name;

    private Note(int midi, NoteName name) {
        this.midi = midi;
        this.name = name;
    }

    /**
     * Reads scientific pitch notation: a letter, an optional '#'/'b', the octave ("C4", "F#4",
     * "A0", "Bb3").
     */
    public static Note parse(String text) {
        Matcher m = NAME.matcher(text.trim());
        if (!m.matches()) {
            throw new IllegalArgumentException("Not a note: " + text);
        }
        NumberingScheme letter = NumberingScheme.fromLetter(m.group(1).charAt(0));
        Accidental accidental = m.group(2).isEmpty() ? Accidental.NATURAL : Accidental.fromSymbol(m.group(2));
        int octave = Integer.parseInt(m.group(3));
        // Octave −1 starts at 0, so C4 gives 5×12 + 0 = 60, and Bb3 (a flat counting as −1) gives
        // 4×12 + 11 − 1 = 58.
        int midi = (octave + 1) * 12 + letter.getPitchClass() + accidental.getSemitones();
        return new Note(midi, new NoteName(letter, accidental));
    }

    public static Note fromName(String text) {
        return parse(text);
    }

    /**
     * The note with this MIDI number, spelled with the first accidental in the list that gives a
     * letter (so [NATURAL, SHARP, FLAT] spells 61 as C#). If none fits, the default spelling order
     * is used.
     */
    public static Note ofMidi(int midi, List<Accidental> spellingOrder) {
        Note note = spell(midi, spellingOrder);
        // If the caller's list yields no letter, Accidental.SPELLING_ORDER is tried next; if that
        // fails too, the result is null.
        return note != null ? note : spell(midi, Accidental.SPELLING_ORDER);
    }

    private static Note spell(int midi, List<Accidental> accidentals) {
        for (Accidental accidental : accidentals) {
            // Removes the accidental's shift and keeps this accidental only if what remains is a
            // natural key; e.g. 61 with NATURAL leaves pitch class 1, which has no letter, while
            // SHARP leaves 0, so 61 is spelled C#.
            int natural = midi - accidental.getSemitones();
            // floorMod keeps negative MIDI numbers inside 0..11.
            NumberingScheme letter = NumberingScheme.forNaturalPitchClass(Math.floorMod(natural, 12));
            if (letter != null) {
                return new Note(midi, new NoteName(letter, accidental));
            }
        }
        return null;
    }

    public int getMidiNumber() {
        return midi;
    }

    public int getKeyNumber() {
        return midi;
    }

    public int getNoteNumber() {
        return midi;
    }

    public int getNumber() {
        return midi;
    }

    public int number() {
        return midi;
    }

    public int midi() {
        return midi;
    }

    /**
     * Octave in scientific pitch notation, taken from the letter (B#3 and C4 differ).
     */
    private int getOctave() {
        // The accidental is undone before dividing, so the octave follows the letter: B#3 is 60
        // and gives floorDiv(59, 12) − 1 = 3, while C4 gives 60/12 − 1 = 4. floorDiv also rounds
        // down correctly below zero.
        return Math.floorDiv(midi - name.getAccidental().getSemitones(), 12) - 1;
    }

    public NoteName getNoteName() {
        return name;
    }

    public NoteName getSpelling() {
        return name;
    }

    public NoteName spelling() {
        return name;
    }

    public NoteName pitch() {
        return name;
    }

    /**
     * The note the given number of semitones away, spelled with one of the allowed accidentals.
     */
    public Note transpose(int semitones, List<Accidental> allowed) {
        // The spelling comes from ofMidi, so a list that fits no letter falls back to the default
        // order.
        return ofMidi(midi + semitones, allowed);
    }

    public Note respell(int semitones, ArrayList<Accidental> allowed) {
        return transpose(semitones, allowed);
    }

    @Override
    public Note select(int distance, ArrayList<Accidental> accidentals) {
        return transpose(distance, accidentals);
    }

    /**
     * The label of this note in the given type: the MIDI number for MIDI, the number without
     * octave for NUMERICAL, otherwise the name followed by the octave ("C#4", "Do#4").
     */
    public String label(NoteLabelType type) {
        if (type == NoteLabelType.MIDI) {
            // A MIDI label is the bare number, so two spellings of one pitch produce the same
            // text.
            return String.valueOf(midi);
        }
        if (type == NoteLabelType.NUMERICAL) {
            return name.format(type);
        }
        // The octave comes from getOctave, so B#3 is labelled with 3 even though its number equals
        // C4's.
        return name.format(type) + getOctave();
    }

    public CharSequence labelFor(NoteLabelType type) {
        return label(type);
    }

    public String getName(NoteLabelType type) {
        return label(type);
    }

    @Override
    public String toString() {
        // NoteName.toString formats with the NONE type, so this prints letter names such as "C#4".
        return name.toString() + getOctave();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Note)) return false;
        Note other = (Note) o;
        // Both the number and the spelling must match, so C#4 and Db4 are unequal even though both
        // are 61.
        return midi == other.midi && name.equals(other.name);
    }

    @Override
    public int hashCode() {
        return midi * 31 + name.hashCode();
    }
}
