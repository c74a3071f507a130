/*
 * Runs a sight-reading drill: it shows one note on a staff, listens to the microphone, and moves
 * to the next note once the sung or played pitch matches. A TarsosDSP PitchProcessor inside a
 * PitchDetector reports each detected pitch to the handler built in init. When the pitch matches
 * the note held by the DrawView, the handler records how long it took into the Singleton's history
 * and calls loadNewNote. loadNewNote reads the Singleton preferences to pick a piano note or a
 * collection note, and it resets currentTime. A self-reposting runnable then shows the time
 * elapsed since currentTime. onCreate builds the views, timer and EventBus registration; onResume
 * creates the detector once permission exists and starts it through playStuff; onPause stops it
 * through pauseStuff.
 */
package com.zenletor.noteflash2;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import be.tarsos.dsp.AudioEvent;
import be.tarsos.dsp.pitch.PitchDetectionHandler;
import be.tarsos.dsp.pitch.PitchDetectionResult;
import be.tarsos.dsp.pitch.PitchProcessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import jp.wasabeef.blurry.Blurry;

import org.apache.commons.lang3.Range;
import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends AppCompatActivity {

    ImageView backgroundimage;
    View dimbackground;
    TextView debugtext;
    Button showhintbutton;
    ImageButton skipbutton, settingsbutton, chartsbutton;
    TextView mytime;
    DrawView drawView;
    ImageButton playpause;

    /**
     * Works with variableForTimedNote as a cycle. The counter runs 1, 2, 3, 4, and each
     * loadNewNote call that finds it at 4 resets it to 1 and tries a previously played note
     * instead of a random one. So in random modes every fourth note is picked from past plays.
     * Piano mode and randomized collection mode share the same counter.
     */
    private int kNoteNumberWhenUsePreviousPlayed = 4;
    private int variableForTimedNote = 1;

    /**
     * Set at the end of each loadNewNote call. The timer display, the 300 ms guard in the pitch
     * handler and each note's recorded time to play are all measured from this value.
     */
    long currentTime;
    /**
     * Built in onCreate. isRunning turns true only when this runnable first runs, 100 ms after
     * playStuff posts it, and pauseStuff clears it again.
     */
    Runnable runnable;
    Handler handler = new Handler();
    boolean isRunning = false;

    /**
     * 4410 samples at 22050 Hz is a 0.2-second analysis buffer. init passes it to both the
     * PitchProcessor and the PitchDetector.
     */
    private final static int SAMPLES = 4410;
    private final static int SAMPLE_RATE = 22050;
    private final static int SAMPLE_RATE_DEFAULT = 22050;
    /**
     * Request code passed to requestPermissions in checkMicPermission and matched again in
     * onRequestPermissionsResult.
     */
    private static final int PR_RECORD_AUDIO = 1;
    private static final String P_RECORD_AUDIO = Manifest.permission.RECORD_AUDIO;

    private static final PitchProcessor.PitchEstimationAlgorithm ALGORITHM = PitchProcessor.PitchEstimationAlgorithm.FFT_YIN;
    private static final float IN_TUNE_CENTS =4.0f;
    private static final int NULL_NEEDLE_COLOR = Color.LTGRAY;
    /**
     * Stays null until init runs. onResume and playStuff use null to mean the microphone has not
     * been set up, for example while permission is still pending.
     */
    private PitchDetector detector;
    private PitchProcessor pitchProcessor;

    private SharedPreferences settings;

    private static final int DIALOG_MUST_CLOSE_MIC_UNAVAILABLE = 0;

    /**
     * Set when checkMicAvailable shows the dialog, so that onStop knows there is a dialog to
     * dismiss.
     */
    private boolean micUnavailableDialogShowing = false;

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // init only builds the detector and starts it through checkMicAvailable. The timer and the
        // first listening state come later, from playStuff via onResume or the play button.
        switch (requestCode) {
            case PR_RECORD_AUDIO:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    init();
                } else {
                    Toast.makeText(MainActivity.this, Singleton.getInstance().getApplicationContext().getResources().getString(R.string.need_mic_permission), Toast.LENGTH_SHORT).show();
                }
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // Back sends the whole task to the background instead of finishing this activity, so the
        // current note and settings survive. onPause still stops listening.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onDestroy() {

        // Matches the register call in onCreate, so EventBus drops this activity once it is
        // destroyed.
        EventBus.getDefault().unregister(this);


        super.onDestroy();


    }

    @Override
    public void onResume() {
        super.onResume();

        System.out.println("RESUME----------------------------");


        // The tutorial flag defaults to true, so the intro opens only after something has stored
        // false. In that case the intro starts after 200 ms and no microphone setup or listening
        // happens on this resume.
        if (!Singleton.getInstance().getPreferences().getBoolean("showedtutorial", true)) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {

                    Intent intent = new Intent(getApplicationContext(), IntroActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.transition_right_to_left, R.anim.transition_right_to_left_out);

                }
            }, 200);
        } else {
            // If permission is missing, checkMicPermission requests it and returns false. detector
            // then stays null, and playStuff does nothing until init runs after the grant.
            if (checkMicPermission()) {
                // Builds the detector only once. Later resumes reuse it and only restart it
                // through playStuff.
                if (detector == null) {
                    init();
                }
            }
            playStuff();
        }




    }

    @Override
    public void onStart() {
        super.onStart();

        System.out.println("START----------------------------");


    }

    @Override
    public void onPause() {
        super.onPause();

        System.out.println("PAUSE----------------------------");
        // Stops the timer and the detector whenever the activity leaves the foreground.
        pauseStuff();

    }

    @Override
    protected void onStop() {
        super.onStop();

        System.out.println("STOP----------------------------");

        // Exceptions from dismissing the dialog or stopping the detector are printed and
        // swallowed, so onStop never fails here.
        try {

            if (micUnavailableDialogShowing) {
                dismissDialog(DIALOG_MUST_CLOSE_MIC_UNAVAILABLE);
                micUnavailableDialogShowing = false;
            }
            // Also covers a detector started by checkMicAvailable in init without playStuff, where
            // isRunning is false and pauseStuff would skip it.
            if (detector != null) {
                if (detector.started()) {
                    detector.stop();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only while isRunning. That flag is set only by the runnable that playStuff posts, and
     * playStuff runs only with a non-null detector, so detector.stop here always has a detector.
     * The display is reset to 00:00 and "Paused".
     */
    private void pauseStuff() {
        if (isRunning) {
            handler.removeCallbacks(runnable);
            detector.stop();
            isRunning = false;
            playpause.setSelected(false);
            mytime.setText("00:00");
            debugtext.setText("Paused");
        }

    }

    /**
     * Loads a fresh note first, so currentTime restarts before listening and timing begin. The
     * timer's first tick comes 100 ms later.
     */
    private void playStuff() {
        if (detector != null) {
            if (!isRunning) {
                loadNewNote();
                detector.start();
                handler.postDelayed(runnable, 100);
                debugtext.setText("Listening...");
                playpause.setSelected(true);
            }
        }
    }



    /**
     * Reached through EventBus posts. Names are compared ignoring case, and any other name is
     * ignored. Every action is moved onto the UI thread because each one touches views.
     */
    @Subscribe
    public void onMessageEvent(Notification theNotification) {
        System.out.println("Notification: " + theNotification.getName());

        if (theNotification.getName().equalsIgnoreCase("imagechanged")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    imagechanged();
                }
            });

        } else if (theNotification.getName().equalsIgnoreCase("appearancechanged")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    appearancetuff();
                }
            });

        } else if (theNotification.getName().equalsIgnoreCase("noteschanged")) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Restarting at 0 makes an ordered collection begin again from its first note.
                    // In other modes the value is overwritten anyway.
                    selectedIndex = 0;
                    loadNewNote();
                }
            });

        }
    }


    /**
     * Applies the theme chosen by the key_theme index (default 0) in the Singleton's theme list.
     * The entry's "image" string is looked up as a drawable in this package, and its
     * "dimbackground" flag shows or hides the dim overlay.
     */
    private void imagechanged() {

        int imagetoinflateid = R.drawable.whitepaper;
        // If reading the theme throws, the whitepaper drawable is kept and the dim overlay's
        // visibility is left as it was, because the exception skips both statements.
        try {
            imagetoinflateid = Singleton.getInstance().getApplicationContext().getResources().getIdentifier("drawable/" + Singleton.getInstance().getThemes().getJSONObject( Singleton.getInstance().getPreferences().getInt("key_theme", 0)) .getString("image"), null ,"com.zenletor.noteflash2");

            dimbackground.setVisibility( Singleton.getInstance().getThemes().getJSONObject( Singleton.getInstance().getPreferences().getInt("key_theme", 0)) .getBoolean("dimbackground") ? View.VISIBLE: View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Blurring is on by default. When on, a radius-15 blur is computed asynchronously into the
        // background view; otherwise the bitmap is set directly.
        if (Singleton.getInstance().getPreferences().getBoolean("key_blurbackgroundtheme", true)) {
            Blurry.with(getApplicationContext())
                    .radius(15)
                    .sampling(15)
                    .color(Color.argb(1, 1, 1, 0))
                    .async()
                    .from(BitmapFactory.decodeResource(getApplicationContext().getResources(), imagetoinflateid))
                    .into(backgroundimage);
        } else {
            backgroundimage.setImageBitmap(BitmapFactory.decodeResource(getApplicationContext().getResources(), imagetoinflateid));
        }



        // Falls back to white when the theme has no parseable "textcolor". The color tints both
        // the texts and the icon buttons.
        int textcolor = Color.WHITE;
        try {
            textcolor = Color.parseColor( Singleton.getInstance().getThemes().getJSONObject( Singleton.getInstance().getPreferences().getInt("key_theme", 0)) .getString("textcolor"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        mytime.setTextColor(textcolor);
        showhintbutton.setTextColor(textcolor);
        debugtext.setTextColor(textcolor);
        settingsbutton.setColorFilter(textcolor);
        playpause.setColorFilter(textcolor);
        skipbutton.setColorFilter(textcolor);
        chartsbutton.setColorFilter(textcolor);

        // The DrawView reloads and redraws for the new theme. Then appearancetuff refreshes debug
        // visibility and hint text.
        drawView.reInit(getApplicationContext());
        drawView.invalidate();

        appearancetuff();

    }

    /**
     * Reapplies the two display preferences. key_debugmode and key_alwaysshowhint both default to
     * true.
     */
    private void appearancetuff() {
        if ( Singleton.getInstance().getPreferences().getBoolean("key_debugmode", true)) {
            debugtext.setVisibility(View.VISIBLE);
        } else {
            debugtext.setVisibility(View.INVISIBLE);
        }

        if ( Singleton.getInstance().getPreferences().getBoolean("key_alwaysshowhint", true)) {
            // Traditional hints show one note name with its octave. Otherwise every name for the
            // note is joined with "  or  ".
            if ( Singleton.getInstance().getPreferences().getBoolean("key_traditionalnotehints", false)) {
                showhintbutton.setText("" + drawView.getNoteselected().singleNoteNameWithOctave());
            } else {
                showhintbutton.setText("" + StringUtils.join(drawView.getNoteselected().noteNamesWithOctave(), "  or  "));
            }


        } else {
            // This exact text matters: the pitch handler treats any hint text containing "hint"
            // (in any case) as the hint not being shown.
            showhintbutton.setText("Show Hint");
        }

    }




    @Override
    protected void onCreate(Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);

        //full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // On KitKat and later, the window may extend beyond the screen decorations. On P and later
        // it also extends into a short-edge display cutout, and onAttachedToWindow moves the top
        // bar below it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P){
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }


        // setting activity layout file
        setContentView(R.layout.activity_main);

        // Keeps the screen awake while the user plays, since no touch input is needed between
        // notes.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        backgroundimage = (ImageView) findViewById(R.id.backgroundimage);
        dimbackground = findViewById(R.id.dimbackground);
        debugtext = (TextView) findViewById(R.id.debugtext);
        showhintbutton = (Button) findViewById(R.id.showhint);

        // Replacing "Show Hint" with the note names also marks the current note as played with the
        // hint on, because the pitch handler reads this button's text.
        showhintbutton.setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick(View v) {

                if ( Singleton.getInstance().getPreferences().getBoolean("key_traditionalnotehints", false)) {
                    showhintbutton.setText("" + drawView.getNoteselected().singleNoteNameWithOctave());
                } else {
                    showhintbutton.setText("" + StringUtils.join(drawView.getNoteselected().noteNamesWithOctave(), "  or  "));
                }

            }
        });

        skipbutton = (ImageButton) findViewById(R.id.skip);

        // Skipping loads a new note and resets currentTime without recording anything to history.
        skipbutton.setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                loadNewNote();
            }
        });


        settingsbutton = (ImageButton) findViewById(R.id.settingsbutton);

        settingsbutton.setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.transition_right_to_left, R.anim.transition_right_to_left_out);

            }
        });


        mytime = (TextView) findViewById(R.id.mytime);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Pacifico-Regular.ttf");
        mytime.setTypeface(typeface);


        debugtext.setText("Listening...");

        // loadNewNote below writes into this view, so it has to be found before the first note is
        // loaded.
        drawView = (DrawView) findViewById(R.id.notesview);

        playpause = (ImageButton) findViewById(R.id.playpause);

        chartsbutton = (ImageButton) findViewById(R.id.chartsbutton);

        chartsbutton.setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ChartsActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.transition_right_to_left, R.anim.transition_right_to_left_out);
            }
        });



        // Runs before imagechanged, because appearancetuff inside imagechanged reads the selected
        // note for the hint text.
        loadNewNote();


        EventBus.getDefault().register(this);


        imagechanged();


        // Each tick marks the timer as running and shows the milliseconds since currentTime in the
        // time view.
        runnable = new Runnable(){
            @Override
            public void run() {
                isRunning = true;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mytime.setText(Singleton.convertSecondsToHMmSs(System.currentTimeMillis() - currentTime));
                    }
                });

                // Reposts itself every 100 ms until pauseStuff removes it from the handler.
                handler.postDelayed(this, 100);
            }
        };

        playpause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Play and pause share one button. Its selected state, set in playStuff and
                // cleared in pauseStuff, tracks whether listening is on.
                if (isRunning) {
                    pauseStuff();
                } else {
                    playStuff();
                }

            }
        });



    }



    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Only the first bounding rect of the cutout is read. Its top plus bottom is stored, so a
        // rect from 0 to 80 px gives a height of 80.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            DisplayCutout displayCutout = getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();

            if (displayCutout != null) {

                List<Rect> cutoutRect = displayCutout.getBoundingRects();
                int loopcount = 1;

                for (int i = 0; i < loopcount; i++) {
                    int cutouttop = cutoutRect.get(i).top;
                    int cutoutbottom = cutoutRect.get(i).bottom;

                    Singleton.getInstance().cutOutHeight = cutouttop + cutoutbottom;
                }
            }
        }

        // Pushes the top bar down by the stored cutout height. Without a cutout, whatever value
        // the Singleton already holds is used.
        RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) findViewById(R.id.topview).getLayoutParams();
        relParams.topMargin = Singleton.getInstance().cutOutHeight;
        findViewById(R.id.topview).setLayoutParams(relParams);


        ViewGroup.LayoutParams relParams2 = findViewById(R.id.navbarbackground).getLayoutParams();

        // Sizes the navigation bar background strip to the height the Singleton reports for this
        // activity.
        relParams2.height = Singleton.getInstance().getNavBarHeight(this);
        findViewById(R.id.navbarbackground).setLayoutParams(relParams2);

    }

    /**
     * nextInt(100) yields 0 to 99, so 40 makes 40 of the 100 values true: a 40 % chance. 0 is
     * never true and 100 is always true.
     */
    private boolean randomBoolWithYesPercentage(int yesPercentage) {
        return new Random().nextInt(100) < yesPercentage;
    }


    /**
     * For 4 and 12, nextInt(9) gives 0 to 8, and adding 4 gives 4 to 12. max must be at least min.
     * A new Random is created on each call.
     */
    private int randomNumberBetween(int min, int max) {
        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        return new Random().nextInt((max + 1) - min) + min;
    }


    /**
     * Returns the inclusive index ranges into the Singleton piano list that the staff setting
     * allows. They are used only to filter previously played notes. key_staff 0 is treble, 1 is
     * bass, and any other value gives both. Ledger lines widen treble from 4–12 to 0–16 and bass
     * from 21–29 to 17–33.
     */
    private List<Range<Integer>> getRangesBasedOffSettings() {
        List<Range<Integer>> pianoIndexRangeArray = new ArrayList<>();

        switch (Singleton.getInstance().getPreferences().getInt("key_staff", 0)) {
            case 0:

                //Trebble
                if (Singleton.getInstance().getPreferences().getBoolean("key_ledgerlines", false)) {
                    pianoIndexRangeArray.add(Range.between(0, 16));
                } else {
                    pianoIndexRangeArray.add(Range.between(4, 12)); // trebble
                }

                break;

            case 1:

                //Base
                if (Singleton.getInstance().getPreferences().getBoolean("key_ledgerlines", false)) {
                    pianoIndexRangeArray.add(Range.between(17, 33));
                } else {
                    pianoIndexRangeArray.add(Range.between(21, 29)); // base
                }

                break;

            default:

                // Trebble and Base
                if (Singleton.getInstance().getPreferences().getBoolean("key_ledgerlines", false)) {
                    pianoIndexRangeArray.add(Range.between(0, 16));
                    pianoIndexRangeArray.add(Range.between(17, 33));
                } else {
                    pianoIndexRangeArray.add(Range.between(4, 12)); // trebble
                    pianoIndexRangeArray.add(Range.between(21, 29)); // base
                }

                break;
        }

        return pianoIndexRangeArray;
    }

    /**
     * In piano mode, this is an index into the piano list. In an ordered collection, it is the
     * position of the next note to show, since it is incremented after each pick. -1 means no note
     * has been chosen yet in this call.
     */
    private int selectedIndex;



    /**
     * Chooses and displays the next note, restarts the hint and the timer. key_staff values 0 to 2
     * pick from the piano list. A value of 3 or more selects collection key_staff minus 3, for
     * example 4 selects collection 1. A collection with fewer than two notes falls back to piano
     * mode.
     */
    private void loadNewNote() {

        // piano notes unless a collection with at least two notes is selected
        if ( Singleton.getInstance().getPreferences().getInt("key_staff", 0) < 3 || ((ArrayList<MusicNote>) Singleton.getInstance().getArrayOfNoteCollections().get( Singleton.getInstance().getPreferences().getInt("key_staff", 0) - 3).get("collectionnotes")).size() < 2) {
            // Starts unset, so the random fallback below runs unless the every-fourth-note pick
            // finds a previously played note.
            selectedIndex = -1;

            if (variableForTimedNote == kNoteNumberWhenUsePreviousPlayed) { // always go with first note in list
                variableForTimedNote = 1;

                List<Range<Integer>> pianoIndexRangeArray = getRangesBasedOffSettings();

                // Entries come from the last-played map, which holds one note per name. Only notes
                // whose number lies inside one of the allowed ranges become candidates.
                List<MusicNote> arrayOfPrevNotesPlayed = new ArrayList<MusicNote>();

                for (MusicNote prevNote : Singleton.getInstance().getLastNotesPlayedWithTime().values()) {

                    for (int j = 0; j < pianoIndexRangeArray.size(); j++) {

                        if ((prevNote.getNotenumber() >= pianoIndexRangeArray.get(j).getMinimum()) && (prevNote.getNotenumber() <= pianoIndexRangeArray.get(j).getMaximum())) {
                            // A note inside any of the selected ranges is a candidate, added once.
                            arrayOfPrevNotesPlayed.add(prevNote);
                            break;
                        }
                    }

                }

                // Sorts ascending by time to play, so element 0 is the candidate that was played
                // the fastest. Its note number is then used directly as the piano-list index.
                Collections.sort(arrayOfPrevNotesPlayed, new Comparator<MusicNote>() {
                    @Override
                    public int compare(MusicNote lhs, MusicNote rhs) {
                        return lhs.getTimeToPlay() == rhs.getTimeToPlay() ? 0 : lhs.getTimeToPlay() < rhs.getTimeToPlay() ? -1 : 1;
                    }
                });

                for (MusicNote note : arrayOfPrevNotesPlayed) {
                    System.out.println("arrayOfPrevNotesPlayed: " + note.getNoteName() + " time: " + note.getTimeToPlay());
                }

                if (arrayOfPrevNotesPlayed.size() > 0) {
                    selectedIndex = arrayOfPrevNotesPlayed.get(0).getNotenumber();
                }


            } else {
                variableForTimedNote ++;
            }

            // Reached on the three calls out of four that are not the previous-played call, or
            // when that call found no candidate in range.
            if (selectedIndex < 0) {
                switch ( Singleton.getInstance().getPreferences().getInt("key_staff", 0)) {
                    case 0:

                        //Trebble
                        if ( Singleton.getInstance().getPreferences().getBoolean("key_ledgerlines", false)) {
                            selectedIndex = randomNumberBetween(0, 16);
                        } else {
                            selectedIndex = randomNumberBetween(4, 12); // trebble
                        }

                        break;

                    case 1:

                        //Base
                        if ( Singleton.getInstance().getPreferences().getBoolean("key_ledgerlines", false)) {
                            selectedIndex = randomNumberBetween(17, 33);
                        } else {
                            selectedIndex = randomNumberBetween(21, 29); // base
                        }

                        break;

                    default:

                        // Trebble or Base
                        if (randomBoolWithYesPercentage(40)) {
                            if ( Singleton.getInstance().getPreferences().getBoolean("key_ledgerlines", false)) {
                                selectedIndex = randomNumberBetween(0, 16);
                            } else {
                                selectedIndex = randomNumberBetween(4, 12); // trebble
                            }
                        } else {
                            if ( Singleton.getInstance().getPreferences().getBoolean("key_ledgerlines", false)) {
                                selectedIndex = randomNumberBetween(17, 33);
                            } else {
                                selectedIndex = randomNumberBetween(21, 29); // base
                            }
                        }

                        break;
                }
            }

            System.out.println("selectedIndex: " + selectedIndex);


            drawView.setNoteselected(MusicNote.getCustomDeepCopy(Singleton.getInstance().getPiano().get(selectedIndex)));

            // Picks the accidental from the three flags, all defaulting to false. A single flag
            // set gives that type. Two flags set gives a 50/50 choice between them. All three set
            // gives a uniform pick of three. No flag set falls through to natural.
            if ( Singleton.getInstance().getPreferences().getBoolean("key_sharp", false) && !Singleton.getInstance().getPreferences().getBoolean("key_flat", false) && !Singleton.getInstance().getPreferences().getBoolean("key_natural", false)) {
                drawView.getNoteselected().setNotetype(MusicNote.Notetype.Notetypesharp);

            } else  if (!Singleton.getInstance().getPreferences().getBoolean("key_sharp", false) && Singleton.getInstance().getPreferences().getBoolean("key_flat", false) && !Singleton.getInstance().getPreferences().getBoolean("key_natural", false)) {
                drawView.getNoteselected().setNotetype(MusicNote.Notetype.Notetypeflat);

            } else if (!Singleton.getInstance().getPreferences().getBoolean("key_sharp", false) && !Singleton.getInstance().getPreferences().getBoolean("key_flat", false) && Singleton.getInstance().getPreferences().getBoolean("key_natural", false)) {
                drawView.getNoteselected().setNotetype(MusicNote.Notetype.Notetypenatural);

            } else if (Singleton.getInstance().getPreferences().getBoolean("key_sharp", false) && !Singleton.getInstance().getPreferences().getBoolean("key_flat", false) && Singleton.getInstance().getPreferences().getBoolean("key_natural", false)) {

                if (randomBoolWithYesPercentage(50)) {
                    drawView.getNoteselected().setNotetype(MusicNote.Notetype.Notetypesharp);
                } else {
                    drawView.getNoteselected().setNotetype(MusicNote.Notetype.Notetypenatural);
                }
            } else if (!Singleton.getInstance().getPreferences().getBoolean("key_sharp", false) && Singleton.getInstance().getPreferences().getBoolean("key_flat", false) && Singleton.getInstance().getPreferences().getBoolean("key_natural", false)) {

                if (randomBoolWithYesPercentage(50)) {
                    drawView.getNoteselected().setNotetype(MusicNote.Notetype.Notetypeflat);
                } else {
                    drawView.getNoteselected().setNotetype(MusicNote.Notetype.Notetypenatural);
                }
            } else if (Singleton.getInstance().getPreferences().getBoolean("key_sharp", false) && Singleton.getInstance().getPreferences().getBoolean("key_flat", false) && !Singleton.getInstance().getPreferences().getBoolean("key_natural", false)) {

                if (randomBoolWithYesPercentage(50)) {
                    drawView.getNoteselected().setNotetype(MusicNote.Notetype.Notetypesharp);
                } else {
                    drawView.getNoteselected().setNotetype(MusicNote.Notetype.Notetypeflat);
                }
            } else if (Singleton.getInstance().getPreferences().getBoolean("key_sharp", false) && Singleton.getInstance().getPreferences().getBoolean("key_flat", false) && Singleton.getInstance().getPreferences().getBoolean("key_natural", false)) {

                // Always 0, 1 or 2, so the default case below is never reached.
                int randomSFN = randomNumberBetween(0,2);

                System.out.println("Random SFN: " + randomSFN);

                switch (randomSFN) {
                    case 0:
                        //sharp
                        drawView.getNoteselected().setNotetype(MusicNote.Notetype.Notetypesharp);
                        break;

                    case 1:
                        //flat
                        drawView.getNoteselected().setNotetype(MusicNote.Notetype.Notetypeflat);
                        break;

                    case 2:
                        //natural
                        drawView.getNoteselected().setNotetype(MusicNote.Notetype.Notetypenatural);
                        break;

                    default:
                        break;
                }
            } else {

                drawView.getNoteselected().setNotetype(MusicNote.Notetype.Notetypenatural);
            }



        } else { // chosen from a list

        int stafftype = Singleton.getInstance().getPreferences().getInt("key_staff", 0) - 3;

        // A randomized collection follows the same every-fourth rule as piano mode. An
        // unrandomized one walks through the notes in order.
        if ((boolean)Singleton.getInstance().getArrayOfNoteCollections().get(stafftype).get("collectionrandomize")) {
            selectedIndex = -1;

            if (variableForTimedNote == kNoteNumberWhenUsePreviousPlayed) { // always go with first note in list
                variableForTimedNote = 1;

                List<MusicNote> arrayOfPrevNotesPlayed = new ArrayList<MusicNote>();

                for (MusicNote prevNote : Singleton.getInstance().getLastNotesPlayedWithTime().values()) {

                    // A played note counts when both its number and its type equal an entry in
                    // this collection. It is added once for each matching entry.
                    for (MusicNote note : ((ArrayList<MusicNote>) Singleton.getInstance().getArrayOfNoteCollections().get(stafftype).get("collectionnotes"))) {

                        if ((prevNote.getNotenumber() == note.getNotenumber()) && (prevNote.getNotetype() == note.getNotetype())) {
                            arrayOfPrevNotesPlayed.add(prevNote);
                        }


                    }

                }

                Collections.sort(arrayOfPrevNotesPlayed, new Comparator<MusicNote>() {
                    @Override
                    public int compare(MusicNote lhs, MusicNote rhs) {
                        return lhs.getTimeToPlay() == rhs.getTimeToPlay() ? 0 : lhs.getTimeToPlay() < rhs.getTimeToPlay() ? -1 : 1;
                    }
                });

                for (MusicNote note : arrayOfPrevNotesPlayed) {
                    System.out.println("arrayOfPrevNotesPlayed: " + note.getNoteName() + " time: " + note.getTimeToPlay());
                }

                if (arrayOfPrevNotesPlayed.size() > 0) {
                    // If indexOf finds no equal entry, it returns -1 and the random pick below is
                    // used.
                    selectedIndex = ((ArrayList<MusicNote>) Singleton.getInstance().getArrayOfNoteCollections().get(stafftype).get("collectionnotes")).indexOf(arrayOfPrevNotesPlayed.get(0));
                }


            } else {
                variableForTimedNote ++;
            }

            if (selectedIndex < 0) {
                // The mode test above ensures at least two notes, so the range 0 to size − 1 is
                // valid.
                selectedIndex = randomNumberBetween(0, ((ArrayList<MusicNote>) Singleton.getInstance().getArrayOfNoteCollections().get(stafftype).get("collectionnotes")).size() - 1);
            }

        } else {

            // Wraps the ordered walk: with 3 notes, the positions go 0, 1, 2, then 3 wraps back to
            // 0. It also catches an index left over from piano mode that is too large for the
            // collection.
            if (selectedIndex >= ((ArrayList<MusicNote>) Singleton.getInstance().getArrayOfNoteCollections().get(stafftype).get("collectionnotes")).size()) {
                selectedIndex = 0;
            }
        }


        System.out.println("SELECTED:::::: " + selectedIndex);


        drawView.setNoteselected(MusicNote.getCustomDeepCopy(((ArrayList<MusicNote>) Singleton.getInstance().getArrayOfNoteCollections().get(stafftype).get("collectionnotes")).get(selectedIndex)));


        // Moves the ordered walk to the next position. In randomized mode this value is replaced
        // by -1 on the next call.
        selectedIndex += 1;

    }


        drawView.invalidate();



        // When hints are not always shown, "Show Hint" replaces any hint left from the previous
        // note. This also resets the played-with-hint flag the pitch handler reads.
        if ( Singleton.getInstance().getPreferences().getBoolean("key_alwaysshowhint", true)) {

            if ( Singleton.getInstance().getPreferences().getBoolean("key_traditionalnotehints", false)) {
                showhintbutton.setText("" + drawView.getNoteselected().singleNoteNameWithOctave());
            } else {
                showhintbutton.setText("" + StringUtils.join(drawView.getNoteselected().noteNamesWithOctave(), "  or  "));
            }

        } else {
            showhintbutton.setText("Show Hint");

        }

        // Resets the timer, the pitch handler's 300 ms guard and the base for this note's time to
        // play.
        currentTime = System.currentTimeMillis();



    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Not cancelable, and its only button finishes the activity.
        if (id == DIALOG_MUST_CLOSE_MIC_UNAVAILABLE) {
            // The app cannot work without the microphone, so the only way out closes it.
            return new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogStyle)
                    .setTitle("Microphone unavailable")
                    .setMessage("The microphone cannot be started. It may be in use by another app. The app must close.")
                    .setCancelable(false)
                    .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .create();
        }
        return super.onCreateDialog(id);
    }

    /**
     * Starts the detector if it is not already running. A false result from start() raises the
     * close dialog and records that it is showing.
     */
    private void checkMicAvailable() {
        if (detector != null) {
            if (!detector.started()) {
                if (!detector.start()) {
                    showDialog(DIALOG_MUST_CLOSE_MIC_UNAVAILABLE);
                    micUnavailableDialogShowing = true;
                }
            }
        }
    }


    private boolean checkMicPermission() {
        // Below Marshmallow, permissions are granted at install time. From Marshmallow on, a
        // missing grant triggers a request and returns false, and the answer arrives in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            if (checkSelfPermission(P_RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {

                requestPermissions(
                        new String[]{P_RECORD_AUDIO},
                        PR_RECORD_AUDIO);

                return false;
            } else { //already granted
                return true;
            }
        }
    }


    /**
     * Wires the pitch handler into a FFT_YIN PitchProcessor with a 4410-sample buffer at 22050 Hz,
     * wraps it in the PitchDetector, and then tries to start the microphone.
     */
    private void init() {
        PitchDetectionHandler pdh = new PitchDetectionHandler() {
            @Override
            public void handlePitch(PitchDetectionResult result, AudioEvent e) {
                final float hz = result.getPitch();
                float probability = result.getProbability();

                // Drops results within 300 ms of a note being loaded and any result with 0.9
                // probability or less. For example, a confident match 250 ms after loadNewNote is
                // still ignored.
                if (System.currentTimeMillis() - currentTime > 300 && probability > 0.9) {

                    // Each accepted result gets its own Note, so the posted runnable reads the
                    // pitch that it matched even when the next result comes first.
                    final Note note = new Note(hz);

                    // Compares the detected note's name and octave with the displayed note before
                    // switching to the UI thread.
                    final boolean isSame = drawView.getNoteselected().isSameNoteAsTuner(note.getName(), note.getOctave());

                    System.out.println(StringUtils.join(note.getNames(), "  or  ") + "    " + hz + "Hz    Probability: " + probability + "   Match: " + isSame);

                    System.out.println("TIME: " + (System.currentTimeMillis() - currentTime));



                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (isSame) {
                                // The hint counts as used when the button text no longer contains
                                // "hint", meaning the note names were showing.
                                drawView.getNoteselected().setCheckIfPlayedWithHintOn(showhintbutton.getText().toString().toLowerCase().contains("hint") ? false : true);
                                // Time to play is the milliseconds since loadNewNote set
                                // currentTime, and the date played is the current wall-clock time.
                                drawView.getNoteselected().setTimeToPlay(System.currentTimeMillis() - currentTime);
                                drawView.getNoteselected().setDatePlayed(System.currentTimeMillis());
                                System.out.println("Total time: " + (System.currentTimeMillis() - currentTime) + " hint: " + (showhintbutton.getText().toString().toLowerCase().contains("hint") ? false : true));


                                // The note goes into the full history and into the last-played map
                                // under the first detected name, replacing the older entry for
                                // that name. loadNewNote's every-fourth pick reads that map.
                                Singleton.getInstance().getNotesHistory().add(drawView.getNoteselected());
                                Singleton.getInstance().getLastNotesPlayedWithTime().put(note.getNames().get(0), drawView.getNoteselected());

                                Singleton.getInstance().cacheStuff();

                                System.out.println("History: " + Singleton.getInstance().getNotesHistory().size());

                                for (String key : Singleton.getInstance().getLastNotesPlayedWithTime().keySet()) {
                                    System.out.println("Last: " + Singleton.getInstance().getLastNotesPlayedWithTime().get(key));
                                }

                                debugtext.setText("Listening...");

                                System.out.println("HISTORY SIZE: " + Singleton.getInstance().notesHistory.size());


                                // Fires on every 300th recorded note, for example 300 or 600,
                                // while this version is unrated. The history keeps the last 1000
                                // notes, so once it is full its size stays 1000 and the prompt no
                                // longer fires. The size check keeps an empty history from
                                // matching 0 % 300.
                                if ((Singleton.getInstance().notesHistory.size() % 300) == 0 && !AppRater.checkIfRatedThisVersion() && Singleton.getInstance().notesHistory.size() > 0) { // show rater

                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        public void run() {

                                            AppRater.showRateDialog(MainActivity.this);
                                        }
                                    }, 200);

                                }


                                // Loading the next note also resets currentTime, so the 300 ms
                                // guard applies again to the new note.
                                loadNewNote();
                            } else {
                                // On a mismatch, the debug line shows what was heard, with
                                // frequency and probability at two decimals, for example
                                // "440.00Hz".
                                debugtext.setText("Listening:  " + StringUtils.join(note.getNames(), "  or  ") + "    " + (String.format("%.2f", hz)) + "Hz    Probability: " + String.format("%.2f", probability));
                            }

                        }
                    });

                } else {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });


                }

            }
        };

        pitchProcessor = new PitchProcessor(ALGORITHM, SAMPLE_RATE_DEFAULT, SAMPLES, pdh);
        detector = new PitchDetector(SAMPLE_RATE_DEFAULT, SAMPLES, 0, pitchProcessor);

        checkMicAvailable();

    }

}
