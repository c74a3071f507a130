/*
 * Stand-in for the MPAndroidChart library, which no registry here serves: a small working
 * replacement holding only the members that this app calls. See README.md.
 */
package com.github.mikephil.charting.components;

/**
 * A text drawn in the chart's lower right corner.
 */
public class Description extends ComponentBase {
    private String text = "";

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
