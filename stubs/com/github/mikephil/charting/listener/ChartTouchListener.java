/*
 * Stand-in for the MPAndroidChart library, which no registry here serves: a small working
 * replacement holding only the members that this app calls. See README.md.
 */
package com.github.mikephil.charting.listener;

/**
 * Names the gestures a chart reports.
 */
public class ChartTouchListener {
    public enum ChartGesture {
        NONE, DRAG, PINCH_ZOOM, SINGLE_TAP
    }
}
