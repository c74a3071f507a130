/*
 * Robolectric tests of the practice screen, MainActivity, as it listens through a simulated
 * microphone. Before each test the tutorial flag is set, RECORD_AUDIO is granted and every
 * AudioRecord reads from the one Tone, whose frequency a test sets to the shown note's pitch or
 * away from it. listenUntil alternates real sleeps, which let the detector thread consume audio,
 * with idling the main looper, which runs the UI work that thread posts. Results are read back
 * from the Singleton's preferences and notes history, and teardown closes the activity and
 * detaches the Tone.
 */
package com.zenletor.noteflash2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioRecord;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.time.Duration;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PracticeTest {

    /**
     * A microphone that hears a steady sine tone, 16-bit little-endian at 22050 Hz.
     */
    static class Tone implements ShadowAudioRecord.AudioRecordSource {
        /**
         * Written by the test thread and read on the recording thread, hence volatile; 0 stops the
         * phase from advancing, so the samples then hold one constant value.
         */
        volatile double hz;
        /**
         * Carried across reads so that consecutive buffers join without a jump in the waveform.
         */
        private double phase;

        @Override
        public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
            // Each sample fills two bytes, so an odd size leaves the final byte unwritten.
            for (int i = 0; i + 1 < size; i += 2) {
                // An amplitude of 12000 stays well inside the signed 16-bit range of ±32767.
                short sample = (short) (12000 * Math.sin(phase));
                // The advance per sample is 2π·hz/22050; for 440 Hz that is about 0.125 radians,
                // so one cycle spans about 50 samples.
                phase += 2 * Math.PI * hz / 22050;
                // Low byte first, then high byte, which gives the little-endian order.
                data[offset + i] = (byte) sample;
                data[offset + i + 1] = (byte) (sample >> 8);
            }
            // For example, a 4410-byte read is 2205 samples and sleeps 2205·1000/22050 = 100 ms.
            try {
                // As long as the microphone takes to record them.
                Thread.sleep(size / 2 * 1000L / 22050);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching the exception cleared.
                Thread.currentThread().interrupt();
            }
            // Reports the whole request as read, including a trailing odd byte.
            return size;
        }
    }

    /**
     * A microphone that another app holds: recording never starts.
     */
    @Implements(AudioRecord.class)
    public static class ShadowBusyMicrophone {
        @Implementation
        protected int native_start(int syncEvent, int sessionId) {
            return AudioRecord.ERROR;
        }
    }

    /**
     * One Tone is shared by every AudioRecord the app builds during a test.
     */
    private final Tone tone = new Tone();
    private ActivityController<MainActivity> controller;

    @Before
    public void practiceWithMicrophone() {
        // With the tutorial marked as seen, MainActivity asks for the microphone instead of
        // opening the intro.
        Singleton.getInstance().getEditor().putBoolean("showedtutorial", true).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The provider hands back the same Tone for every record, so later changes to tone.hz
        // reach whichever detector is running.
        ShadowAudioRecord.setSourceProvider(record -> tone);
    }

    @After
    public void close() {
        // Null only when a test never built the activity.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        ShadowAudioRecord.clearSource();
    }

    private MainActivity start() {
        // setup drives the activity through create, start, post-create, resume and visible before
        // it is returned.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /**
     * Lets the detector thread and the main looper run for up to five seconds of the app's time.
     */
    private void listenUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 50 rounds, which is 1 s of real time and 5 s of looper time; the condition is
        // checked before each round, so one that already holds costs nothing.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            // The real sleep gives the background detector thread time to read audio and post its
            // result.
            Thread.sleep(20);
            // Advances the paused main looper so that posted results and timers run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    static double hz(MusicNote note) {
        // The letter's offset in this string is its semitone above C: C 0, D 2, E 4, F 5, G 7, A
        // 9, B 11.
        int semitone = "C D EF G A B".indexOf(note.getNoteName());
        semitone += note.getNotetype() == MusicNote.Notetype.Notetypesharp ? 1 : note.getNotetype() == MusicNote.Notetype.Notetypeflat ? -1 : 0;
        // 12·(octave+1)+semitone is the MIDI number, and 69 is A4 at 440 Hz; C4 gives 60, so
        // 440·2^(−9/12) ≈ 261.6 Hz.
        return 440 * Math.pow(2, (12 * (note.getOctave() + 1) + semitone - 69) / 12.0);
    }

    @Test
    public void matchingToneRecordsTheNoteAndLoadsTheNext() throws Exception {
        // Turning on sharps and flats lets the shown note carry an accidental, which exercises
        // those branches of hz.
        Singleton.getInstance().getEditor().putBoolean("key_sharp", true).putBoolean("key_flat", true).commit();
        final MainActivity activity = start();
        final MusicNote shown = activity.drawView.getNoteselected();
        tone.hz = hz(shown);

        listenUntil(() -> Singleton.getInstance().getNotesHistory().size() > 0);

        MusicNote played = Singleton.getInstance().getNotesHistory().get(0);
        assertSame(shown, played);
        assertTrue(played.getTimeToPlay() > 300);
        assertFalse(played.isCheckIfPlayedWithHintOn());
        assertTrue(played.getDatePlayed() > 0);
        assertTrue(Singleton.getInstance().getLastNotesPlayedWithTime().containsValue(played));
        // A match loads a different note object in place of the one played.
        assertNotSame(shown, activity.drawView.getNoteselected());
        // The notesHistory file can appear only after more looper time, so the test waits for it
        // as well.
        listenUntil(() -> new File(activity.getFilesDir(), "notesHistory").exists());
        assertTrue(new File(activity.getFilesDir(), "notesHistory").exists());
    }

    @Test
    public void otherToneShowsInDebugTextAndLoadsNothing() throws Exception {
        // Debug mode makes debugtext visible and fills it with the detector's readings.
        Singleton.getInstance().getEditor().putBoolean("key_debugmode", true).commit();
        MainActivity activity = start();
        MusicNote shown = activity.drawView.getNoteselected();
        // A tritone away from the shown note.
        tone.hz = hz(shown) * Math.sqrt(2);

        // sqrt(2) is 2^(6/12), six semitones; for A4 the tone is about 622 Hz.
        listenUntil(() -> activity.debugtext.getText().toString().startsWith("Listening:  "));

        assertTrue(activity.debugtext.getText().toString().contains("Hz    Probability: "));
        assertEquals(View.VISIBLE, activity.debugtext.getVisibility());
        // A wrong pitch records nothing and keeps the same note.
        assertEquals(0, Singleton.getInstance().getNotesHistory().size());
        assertSame(shown, activity.drawView.getNoteselected());
    }

    @Test
    public void controlsPauseSkipHintAndBack() throws Exception {
        MainActivity activity = start();
        // The timer counts real milliseconds since the note was loaded.
        Thread.sleep(1100);
        // After the real wait, idling lets the timer's posted update run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        // The pattern accepts a first field of 01 to 03 and a second field of 00 to 09.
        assertTrue(activity.mytime.getText().toString().matches("0[1-3]:0\\d"));
        assertTrue(activity.playpause.isSelected());

        // Pausing resets the timer, and it stays at 00:00 while looper time passes.
        activity.playpause.performClick();
        assertEquals("Paused", activity.debugtext.getText().toString());
        assertEquals("00:00", activity.mytime.getText().toString());
        assertFalse(activity.playpause.isSelected());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("00:00", activity.mytime.getText().toString());

        MusicNote paused = activity.drawView.getNoteselected();
        // Resuming loads a new note instead of the one that was shown while paused.
        activity.playpause.performClick();
        assertEquals("Listening...", activity.debugtext.getText().toString());
        assertTrue(activity.playpause.isSelected());
        assertNotSame(paused, activity.drawView.getNoteselected());

        MusicNote before = activity.drawView.getNoteselected();
        activity.skipbutton.performClick();
        assertNotSame(before, activity.drawView.getNoteselected());

        MusicNote shown = activity.drawView.getNoteselected();
        assertEquals("Show Hint", activity.showhintbutton.getText().toString());
        // The first hint lists every spelling of the note with its octave, joined by "  or  ".
        activity.showhintbutton.performClick();
        assertEquals(StringUtils.join(shown.noteNamesWithOctave(), "  or  "), activity.showhintbutton.getText().toString());
        // With traditional hints turned on, the next click shows a single spelling.
        Singleton.getInstance().getEditor().putBoolean("key_traditionalnotehints", true).commit();
        activity.showhintbutton.performClick();
        assertEquals(shown.singleNoteNameWithOctave(), activity.showhintbutton.getText().toString());

        // Back is consumed: the task moves to the background while the activity is not finishing.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void refusedMicrophoneShowsTheNeedAndBuildsNoDetector() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity activity = start();

        // The denial is delivered by hand with request code 1, as the system dialog would deliver
        // it.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals(activity.getString(R.string.need_mic_permission), ShadowToast.getTextOfLatestToast());
        // Without the microphone the timer stays at 00:00 and the button is not in its listening
        // state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(activity.playpause.isSelected());
        assertEquals("00:00", activity.mytime.getText().toString());
    }

    @Test
    @Config(shadows = ShadowBusyMicrophone.class)
    public void microphoneThatCannotStartShowsTheMustCloseDialog() {
        MainActivity activity = start();

        // Dialog id 0 is the one shown when recording cannot start.
        Dialog dialog = shadowOf(activity).getDialogById(0);
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button finishes the activity once the looper has run its posted work.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void themeAndSwitchEventsTakeEffect() {
        MainActivity activity = start();
        // resetSettings chose theme 1: white text over a dimmed image.
        assertEquals(Color.WHITE, activity.mytime.getCurrentTextColor());
        assertEquals(View.VISIBLE, activity.dimbackground.getVisibility());
        // Debug mode is off by default, so debugtext stays hidden.
        assertEquals(View.INVISIBLE, activity.debugtext.getVisibility());

        // Theme 0 together with an imagechanged event gives black text and removes the dim layer.
        Singleton.getInstance().getEditor().putInt("key_theme", 0).commit();
        EventBus.getDefault().post(new Notification("imagechanged"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.BLACK, activity.mytime.getCurrentTextColor());
        assertEquals(Color.BLACK, activity.showhintbutton.getCurrentTextColor());
        assertEquals(View.INVISIBLE, activity.dimbackground.getVisibility());

        // appearancechanged applies debug mode and always-show-hint without any click.
        Singleton.getInstance().getEditor().putBoolean("key_debugmode", true).putBoolean("key_alwaysshowhint", true).commit();
        EventBus.getDefault().post(new Notification("appearancechanged"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.debugtext.getVisibility());
        assertEquals(StringUtils.join(activity.drawView.getNoteselected().noteNamesWithOctave(), "  or  "), activity.showhintbutton.getText().toString());

        MusicNote before = activity.drawView.getNoteselected();
        // noteschanged draws a fresh note.
        EventBus.getDefault().post(new Notification("noteschanged"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(before, activity.drawView.getNoteselected());
    }

    /**
     * Fills the history to the given size and plays the shown note: the next recorded note.
     */
    private MainActivity recordAfter(int recorded) throws Exception {
        // Filler entries built by TestData.played: note 33, natural, with time 1000.
        for (int i = 0; i < recorded; i++) {
            Singleton.getInstance().getNotesHistory().add(TestData.played(33, MusicNote.Notetype.Notetypenatural, 1000));
        }
        MainActivity activity = start();
        tone.hz = hz(activity.drawView.getNoteselected());
        // Done when the history has grown, or, once it is capped, when the entry at index
        // recorded−1 is no longer a filler; recorded must be at least 1, because with 0 the second
        // check would read index −1.
        listenUntil(() -> Singleton.getInstance().getNotesHistory().size() > recorded || Singleton.getInstance().getNotesHistory().get(recorded - 1).getNotenumber() != 33);
        // A zero frequency freezes the phase, so the signal stops being a tone at the played
        // pitch.
        tone.hz = 0;
        // Extra looper time lets a prompt that follows a recording appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return activity;
    }

    @Test
    public void the300thNoteAsksForARatingAndRateRemembersIt() throws Exception {
        // 299 fillers plus one recorded note make 300 entries, which brings up the rating prompt.
        MainActivity activity = recordAfter(299);
        MaterialDialog prompt = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());

        // Neutral dismisses the prompt without marking this version as rated.
        prompt.getActionButton(DialogAction.NEUTRAL).performClick();
        assertFalse(AppRater.checkIfRatedThisVersion());
        AppRater.showRateDialog(activity);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        // Negative opens a chooser that wraps a SENDTO intent and still leaves the version
        // unrated.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertFalse(AppRater.checkIfRatedThisVersion());

        AppRater.showRateDialog(activity);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Positive opens the store page for the package and marks the version as rated.
        assertEquals("market://details?id=com.zenletor.noteflash2", shadowOf(activity).getNextStartedActivity().getData().toString());
        assertTrue(AppRater.checkIfRatedThisVersion());
    }

    @Test
    public void rateWithNoStoreAppRemembersTheRating() {
        MainActivity activity = start();
        // With activity checking on, Robolectric throws ActivityNotFoundException for an intent
        // that nothing resolves, as on a device without a store app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        AppRater.showRateDialog(activity);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The rating is remembered even though the store page could not open.
        assertTrue(AppRater.checkIfRatedThisVersion());
    }

    @Test
    public void aFullHistoryNoLongerAsks() throws Exception {
        recordAfter(1000);
        // With 1000 fillers the history stays at 1000 after the new note, and no prompt shows at
        // all.
        assertEquals(1000, Singleton.getInstance().getNotesHistory().size());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
