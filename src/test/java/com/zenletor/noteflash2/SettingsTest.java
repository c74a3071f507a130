/*
 * Robolectric tests of SettingsActivity's sectioned list and of IAPActivity, run on a very tall
 * screen so that findViewHolderForAdapterPosition finds bound rows far down the list. Every test
 * registers an Events subscriber on the default EventBus and removes it afterwards, so each test
 * can check which notification names the screen posted. row idles the main looper, then maps a
 * section and item to an adapter position, with item −1 meaning the section header; pro marks the
 * app as bought, and the other helpers read started intents and drive dialogs and popup menus.
 * Choices are checked through the Singleton's preferences and collection list.
 */
package com.zenletor.noteflash2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.squareup.picasso.PicassoProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class SettingsTest {

    /**
     * Records the names of the events that Settings posts.
     */
    public static class Events {
        final List<String> names = new ArrayList<>();

        @Subscribe
        public void onMessageEvent(Notification notification) {
            names.add(notification.getName());
        }
    }

    private final Events events = new Events();
    private SettingsActivity activity;

    @Before
    public void listen() {
        EventBus.getDefault().register(events);
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(events);
    }

    private void pro() {
        // Stores the product id as the PRO value; from this call on, the screens behave as paid.
        Singleton.getInstance().setPRO(Singleton.getInstance().getApplicationContext().getString(R.string.productid));
    }

    private SettingsActivity open() {
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        return activity;
    }

    private View row(int section, int item) {
        // Idling first lets posted adapter changes be laid out before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        int position = item < 0 ? headerPosition(section) : activity.myadapter.getAdapterPositionForSectionItem(section, item);
        // The result is null for a row that is not bound, which would throw here; the tall screen
        // qualifier keeps the rows bound.
        return activity.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private int headerPosition(int section) {
        // Section 0's header sits at position 0; any other header sits just before its section's
        // first item, so an item 0 at position 5 puts the header at 4.
        return section == 0 ? 0 : activity.myadapter.getAdapterPositionForSectionItem(section, 0) - 1;
    }

    private String nextActivity() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Each call consumes one started intent, so the result is null when nothing has been
        // started since the last call.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private void click(DialogInterface dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        // Idling runs whatever the button's listener posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EditText input(AlertDialog dialog) {
        // Takes the first EditText found under the dialog's decor view.
        return TestData.views(dialog.getWindow().getDecorView(), EditText.class).get(0);
    }

    @Test
    public void unpaidTapsOpenThePurchaseAndBoughtProDropsTheBanner() {
        open();
        // While unpaid, the header's purchase button opens IAPActivity.
        row(0, -1).findViewById(R.id.iapbutton).performClick();
        assertEquals(IAPActivity.class.getName(), nextActivity());

        // A paid staff row opens the purchase screen and leaves key_staff at 0.
        row(1, 1).performClick();
        assertEquals(IAPActivity.class.getName(), nextActivity());
        assertEquals(0, Singleton.getInstance().getPreferences().getInt("key_staff", -1));
        // A paid theme row opens the purchase screen and leaves key_theme at 1.
        row(3, 0).performClick();
        assertEquals(IAPActivity.class.getName(), nextActivity());
        assertEquals(1, Singleton.getInstance().getPreferences().getInt("key_theme", -1));
        row(1, -1).findViewById(R.id.sectionheaderbutton).performClick();
        assertEquals(IAPActivity.class.getName(), nextActivity());
        // Each of the first four switches springs back to its old state and opens the purchase
        // screen.
        for (int item = 0; item < 4; item++) {
            Switch proSwitch = row(2, item).findViewById(R.id.myswitch);
            boolean before = proSwitch.isChecked();
            proSwitch.setChecked(!before);
            assertEquals(before, proSwitch.isChecked());
            assertEquals(IAPActivity.class.getName(), nextActivity());
        }
        assertFalse(Singleton.getInstance().getPreferences().getBoolean("key_sharp", false));

        pro();
        EventBus.getDefault().post(new Notification("boughtpro"));
        shadowOf(Looper.getMainLooper()).idle();
        // Once the app is bought, a boughtpro event rebuilds the header: the purchase button gives
        // way to the app name.
        assertNull(row(0, -1).findViewById(R.id.iapbutton));
        assertNotNull(row(0, -1).findViewById(R.id.appname));

        // A closed screen leaves the bus.
        ActivityController<SettingsActivity> closed = Robolectric.buildActivity(SettingsActivity.class).setup();
        closed.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(closed.get()));
    }

    @Test
    public void purchaseScreenOffersBuyAndFindsNoBillingService() {
        IAPActivity iap = Robolectric.buildActivity(IAPActivity.class).setup().get();
        assertEquals("Buy", iap.buybutton.getText().toString());
        // No billing service is found under Robolectric, so Buy leaves the screen open and the app
        // unpaid.
        iap.buybutton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(iap.isFinishing());
        assertFalse(Singleton.getInstance().checkIfPro());
    }

    @Test
    public void proStaffsAndCollectionsAreChosen() {
        pro();
        // Collections fill section 1 from item 3 onwards; the first uses piano index 14 twice and
        // the second uses two different notes.
        TestData.collection("Single", false, 14, 14);
        TestData.collection("Scale", false, 14, 12);
        open();
        // key_staff stores the item index of the chosen row, and only that row shows its
        // indicator.
        row(1, 1).performClick();
        assertEquals(1, Singleton.getInstance().getPreferences().getInt("key_staff", -1));
        assertEquals(View.VISIBLE, row(1, 1).findViewById(R.id.indicator).getVisibility());
        assertEquals(View.INVISIBLE, row(1, 0).findViewById(R.id.indicator).getVisibility());
        assertTrue(events.names.contains("noteschanged"));

        // The collection built from index 14 twice is not chosen: key_staff stays 1 and an
        // AlertDialog shows.
        row(1, 3).performClick();
        assertEquals(1, Singleton.getInstance().getPreferences().getInt("key_staff", -1));
        assertTrue(((AlertDialog) ShadowDialog.getLatestDialog()).isShowing());
        row(1, 4).performClick();
        // Choosing the second collection stores 4 and puts a bullet before its title.
        assertEquals(4, Singleton.getInstance().getPreferences().getInt("key_staff", -1));
        assertEquals("\u2022 Scale", ((TextView) row(1, 4).findViewById(R.id.mytitle)).getText().toString());
    }

    @Test
    public void proNewCollectionIsNamedThroughTheFilterAndOpensTheEditor() {
        pro();
        open();
        row(1, -1).findViewById(R.id.sectionheaderbutton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = input(dialog);
        // An empty name creates no collection.
        name.setText("");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, Singleton.getInstance().getArrayOfNoteCollections().size());

        row(1, -1).findViewById(R.id.sectionheaderbutton).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        name = input(dialog);
        // The name field filters its input: "C#" leaves the field empty, while "C Scale-2, a_b"
        // passes whole.
        name.setText("C#");
        assertEquals("", name.getText().toString());
        name.setText("C Scale-2, a_b");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, Singleton.getInstance().getArrayOfNoteCollections().size());
        assertEquals("C Scale-2, a_b", Singleton.getInstance().getArrayOfNoteCollections().get(0).get("collectionname"));
        // The new collection is stored at list index 0 and becomes item 3, the first collection
        // row.
        assertEquals("\u2022 C Scale-2, a_b", ((TextView) row(1, 3).findViewById(R.id.mytitle)).getText().toString());

        // The editor opens only after 900 ms of looper time; its itemIndex is the collection's
        // list index.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomNotesActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(0, editor.getIntExtra("itemIndex", -1));
    }

    private void menu(int position, int itemId) {
        // A long press shows a popup, and its click listener is called directly with the chosen
        // item.
        row(1, position).performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void proLongPressRenamesEditsAndDeletes() {
        pro();
        TestData.collection("First", false, 14, 12);
        TestData.collection("Second", false, 10, 12);
        // Item 4, the second collection, is chosen before the screen opens.
        Singleton.getInstance().getEditor().putInt("key_staff", 4).commit();
        open();

        // Rename prefills the current name.
        menu(4, R.id.renamebutton);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = input(dialog);
        assertEquals("Second", name.getText().toString());
        name.setText("Renamed");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("\u2022 Renamed", ((TextView) row(1, 4).findViewById(R.id.mytitle)).getText().toString());

        menu(4, R.id.editbutton);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomNotesActivity.class.getName(), editor.getComponent().getClassName());
        // itemIndex is the list index: item 4 minus the 3 rows before the collections.
        assertEquals(1, editor.getIntExtra("itemIndex", -1));

        // Deleting a row above the chosen one moves the choice up with it.
        menu(3, R.id.deletebutton);
        // Deleting item 3 moves key_staff from 4 to 3, so it still points at Renamed.
        assertEquals(1, Singleton.getInstance().getArrayOfNoteCollections().size());
        assertEquals(3, Singleton.getInstance().getPreferences().getInt("key_staff", -1));
        assertEquals("\u2022 Renamed", ((TextView) row(1, 3).findViewById(R.id.mytitle)).getText().toString());
        assertTrue(events.names.contains("noteschanged"));

        // Deleting the chosen one falls back to the treble staff.
        menu(3, R.id.deletebutton);
        assertEquals(0, Singleton.getInstance().getArrayOfNoteCollections().size());
        assertEquals(0, Singleton.getInstance().getPreferences().getInt("key_staff", -1));
    }

    @Test
    public void switchesStoreTheirKeysAndNaturalStaysOnAlone() {
        pro();
        open();
        // The keys follow the order of section 2's switches.
        String[] keys = {"key_sharp", "key_flat", "key_natural", "key_ledgerlines", "key_alwaysshowhint", "key_debugmode", "key_blurbackgroundtheme", "key_traditionalnotehints"};
        Switch natural = row(2, 2).findViewById(R.id.myswitch);
        // Natural starts disabled while sharps and flats are both off.
        assertFalse(natural.isEnabled());
        for (int item = 0; item < keys.length; item++) {
            // Natural is skipped here and tested once sharps and flats are on.
            if (item == 2) {
                continue;
            }
            events.names.clear();
            Switch aSwitch = row(2, item).findViewById(R.id.myswitch);
            aSwitch.setChecked(!aSwitch.isChecked());
            // Every switch starts off, so a single toggle stores true.
            assertTrue(keys[item], Singleton.getInstance().getPreferences().getBoolean(keys[item], false));
            // Switch 6, whose key is key_blurbackgroundtheme, posts imagechanged; the others post
            // appearancechanged.
            assertTrue(events.names.contains(item == 6 ? "imagechanged" : "appearancechanged"));
        }
        // With sharps or flats on, natural can be turned off.
        assertTrue(natural.isEnabled());
        natural.setChecked(false);
        assertFalse(Singleton.getInstance().getPreferences().getBoolean("key_natural", true));

        ((Switch) row(2, 0).findViewById(R.id.myswitch)).setChecked(false);
        // Turning sharps off keeps natural enabled while flats are still on.
        assertTrue(natural.isEnabled());
        ((Switch) row(2, 1).findViewById(R.id.myswitch)).setChecked(false);
        // Turning flats off as well forces natural back on and locks it, so at least one note type
        // stays on.
        assertTrue(Singleton.getInstance().getPreferences().getBoolean("key_natural", false));
        assertTrue(natural.isChecked());
        assertFalse(natural.isEnabled());
    }

    @Test
    public void proThemesAreAllListedAndChosen() throws Exception {
        // Registers Picasso's content provider under this authority so that Picasso can initialise
        // during the test.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.zenletor.noteflash2.com.squareup.picasso");
        pro();
        open();
        int themes = Singleton.getInstance().getThemes().length();
        // Section 3 has one row for each theme in the Singleton's JSON array.
        assertEquals(themes, activity.myadapter.getNumberOfItemsInSection(3));
        for (int item = 0; item < themes; item++) {
            TextView title = row(3, item).findViewById(R.id.mytitle);
            assertEquals(Singleton.getInstance().getThemes().getJSONObject(item).getString("theme"), title.getText().toString());
            // Each title is drawn in its theme's text color.
            assertEquals(Color.parseColor(Singleton.getInstance().getThemes().getJSONObject(item).getString("textcolor")), title.getCurrentTextColor());
        }
        ImageView image = row(3, 0).findViewById(R.id.themebackground);
        // Picasso loads on its own threads and delivers in batches 200 ms apart.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertNotNull(image.getDrawable());

        // Choosing the last theme and then the first shows that key_theme stores the item index.
        row(3, themes - 1).performClick();
        assertEquals(themes - 1, Singleton.getInstance().getPreferences().getInt("key_theme", -1));
        row(3, 0).performClick();
        assertEquals(0, Singleton.getInstance().getPreferences().getInt("key_theme", -1));
        assertEquals(View.VISIBLE, row(3, 0).findViewById(R.id.indicator).getVisibility());
        assertEquals(View.INVISIBLE, row(3, 1).findViewById(R.id.indicator).getVisibility());
        // A theme change posts both imagechanged and noteschanged.
        assertTrue(events.names.contains("imagechanged"));
        assertTrue(events.names.contains("noteschanged"));
    }

    private Intent chosen() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Returns the intent wrapped inside the chooser.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void footerClearsDataAfterAskingAndSendsFeedbackAndPrivacy() {
        // One history entry, a copy of piano note 5, plus stored settings give Clear Data
        // something to remove.
        MusicNote played = MusicNote.getCustomDeepCopy(Singleton.getInstance().getPiano().get(5));
        Singleton.getInstance().getNotesHistory().add(played);
        Singleton.getInstance().getEditor().putBoolean("showedtutorial", true).putInt("key_staff", 2).commit();
        open();
        shadowOf(Looper.getMainLooper()).idle();
        // The footer is at the adapter's last position.
        View footer = activity.recyclerView.findViewHolderForAdapterPosition(activity.myadapter.getItemCount() - 1).itemView;

        footer.findViewById(R.id.cleardata).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancelling keeps the history.
        click(confirm, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, Singleton.getInstance().getNotesHistory().size());
        footer.findViewById(R.id.cleardata).performClick();
        click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        // Confirming empties the history and resets key_staff to 0; reading the tutorial flag with
        // a default of true shows that false was stored.
        assertEquals(0, Singleton.getInstance().getNotesHistory().size());
        assertEquals(0, Singleton.getInstance().getPreferences().getInt("key_staff", -1));
        assertFalse(Singleton.getInstance().getPreferences().getBoolean("showedtutorial", true));

        footer.findViewById(R.id.contactus).performClick();
        // Feedback goes through a chooser around a SENDTO intent whose body names the app.
        Intent email = chosen();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("com.zenletor.noteflash2 (Android) Feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("App Name: " + activity.getString(R.string.app_name)));

        footer.findViewById(R.id.privacypolicy).performClick();
        // The privacy policy opens over https through a chooser.
        Intent browser = chosen();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https", browser.getData().getScheme());
    }
}
