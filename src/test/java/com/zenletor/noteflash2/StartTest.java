package com.zenletor.noteflash2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunShowsANoteOfThePianoThenTheIntro() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CustomApplication);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        MusicNote shown = activity.drawView.getNoteselected();
        assertTrue(Singleton.getInstance().getPiano().contains(shown));
        assertTrue(shown.getNotenumber() >= 4 && shown.getNotenumber() <= 12);
        assertFalse(Singleton.getInstance().getPreferences().getBoolean("showedtutorial", true));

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
}
