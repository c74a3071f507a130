/*
 * Holds the app-wide state of a note-reading app as one lazily created shared object. init must be
 * called first with any Context: it opens the preferences, loads the theme list, builds the fixed
 * piano note table, restores the note history and note collections from serialized files, fills in
 * default settings, and binds to the Play billing service. When the billing service connects, its
 * callback pages through owned in-app purchases, stores the pro token on a match and then unbinds.
 * The rest are helpers the screens call: cache writes after changes, time formatting, unit
 * conversion, layout tweaks and chooser intents.
 */
package com.zenletor.noteflash2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.collections4.queue.CircularFifoQueue;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

public class Singleton {

    /**
     * Created on the first getInstance call and reused after that; nothing ever clears it.
     */
    private static Singleton firstInstance;
    private Context applicationContext;
    private IInAppBillingService mService;
    /**
     * Pro status is true only when a stored pro_token exists and equals the productid string
     * resource. The contains check runs first so getString's null default never reaches equals.
     * Any exception, including init not having been called, yields false.
     */
    public boolean checkIfPro() {
        try {
            if (preferences.contains("pro_token") && preferences.getString("pro_token", null).equals(getApplicationContext().getResources().getString(R.string.productid))
                    ) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            System.out.println("checkIfPro error: " + e.getLocalizedMessage());

            return false;
        }
    }

    /**
     * Billing connection whose connect callback does the whole purchase check and then unbinds
     * itself, so it runs once per bindService call made in init.
     */
    private ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
            System.out.println("IAP BILLING onServiceDisconnected!");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            System.out.println("IAP BILLING onServiceConnected!");
            // The raw binder is wrapped in the AIDL interface so getPurchases can be called on it.
            mService = IInAppBillingService.Stub.asInterface(service);
            String continueToken = null;
            do {
                try {

                    Bundle ownedItems = mService.getPurchases(3, applicationContext.getPackageName(), "inapp", continueToken);
                    int response = ownedItems.getInt("RESPONSE_CODE");
                    // A zero response code is taken as success; any other code ends the loop by
                    // clearing the token.
                    if (response == 0) {
                        ArrayList<String> ownedSkus =
                                ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                        ArrayList<String>  purchaseDataList =
                                ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        ArrayList<String>  signatureList =
                                ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                        // The continuation token is non-null only when more purchase pages remain,
                        // and it drives the do-while condition below.
                        continueToken =
                                ownedItems.getString("INAPP_CONTINUATION_TOKEN");
                        System.out.println("IAP purchaseDataList: " + purchaseDataList);
                        System.out.println("IAP signatureList: " + signatureList);
                        System.out.println("IAP ownedSkus: " + ownedSkus);
                        System.out.println("IAP continuationToken: " + continueToken);

                        // without a match, keep paging with the continuation token
                        for (int i = 0; i < purchaseDataList.size(); ++i) {

                            // The three lists are read in parallel, so entry i of each one
                            // describes the same purchase.
                            String purchaseData = purchaseDataList.get(i);
                            String signature = signatureList.get(i);
                            String sku = ownedSkus.get(i);

                            System.out.println("RECEIVED PURCHASEDDATA: " + purchaseData);
                            System.out.println("RECEIVED SIGNATURE: " + signature);
                            System.out.println("RECEIVED SKU: " + sku);

                            // A case-insensitive SKU match marks the user pro, tells listeners
                            // through the event bus, and clears the token so paging stops at once.
                            if (sku.equalsIgnoreCase(getApplicationContext().getResources().getString(R.string.productid))) {
                                System.out.print("PURCHASED ALREADY!");
                                setPRO(sku);
                                EventBus.getDefault().post(new Notification("boughtpro"));
                                continueToken = null;
                                break;
                            }

                        }
                    } else {
                        System.out.println("IAP response: " + response);
                        continueToken = null;
                    }
                } catch (Exception e) {
                    System.out.println("Error in getPurchases: " + e.getLocalizedMessage());
                }
            }
            while (continueToken != null);
            System.out.println("Check if mService null: " + mService);
            // After the loop the service is unbound when it is still set, so the billing
            // connection lasts only as long as this check.
            if (mService != null) {
                applicationContext.unbindService(mServiceConn);
            }
        }
    };
    // store contextual information
    private SharedPreferences preferences;
    /**
     * One editor shared by every writer in this object; each apply commits everything put on it so
     * far.
     */
    private SharedPreferences.Editor editor;
    /**
     * Theme definitions from the themes.json asset; after init this is an array, empty when the
     * asset cannot be read or parsed.
     */
    JSONArray themes;

    public JSONArray getThemes() {
        return themes;
    }

    private void loadJSONFromAsset() {
        String json = null;
        try {
            // The buffer is sized from available() and filled by a single read, then decoded as
            // UTF-8 and parsed as a JSON array.
            InputStream is = getApplicationContext().getAssets().open("themes.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
            this.themes = new JSONArray(json);
        } catch (Exception e) {
            // Any read or parse failure falls back to an empty array, so getThemes does not return
            // null after init.
            this.themes = new JSONArray();
            e.printStackTrace();
        }
    }


    /**
     * Fixed note table built in init; a note's position in this list equals its note number.
     */
    List<MusicNote> piano;
    /**
     * Bounded history of played notes; init caps it at 1000, and once full each add drops the
     * oldest entry.
     */
    CircularFifoQueue<MusicNote> notesHistory;
    /**
     * Each map is one note collection, keyed by collectionnotes, collectionrandomize and
     * collectionnotenames.
     */
    List<HashMap<String, Object>> arrayOfNoteCollections;
    HashMap<String, MusicNote> lastNotesPlayedWithTime;

    public List<MusicNote> getPiano() {
        return piano;
    }

    public void setPiano(List<MusicNote> piano) {
        this.piano = piano;
    }

    public CircularFifoQueue<MusicNote> getNotesHistory() {
        return notesHistory;
    }

    public void setNotesHistory(CircularFifoQueue<MusicNote> notesHistory) {
        this.notesHistory = notesHistory;
    }

    public List<HashMap<String, Object>> getArrayOfNoteCollections() {
        return arrayOfNoteCollections;
    }

    public void setArrayOfNoteCollections(List<HashMap<String, Object>> arrayOfNoteCollections) {
        this.arrayOfNoteCollections = arrayOfNoteCollections;
    }

    public HashMap<String, MusicNote> getLastNotesPlayedWithTime() {
        return lastNotesPlayedWithTime;
    }

    public void setLastNotesPlayedWithTime(HashMap<String, MusicNote> lastNotesPlayedWithTime) {
        this.lastNotesPlayedWithTime = lastNotesPlayedWithTime;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public SharedPreferences.Editor getEditor() {
        return editor;
    }

    /**
     * Stores the given SKU as pro_token. apply writes to disk in the background but updates the
     * in-memory preferences at once, so checkIfPro sees the token right away.
     */
    public void setPRO(String tokenpassed) {
        System.out.println("Put token: " + tokenpassed);

        editor.putString("pro_token", tokenpassed);
        editor.apply();
    }

    /**
     * Subtracted from the navigation bar height; it stays 0 unless other code in the package sets
     * it.
     */
    int cutOutHeight = 0;

    /**
     * Serializes the note history and the note collections to two files in the app's files
     * directory on a background AsyncTask thread. Both objects and their contents must be
     * Serializable.
     */
    public void cacheStuff() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    System.out.println("Cache notehistory stuff!");
                    // Each file has its own try block, so a failure writing the history still lets
                    // the collections be written.
                    FileOutputStream fileOut =
                            new FileOutputStream(getApplicationContext().getFilesDir() + File.separator + "notesHistory");
                    ObjectOutputStream out = new ObjectOutputStream(fileOut);
                    out.writeObject(notesHistory);
                    out.close();

                    System.out.println("Wrote notehistory cache!");
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("Error in writing notesHistory cache: " + e.getLocalizedMessage());
                }
                try {
                    System.out.println("Cache arrayOfNoteCollections stuff!");
                    FileOutputStream fileOut =
                            new FileOutputStream(getApplicationContext().getFilesDir() + File.separator + "arrayOfNoteCollections");
                    ObjectOutputStream out = new ObjectOutputStream(fileOut);
                    out.writeObject(arrayOfNoteCollections);
                    out.close();

                    System.out.println("Wrote arrayOfNoteCollections cache!");
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("Error in writing arrayOfNoteCollections cache: " + e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Reverses cacheStuff by reading both files back into the fields. A missing or unreadable file
     * leaves the field with the empty value init assigned just before this call.
     */
    private void readCache() {
        //cache all the note stuff and arraylist

        try  //reload notesHistory cache
        {

            ObjectInputStream reader = new ObjectInputStream(new FileInputStream(getApplicationContext().getFilesDir() + File.separator + "notesHistory"));
            notesHistory = (CircularFifoQueue<MusicNote>) reader.readObject();
            reader.close();
            System.out.println("Read notesHistory cache: " + notesHistory);
            // Iterating through getInstance works only because this object is the shared instance.
            for (MusicNote musicNote : getInstance().getNotesHistory()) {
                System.out.println("musicNote.getNoteName(): " + musicNote.getNoteName() + " time: " + musicNote.getTimeToPlay() + " notenumber: " + musicNote.getNotenumber());
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Error in reading notesHistory cache: " + e.getLocalizedMessage());
        }

        try //reload arrayOfNoteCollections cache
        {

            ObjectInputStream reader = new ObjectInputStream((new FileInputStream(getApplicationContext().getFilesDir() + File.separator + "arrayOfNoteCollections")));
            arrayOfNoteCollections = (List<HashMap<String, Object>>) reader.readObject();
            reader.close();
            System.out.println("Read arrayOfNoteCollections cache: " + arrayOfNoteCollections);

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Error in reading arrayOfNoteCollections cache: " + e.getLocalizedMessage());
        }
    }

    /**
     * Rebuilds the display text of the collection at index by joining the singleNoteNameWithOctave
     * values of its notes with ", ", e.g. two notes give "first, second". The index must be in
     * range, and the map must hold a list under collectionnotes and a Boolean under
     * collectionrandomize; the cast fails on a missing key. The result is cached and announced
     * with the index so the matching view can reload.
     */
    public void collectionnotenamesrefresh(int index) {
        String notenames = "";

        for (int j = 0; j <(((ArrayList<MusicNote>) getArrayOfNoteCollections()
                .get(index)
                .get("collectionnotes"))
                .size());j++){
            notenames += ((ArrayList<MusicNote>) getArrayOfNoteCollections()
                    .get(index)
                    .get("collectionnotes"))
                    .get(j).singleNoteNameWithOctave();
            if (j < (((ArrayList<MusicNote>) getArrayOfNoteCollections()
                    .get(index)
                    .get("collectionnotes"))
                    .size()-1)) {
                notenames += ", ";
            }
        }

         if (notenames.length() > 0) {
            ; // do nothing!
        }
        else{
             // An empty collection shows the add-notes hint in place of the note list.
             notenames = "Long Press to add notes";
          }
        boolean randomizeselected = (boolean) getArrayOfNoteCollections().get(index).get("collectionrandomize");
        if (randomizeselected) {
            // Randomized collections get a symbol prefix in front of the note list.
            notenames = "" + "\uD83D\uDD00 " + notenames;
        }
        getArrayOfNoteCollections()
                .get(index)
                .put("collectionnotenames", notenames);
        cacheStuff();
        EventBus.getDefault().post(new Notification("reloadcustomnotecollection", index));
    }
    /**
     * Per-install identifier. Its presence in the preferences is what init uses to tell a first
     * launch from a later one.
     */
    String uniqueappid;
    /**
     * Restores the default settings, gives the install a new identifier, and clears the note
     * history and last-played map. It leaves pro_token alone. Those collections must already
     * exist, so this can run only after init has created them. The two events let the screens
     * redraw.
     */
    public void resetSettings() {

        //generate uniqueappid
         uniqueappid = UUID.randomUUID().toString();
        editor.putString("uniqueappid", uniqueappid);


        editor.putInt("key_staff", 0);
        editor.putBoolean("key_alwaysshowhint", false);
        editor.putBoolean("key_debugmode", false);
        editor.putBoolean("key_ledgerlines", false);

        editor.putBoolean("key_sharp", false);
        editor.putBoolean("key_flat", false);
        editor.putBoolean("key_natural", true);

        editor.putBoolean("showedtutorial", false);
        editor.putBoolean("key_blurbackgroundtheme", false);

        editor.putBoolean("key_traditionalnotehints", false);

        editor.putInt("key_theme",1);

        editor.apply();

        notesHistory.clear();
        lastNotesPlayedWithTime.clear();
        cacheStuff();
        EventBus.getDefault().post(new Notification("imagechanged"));
        EventBus.getDefault().post(new Notification("noteschanged"));
    }

    /**
     * Sets up all shared state in a fixed order: context and preferences first, since every later
     * step reads them, then themes, the piano table, the empty collections, the cache restore, the
     * default settings and the billing bind.
     */
    public void init(Context applicationcontext) {
        // The application context is stored rather than the one passed in, and
        // getApplicationContext throws until this assignment has run.
        applicationContext = applicationcontext.getApplicationContext();

        preferences = applicationContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        editor = preferences.edit();
        loadJSONFromAsset();

        // The two lists are parallel with 34 entries each. Entry i gives note i its name and
        // octave, so note 0 is C in octave 6 and note 7 is C in octave 5.
        List <String> notenames = Arrays.asList("C", "B", "A", "G", "F", "E", "D", "C", "B", "A", "G", "F", "E", "D", "C", "B", "A", "E", "D", "C", "B", "A", "G", "F", "E", "D", "C", "B", "A", "G", "F", "E", "D", "C");
        List <Integer> octavenumbers = Arrays.asList(6,5,5,5,5,5,5,5,4,4,4,4,4,4,4,3,3,4,4,4,3,3,3,3,3,3,3,2,2,2,2,2,2,2);

        piano = new ArrayList<>();
        for (int i = 0; i < notenames.size(); i++) {
            MusicNote musicNote = new MusicNote();
            musicNote.setNoteName(notenames.get(i));
            musicNote.setOctave(octavenumbers.get(i));
            musicNote.setNotenumber(i);
            piano.add(musicNote);
        }

        // Empty values are assigned before readCache so that missing cache files leave usable,
        // empty collections.
        arrayOfNoteCollections = new ArrayList<>();
        notesHistory = new CircularFifoQueue<>(1000);
        lastNotesPlayedWithTime = new HashMap<>();

        readCache();//load cache

        //set defaults in preferences if not available
        if (!preferences.contains("uniqueappid")) {
            this.resetSettings();
        }
        else{
            uniqueappid = preferences.getString("uniqueappid", null);
        }

        // Back-fills this one setting for installs that already have an identifier and so skipped
        // resetSettings.
        if (!preferences.contains("key_traditionalnotehints")) {
            editor.putBoolean("key_traditionalnotehints", false);
            editor.apply();
        }

        Map<String,?> keys = preferences.getAll();
        for(Map.Entry<String,?> entry : keys.entrySet()){
            System.out.println("Preferences: " + entry.getKey() +
                    ": " +entry.getValue().toString());
        }

        //init in-app billing setup
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // Binding is asynchronous; the purchase check runs later in mServiceConn's connect
        // callback. The returned flag only reports whether the bind request was accepted.
        boolean bindResult = getApplicationContext().bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        System.out.println("Status of binding for IAP Billing: " + bindResult);


    }

    /**
     * Converts density-independent pixels to pixels with the display density, truncating toward
     * zero; at a density of 2.0, 16 dp gives 32 px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = applicationContext.getResources().getDisplayMetrics();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
        return px;
    }

    /**
     * Every method that reads resources, files or assets goes through here, so calling them before
     * init fails with this exception.
     */
    public Context getApplicationContext() {
        if (this.applicationContext != null) {
            return this.applicationContext;
        } else {
            throw new IllegalStateException("have you called init(context)?");
        }
    }

    /**
     * Creates the instance on the first call and returns the same one after that.
     */
    public static Singleton getInstance() {
        if (firstInstance == null) {
            firstInstance = new Singleton();
        }
        return firstInstance;
    }

    /**
     * Formats a duration given in milliseconds, not seconds, as colon-separated parts, omitting
     * leading zero parts. For 3723400 ms: tenths 4, seconds 3723, remainder 3, minutes 62,
     * remainder 2, hours 1, giving "1:02:03:04". For 60000 ms the result is "01:00:00". For 0 ms
     * it is an empty string.
     */
    public static String convertSecondsToHMmSs(final long mlSeconds) {
        final long tenthsRemainder = (mlSeconds % 1000) / 100;
        final long seconds = mlSeconds / 1000;
        final long sRemainder = seconds % 60;
        final long m = (seconds / 60);
        final long mRemainder = m % 60;
        final long h = (m / 60);
        String duration = "";
        if (h > 0) {
            duration += String.format("%d:", h);
        }
        if (mRemainder > 0 || h > 0) {
            duration += String.format("%02d:", mRemainder);
        }
        if (sRemainder > 0 || h > 0 || mRemainder > 0) {
            duration += String.format("%02d:", sRemainder);
        }
        // The tenths part is always written last with two digits and no colon after it.
        if (tenthsRemainder > 0 || sRemainder > 0 || h > 0 || mRemainder > 0) {
            duration += String.format("%02d", tenthsRemainder);
        }


        //only tenths present: prefix zero seconds
        if (duration.length()==2){
            duration = "00:" + duration;
        }

        return duration;
    }


    /**
     * Opens the privacy page through a chooser, and shows a short toast when no app can handle the
     * view intent.
     */
    public void privacyPolicy(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://noteapp.example/privacy"));
        try {
            activity.startActivity(Intent.createChooser(intent, "Open link using..."));
        } catch (ActivityNotFoundException ane) {
            Toast.makeText(applicationContext, "No browser clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens an email draft through a chooser, with a subject built from the package name and a
     * body listing app and device build details. It shows a toast when no email app can handle the
     * intent.
     */
    public void sendFeedback(Activity activity) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:feedback@noteapp.example"));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, applicationContext.getPackageName() + " (Android) Feedback");
        emailIntent.putExtra(Intent.EXTRA_TEXT,
                "Hello Alex:\n\n\n\nFollowing info is attached for troubleshooting purposes:\n\nApp Version: " + BuildConfig.VERSION_NAME + "\nOS Version: " + System.getProperty("os.version") + "\nApp Name: " + applicationContext.getResources().getString(R.string.app_name) + "\nAPPLICATION_ID: " + BuildConfig.APPLICATION_ID + "\nBUNDLE_ID: " + applicationContext.getPackageName() +
                        "\nVERSION_CODE: " + BuildConfig.VERSION_CODE + "\nSDK Version: " + Build.VERSION.SDK_INT + "\nDevice: " + Build.DEVICE + "\nModel: " + Build.MODEL + "\nProduct: " + Build.PRODUCT +
                        "\nManufacture: " + Build.MANUFACTURER +
                        "\nTime: " + Build.TIME);
        try {
            activity.startActivity(Intent.createChooser(emailIntent, "Send email using..."));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(applicationContext, "No email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    public IInAppBillingService getmService() {
        return mService;
    }

    public void setmService(IInAppBillingService mService) {
        this.mService = mService;
    }

    public ServiceConnection getmServiceConn() {
        return mServiceConn;
    }

    /**
     * Estimates the navigation bar height as the real display height minus the usable height minus
     * cutOutHeight. For example, a real height of 2340 and a usable height of 2214 give 126. It
     * returns 0 below API 17, where getRealMetrics is missing, and when the heights match.
     */
    int getNavBarHeight(Context c) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) c
                    .getSystemService(Context.WINDOW_SERVICE);

            windowManager.getDefaultDisplay().getMetrics(metrics);
            int usableHeight = metrics.heightPixels;
            // getRealMetrics overwrites the same metrics object, so usableHeight has to be saved
            // before this call.
            windowManager.getDefaultDisplay().getRealMetrics(metrics);

            int realHeight = metrics.heightPixels;
            if (realHeight > usableHeight) {
                return realHeight - usableHeight - cutOutHeight;
            } else {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Counts as a tablet when the screen size class is large or xlarge.
     */
    private boolean isTablet(Context c) {
        return (c.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


    /**
     * Changes the margins only when the view's layout params support margins; otherwise it does
     * nothing. requestLayout is needed so the new margins take effect.
     */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }


    /**
     * Moves the view to child index 0 of its parent, which is drawn first and so appears behind
     * its siblings. A view without a parent is left alone.
     */
    public static void sendViewToBack(final View child) {
        final ViewGroup parent = (ViewGroup)child.getParent();
        if (null != parent) {
            parent.removeView(child);
            parent.addView(child, 0);
        }
    }
}
