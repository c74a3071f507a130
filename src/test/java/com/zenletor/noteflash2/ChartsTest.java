/*
 * Robolectric tests of ChartsActivity. Before each test, six played notes go into the singleton's
 * note history and then the activity is built, so it reads them when it is created. shown() turns
 * the list into header text and chart points, chart() finds a section's chart row, and field()
 * reads private chart fields by reflection. The tests cover which times are kept and averaged, the
 * staff tabs and their text style, and a tap that highlights a point, shows the marker and pauses
 * list scrolling.
 */
package com.zenletor.noteflash2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The tall screen fits every row, so each adapter position has a laid-out view holder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class ChartsTest {

    private ChartsActivity activity;

    @Before
    public void history() {
        MusicNote.Notetype natural = MusicNote.Notetype.Notetypenatural;
        // A4 twice and C4 on the treble staff, C3 on the bass staff; a D that took too long and an
        // E with no time are not kept.
        for (MusicNote note : new MusicNote[]{TestData.played(9, natural, 1000), TestData.played(14, natural, 500),
                TestData.played(26, natural, 1500), TestData.played(9, natural, 3000),
                TestData.played(13, natural, 30000), TestData.played(12, natural, 0)}) {
            Singleton.getInstance().getNotesHistory().add(note);
        }
        activity = Robolectric.buildActivity(ChartsActivity.class).setup().get();
    }

    /**
     * The letters shown, each with its average and the times of its chart.
     */
    private List<String> shown() {
        // Idling the main looper lets the list apply pending changes, such as a tab switch, before
        // its rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> shown = new ArrayList<>();
        for (int position = 0; position < activity.myadapter.getItemCount(); position++) {
            View row = activity.recyclerView.findViewHolderForAdapterPosition(position).itemView;
            TextView letter = row.findViewById(R.id.mysectiontitle);
            LineChart chart = row.findViewById(R.id.mychart);
            // Header rows give the letter and its average; chart rows add one "x:y" string per
            // point, read from the chart's data field.
            if (letter != null) {
                shown.add(letter.getText() + " " + ((TextView) row.findViewById(R.id.averagetime)).getText());
            } else if (chart != null) {
                LineData data = field(chart, "data");
                for (Entry entry : data.getDataSets().get(0).getEntries()) {
                    shown.add(entry.getX() + ":" + entry.getY());
                }
            }
        }
        return shown;
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object object, String name) {
        try {
            // getDeclaredField looks only at the runtime class, so the field must be declared
            // there, not inherited; a missing field fails the test as an AssertionError.
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private LineChart chart(int section) {
        shadowOf(Looper.getMainLooper()).idle();
        // Item 0 of a section is the row holding its chart.
        int position = activity.myadapter.getAdapterPositionForSectionItem(section, 0);
        return activity.recyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.mychart);
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0));
    }

    @Test
    public void eachLetterWithKeptTimesGetsItsChartAndAverage() {
        // A's 1.0 s and 3.0 s average 2.00, and C's 0.5 s and 1.5 s average 1.00. Each point's x
        // is its index and its y is seconds, and D and E show nothing.
        assertEquals(List.of(
                "A Average: 2.00 seconds", "0.0:1.0", "1.0:3.0",
                "C Average: 1.00 seconds", "0.0:0.5", "1.0:1.5"), shown());
        // There are seven slots although only two letters show, and slot 3 holds null.
        assertEquals(7, activity.lineDatas.size());
        assertNull(activity.lineDatas.get(3));
    }

    @Test
    public void tabsFilterTrebleAndBassAndAreStyled() {
        activity.tabLayout.getTabAt(1).select();
        // The treble tab keeps both A4 times and C4's 0.5 s; the bass tab keeps only C3's 1.5 s.
        assertEquals(List.of(
                "A Average: 2.00 seconds", "0.0:1.0", "1.0:3.0",
                "C Average: 0.50 seconds", "0.0:0.5"), shown());
        activity.tabLayout.getTabAt(2).select();
        assertEquals(List.of("C Average: 1.50 seconds", "0.0:1.5"), shown());
        activity.tabLayout.getTabAt(0).select();
        // Back on the first tab there are two headers and four points again.
        assertEquals(6, shown().size());

        List<TextView> texts = TestData.views(activity.tabLayout, TextView.class);
        assertEquals(3, texts.size());
        for (TextView text : texts) {
            assertNotNull(text.getPaint().getShader());
            assertFalse(text.isAllCaps());
        }
    }

    @Test
    public void aTapShowsTheMarkerAndAGesturePausesTheListScroll() {
        LineChart chart = chart(0);
        // An x at the right edge picks the last point, A's second time (index 1, 3 seconds).
        touch(chart, MotionEvent.ACTION_DOWN, chart.getWidth() - 1);
        assertFalse(activity.recyclerView.isVerticleScrollingEnabled());
        touch(chart, MotionEvent.ACTION_UP, chart.getWidth() - 1);
        assertTrue(activity.recyclerView.isVerticleScrollingEnabled());

        Highlight highlight = (Highlight) activity.lineDatas.get(0).get("highlight");
        assertEquals(1f, highlight.getX(), 0);
        assertEquals(3f, highlight.getY(), 0);
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
        CustomMarkerView marker = field(chart, "marker");
        String text = ((TextView) marker.findViewById(R.id.tvContent)).getText().toString();
        assertTrue(text, text.startsWith("A4\n3.00 seconds\n"));
        // The marker is measured for the text it shows now.
        int width = marker.getWidth();
        int height = marker.getHeight();
        marker.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertEquals(marker.getMeasuredWidth(), width);
        assertEquals(marker.getMeasuredHeight(), height);

        // Rebinding every section must give the chart back the same Highlight object that
        // lineDatas keeps for it.
        activity.myadapter.notifyAllSectionsDataSetChanged();
        assertSame(highlight, field(chart(0), "highlight"));
    }
}
