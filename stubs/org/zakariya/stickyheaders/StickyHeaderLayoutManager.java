/*
 * Stand-in for the StickyHeaders library, which no registry here serves: a small working
 * replacement holding only the members that this app calls. See README.md.
 */
package org.zakariya.stickyheaders;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Lays a SectioningAdapter's rows out vertically, headers in line with their sections.
 */
public class StickyHeaderLayoutManager extends LinearLayoutManager {

    public StickyHeaderLayoutManager() {
        // LinearLayoutManager keeps no reference to the context.
        super(null);
    }
}
