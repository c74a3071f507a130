/*
 * Stand-in for the MPAndroidChart library, which no registry here serves: a small working
 * replacement holding only the members that this app calls. See README.md.
 */
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * A view drawn over a highlighted value. It inflates its layout into itself.
 */
public class MarkerView extends RelativeLayout {

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    /**
     * Called before each draw with the highlighted entry; measures and lays out the marker at its
     * content's size.
     */
    public void refreshContent(Entry e, Highlight highlight) {
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    /**
     * Where the marker's top left corner lies, relative to the highlighted point.
     */
    public MPPointF getOffset() {
        return new MPPointF(0, 0);
    }
}
