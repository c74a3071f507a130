package com.zenletor.noteflash2;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Builds the app's data the way the app stores it.
 */
final class TestData {

    private TestData() {
    }

    /**
     * Appends a custom collection of the piano's notes, as Settings and the editor make them.
     */
    static HashMap<String, Object> collection(String name, boolean shuffled, int... notenumbers) {
        ArrayList<MusicNote> notes = new ArrayList<>();
        for (int notenumber : notenumbers) {
            notes.add(MusicNote.getCustomDeepCopy(Singleton.getInstance().getPiano().get(notenumber)));
        }
        HashMap<String, Object> collection = new HashMap<>();
        collection.put("collectionname", name);
        collection.put("collectionnotes", notes);
        collection.put("collectionnotenames", "");
        collection.put("collectionrandomize", shuffled);
        Singleton.getInstance().getArrayOfNoteCollections().add(collection);
        return collection;
    }

    /**
     * A note of the piano as practice records it: played in the given time.
     */
    static MusicNote played(int notenumber, MusicNote.Notetype type, long time) {
        MusicNote note = MusicNote.getCustomDeepCopy(Singleton.getInstance().getPiano().get(notenumber));
        note.setNotetype(type);
        note.setTimeToPlay(time);
        note.setDatePlayed(System.currentTimeMillis());
        return note;
    }

    /**
     * The views of a type in a view tree, in drawing order.
     */
    static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
