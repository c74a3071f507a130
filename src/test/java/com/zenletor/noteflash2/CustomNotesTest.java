/*
 * Robolectric tests of CustomNotesActivity, which edits one note collection from the singleton's
 * list. open() starts the activity with the collection's index as the itemIndex extra. text(),
 * keyUnder() and left() find keyboard views by their text and by a shared left margin, and drag()
 * calls the item touch callback the way a long-press drag would. The tests add notes with keys,
 * delete rows down to the placeholder, reorder by dragging, and check the shuffle dialog's rules.
 */
package com.zenletor.noteflash2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CustomNotesTest {

    private CustomNotesActivity activity;
    private FrameLayout piano;

    private HashMap<String, Object> open(HashMap<String, Object> collection) {
        // indexOf compares maps by content, so the collection must already be in the list; if two
        // collections are equal, the first one is opened.
        int index = Singleton.getInstance().getArrayOfNoteCollections().indexOf(collection);
        activity = Robolectric.buildActivity(CustomNotesActivity.class, new Intent().putExtra("itemIndex", index)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        piano = activity.findViewById(R.id.pianocontainer);
        return collection;
    }

    @SuppressWarnings("unchecked")
    private static List<String> names(HashMap<String, Object> collection) {
        List<String> names = new ArrayList<>();
        for (MusicNote note : (List<MusicNote>) collection.get("collectionnotes")) {
            names.add(note.singleNoteNameWithOctave());
        }
        return names;
    }

    /**
     * The keyboard's view with this text: a white key's label, a time, or a sharp or flat button.
     */
    private TextView text(String text, boolean button) {
        for (int i = 0; i < piano.getChildCount(); i++) {
            View child = piano.getChildAt(i);
            // The Button check must match the flag: white-key labels and times are plain
            // TextViews, while sharp and flat labels are Buttons. The first match in child order
            // wins.
            if (child instanceof TextView && (child instanceof Button) == button && ((TextView) child).getText().toString().equals(text)) {
                return (TextView) child;
            }
        }
        throw new AssertionError("no " + text);
    }

    private static int left(View view) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Takes the larger of the left and start margins, so views placed by either one compare on
        // the same x.
        return Math.max(params.leftMargin, params.getMarginStart());
    }

    /**
     * The key (a Button without text) that a label stands on.
     */
    private Button keyUnder(TextView label) {
        for (int i = 0; i < piano.getChildCount(); i++) {
            View child = piano.getChildAt(i);
            // A key is a Button without text; the first one whose left edge matches the label's is
            // taken.
            if (child instanceof Button && ((Button) child).getText().length() == 0 && left(child) == left(label)) {
                return (Button) child;
            }
        }
        throw new AssertionError("no key under " + label.getText());
    }

    private View row(int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling runs any work the click posted before the test reads its result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pianoKeysAddNotesAndShowTheirAverageTimes() {
        Singleton.getInstance().getNotesHistory().add(TestData.played(14, MusicNote.Notetype.Notetypenatural, 1000));
        Singleton.getInstance().getNotesHistory().add(TestData.played(14, MusicNote.Notetype.Notetypenatural, 2000));
        Singleton.getInstance().getNotesHistory().add(TestData.played(14, MusicNote.Notetype.Notetypenatural, 30000));
        Singleton.getInstance().getNotesHistory().add(TestData.played(13, MusicNote.Notetype.Notetypeflat, 600));
        HashMap<String, Object> collection = open(TestData.collection("Mine", false));

        int enabledWhiteKeys = 0;
        for (int i = 0; i < piano.getChildCount(); i++) {
            View child = piano.getChildAt(i);
            // The filter counts text-less, enabled Buttons of width 197. C2 to C6 is four octaves
            // of seven white keys plus C6, which makes 29.
            if (child instanceof Button && ((Button) child).getText().length() == 0 && child.getWidth() == 197 && child.isEnabled()) {
                enabledWhiteKeys++;
            }
        }
        assertEquals(29, enabledWhiteKeys);
        assertTrue(text("C2", false) != null && text("C6", false) != null);
        // C4 was played in 1 s and 2 s and its 30 s try is dropped, so 1.50s stands over C4; D♭4's
        // one 0.6 s time stands over its flat label.
        assertEquals(left(text("C4", false)), left(text("1.50s", false)));
        assertEquals(left(text("D\u266D4", true)), left(text("0.60s", false)));

        keyUnder(text("C4", false)).performClick();
        Button blackKey = keyUnder(text("C\u266F4", true));
        blackKey.performClick();
        // The label button adds the note too, and presses its key.
        text("C\u266F4", true).performClick();
        assertTrue(blackKey.isPressed());
        text("D\u266D4", true).performClick();
        // 200 ms after the last label tap, the key is no longer pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(blackKey.isPressed());

        // Key and label each add one note, and the sharp and flat spellings stay distinct.
        assertEquals(List.of("C4", "C\u266F4", "C\u266F4", "D\u266D4"), names(collection));
        assertEquals("C4, C\u266F4, C\u266F4, D\u266D4", collection.get("collectionnotenames"));
        assertEquals(4, activity.myadapter.getNumberOfItemsInSection(0));
        assertEquals("D\u266D4", ((TextView) row(3).findViewById(R.id.notename)).getText().toString());
    }

    @Test
    public void deletedNotesLeaveAndAnEmptyCollectionShowsThePlaceholder() {
        // Note numbers 14, 12 and 10 are C4, E4 and G4.
        HashMap<String, Object> collection = open(TestData.collection("Mine", false, 14, 12, 10));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.placeholder).getVisibility());

        row(0).findViewById(R.id.deletebutton).performClick();
        assertEquals(List.of("E4", "G4"), names(collection));
        assertEquals("E4, G4", collection.get("collectionnotenames"));
        assertEquals("E4", ((TextView) row(0).findViewById(R.id.notename)).getText().toString());
        // Deleting row 1 and then row 0 empties the list; the other order would ask for a row 1
        // that no longer exists.
        row(1).findViewById(R.id.deletebutton).performClick();
        row(0).findViewById(R.id.deletebutton).performClick();

        assertEquals(0, names(collection).size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.placeholder).getVisibility());
    }

    /**
     * Plays ItemTouchHelper's part in a long-press drag: it asks the app's callback for the
     * movement flags, then reports each step of the move to the neighbour.
     */
    private void drag(int from, int to) throws Exception {
        Field callbackField = ItemTouchHelper.class.getDeclaredField("mCallback");
        callbackField.setAccessible(true);
        ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) callbackField.get(activity.itemTouchHelper);
        RecyclerView list = activity.recyclerView;
        list.scrollToPosition(from);
        row(from);
        // Movement flags keep the drag directions in bits 16 to 23, so shifting by 16 leaves them;
        // zero means the callback refuses the drag.
        int dragFlags = callback.getMovementFlags(list, list.findViewHolderForAdapterPosition(from)) >> 16;
        if (dragFlags == 0) {
            return;
        }
        // Each onMove moves the note one row down, so dragging from 0 to 2 turns C4 E4 G4 C5 into
        // E4 C4 G4 C5, then into E4 G4 C4 C5.
        for (int position = from; position < to; position++) {
            callback.onMove(list, list.findViewHolderForAdapterPosition(position), list.findViewHolderForAdapterPosition(position + 1));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aLongPressDragMovesANoteUnlessShuffled() throws Exception {
        HashMap<String, Object> collection = open(TestData.collection("Mine", false, 14, 12, 10, 7));
        drag(0, 2);
        assertEquals(List.of("E4", "G4", "C4", "C5"), names(collection));
        File cache = new File(activity.getFilesDir(), "arrayOfNoteCollections");
        // The collections file may appear after the move, so the loop waits up to 50 times 20 ms.
        for (int i = 0; i < 50 && !cache.exists(); i++) {
            Thread.sleep(20);
        }
        assertTrue(cache.exists());

        // With shuffle on, the same drag leaves the order as it was and a dialog is showing.
        collection.put("collectionrandomize", true);
        drag(0, 2);
        assertEquals(List.of("E4", "G4", "C4", "C5"), names(collection));
        assertTrue(((AlertDialog) ShadowDialog.getLatestDialog()).isShowing());
    }

    @Test
    public void shuffleAsksFirstRemovesDuplicatesAndRefusesNewOnes() {
        HashMap<String, Object> collection = open(TestData.collection("Mine", false, 14, 12, 14, 10));

        activity.randomizeswitch.setChecked(true);
        // The negative button turns the switch back off and keeps all four notes, the repeated C4
        // included.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.randomizeswitch.isChecked());
        assertEquals(false, collection.get("collectionrandomize"));
        assertEquals(4, names(collection).size());

        activity.randomizeswitch.setChecked(true);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(true, collection.get("collectionrandomize"));
        // Confirming keeps the first of each repeated note, so C4, E4, C4, G4 becomes C4, E4, G4,
        // and the names string gains a leading symbol.
        assertEquals(List.of("C4", "E4", "G4"), names(collection));
        assertEquals("\uD83D\uDD00 C4, E4, G4", collection.get("collectionnotenames"));

        // Adding C4 again to a shuffled collection shows a dialog instead of adding a fourth note.
        keyUnder(text("C4", false)).performClick();
        AlertDialog duplicate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(duplicate);
        assertTrue(duplicate.isShowing());
        assertEquals(3, names(collection).size());
    }
}
