/*
 * Stand-in for the MPAndroidChart library, which no registry here serves: a small working
 * replacement holding only the members that this app calls. See README.md.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * A part of the chart that can be hidden and has a text colour.
 */
public class ComponentBase {
    private boolean enabled = true;
    private int textColor = Color.BLACK;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }
}
