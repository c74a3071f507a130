/*
 * Stand-in for the MPAndroidChart library, which no registry here serves: a small working
 * replacement holding only the members that this app calls. See README.md.
 */
package com.github.mikephil.charting.components;

/**
 * A value axis; without a set minimum it starts at the smallest value.
 */
public class YAxis extends ComponentBase {
    private Float axisMinimum;

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public float getAxisMinimum(float dataMinimum) {
        return axisMinimum != null ? axisMinimum : dataMinimum;
    }
}
