/*
 * Stand-in for the MPAndroidChart library, which no registry here serves: a small working
 * replacement holding only the members that this app calls. See README.md.
 */
package com.github.mikephil.charting.components;

/**
 * The chart's description, which this app turns off by setting none.
 */
public class Description extends ComponentBase {
}
