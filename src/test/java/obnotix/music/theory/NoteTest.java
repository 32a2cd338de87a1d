/*
 * Checks Note and NoteName from the music theory package: the MIDI numbering behind several
 * accessor names, spelling with a chosen set of accidentals, labels for each NoteLabelType, and
 * the inclusive ranges that NoteRangeBuilder builds. Nothing here touches Android, so these run as
 * plain JUnit tests.
 */
package obnotix.music.theory;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import obnotix.music.harmony.NoteRangeBuilder;
import obnotix.music.theory.NumberingScheme.NoteLabelType;

public class NoteTest {

    @Test
    public void noteNumbersAreMidiNumbers() {
        // Numbers are MIDI: C4 is 60, A0 21 and C8 108, and every accessor checked here returns
        // that number.
        assertEquals(60, Note.parse("C4").getMidiNumber());
        assertEquals(21, Note.parse("A0").getNoteNumber());
        assertEquals(108, Note.fromName("C8").midi());
        assertEquals(66, Note.parse("F#4").number());
        assertEquals(58, Note.parse("Bb3").getKeyNumber());
        // B#3 and C4 are one key; the octave follows the letter.
        assertEquals(60, Note.parse("B#3").getMidiNumber());
        assertEquals(1, NoteName.parse("Db").getPitchClass());
        // Enharmonic names share a pitch class, C# and Db both being 1.
        assertEquals(NoteName.parse("C#").getPitchClass(), NoteName.parse("Db").getPitchClass());
    }

    @Test
    public void spellingFollowsTheAllowedAccidentals() {
        // SPELLING_ORDER spells 61 with a sharp, as C#4.
        assertEquals("C#4", Note.ofMidi(61, Accidental.SPELLING_ORDER).toString());
        Note cSharp = Note.parse("C#4");
        // With only natural and flat allowed, the same key 61 is spelled Db4.
        assertEquals("Db4", cSharp.respell(0, new ArrayList<>(Arrays.asList(Accidental.NATURAL, Accidental.FLAT))).toString());
        List<Accidental> flats = Arrays.asList(Accidental.NATURAL, Accidental.FLAT);
        // 60 − 2 = 58 is spelled Bb3 when flats are allowed, and the octave number drops on
        // crossing C; 60 + 2 = 62 needs no accidental and stays D4.
        assertEquals("Bb3", Note.parse("C4").transpose(-2, flats).toString());
        assertEquals("D4", Note.parse("C4").transpose(2, flats).toString());
    }

    @Test
    public void labelsPerLabelType() {
        Note cSharp = Note.parse("C#4");
        assertEquals("C#4", cSharp.label(NoteLabelType.NONE));
        assertEquals("Do#4", cSharp.label(NoteLabelType.SOLFEGE));
        assertEquals("61", cSharp.label(NoteLabelType.MIDI));
        // Numbered notation writes the sign first and no octave.
        assertEquals("#1", cSharp.label(NoteLabelType.NUMERICAL));
        assertEquals("A", NoteName.of("A").format(NoteLabelType.NONE));
        // Numbered notation counts letters from C as 1, so A is 6.
        assertEquals("6", Note.parse("A4").getSpelling().getLetter().labelFor(NoteLabelType.NUMERICAL).toString());
    }

    @Test
    public void rangeHoldsEveryKeyBetweenTheEnds() {
        ArrayList<Note> octave = NoteRangeBuilder.buildRange(Note.parse("C4"), Note.parse("C5"));
        // Both ends are included: C4 to C5 is 12 semitones, which gives 13 notes.
        assertEquals(13, octave.size());
        assertEquals("C#4", octave.get(1).toString());
        // Index 11 is 60 + 11 = 71; with no accidental list given, index 1 is spelled with a
        // sharp, as C#4.
        assertEquals(71, octave.get(11).getMidiNumber());

        ArrayList<Note> flats = NoteRangeBuilder.buildRange(Note.parse("C4"), Note.parse("E4"),
                new ArrayList<>(Arrays.asList(Accidental.NATURAL, Accidental.FLAT)));
        // Passing natural and flat spells the black keys with flats: index 1 is Db4 and index 3 is
        // Eb4.
        assertEquals("Db4", flats.get(1).toString());
        assertEquals("Eb4", flats.get(3).toString());
    }
}
