package com.zenletor.noteflash2;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public class CustomMarkerView extends MarkerView {

    /**
     * Field initializers run after the super constructor has inflated the layout, so the lookup
     * finds the view.
     */
    private TextView tvContent = (TextView)findViewById(R.id.tvContent);

    public CustomMarkerView (Context context, int layoutResource) {
        super(context, layoutResource);
        // this markerview only displays a textview

    }

    // callbacks everytime the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // Entry data must be a String or null, or this cast throws.
        tvContent.setText((String)e.getData());
        // The base class measures and lays out the marker for the new text.
        super.refreshContent(e, highlight);
    }

    private MPPointF mOffset;

    @Override
    public MPPointF getOffset() {
        // Computed once on first use; later changes in marker size do not move it. Width 200 and
        // height 80 give (-100, -115).
        if(mOffset == null) {
            // center the marker horizontally, above the value
            mOffset = new MPPointF(-(getWidth() / 2), -getHeight()-35);
        }

        return mOffset;
    }
}
