package com.zenletor.noteflash2;

import java.util.ArrayList;
import java.util.HashMap;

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
}
