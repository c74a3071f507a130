/*
 * Stand-in for the StickyHeaders library, which no registry here serves: a small working
 * replacement holding only the members that this app calls. See README.md.
 */
package org.zakariya.stickyheaders;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter of sections, each with an optional header, its items and an optional
 * footer, in that order. Subclasses describe the sections and create and bind each kind of row.
 * The row map is built on first use and again by each notify call, after the data has changed.
 */
public class SectioningAdapter extends RecyclerView.Adapter<SectioningAdapter.ViewHolder> {

    static final int TYPE_HEADER = 0;
    static final int TYPE_ITEM = 1;
    static final int TYPE_FOOTER = 2;

    /**
     * For each adapter position: {row type, section, item index within the section}.
     */
    private List<int[]> rows;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ItemViewHolder extends ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class HeaderViewHolder extends ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class GhostHeaderViewHolder extends ViewHolder {
        public GhostHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class FooterViewHolder extends ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    public int getNumberOfSections() {
        return 0;
    }

    public int getNumberOfItemsInSection(int sectionIndex) {
        return 0;
    }

    public boolean doesSectionHaveHeader(int sectionIndex) {
        return false;
    }

    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }

    public int getSectionHeaderUserType(int sectionIndex) {
        return 0;
    }

    public int getSectionItemUserType(int sectionIndex, int itemIndex) {
        return 0;
    }

    public int getSectionFooterUserType(int sectionIndex) {
        return 0;
    }

    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemUserType) {
        return null;
    }

    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerUserType) {
        return null;
    }

    /**
     * Only a layout manager that pins headers asks for ghost headers; this one lays headers in line.
     */
    public GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    public FooterViewHolder onCreateFooterViewHolder(ViewGroup parent, int footerUserType) {
        return null;
    }

    public void onBindItemViewHolder(ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemUserType) {
    }

    public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int sectionIndex, int headerUserType) {
    }

    public void onBindFooterViewHolder(FooterViewHolder viewHolder, int sectionIndex, int footerUserType) {
    }

    private List<int[]> rows() {
        if (rows == null) {
            rows = new ArrayList<>();
            for (int section = 0; section < getNumberOfSections(); section++) {
                if (doesSectionHaveHeader(section)) {
                    rows.add(new int[]{TYPE_HEADER, section, 0});
                }
                int items = getNumberOfItemsInSection(section);
                for (int item = 0; item < items; item++) {
                    rows.add(new int[]{TYPE_ITEM, section, item});
                }
                if (doesSectionHaveFooter(section)) {
                    rows.add(new int[]{TYPE_FOOTER, section, 0});
                }
            }
        }
        return rows;
    }

    @Override
    public int getItemCount() {
        return rows().size();
    }

    /**
     * The view type holds the row type in its low two bits and the subclass's user type above.
     */
    @Override
    public int getItemViewType(int position) {
        int[] row = rows().get(position);
        int userType;
        switch (row[0]) {
            case TYPE_HEADER:
                userType = getSectionHeaderUserType(row[1]);
                break;
            case TYPE_ITEM:
                userType = getSectionItemUserType(row[1], row[2]);
                break;
            default:
                userType = getSectionFooterUserType(row[1]);
                break;
        }
        return (userType << 2) | row[0];
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int userType = viewType >> 2;
        switch (viewType & 3) {
            case TYPE_HEADER:
                return onCreateHeaderViewHolder(parent, userType);
            case TYPE_ITEM:
                return onCreateItemViewHolder(parent, userType);
            default:
                return onCreateFooterViewHolder(parent, userType);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int[] row = rows().get(position);
        int userType = holder.getItemViewType() >> 2;
        switch (row[0]) {
            case TYPE_HEADER:
                onBindHeaderViewHolder((HeaderViewHolder) holder, row[1], userType);
                break;
            case TYPE_ITEM:
                onBindItemViewHolder((ItemViewHolder) holder, row[1], row[2], userType);
                break;
            default:
                onBindFooterViewHolder((FooterViewHolder) holder, row[1], userType);
                break;
        }
    }

    /**
     * The adapter position of an item, or -1 when there is no such item.
     */
    public int getAdapterPositionForSectionItem(int sectionIndex, int itemIndex) {
        List<int[]> all = rows();
        for (int position = 0; position < all.size(); position++) {
            int[] row = all.get(position);
            if (row[0] == TYPE_ITEM && row[1] == sectionIndex && row[2] == itemIndex) {
                return position;
            }
        }
        return -1;
    }

    private void rebuildRows() {
        rows = null;
        rows();
    }

    public void notifyAllSectionsDataSetChanged() {
        rebuildRows();
        notifyDataSetChanged();
    }

    public void notifySectionDataSetChanged(int sectionIndex) {
        rebuildRows();
        notifyDataSetChanged();
    }

    /**
     * Call after the item was added to the data.
     */
    public void notifySectionItemInserted(int sectionIndex, int itemIndex) {
        rebuildRows();
        notifyItemInserted(getAdapterPositionForSectionItem(sectionIndex, itemIndex));
    }

    /**
     * Call after the item was removed from the data: its position is looked up in the row map
     * that still holds it.
     */
    public void notifySectionItemRemoved(int sectionIndex, int itemIndex) {
        int position = getAdapterPositionForSectionItem(sectionIndex, itemIndex);
        rebuildRows();
        notifyItemRemoved(position);
    }
}
