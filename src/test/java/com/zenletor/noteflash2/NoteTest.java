/*
 * Plain JUnit tests of Note: rounding to the nearest note, octaves numbered from C, sharp and flat
 * spellings checked against MusicNote.isSameNoteAsTuner, and the empty result when there is no
 * pitch.
 */
package com.zenletor.noteflash2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class NoteTest {

    @Test
    public void takesTheNearestNoteAndItsOctaveFromC() {
        Note note = new Note(440);
        assertEquals(Collections.singletonList("A"), note.getNames());
        assertEquals(4, note.getOctave());

        // Nearer to A4 than to A♯4 (466.2 Hz).
        note.fromHz(452);
        assertEquals("A", note.getName());

        // 261.6 Hz rounds to MIDI 60: 60 % 12 is 0, which is C, and 60 / 12 - 1 gives octave 4.
        note.fromHz(261.6f);
        assertEquals("C", note.getName());
        assertEquals(4, note.getOctave());
        // MIDI 59 is B in octave 3, one step below C4.
        note.fromHz(246.9f);
        assertEquals("B", note.getName());
        assertEquals(3, note.getOctave());
        note.fromHz(65.4f);
        assertEquals(2, note.getOctave());
    }

    @Test
    public void spellsSharpAndFlatAsMusicNoteMatchesThem() {
        Note note = new Note(277.2f);
        assertEquals(Arrays.asList("C\u266F", "D\u266D"), note.getNames());
        assertEquals("C\u266F / D\u266D", note.getName());

        MusicNote dFlat4 = new MusicNote();
        dFlat4.setNoteName("D");
        dFlat4.setOctave(4);
        dFlat4.setNotetype(MusicNote.Notetype.Notetypeflat);
        assertTrue(dFlat4.isSameNoteAsTuner(note.getName(), note.getOctave()));
        // 554.4 Hz is MIDI 73, the same spelling in octave 5, so D♭4 no longer matches.
        note.fromHz(554.4f);
        assertFalse(dFlat4.isSameNoteAsTuner(note.getName(), note.getOctave()));
    }

    @Test
    public void noPitchLeavesTheNoteNull() {
        Note note = new Note(440);
        assertFalse(note.isNull());
        // -1 sets MIDI to -1, so getNames returns an empty list.
        note.fromHz(-1);
        assertTrue(note.isNull());
        assertTrue(note.getNames().isEmpty());
    }
}
