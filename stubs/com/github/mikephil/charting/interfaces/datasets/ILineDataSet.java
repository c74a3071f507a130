/*
 * Stand-in for the MPAndroidChart library, which no registry here serves: a small working
 * replacement holding only the members that this app calls. See README.md.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

/**
 * The entries and the look of one line.
 */
public interface ILineDataSet {
    List<Entry> getEntries();

    String getLabel();

    int getColor();

    float getLineWidth();

    float getCircleRadius();

    float getCircleHoleRadius();

    int getCircleColor();

    int getCircleHoleColor();

    int getHighLightColor();

    float getHighlightLineWidth();

    boolean isDrawValuesEnabled();
}
