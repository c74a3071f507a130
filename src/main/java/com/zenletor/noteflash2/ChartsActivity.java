/*
 * Shows reaction-time line charts built from the shared notes history, one sticky-header section
 * for each natural note name from A to G. dataStuff refills the lineDatas list in place, and
 * ChartsAdapter holds the same list object. After each tab change the activity rebuilds the list
 * and tells the adapter that every section changed. The selected tab filters notes by note number.
 * Chart gestures switch off the RecyclerView's vertical scrolling while a chart is dragged or
 * zoomed, and switch it back on afterwards.
 */
package com.zenletor.noteflash2;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

public class ChartsActivity extends Activity {

    MultiTouchRecyclerView recyclerView;
    TabLayout tabLayout;
    SimpleDateFormat sdf;

    @Override
    public void onBackPressed() {
        finish();
        // Runs after finish so the closing activity uses these slide animations instead of the
        // default ones.
        overridePendingTransition(R.anim.transition_left_to_right, R.anim.transition_left_to_right_out);
    }

    ChartsAdapter myadapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat and later the window may extend under the system bars, which is why the
            // nav-bar background and cutout padding below are needed.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On Android P and later content may draw into the display-cutout area along the short
            // edges.
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        setContentView(R.layout.charts_activity);

        // Sizes the placeholder behind the navigation bar to the bar's real height so content is
        // not hidden under it.
        ViewGroup.LayoutParams navbarmyparams = findViewById(R.id.navbarbackground).getLayoutParams();
        navbarmyparams.height = Singleton.getInstance().getNavBarHeight(this);
        findViewById(R.id.navbarbackground).setLayoutParams(navbarmyparams);

        for (MusicNote note : Singleton.getInstance().getNotesHistory()) {
        }

        tabLayout = ((TabLayout) findViewById(R.id.mytabs));
        // The tabs come from the layout, so their texts exist now.
        setTabColorStuff(tabLayout);

        if (Singleton.getInstance().cutOutHeight > 0) {
            // Pushes the tabs down by the cutout height so they sit below the notch; with no
            // cutout the padding is left unchanged.
            tabLayout.setPadding(tabLayout.getPaddingLeft(), tabLayout.getPaddingTop() + Singleton.getInstance().cutOutHeight, tabLayout.getPaddingRight(), tabLayout.getPaddingBottom());
        }

        // Pattern gives abbreviated month, day, then 12-hour time with an AM/PM marker, used in
        // each point's marker text.
        sdf = new SimpleDateFormat("MMM d, h:mm a");

        // Must exist before dataStuff, which clears and refills it.
        lineDatas = new ArrayList<>();

        // Initializes the chart library's display metrics before any chart data or chart view is
        // created.
        Utils.init(getApplicationContext());
        // dataStuff reads the selected tab position, so tabLayout has to be assigned before this
        // call.
        dataStuff();


        recyclerView = (MultiTouchRecyclerView) findViewById(R.id.mylistview);
        recyclerView.setLayoutManager(new StickyHeaderLayoutManager());
         // The adapter keeps this same list, so later refills by dataStuff are what it shows after
         // a notify call.
         myadapter = new ChartsAdapter(new ChartsAdapter.ChartsInterface() {
            @Override
            public void gestureEnded() {
                recyclerView.enableVersticleScroll(true);
            }

            @Override
            public void gestureStarted() {
                recyclerView.enableVersticleScroll(false);
            }
        }, lineDatas);
        recyclerView.setAdapter(myadapter);

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                dataStuff();
                // Every section is refreshed because a note can gain or lose all its entries under
                // a new filter, which changes that section's header and item count.
                myadapter.notifyAllSectionsDataSetChanged();
                if (lineDatas.size() > 0) {
                    recyclerView.scrollToPosition(0);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    /**
     * Always seven entries after dataStuff, in A to G order. Each is null when that note has no
     * points under the current tab. Otherwise it is a map with "linedata", "note" and "average",
     * and the adapter adds "highlight" when a point is selected.
     */
    List<Map<String, Object>> lineDatas;

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.settings_menu, menu);
        menu.setHeaderTitle("Context for: " + menuInfo);
    }

    /**
     * Rebuilds lineDatas from the full notes history for the current tab. It makes one chart data
     * set per note letter, with each kept note becoming one point, and it sums play times for the
     * average.
     */
    private void dataStuff() {
        lineDatas.clear();
        for (String notename : Arrays.asList("A", "B", "C", "D", "E", "F", "G")) {
            ArrayList<Entry> values = new ArrayList<Entry>();
            float totaltime = 0;
            int xposition = 0;
            for (MusicNote note : Singleton.getInstance().getNotesHistory()) {
                // The match ignores case, so "a" and "A" both fall under section A.
                if (note.getNoteName().equalsIgnoreCase(notename)) {
                    // Keeps only play times above 0 and up to 25000 ms (25 seconds); anything else
                    // is left out of both the chart and the average.
                    if (note.getTimeToPlay() > 0 && note.getTimeToPlay() <= 25000) {
                        boolean addtothis = false;
                        // Tab 1 keeps note numbers up to 16, tab 2 keeps those above 16, and any
                        // other position (including tab 0) keeps all of them.
                        switch (tabLayout.getSelectedTabPosition()) {
                            default:
                                addtothis = true;
                                break;
                            case 1:
                                if (!(note.getNotenumber() > 16)) {
                                    addtothis = true;
                                }
                                break;
                            case 2:
                                if (note.getNotenumber() > 16) {
                                    addtothis = true;
                                }
                                break;
                        }

                        if (addtothis) {
                            Entry anentry = new Entry();
                            // X is the running count of kept notes for this letter, so points are
                            // evenly spaced in history order, not by date.
                            anentry.setX(xposition);
                            // Converts milliseconds to seconds for the y-axis, e.g. 1500 ms
                            // becomes 1.5.
                            anentry.setY(note.getTimeToPlay() / 1000f);
                            totaltime += note.getTimeToPlay();
                            // Marker text shows every possible name with octave joined by "  or
                            // ", then the time to two decimals (1500 ms gives "1.50 seconds"),
                            // then the play date; CustomMarkerView displays this string.
                            anentry.setData(StringUtils.join(note.noteNamesWithOctave(), "  or  ") +"\n" +String.format("%.2f seconds\n", note.getTimeToPlay() / 1000f) + sdf.format(note.getDatePlayed()));
                            values.add(anentry);
                            xposition++;
                        }
                    }
                }
            }
            Map<String, Object> mysubdata = new HashMap<>();
            if (values.size() > 0) {
                LineDataSet set1;
                set1 = new LineDataSet(values, notename);
                set1.setLineWidth(2.5f);
                set1.setCircleRadius(6f);
                set1.setCircleHoleRadius(3f);
                set1.setColor(Color.parseColor("#00BCD4"));
                set1.setCircleColorHole(Color.parseColor("#c6f9ff"));
                set1.setCircleColor(Color.parseColor("#00BCD4"));
                set1.setHighLightColor(Color.parseColor("#c6f9ff"));
                set1.setHighlightLineWidth(1.5f);
                set1.setDrawValues(false);
                List<ILineDataSet> dataSets = new ArrayList<>();
                dataSets.add(set1);
                mysubdata.put("linedata", new LineData(dataSets));
                mysubdata.put("note", notename);
                // xposition equals the number of kept points here, so it is at least 1. Example:
                // 1200 ms and 1800 ms give 3000 / 2 = 1500 ms, stored as 1.5 seconds.
                mysubdata.put("average", (totaltime / xposition) / 1000f);
                lineDatas.add(mysubdata);
            } else {
                // A null keeps the slot so section indexes stay aligned with the letters A to G.
                lineDatas.add(null);
            }
        }
    }

    /**
     * Walks the view tree recursively. Each TextView found gets a vertical cyan-to-blue gradient
     * shader spanning its text height, an 18sp size and no forced capitals. Any other view is
     * searched further, so tab texts nested inside TabLayout's own containers are reached.
     */
    public static void setTabColorStuff(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);
                if (child instanceof TextView) {
                    TextView tab = ((TextView) child);
                    tab.setAllCaps(false);
                    LinearGradient myshader = new LinearGradient(0, 0, 0, tab.getPaint().getTextSize(), new int[]{
                            Color.parseColor("#00BCD4"),
                            Color.parseColor("#2196F3")}, new float[]{.3f, 1f}, Shader.TileMode.CLAMP);
                    tab.getPaint().setShader(myshader);
                    tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                } else {
                    setTabColorStuff(child);
                }
            }

        }
    }
}
