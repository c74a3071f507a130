/*
 * Turns the lineDatas list into sticky-header sections for the charts screen. A non-null map
 * becomes a section with a header showing the note name and average, plus one LineChart item. A
 * null entry becomes an empty section with no header, and the last section carries a footer. The
 * list is shared with the caller and read on every query. Chart gesture start and end are passed
 * to ChartsInterface. Each chart's selected point is stored back into its map under "highlight",
 * so the selection survives rebinding and recycling.
 */
package com.zenletor.noteflash2;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;
import java.util.Map;

import org.zakariya.stickyheaders.SectioningAdapter;

public class ChartsAdapter extends SectioningAdapter {

    private List<Map<String, Object>> lineDatas;
    private ChartsInterface chartsInterface;

    public ChartsAdapter(ChartsInterface chartsInterface, List<Map<String, Object>> lineDatas) {
        this.chartsInterface = chartsInterface;
        this.lineDatas = lineDatas;
    }

    @Override
    public int getNumberOfSections() {
        return lineDatas.size();
    }

    @Override
    public int getNumberOfItemsInSection(int sectionIndex) {
        // A null entry yields no item, so the item binder only ever sees non-null maps.
        return lineDatas.get(sectionIndex) == null ? 0 : 1;
    }

    @Override
    public boolean doesSectionHaveHeader(int sectionIndex) {
        // Headers appear only for non-null maps, so header binding can read "note" and "average"
        // safely.
        return lineDatas.get(sectionIndex) != null;
    }

    @Override
    public boolean doesSectionHaveFooter(int sectionIndex) {
        // Only the last index gets a footer, whether or not that entry is null; with seven entries
        // that is section 6.
        return sectionIndex == lineDatas.size() - 1;
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        this.parent = parent;
        // Chart settings that do not depend on the data are applied once here per created holder;
        // data is attached in onBindItemViewHolder.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.charts_row_mycontent, null);
        LineChart mychart = ((LineChart) view.findViewById(R.id.mychart));
        mychart.setMarker(new CustomMarkerView(Singleton.getInstance().getApplicationContext(), R.layout.chart_markerview));
        mychart.setDragEnabled(true);
        mychart.setScaleEnabled(true);
        mychart.setPinchZoom(true);
        mychart.getLegend().setEnabled(false);
        mychart.setDrawGridBackground(false);
        mychart.setDrawMarkers(true);

        mychart.setDescription(null);
        mychart.getAxisRight().setEnabled(false);
        mychart.getXAxis().setEnabled(false);
        mychart.getAxisLeft().setTextColor(Color.WHITE);
        // Y-axis starts at zero since play times are never negative.
        mychart.getAxisLeft().setAxisMinimum(0f);
        mychart.setOnChartGestureListener(new OnChartGestureListener() {
            @Override
            public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
                // Lets the host stop the list from scrolling while a chart drag or pinch is in
                // progress; onChartGestureEnd restores it.
                chartsInterface.gestureStarted();
            }

            @Override
            public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
                chartsInterface.gestureEnded();
            }

            @Override
            public void onChartLongPressed(MotionEvent me) {

            }

            @Override
            public void onChartDoubleTapped(MotionEvent me) {

            }

            @Override
            public void onChartSingleTapped(MotionEvent me) {

            }

            @Override
            public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

            }

            @Override
            public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

            }

            @Override
            public void onChartTranslate(MotionEvent me, float dX, float dY) {

            }
        });
        return new ItemViewHolder(view);
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerUserType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.charts_section_layout, null);
        ((TextView) view.findViewById(R.id.mysectiontitle)).setTextColor(Color.parseColor("#FFFFFF"));
        ((TextView) view.findViewById(R.id.averagetime)).setTextColor(Color.parseColor("#9a9a9a"));
        view.setBackgroundColor(Color.parseColor("#000000"));
        return new HeaderViewHolder(view);
    }

    @Override
    public FooterViewHolder onCreateFooterViewHolder(ViewGroup parent, int footerUserType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.charts_footer, null);
        view.setBackgroundColor(Color.parseColor("#000000"));
        return new FooterViewHolder(view);
    }

    ViewGroup parent;
    Switch naturalSwitch;

    @Override
    public void onBindItemViewHolder(ItemViewHolder holder, int sectionIndex, int itemIndex, int itemType) {



        // The listener is replaced on every bind so it writes to the section currently shown by
        // this recycled holder.
        LineChart mychart = ((LineChart) holder.itemView.findViewById(R.id.mychart));
        mychart.setMarker(new CustomMarkerView(Singleton.getInstance().getApplicationContext(), R.layout.chart_markerview));
        mychart.setData((LineData) lineDatas.get(sectionIndex).get("linedata"));
        mychart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // Stores the highlight in the shared map, so it is kept across scrolling and tab
                // refreshes that reuse the same map.
                lineDatas.get(sectionIndex).put("highlight", h);
            }

            @Override
            public void onNothingSelected() {
                // Removing the key makes the next bind find no stored highlight.
                lineDatas.get(sectionIndex).remove("highlight");
            }
        });
        // When no highlight was stored, the map lookup returns null.
        mychart.highlightValue((Highlight) lineDatas.get(sectionIndex).get("highlight"));
        // Resets zoom and pan so a recycled chart does not carry over the previous section's view.
        mychart.fitScreen();
    }

    @Override
    public GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup parent) {
        // Ghost headers are plain empty views that fill the width.
        View v = new View(parent.getContext());
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new GhostHeaderViewHolder(v);
    }

    /**
     * "average" holds a float in seconds and is printed to two decimals, e.g. 1.5 becomes
     * "Average: 1.50 seconds".
     */
    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder holder, int sectionIndex, int headerUserType) {
        ((TextView) holder.itemView.findViewById(R.id.mysectiontitle)).setText(lineDatas.get(sectionIndex).get("note").toString());
        ((TextView) holder.itemView.findViewById(R.id.averagetime)).setText(String.format("Average: %.2f seconds", lineDatas.get(sectionIndex).get("average")));
    }

    /**
     * Headers, footers and items each use a single view type, 0.
     */
    @Override
    public int getSectionFooterUserType(int sectionIndex) {
        return 0;
    }

    @Override
    public int getSectionHeaderUserType(int sectionIndex) {
        return 0;
    }

    @Override
    public int getSectionItemUserType(int sectionIndex, int itemIndex) {
        return 0;
    }

    /**
     * Implemented by the host screen to react when a chart gesture starts and ends.
     */
    public interface ChartsInterface {
        void gestureStarted();

        void gestureEnded();
    }

}
