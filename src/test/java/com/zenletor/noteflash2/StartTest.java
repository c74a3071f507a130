/*
 * Robolectric tests of how the app starts: the first launch, later launches, the intro screen, and
 * saved data being reloaded into the Singleton. Each test builds MainActivity or IntroActivity
 * through Robolectric and, after idling the main looper, checks which screen it starts next. The
 * exception is the last test, which saves through cacheStuff, waits for the write and calls init
 * again to reload.
 */
package com.zenletor.noteflash2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ImageView;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunShowsANoteOfThePianoThenTheIntro() {
        // Robolectric builds the application class that the manifest names.
        assertTrue(RuntimeEnvironment.getApplication() instanceof CustomApplication);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        MusicNote shown = activity.drawView.getNoteselected();
        assertTrue(Singleton.getInstance().getPiano().contains(shown));
        // On a first run the note comes from the piano list and has a note number between 4 and
        // 12.
        assertTrue(shown.getNotenumber() >= 4 && shown.getNotenumber() <= 12);
        // Reading with a default of true and getting false shows that the flag is stored as false.
        assertFalse(Singleton.getInstance().getPreferences().getBoolean("showedtutorial", true));

        // The intro opens after a delay, so 300 ms of looper time passes first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void laterStartsGoStraightToPractice() {
        Singleton.getInstance().getEditor().putBoolean("showedtutorial", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Practice asks for the microphone instead of opening the intro.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void introShowsItsBlurredImageAndOkReturnsToListening() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ActivityController<MainActivity> practice = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Without the tutorial flag, practice starts the intro; that intent is reused to build the
        // intro.
        Intent intro = shadowOf(practice.get()).getNextStartedActivity();
        // Pausing and stopping practice mirrors it being covered by the intro.
        practice.pause().stop();

        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
        ImageView background = activity.findViewById(R.id.background);
        // The blurred image arrives after work off the main thread; up to 100 rounds of a 20 ms
        // real sleep and a looper idle wait for it.
        for (int i = 0; i < 100 && background.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(background.getDrawable());

        activity.findViewById(R.id.okaybutton).performClick();
        // OK stores the tutorial flag and finishes the intro.
        assertTrue(Singleton.getInstance().getPreferences().getBoolean("showedtutorial", false));
        assertTrue(activity.isFinishing());

        // Back in practice with the permission granted, the screen resumes listening.
        practice.restart().resume();
        assertTrue(practice.get().playpause.isSelected());
        practice.pause().stop().destroy();
    }

    @Test
    public void historyCollectionsAndPreferencesSurviveARestart() throws Exception {
        // Piano index 9 as a sharp, with time 1200.
        Singleton.getInstance().getNotesHistory().add(TestData.played(9, MusicNote.Notetype.Notetypesharp, 1200));
        TestData.collection("Scale", true, 14, 12);
        Singleton.getInstance().getEditor().putInt("key_staff", 3).putInt("key_theme", 0).commit();
        Singleton.getInstance().cacheStuff();
        // cacheStuff writes on AsyncTask's serial executor: this runs once it is done.
        CountDownLatch written = new CountDownLatch(1);
        AsyncTask.execute(written::countDown);
        assertTrue(written.await(5, TimeUnit.SECONDS));

        // init rebuilds the Singleton's state from what was written.
        Singleton.getInstance().init(RuntimeEnvironment.getApplication());

        assertEquals(1, Singleton.getInstance().getNotesHistory().size());
        MusicNote note = Singleton.getInstance().getNotesHistory().get(0);
        // The sharp at piano index 9 reloads as A♯4 with its time of 1200.
        assertEquals("A\u266F4", note.singleNoteNameWithOctave());
        assertEquals(1200, note.getTimeToPlay());
        HashMap<String, Object> collection = Singleton.getInstance().getArrayOfNoteCollections().get(0);
        assertEquals("Scale", collection.get("collectionname"));
        assertEquals(true, collection.get("collectionrandomize"));
        // The collection's notes reload equal to the piano's notes at indices 14 and 12, in the
        // stored order.
        assertEquals(List.of(Singleton.getInstance().getPiano().get(14), Singleton.getInstance().getPiano().get(12)), collection.get("collectionnotes"));
        assertEquals(3, Singleton.getInstance().getPreferences().getInt("key_staff", -1));
        assertEquals(0, Singleton.getInstance().getPreferences().getInt("key_theme", -1));
        // A uniqueappid preference is present after init.
        assertTrue(Singleton.getInstance().getPreferences().contains("uniqueappid"));
    }
}
