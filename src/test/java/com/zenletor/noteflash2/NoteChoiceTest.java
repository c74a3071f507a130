/*
 * Robolectric tests of MainActivity's note choice. settings() commits the staff, ledger-line and
 * accidental switches to the singleton's preferences. skips() then builds a fresh activity,
 * presses skip and records each note shown, and sets from numbers(), types(), between() and
 * union() compare draws without order or repeats. The tests bound random notes by staff, match
 * accidentals to the switches, check the fastest played note on every fourth call, and step
 * through collections.
 */
package com.zenletor.noteflash2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules of MainActivity.loadNewNote, driven by the skip button (no microphone permission, so
 * only skips load notes).
 */
@RunWith(RobolectricTestRunner.class)
public class NoteChoiceTest {

    @Before
    public void practice() {
        Singleton.getInstance().getEditor().putBoolean("showedtutorial", true).commit();
    }

    private void settings(int staff, boolean ledgerLines, boolean sharp, boolean flat, boolean natural) {
        Singleton.getInstance().getEditor().putInt("key_staff", staff).putBoolean("key_ledgerlines", ledgerLines)
                .putBoolean("key_sharp", sharp).putBoolean("key_flat", flat).putBoolean("key_natural", natural).commit();
    }

    /**
     * Starts practice (its first note is call 1) and skips count times: calls 4, 8, ... replay.
     */
    private List<MusicNote> skips(int count) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<MusicNote> shown = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            activity.skipbutton.performClick();
            // Index i holds the note of call i + 2, since setup shows call 1: call 4 is index 2.
            shown.add(activity.drawView.getNoteselected());
        }
        return shown;
    }

    private Set<Integer> numbers(List<MusicNote> notes) {
        Set<Integer> numbers = new HashSet<>();
        for (MusicNote note : notes) {
            numbers.add(note.getNotenumber());
        }
        return numbers;
    }

    private Set<MusicNote.Notetype> types(List<MusicNote> notes) {
        Set<MusicNote.Notetype> types = new HashSet<>();
        for (MusicNote note : notes) {
            types.add(note.getNotetype());
        }
        return types;
    }

    private static Set<Integer> between(int min, int max) {
        Set<Integer> numbers = new HashSet<>();
        for (int i = min; i <= max; i++) {
            numbers.add(i);
        }
        return numbers;
    }

    private static Set<Integer> union(Set<Integer> a, Set<Integer> b) {
        Set<Integer> both = new HashSet<>(a);
        both.addAll(b);
        return both;
    }

    private void played(int notenumber, long time) {
        Singleton.getInstance().getLastNotesPlayedWithTime().put(String.valueOf(notenumber), TestData.played(notenumber, MusicNote.Notetype.Notetypenatural, time));
    }

    @Test
    public void staffsAndLedgerLinesBoundTheRandomNotes() {
        // Staff 0 is treble, 1 is bass and 2 is both. Without ledger lines they give 4–12 and
        // 21–29; with them, 0–16 and 17–33.
        Object[][] cases = {
                {0, false, between(4, 12)}, {1, false, between(21, 29)}, {2, false, union(between(4, 12), between(21, 29))},
                {0, true, between(0, 16)}, {1, true, between(17, 33)}, {2, true, between(0, 33)}};
        for (Object[] c : cases) {
            settings((Integer) c[0], (Boolean) c[1], false, false, true);
            Set<Integer> seen = numbers(skips(200));
            assertTrue("staff " + c[0] + " ledger " + c[1] + ": " + seen, ((Set<?>) c[2]).containsAll(seen));
            // The 200 skips must stay in range and cover more than half of it: range 4 to 12 has 9
            // numbers, and 9 / 2 is 4, so at least 5 must appear.
            assertTrue("staff " + c[0] + " ledger " + c[1] + ": " + seen, seen.size() > ((Set<?>) c[2]).size() / 2);
        }
        settings(2, false, false, false, true);
        // With both staffs, 60 draws must include a treble note too.
        Set<Integer> both = numbers(skips(60));
        both.retainAll(between(4, 12));
        assertTrue(both.size() > 0);
    }

    @Test
    public void accidentalsFollowTheSwitchesAndNoneGivesNatural() {
        MusicNote.Notetype sharp = MusicNote.Notetype.Notetypesharp;
        MusicNote.Notetype flat = MusicNote.Notetype.Notetypeflat;
        MusicNote.Notetype natural = MusicNote.Notetype.Notetypenatural;
        Object[][] cases = {
                {true, false, false, Arrays.asList(sharp)}, {false, true, false, Arrays.asList(flat)},
                {false, false, true, Arrays.asList(natural)}, {true, false, true, Arrays.asList(sharp, natural)},
                {false, true, true, Arrays.asList(flat, natural)}, {true, true, false, Arrays.asList(sharp, flat)},
                {true, true, true, Arrays.asList(sharp, flat, natural)}, {false, false, false, Arrays.asList(natural)}};
        for (Object[] c : cases) {
            settings(0, false, (Boolean) c[0], (Boolean) c[1], (Boolean) c[2]);
            // 40 skips must show each allowed type and no other; with all switches off, naturals
            // still appear.
            assertEquals(Arrays.toString(c), new HashSet<>((List<?>) c[3]), types(skips(40)));
        }
    }

    @Test
    public void everyFourthNoteReplaysTheFastestPlayedNoteOfTheSelectedStaffs() {
        // Times are in ms and the lowest is fastest: 5 and 3 are treble, 25 and 30 are bass, and 3
        // and 30 lie in the ledger ranges.
        played(5, 50);
        played(25, 100);
        played(3, 20);
        played(30, 10);
        Object[][] cases = {{0, false, 5}, {1, false, 25}, {2, false, 5}, {0, true, 3}, {1, true, 30}, {2, true, 30}};
        for (Object[] c : cases) {
            settings((Integer) c[0], (Boolean) c[1], false, false, true);
            List<MusicNote> shown = skips(15);
            // Calls 4, 8, 12 and 16 sit at indexes 2, 6, 10 and 14 of the 15 skips.
            for (int call = 4; call <= 16; call += 4) {
                assertEquals(Arrays.toString(c) + " call " + call, c[2], shown.get(call - 2).getNotenumber());
            }
        }
        // With both staffs a treble note, ledger or not, is replayed too.
        Singleton.getInstance().getLastNotesPlayedWithTime().remove("30");
        settings(2, true, false, false, true);
        // Without 30, note 3 (20 ms) is the fastest, and skips(3).get(2) is call 4.
        assertEquals(3, skips(3).get(2).getNotenumber());
    }

    @Test
    public void aCollectionShowsItsNotesInOrderOrShuffled() {
        TestData.collection("In order", false, 14, 12, 10);
        TestData.collection("Shuffled", true, 14, 12, 10, 8);
        // Here staff 3 gives the In order collection and staff 4 the Shuffled one.
        settings(3, false, false, false, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Integer> order = new ArrayList<>();
        order.add(activity.drawView.getNoteselected().getNotenumber());
        for (int i = 0; i < 4; i++) {
            activity.skipbutton.performClick();
            order.add(activity.drawView.getNoteselected().getNotenumber());
        }
        // Setup shows 14, then the skips give 12 and 10 and wrap back to 14 and 12.
        assertEquals(Arrays.asList(14, 12, 10, 14, 12), order);
        // A noteschanged event restarts the collection at its first note.
        EventBus.getDefault().post(new Notification("noteschanged"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(14, activity.drawView.getNoteselected().getNotenumber());

        settings(4, false, false, false, true);
        Set<Integer> seen = numbers(skips(40));
        // Forty shuffled draws must reach all four notes and no other.
        assertEquals(new HashSet<>(Arrays.asList(14, 12, 10, 8)), seen);
    }
}
