/*
 * Asks the user for a store rating and remembers, per build, that they chose to rate. Rate opens
 * the store page and sets a flag in the private "MyPreferences" store. checkIfRatedThisVersion
 * reads that flag back. The key joins the version code and version name, so a build with a
 * different version starts unrated again. Send Feedback hands off to the shared Singleton, and
 * Remind me later only logs. Every method reaches preferences through Singleton's application
 * context, which CustomApplication sets up at startup.
 */
package com.zenletor.noteflash2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

public class AppRater {

    public static void saveRatedApp() {
        SharedPreferences settings = Singleton.getInstance().getApplicationContext().getSharedPreferences("MyPreferences", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // With the shown build values (code 17, name "17") the key is "17_17"; apply writes the
        // change in the background.
        editor.putBoolean(BuildConfig.VERSION_CODE + "_" + BuildConfig.VERSION_NAME, true);
        editor.apply();
    }

    public static boolean checkIfRatedThisVersion() {
        SharedPreferences settings = Singleton.getInstance().getApplicationContext().getSharedPreferences("MyPreferences", Activity.MODE_PRIVATE);
        // A missing key gives false, so only a stored true under this build's exact key counts as
        // rated.
        return settings.contains(BuildConfig.VERSION_CODE + "_" + BuildConfig.VERSION_NAME) && settings.getBoolean(BuildConfig.VERSION_CODE + "_" + BuildConfig.VERSION_NAME, false);
    }

    /**
     * The popup layout is inflated without a parent and handed to the dialog as its custom view.
     */
    public static void showRateDialog(final Activity sendingActivity) {
        View view = sendingActivity.getLayoutInflater().inflate(R.layout.ratepopup, null, false);
        new MaterialDialog.Builder(sendingActivity)
                .backgroundColor(Color.parseColor("#1b1b1b"))
                .customView(view, false)
                .positiveText("Rate")
                .negativeText("Send Feedback")
                .neutralText("Remind me later")
                .positiveColor(Color.parseColor("#FFFFFF"))
                .neutralColor(Color.parseColor("#FFFFFF"))
                .negativeColor(Color.parseColor("#FFFFFF"))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        System.out.println("Positive!");
                        // The rating is saved even when no app handles the market URI.
                        try {
                            // Targets the store page for the running app's own package name.
                            sendingActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + Singleton.getInstance().getApplicationContext().getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            System.out.println("No app opens the store link: " + e.getLocalizedMessage());
                        }
                        saveRatedApp();
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        // Nothing is saved here, so checkIfRatedThisVersion keeps returning false
                        // and the prompt can be shown again.
                        System.out.println("Neutral");
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        System.out.println("Negative…");
                        // Feedback does not mark the version as rated.
                        Singleton.getInstance().sendFeedback(sendingActivity);
                    }
                })
                .show();
    }

}
