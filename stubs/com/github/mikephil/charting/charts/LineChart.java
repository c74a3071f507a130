/*
 * Stand-in for the MPAndroidChart library, which no registry here serves: a small working
 * replacement holding only the members that this app calls. See README.md.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;

/**
 * Draws each data set as a line with a circle on every entry, scaled into the view above a left
 * axis. A tap highlights the nearest entry and shows the marker over it; a pinch zooms along x and
 * a drag then pans.
 */
public class LineChart extends View {

    private LineData data;
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final ComponentBase xAxis = new ComponentBase();
    private final ComponentBase legend = new ComponentBase();
    private MarkerView marker;
    private boolean drawMarkers = true;
    /**
     * Starts true here, while in the library the grid background stays off until it is turned on.
     */
    private boolean drawGridBackground = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom = false;
    private OnChartGestureListener gestureListener;
    private OnChartValueSelectedListener selectionListener;
    private Highlight highlight;

    private float zoom = 1f;
    private float panX = 0f;
    private float lastTouchX;
    private float downX;
    private float downY;
    private ChartTouchListener.ChartGesture lastGesture = ChartTouchListener.ChartGesture.NONE;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The library still zooms when pinch zoom is off, scaling x or y alone according
                // to the pinch's direction. This stub zooms only with both flags set, only along x
                // and only between 1 and 10 times, and it never calls the gesture listener's
                // onChartScale.
                if (!scaleEnabled || !pinchZoom) {
                    return false;
                }
                zoom = Math.max(1f, Math.min(10f, zoom * detector.getScaleFactor()));
                clampPan();
                lastGesture = ChartTouchListener.ChartGesture.PINCH_ZOOM;
                invalidate();
                return true;
            }
        });
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public void setDrawMarkers(boolean enabled) {
        drawMarkers = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    /**
     * This chart draws no description; the app only ever sets none.
     */
    public void setDescription(Description description) {
    }

    public ComponentBase getLegend() {
        return legend;
    }

    public ComponentBase getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        gestureListener = listener;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    /**
     * Marks the value, or clears the mark with null, without telling the selection listener.
     */
    public void highlightValue(Highlight highlight) {
        this.highlight = highlight;
        invalidate();
    }

    /**
     * Undoes zoom and pan.
     */
    public void fitScreen() {
        zoom = 1f;
        panX = 0f;
        invalidate();
    }

    private float contentLeft() {
        return Utils.convertDpToPixel(axisLeft.isEnabled() ? 40 : 8);
    }

    private float contentRight() {
        return getWidth() - Utils.convertDpToPixel(axisRight.isEnabled() ? 40 : 8);
    }

    private float contentTop() {
        return Utils.convertDpToPixel(8);
    }

    private float contentBottom() {
        return getHeight() - Utils.convertDpToPixel(xAxis.isEnabled() || legend.isEnabled() ? 24 : 8);
    }

    /**
     * The smallest and largest x and y of all entries: {xMin, xMax, yMin, yMax}.
     */
    private float[] bounds() {
        float[] b = {Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE};
        for (ILineDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                b[0] = Math.min(b[0], e.getX());
                b[1] = Math.max(b[1], e.getX());
                b[2] = Math.min(b[2], e.getY());
                b[3] = Math.max(b[3], e.getY());
            }
        }
        // No headroom is added here, while the library's y axis pads the range by 10% at the top
        // and, unless a minimum is set, at the bottom.
        b[2] = axisLeft.getAxisMinimum(b[2]);
        if (b[3] <= b[2]) {
            b[3] = b[2] + 1;
        }
        return b;
    }

    private float pixelX(float x, float[] b) {
        float fraction = b[1] > b[0] ? (x - b[0]) / (b[1] - b[0]) : 0.5f;
        return contentLeft() + fraction * (contentRight() - contentLeft()) * zoom - panX;
    }

    private float pixelY(float y, float[] b) {
        return contentBottom() - (y - b[2]) / (b[3] - b[2]) * (contentBottom() - contentTop());
    }

    private boolean hasEntries() {
        if (data != null) {
            for (ILineDataSet set : data.getDataSets()) {
                if (!set.getEntries().isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(contentLeft(), contentTop(), contentRight(), contentBottom(), paint);
        }
        if (!hasEntries()) {
            return;
        }
        float[] b = bounds();
        paint.setTextSize(Utils.convertDpToPixel(10));
        // Only the minimum and maximum are labelled here, with no grid lines, while the library
        // draws several labels and grid lines on each axis.
        drawAxis(canvas, axisLeft, b, contentLeft() - Utils.convertDpToPixel(4), Paint.Align.RIGHT);
        drawAxis(canvas, axisRight, b, contentRight() + Utils.convertDpToPixel(4), Paint.Align.LEFT);
        float textBaseline = getHeight() - Utils.convertDpToPixel(6);
        // The x labels sit at the bottom here, while the library draws its x axis at the top by
        // default.
        if (xAxis.isEnabled()) {
            paint.setColor(xAxis.getTextColor());
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(String.valueOf((int) b[0]), pixelX(b[0], b), textBaseline, paint);
            canvas.drawText(String.valueOf((int) b[1]), pixelX(b[1], b), textBaseline, paint);
        }
        // Only the first set's label is written here, with no colour form, while the library's
        // legend lists every set.
        if (legend.isEnabled()) {
            paint.setColor(legend.getTextColor());
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(data.getDataSets().get(0).getLabel(), contentLeft(), textBaseline, paint);
        }

        canvas.save();
        float circleRoom = Utils.convertDpToPixel(8);
        canvas.clipRect(contentLeft() - circleRoom, 0, contentRight() + circleRoom, getHeight());
        for (ILineDataSet set : data.getDataSets()) {
            Path path = new Path();
            for (int i = 0; i < set.getEntries().size(); i++) {
                Entry e = set.getEntries().get(i);
                if (i == 0) {
                    path.moveTo(pixelX(e.getX(), b), pixelY(e.getY(), b));
                } else {
                    path.lineTo(pixelX(e.getX(), b), pixelY(e.getY(), b));
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(Utils.convertDpToPixel(set.getLineWidth()));
            paint.setColor(set.getColor());
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);
            for (Entry e : set.getEntries()) {
                float px = pixelX(e.getX(), b);
                float py = pixelY(e.getY(), b);
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(px, py, Utils.convertDpToPixel(set.getCircleRadius()), paint);
                paint.setColor(set.getCircleHoleColor());
                canvas.drawCircle(px, py, Utils.convertDpToPixel(set.getCircleHoleRadius()), paint);
                if (set.isDrawValuesEnabled()) {
                    paint.setColor(set.getColor());
                    canvas.drawText(String.valueOf(e.getY()), px, py - Utils.convertDpToPixel(8), paint);
                }
            }
        }
        canvas.restore();

        Entry highlighted = highlightedEntry();
        if (highlighted != null) {
            ILineDataSet set = data.getDataSets().get(highlight.getDataSetIndex());
            float px = pixelX(highlighted.getX(), b);
            float py = pixelY(highlighted.getY(), b);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getHighLightColor());
            paint.setStrokeWidth(Utils.convertDpToPixel(set.getHighlightLineWidth()));
            canvas.drawLine(px, contentTop(), px, contentBottom(), paint);
            if (drawMarkers && marker != null) {
                marker.refreshContent(highlighted, highlight);
                // The marker is kept inside the chart.
                MPPointF offset = marker.getOffset();
                float left = Math.max(0, Math.min(px + offset.x, getWidth() - marker.getWidth()));
                float top = Math.max(0, Math.min(py + offset.y, getHeight() - marker.getHeight()));
                canvas.save();
                canvas.translate(left, top);
                marker.draw(canvas);
                canvas.restore();
            }
        }
    }

    private void drawAxis(Canvas canvas, YAxis axis, float[] b, float x, Paint.Align align) {
        if (axis.isEnabled()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(axis.getTextColor());
            paint.setTextAlign(align);
            canvas.drawText(String.format("%.1f", b[2]), x, contentBottom(), paint);
            canvas.drawText(String.format("%.1f", b[3]), x, contentTop() + paint.getTextSize(), paint);
        }
    }

    /**
     * The entry that the highlight names, or null.
     */
    private Entry highlightedEntry() {
        if (highlight == null || data == null || highlight.getDataSetIndex() >= data.getDataSets().size()) {
            return null;
        }
        for (Entry e : data.getDataSets().get(highlight.getDataSetIndex()).getEntries()) {
            if (e.getX() == highlight.getX() && e.getY() == highlight.getY()) {
                return e;
            }
        }
        return null;
    }

    /**
     * Apart from the pinch, only down, move, up and cancel are read. Double taps, long presses and
     * flings are never reported, and the library's default zoom on a double tap does not happen.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastGesture = ChartTouchListener.ChartGesture.NONE;
                downX = lastTouchX = event.getX();
                downY = event.getY();
                if (gestureListener != null) {
                    gestureListener.onChartGestureStart(event, lastGesture);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (lastGesture == ChartTouchListener.ChartGesture.NONE
                        && Math.hypot(event.getX() - downX, event.getY() - downY) > slop) {
                    lastGesture = ChartTouchListener.ChartGesture.DRAG;
                }
                // A drag moves only a zoomed chart here, while by default the library moves the
                // highlight along a drag on a chart that is not zoomed.
                if (lastGesture == ChartTouchListener.ChartGesture.DRAG && dragEnabled && zoom > 1f) {
                    float dx = event.getX() - lastTouchX;
                    panX -= dx;
                    clampPan();
                    if (gestureListener != null) {
                        gestureListener.onChartTranslate(event, dx, 0);
                    }
                    invalidate();
                }
                lastTouchX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (event.getActionMasked() == MotionEvent.ACTION_UP && lastGesture == ChartTouchListener.ChartGesture.NONE) {
                    lastGesture = ChartTouchListener.ChartGesture.SINGLE_TAP;
                    if (gestureListener != null) {
                        gestureListener.onChartSingleTapped(event);
                    }
                    tapAt(event.getX());
                }
                if (gestureListener != null) {
                    gestureListener.onChartGestureEnd(event, lastGesture);
                }
                break;
        }
        return true;
    }

    private void clampPan() {
        panX = Math.max(0f, Math.min(panX, (contentRight() - contentLeft()) * (zoom - 1f)));
    }

    /**
     * Highlights the entry nearest to x and tells the listener; a tap on the highlighted entry
     * clears the highlight.
     */
    private void tapAt(float x) {
        if (!hasEntries()) {
            return;
        }
        float[] b = bounds();
        Highlight nearest = null;
        Entry nearestEntry = null;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < data.getDataSets().size(); i++) {
            for (Entry e : data.getDataSets().get(i).getEntries()) {
                float distance = Math.abs(pixelX(e.getX(), b) - x);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    nearest = new Highlight(e.getX(), e.getY(), i);
                    nearestEntry = e;
                }
            }
        }
        if (nearestEntry == highlightedEntry()) {
            highlightValue(null);
            if (selectionListener != null) {
                selectionListener.onNothingSelected();
            }
        } else {
            highlightValue(nearest);
            if (selectionListener != null) {
                selectionListener.onValueSelected(nearestEntry, nearest);
            }
        }
    }
}
