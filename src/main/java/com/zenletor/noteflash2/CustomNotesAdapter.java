/*
 * Lists the notes of one note collection, chosen by its index in Singleton's collections, as one
 * section with no header and a footer. Every call reads the list afresh from that collection's
 * "collectionnotes" entry, so it reflects changes made elsewhere. Counting the rows also shows a
 * placeholder view when the list is empty. Each row shows the note name with octave and a delete
 * button. The button removes the note from the shared list, calls cacheStuff, notifies the
 * adapter, and refreshes that collection's note names.
 */
package com.zenletor.noteflash2;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;

import org.zakariya.stickyheaders.SectioningAdapter;

public class CustomNotesAdapter extends SectioningAdapter {

    private CustomNotesInterface customNotesInterface;

    public CustomNotesAdapter(CustomNotesInterface customNotesInterface, int notesCollectionItemIndex, View placeholder) {
        this.customNotesInterface = customNotesInterface;
        this.notesCollectionItemIndex = notesCollectionItemIndex;
        this.placeholder = placeholder;
    }

    @Override
    public int getNumberOfSections() {
        return 1;
    }

    @Override
    public int getNumberOfItemsInSection(int sectionIndex) {
        // Counting rows also sets the placeholder's visibility: visible when there are zero notes,
        // invisible (still taking space) otherwise.
        int numofrows = ((ArrayList) Singleton.getInstance().getArrayOfNoteCollections().get(notesCollectionItemIndex).get("collectionnotes")).size();
        if(numofrows==0){
            placeholder.setVisibility(View.VISIBLE);
        }else{
            placeholder.setVisibility(View.INVISIBLE);
        }
        return numofrows;
    }

    @Override
    public boolean doesSectionHaveHeader(int sectionIndex) {
        return false;
    }

    @Override
    public boolean doesSectionHaveFooter(int sectionIndex) {
        return true;
    }

    /**
     * Index into Singleton's array of collections; it must stay valid for as long as this adapter
     * is in use.
     */
    int notesCollectionItemIndex;
    View placeholder;
    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        this.parent = parent;
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_custom_note, null);
        return new ItemViewHolder(view);
    }

    @Override
    public FooterViewHolder onCreateFooterViewHolder(ViewGroup parent, int footerUserType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.customnotes_footer, null);
        view.setBackgroundColor(Color.parseColor("#000000"));
        return new FooterViewHolder(view);
    }

    ViewGroup parent;
    Switch naturalSwitch;

    @Override
    public void onBindItemViewHolder(final ItemViewHolder holder, final int sectionIndex, final int itemIndex, int itemType) {
        // The note is looked up by the item index captured at bind time; the delete listener below
        // reuses that same index.
        final MusicNote note = ((ArrayList<MusicNote>) Singleton.getInstance().getArrayOfNoteCollections().get(notesCollectionItemIndex).get("collectionnotes")).get(itemIndex);
        ((TextView) holder.itemView.findViewById(R.id.notename)).setText(note.singleNoteNameWithOctave());
        ((ImageButton) holder.itemView.findViewById(R.id.deletebutton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ArrayList<MusicNote>) Singleton.getInstance().getArrayOfNoteCollections().get(notesCollectionItemIndex).get("collectionnotes")).remove(itemIndex);
                Singleton.getInstance().cacheStuff();
                notifySectionItemRemoved(sectionIndex, itemIndex);
                // Rebinding the whole section refreshes the captured index in each remaining row.
                // For example, after row 1 of 3 is deleted, the former row 2 is rebound as row 1,
                // and its button then removes index 1.
                notifySectionDataSetChanged(0);
                Singleton.getInstance().collectionnotenamesrefresh(notesCollectionItemIndex);
            }
        });
    }

    /**
     * Footer and items each use a single view type, 0.
     */
    @Override
    public int getSectionFooterUserType(int sectionIndex) {
        return 0;
    }

    @Override
    public int getSectionItemUserType(int sectionIndex, int itemIndex) {
        return 0;
    }

    /**
     * Declares no methods; the adapter only stores the instance it is given.
     */
    public interface CustomNotesInterface {

    }

}
