package com.zenletor.noteflash2;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * The equal-tempered note nearest to a detected pitch (A4 = 440 Hz), spelled with the same sharp
 * (U+266F) and flat (U+266D) signs as MusicNote.
 */
public class Note {

    private static final String[] SHARPS = {"C", "C\u266F", "D", "D\u266F", "E", "F", "F\u266F", "G", "G\u266F", "A", "A\u266F", "B"};
    private static final String[] FLATS = {"C", "D\u266D", "D", "E\u266D", "E", "F", "G\u266D", "G", "A\u266D", "A", "B\u266D", "B"};

    /**
     * MIDI number of the note (69 is A4), or -1 while no pitch is set.
     */
    private int midi = -1;

    public Note(float hz) {
        fromHz(hz);
    }

    /**
     * Takes the nearest note; a pitch of 0 or below (no pitch detected) leaves the note null.
     */
    public void fromHz(float hz) {
        midi = hz > 0 ? (int) Math.round(69 + 12 * Math.log(hz / 440.0) / Math.log(2)) : -1;
    }

    public boolean isNull() {
        return midi < 0;
    }

    /**
     * Its spellings without octave: one for a natural, the sharp and the flat for the others.
     */
    public List<String> getNames() {
        List<String> names = new ArrayList<>();
        if (!isNull()) {
            names.add(SHARPS[midi % 12]);
            if (!FLATS[midi % 12].equals(SHARPS[midi % 12])) {
                names.add(FLATS[midi % 12]);
            }
        }
        return names;
    }

    public String getName() {
        return StringUtils.join(getNames(), " / ");
    }

    /**
     * The octave starts at C, so 261.6 Hz is C4 and 493.9 Hz is B4.
     */
    public int getOctave() {
        return midi / 12 - 1;
    }
}
