/*
 * Lets the user edit one note collection from Singleton.getArrayOfNoteCollections(), chosen by the
 * "itemIndex" intent extra. It does this through a horizontal RecyclerView of the collection's
 * notes, a shuffle switch and an on-screen piano built in code. onCreate first averages past play
 * times from the notes history into noteNameAndAverageTime, then wires up the list, the drag
 * helper and the switch. It waits to run addPiano until the scroll view has been laid out, because
 * key sizes depend on its height. Piano taps build a note with MusicNote.getCustomDeepCopy from an
 * entry of Singleton.getPiano(), mark it natural, sharp or flat, and append it to the collection.
 * Every edit writes straight into the collection map's "collectionnotes" or "collectionrandomize"
 * entry, then calls cacheStuff or collectionnotenamesrefresh and notifies the adapter.
 */
package com.zenletor.noteflash2;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class CustomNotesActivity extends Activity {
    RecyclerView recyclerView;
    CustomNotesAdapter myadapter;
    ItemTouchHelper itemTouchHelper;
    /**
     * Position of the edited collection in Singleton.getArrayOfNoteCollections(). It defaults to 0
     * when the intent has no "itemIndex" extra.
     */
    int itemIndex;
    Switch randomizeswitch;
    HorizontalScrollView myscrollview;
    /**
     * Average play time in seconds for each note name with octave, such as "C4".
     * noteTimeSpentStuff fills it before addPiano reads it for key labels. Names with no usable
     * history are absent, so their labels stay empty.
     */
    Map<String,Double> noteNameAndAverageTime = new HashMap<>();
    @Override
    public void onBackPressed() {
        // overridePendingTransition is called right after finish so the left-to-right slide
        // applies to this exit.
        finish();
        this.overridePendingTransition(R.anim.transition_left_to_right, R.anim.transition_left_to_right_out);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // FLAG_LAYOUT_NO_LIMITS (KitKat and later) lets the window extend past the screen
        // decorations. From Android P the content may also draw into short-edge display cutouts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        this.setContentView(R.layout.custom_notes_activity);
        myscrollview = findViewById(R.id.myscrollview);
        itemIndex=getIntent().getIntExtra("itemIndex",0);
        // Has to run before addPiano reads noteNameAndAverageTime. addPiano is only called from
        // the layout listener below, which fires after onCreate returns.
        noteTimeSpentStuff();

        // addPiano sizes every key from myscrollview.getHeight(), which is 0 until the first
        // layout pass, so the piano is built from a global-layout callback.
        ViewTreeObserver vto = myscrollview.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first so later layout passes, including those
                    // caused by adding the keys, don't build the piano again.
                    myscrollview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    addPiano();
                }

            });
        }

        recyclerView = findViewById(R.id.customnotesrecyclerview);
        final CustomLayoutManager layoutManager = new CustomLayoutManager(this, CustomLayoutManager.HORIZONTAL,false);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        // With change animations off, a changed item is redrawn in place instead of cross-fading
        // between old and new views.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        ItemDecoration itemDecoration
                = new ItemDecoration(20);
        recyclerView.addItemDecoration(itemDecoration);
        // Drag-only touch handling. A long press lifts a note, which is scaled up while held, and
        // dropping it elsewhere reorders the collection's note list in place.
        itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                System.out.println("onSelectedChanged");
                // Any non-idle state (only dragging here, since swiping is off) scales the lifted
                // view from its scaleX to 1.4, and clearView animates it back. A view Animation
                // leaves the View's scale property alone, so getScaleX still reports the view's
                // own value, normally 1.
                if(actionState!=ItemTouchHelper.ACTION_STATE_IDLE) scaleView(viewHolder.itemView,viewHolder.itemView.getScaleX(),1.4f);
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                System.out.println("MOVED: " + viewHolder.getAdapterPosition() + " to: " + target.getAdapterPosition());
                int fromPosition = viewHolder.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                // Both adapter positions must fall inside the note list. A move that touches a
                // position at or past its size leaves both the list and the adapter untouched,
                // although true is still returned.
                if(fromPosition<((ArrayList) Singleton.getInstance().getArrayOfNoteCollections().get(itemIndex).get("collectionnotes")).size()&&toPosition<((ArrayList) Singleton.getInstance().getArrayOfNoteCollections().get(itemIndex).get("collectionnotes")).size()) {
                    // Adjacent swaps slide the dragged note to its target while the notes in
                    // between shift by one. For example, moving 1 to 3 on [a,b,c,d]: swap(1,2)
                    // gives [a,c,b,d], then swap(2,3) gives [a,c,d,b].
                    if (fromPosition < toPosition) {
                        for (int i = fromPosition; i < toPosition; i++) {
                            Collections.swap(((ArrayList) Singleton.getInstance().getArrayOfNoteCollections().get(itemIndex).get("collectionnotes")), i, i + 1);
                        }
                    } else {
                        for (int i = fromPosition; i > toPosition; i--) {
                            Collections.swap(((ArrayList) Singleton.getInstance().getArrayOfNoteCollections().get(itemIndex).get("collectionnotes")), i, i - 1);
                        }
                    }
                    // The reordered list is cached first, and then the adapter is told of the move
                    // so the item views follow.
                    Singleton.getInstance().cacheStuff();
                    myadapter.notifyItemMoved(fromPosition, toPosition);
                }
                return true;
            }

            // Left empty because isItemViewSwipeEnabled returns false and getMovementFlags never
            // sets swipe flags.
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            }

            @Override
            public boolean isLongPressDragEnabled() {
                return true;
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return false;
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView,
                                        RecyclerView.ViewHolder viewHolder) {
                System.out.println("getMovementFlags");
                // With shuffle on, dragging is refused by returning no movement flags. A dialog
                // explaining why is shown from inside this query.
                if((boolean)Singleton.getInstance().getArrayOfNoteCollections().get(itemIndex).get("collectionrandomize")){
                    System.out.println("PREVENT!!!");
                    AlertDialog.Builder builder = new AlertDialog.Builder(CustomNotesActivity.this, R.style.AlertDialogStyle);
                    builder.setCancelable(false);
                    builder.setMessage("Notes cannot be rearranged with the Shuffle switch on.").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {



                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();

                    return makeMovementFlags(0, 0);
                }else {
                    // With shuffle off, a note can be dragged in any of the four directions but
                    // never swiped.
                    final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                    final int swipeFlags = 0;
                    return makeMovementFlags(dragFlags, swipeFlags);
                }
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Animates from the 1.4 drag scale back to normal size once the item is released.
                scaleView(viewHolder.itemView,1.4f,1);
                super.clearView(recyclerView, viewHolder);
            }

            @Override
            public int interpolateOutOfBoundsScroll(RecyclerView recyclerView,
                                                    int viewSize,
                                                    int viewSizeOutOfBounds,
                                                    int totalSize,
                                                    long msSinceStartScroll) {
                // During a drag, edge scrolling moves a fixed 5 px per call toward the overflowing
                // side, however far the view overflows or however long the scroll has run. signum
                // gives -1, 0 or 1, so an overflow of -30 returns -5 and 0 returns 0.
                final int direction = (int) Math.signum(viewSizeOutOfBounds);
                return  5 * direction;
            }
        });
        itemTouchHelper.attachToRecyclerView(recyclerView);
        randomizeswitch = findViewById(R.id.randomizeswitch);
        // The stored flag is applied before the listener is attached, so this first setChecked
        // opens no dialog and writes nothing.
        randomizeswitch.setChecked((boolean)Singleton.getInstance().getArrayOfNoteCollections().get(itemIndex).get("collectionrandomize"));
        randomizeswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                System.out.println("CHECKED: "+isChecked);
                // Turning shuffle on waits for confirmation; only Ok changes the collection.
                if(isChecked){
                    AlertDialog.Builder builder = new AlertDialog.Builder(CustomNotesActivity.this, R.style.AlertDialogStyle);
                    builder.setCancelable(false);
                    builder.setTitle("Shuffle?").setMessage("This will show the notes in random order. This will also delete any duplicate notes from this collection.").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            System.out.println("Shuffle before: "+((ArrayList) Singleton.getInstance().getArrayOfNoteCollections().get(itemIndex).get("collectionnotes")).size());
                            // A LinkedHashSet drops repeats by MusicNote equals/hashCode and keeps
                            // first-seen order, so [C4, E4, C4] becomes [C4, E4]. The result
                            // replaces "collectionnotes" as a new ArrayList.
                            LinkedHashSet<MusicNote> uniqueNotes = new LinkedHashSet<>((ArrayList) Singleton.getInstance().getArrayOfNoteCollections().get(itemIndex).get("collectionnotes"));
                            System.out.println("Shuffle after: "+uniqueNotes.size());
                            Singleton.getInstance().getArrayOfNoteCollections().get(itemIndex).put("collectionnotes",new ArrayList<MusicNote>(uniqueNotes));
                            // The flag is stored only after the duplicates are removed. Then the
                            // note names are refreshed and every adapter section is redrawn.
                            Singleton.getInstance().getArrayOfNoteCollections().get(itemIndex).put("collectionrandomize", true);


                            Singleton.getInstance().collectionnotenamesrefresh(itemIndex);
                            myadapter.notifyAllSectionsDataSetChanged();
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            System.out.println("Cancel!");
                            // Unchecking re-enters this listener with isChecked false. The else
                            // branch then stores false, refreshes the names and redraws, while the
                            // notes themselves were never deduplicated.
                            buttonView.setChecked(false);
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();

                } else {
                    // Turning shuffle off needs no confirmation and keeps the notes exactly as
                    // they are.
                    Singleton.getInstance().getArrayOfNoteCollections().get(itemIndex).put("collectionrandomize", false);
                    Singleton.getInstance().collectionnotenamesrefresh(itemIndex);
                    myadapter.notifyAllSectionsDataSetChanged();
                }
            }
        });
        TextView collectiondescription = this.findViewById(R.id.placeholder);
        collectiondescription.setText("Tap a Note to Add to "+ Singleton.getInstance().getArrayOfNoteCollections().get(itemIndex).get("collectionname") +" collection");
        // The adapter is created last. The callbacks above that use myadapter only fire on later
        // user input, and addPiano's key handlers exist only after onCreate returns.
        myadapter = new CustomNotesAdapter(new CustomNotesAdapter.CustomNotesInterface() {}, itemIndex,findViewById(R.id.placeholder));
        recyclerView.setAdapter(myadapter);
    }
    /**
     * Groups the notes history by name with octave and averages each group, keeping only times
     * above 0 and at most 25000. Dividing by 1000 gives the seconds shown on the keys: for
     * example, C4 times of 1200 and 1800 average 1500 and are stored as 1.5.
     */
    private void noteTimeSpentStuff() {
        Map<String, List<Double>> noteNameToTimes = new HashMap<>();
        for(MusicNote note: Singleton.getInstance().getNotesHistory()) {
            if(note.getTimeToPlay()>0&&note.getTimeToPlay()<=25000) {
                System.out.println("HISTORY: " + note.singleNoteNameWithOctave() + " " + note.getNotenumber() + " " + note.getTimeToPlay());
                // The first time a name is seen it gets an empty list, so the add below always
                // finds one.
                if (!noteNameToTimes.containsKey(note.singleNoteNameWithOctave()))
                    noteNameToTimes.put(note.singleNoteNameWithOctave(), new ArrayList<>());
                noteNameToTimes.get(note.singleNoteNameWithOctave()).add((double) note.getTimeToPlay());
            }else{
                System.out.println("SKIPPING HISTORY: " + note.singleNoteNameWithOctave() + " " + note.getNotenumber() + " " + note.getTimeToPlay());
            }
        }
        System.out.println("Times: "+noteNameToTimes);
        for(String noteName: noteNameToTimes.keySet()){
            noteNameAndAverageTime.put(noteName,calculateAverage(noteNameToTimes.get(noteName))/1000);
        }
        System.out.println("Average times: "+noteNameAndAverageTime);
    }

    /**
     * Returns the mean of the list, or 0.0 when it is empty. noteTimeSpentStuff only passes lists
     * that hold at least one time.
     */
    private double calculateAverage(List<Double> marks) {
        Double sum = 0.0;
        if(!marks.isEmpty()) {
            for (Double mark : marks) {
                sum += mark;
            }
            return sum / marks.size();
        }
        return sum;
    }
    /**
     * Builds the keyboard inside pianocontainer in two passes: 52 white keys first, then black
     * keys and their labels laid over them. Each white key is 197 px wide with an 8 px gap, so key
     * i starts at 8 + 205·i: the first at 8, the second at 213.
     */
    private void addPiano() {
        int totalheight = myscrollview.getHeight();
        //197 is width of each note. note marginleft is 8px.
        List<String>letters = Arrays.asList("A","B","C","D","E","F","G");
        // Letters start at A and octavenumber rises on every C, giving A0, B0, C1, and so on. So
        // i=9 is C2, i=23 is C4 and i=37 is C6.
        int noteonpiano = 0;
        int octavenumber = 0;
        int marginleftwidth = 8;
        // Index into Singleton.getPiano() for each labeled white key. It starts at 33 for C2 and
        // drops by one per key to 20 at B3, then jumps to 14 for C4 and drops to 0 at C6.
        int blackKeyNumber = 33;
        for(int i=0;i<52;i++){
            if(letters.get(noteonpiano).equalsIgnoreCase("C")){
                octavenumber=octavenumber+1;
            }
            Button nbutton = new Button(this);
            nbutton.setStateListAnimator(null);
            // Index 23 is C4, which gets the separate middle-key drawable.
            if(i==23) {
                nbutton.setBackgroundResource(R.drawable.pianomiddlekey);
            }else {
                nbutton.setBackgroundResource(R.drawable.pianokey);
            }
            nbutton.setLayoutParams(new FrameLayout.LayoutParams(197, totalheight));
            ((FrameLayout.LayoutParams)nbutton.getLayoutParams()).setMarginStart(marginleftwidth);
            ((FrameLayout)myscrollview.findViewById(R.id.pianocontainer)).addView(nbutton);
            String noteLetterWithNumber =letters.get(noteonpiano)+octavenumber;

            // Only keys C2 (i=9) through C6 (i=37) get an average-time label, a name label and a
            // click handler.
            if(i>8&&i<=37) {
                TextView average = new TextView(this);
                average.setBackground(null);
                average.setPadding(0, 0, 0, 0);
                if (noteNameAndAverageTime.containsKey(noteLetterWithNumber)) {
                    // Averages of 10 s or more show one decimal and smaller ones show two, so
                    // 12.345 shows as "12.3s" and 1.5 as "1.50s".
                    average.setText(String.format(noteNameAndAverageTime.get(noteLetterWithNumber) >= 10 ? "%.1fs" : "%.2fs", noteNameAndAverageTime.get(noteLetterWithNumber)));
                }
                average.setTextColor(Color.BLACK);
                average.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                average.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                // The time label sits 200 px above the bottom of the key and the name label 120 px
                // above it.
                average.setLayoutParams(new FrameLayout.LayoutParams(197, 100));
                ((FrameLayout.LayoutParams) average.getLayoutParams()).setMargins(marginleftwidth, totalheight - 200, 0, 0);
                ((FrameLayout) myscrollview.findViewById(R.id.pianocontainer)).addView(average);
            }

            if(i>8&&i<=37) {
            TextView notelabel = new TextView(this);
            notelabel.setBackground(null);
            notelabel.setPadding(0, 0, 0, 0);
            notelabel.setText(noteLetterWithNumber);
            notelabel.setTextColor(Color.parseColor("#686868"));
            notelabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            notelabel.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            notelabel.setLayoutParams(new FrameLayout.LayoutParams(197, 100));
            ((FrameLayout.LayoutParams) notelabel.getLayoutParams()).setMargins(marginleftwidth, totalheight - 120, 0, 0);
            ((FrameLayout) myscrollview.findViewById(R.id.pianocontainer)).addView(notelabel);
            // Captured before blackKeyNumber changes, so each key's handler keeps its own piano
            // index.
            final int tempkey = blackKeyNumber;
            nbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View pianowhitekey) {
                    addNoteType(tempkey,MusicNote.Notetype.Notetypenatural);
                }
            });
            // B3 is the only label that resets the counter; every other labeled key moves it down
            // by one.
            if(!notelabel.getText().toString().equalsIgnoreCase("B3")){
                blackKeyNumber=blackKeyNumber-1;
            }else{
                blackKeyNumber=14;
            }
            }

            // Keys outside C2..C6 are drawn but cannot be tapped.
            nbutton.setEnabled(i>=9&&i<=37);
            marginleftwidth+=197;
            marginleftwidth+=8;
            // G wraps back to A, so the letter index cycles through the seven names.
            if(letters.get(noteonpiano).equalsIgnoreCase("G")){
                noteonpiano=0;
            }else{
                noteonpiano=noteonpiano+1;
            }
        }

         // Piano indexes for the labeled black keys in left-to-right order. The 21 sharp buttons
         // (C♯2 to C♯6) read the top list and the 20 flat buttons (D♭2 to B♭5) read the bottom
         // list, so the first pair, C♯2 and D♭2, maps to 33 and 32.
         List<Integer>onClickForTopBlackKeyButton = Arrays.asList(33,32,30,29,28,26,25,23,22,16,14,13,11,10,9,7,6,4,3,2,0);
         List<Integer>onClickForBottomBlackKeyButton = Arrays.asList(32,31,29,28,27,25,24,22,21,15,13,12,10,9,8,6,5,3,2,1);
        // The two lists pair up by index as the same black key: A♯/B♭, C♯/D♭, D♯/E♭, F♯/G♭, G♯/A♭.
        List<String>flatsLetters = Arrays.asList("B","D","E","G","A");
        List<String>sharpsLetters = Arrays.asList("A","C","D","F","G");
        // Black keys take 70% of the scroll view's height. Integer math multiplies before
        // dividing, so a height of 1000 gives 700.
        int blackkeyheight = myscrollview.getHeight()*7/10;
        // Works out to about 125.74 + 8 ≈ 133.74 px.
        double blackkeywidth = 2955/23.5+8;//8 is marginwidthend which is 8px
        // The first black key's left edge comes to 71.26 + 66.87 + 4 ≈ 142.13 px. That centres it
        // at 209, in the 205–213 gap between the first two white keys.
        double blackkeyxaxis = (197-(blackkeywidth-8))+(blackkeywidth/2)+4;//197 is width of each note
        // A black key follows white key i when i+1 is listed. The 36 entries skip the B–C and E–F
        // gaps, so i=0 (A0) gets one but i=1 (B0) does not.
        List<Integer> blackkeynumbers=Arrays.asList(1,3,4,6,7,8,10,11,13,14,15,17,18,20,21,22,24,25,27,28,29,31,32,34,35,36,38,39,41,42,43,45,46,48,49,50);
        int flatorsharpindex=0;
        int octaveindex=0;
        int topblackkeyindexintegerref=0;
        int bottomblackkeyindexintegerref=0;
        // The step comes to exactly 197 + 8 = 205 px, the white-key pitch, so every slot stays
        // centred on a white-key gap whether or not a key is drawn there.
        for(int i=0;i<52;i++){
        // horizontal step from one black key slot to the next
        double blackkeystep =   (197-(blackkeywidth-8))+blackkeywidth;
            if(blackkeynumbers.contains(i+1)) {
                Button blackkeybtn = new Button(this);
                blackkeybtn.setStateListAnimator(null);

                blackkeybtn.setBackgroundResource(R.drawable.pianoblackkey);
                blackkeybtn.setLayoutParams(new FrameLayout.LayoutParams((int) blackkeywidth, blackkeyheight));
                ((FrameLayout.LayoutParams) blackkeybtn.getLayoutParams()).setMarginStart((int) blackkeyxaxis);
                ((FrameLayout) myscrollview.findViewById(R.id.pianocontainer)).addView(blackkeybtn);
                // Labels and handlers go on slots for i from 8 to 37. i=8 (B1) has no black key,
                // so the first labeled one is C♯2.
                if(i>=8&&i<=37) {
                    TextView sharpnotelabelbottom = new TextView(this);
                    sharpnotelabelbottom.setBackground(null);
                    sharpnotelabelbottom.setPadding(0, 0, 0, 0);

                    // The sharp and flat names share one pair index and octave, giving for example
                    // "C♯2" here and "D♭2" below.
                    String sharpNoteLetterWithNumber = sharpsLetters.get(flatorsharpindex)+"♯"+octaveindex;
                    if (noteNameAndAverageTime.containsKey(sharpNoteLetterWithNumber)) {
                        sharpnotelabelbottom.setText(String.format(noteNameAndAverageTime.get(sharpNoteLetterWithNumber) >= 10 ? "%.1fs" : "%.2fs", noteNameAndAverageTime.get(sharpNoteLetterWithNumber)));
                    }

                    // On the black key, the sharp time label sits 110 px from the top and the
                    // sharp name 180 px. The flat time label and flat name sit 190 and 120 px
                    // above the key's bottom.
                    sharpnotelabelbottom.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    sharpnotelabelbottom.setTextColor(Color.WHITE);
                    sharpnotelabelbottom.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    sharpnotelabelbottom.setLayoutParams(new FrameLayout.LayoutParams((int) blackkeywidth, 100));
                    ((FrameLayout.LayoutParams) sharpnotelabelbottom.getLayoutParams()).setMargins((int) (blackkeyxaxis), 110, 0, 0);
                    ((FrameLayout) myscrollview.findViewById(R.id.pianocontainer)).addView(sharpnotelabelbottom);

                    // The sharp name is a borderless Button, so tapping the text adds the sharp
                    // just like tapping the key.
                    final Button sharpnotebtntop = new Button(this);
                    sharpnotebtntop.setStateListAnimator(null);

                    sharpnotebtntop.setBackground(null);
                    sharpnotebtntop.setPadding(0, 0, 0, 0);
                    sharpnotebtntop.setText(sharpNoteLetterWithNumber);
                    sharpnotebtntop.setTextColor(Color.GRAY);
                    sharpnotebtntop.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    sharpnotebtntop.setLayoutParams(new FrameLayout.LayoutParams((int) blackkeywidth, 100));
                    ((FrameLayout.LayoutParams) sharpnotebtntop.getLayoutParams()).setMargins((int) (blackkeyxaxis), 180, 0, 0);
                    ((FrameLayout) myscrollview.findViewById(R.id.pianocontainer)).addView(sharpnotebtntop);
                    // This sharp takes its slot in the top list and the counter then advances, so
                    // the nth labeled sharp uses entry n.
                    final int tempblackkeyindexintegerref = topblackkeyindexintegerref;
topblackkeyindexintegerref+=1;
                    blackkeybtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View pianoblackkey) {
                            addNoteType(onClickForTopBlackKeyButton.get(tempblackkeyindexintegerref),MusicNote.Notetype.Notetypesharp);
                        }
                    });
                    sharpnotebtntop.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View pianowhitekey) {
                            // Briefly shows the black key as pressed, so tapping its name looks
                            // like pressing the key.
                            performNoteClick(blackkeybtn);
                            addNoteType(onClickForTopBlackKeyButton.get(tempblackkeyindexintegerref),MusicNote.Notetype.Notetypesharp);
                        }
                    });
                    // Flats stop one slot before sharps: at i=37 (C6) only C♯6 is shown, with no
                    // D♭6.
                    if(i>=8&&i<37){
                    TextView flatnotelabelbottom = new TextView(this);
                    flatnotelabelbottom.setBackground(null);
                    flatnotelabelbottom.setPadding(0, 0, 0, 0);

                    String flatNoteLetterWithNumber =flatsLetters.get(flatorsharpindex)+"♭"+octaveindex;
                    if (noteNameAndAverageTime.containsKey(flatNoteLetterWithNumber)) {
                        flatnotelabelbottom.setText(String.format(noteNameAndAverageTime.get(flatNoteLetterWithNumber) >= 10 ? "%.1fs" : "%.2fs", noteNameAndAverageTime.get(flatNoteLetterWithNumber)));
                    }
                    flatnotelabelbottom.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    flatnotelabelbottom.setTextColor(Color.WHITE);
                    flatnotelabelbottom.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    flatnotelabelbottom.setLayoutParams(new FrameLayout.LayoutParams((int) blackkeywidth, 100));
                    ((FrameLayout.LayoutParams) flatnotelabelbottom.getLayoutParams()).setMargins((int) (blackkeyxaxis), blackkeyheight - 190, 0, 0);
                    ((FrameLayout) myscrollview.findViewById(R.id.pianocontainer)).addView(flatnotelabelbottom);


                    final Button flatnotebtnbottom = new Button(this);
                    flatnotebtnbottom.setStateListAnimator(null);

                    flatnotebtnbottom.setBackground(null);
                    flatnotebtnbottom.setPadding(0, 0, 0, 0);
                    flatnotebtnbottom.setText(flatNoteLetterWithNumber);
                    flatnotebtnbottom.setTextColor(Color.GRAY);
                    flatnotebtnbottom.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    flatnotebtnbottom.setLayoutParams(new FrameLayout.LayoutParams((int) blackkeywidth, 100));
                    ((FrameLayout.LayoutParams) flatnotebtnbottom.getLayoutParams()).setMargins((int) (blackkeyxaxis), blackkeyheight - 120, 0, 0);

                    ((FrameLayout) myscrollview.findViewById(R.id.pianocontainer)).addView(flatnotebtnbottom);

                    final int tempblackkeyindexintegerref2 = bottomblackkeyindexintegerref;
                    bottomblackkeyindexintegerref+=1;
                    flatnotebtnbottom.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View pianowhitekey) {
                            performNoteClick(blackkeybtn);
                            addNoteType(onClickForBottomBlackKeyButton.get(tempblackkeyindexintegerref2),MusicNote.Notetype.Notetypeflat);
                        }
                    });
                    }
                }

                // Black keys outside the labeled range are drawn but disabled.
                blackkeybtn.setEnabled(i>=8&&i<=37);
            // Index 0 is the A♯/B♭ pair. octaveindex rises right after it, so the next pair,
            // C♯/D♭, carries the next octave: A♯1 is followed by C♯2.
            if(flatsLetters.get(flatorsharpindex).equalsIgnoreCase("B")||sharpsLetters.get(flatorsharpindex).equalsIgnoreCase("A")){
                octaveindex=octaveindex+1;
            }
                // After G♯/A♭ (index 4) the pair index wraps back to 0.
                if(flatsLetters.get(flatorsharpindex).equalsIgnoreCase("A")||sharpsLetters.get(flatorsharpindex).equalsIgnoreCase("G")) {
                    flatorsharpindex = 0;
                }else{

                    flatorsharpindex=flatorsharpindex+1;
                }
            }
            // Advanced on every white key, whether or not a black key was drawn, so the positions
            // keep tracking the white keys.
            blackkeyxaxis=blackkeyxaxis+blackkeystep;
        }
        // Queued with post rather than run here inside the layout callback. It scrolls to 0.75 / 2
        // = 37.5% of the piano's total width.
        myscrollview.post(new Runnable() {
            @Override
            public void run() {
                myscrollview.smoothScrollTo((int) (myscrollview.getChildAt(0).getWidth()*0.75/2), 0);
            }
        });
    }
    /**
     * Shows the pressed state for 130 ms and then clears it, invalidating each time so the change
     * is redrawn.
     */
    private void performNoteClick(final Button blackkeybtn) {
        blackkeybtn.setPressed(true);
        blackkeybtn.invalidate();
        blackkeybtn.postDelayed(new Runnable() {
            public void run() {
                blackkeybtn.setPressed(false);
                blackkeybtn.invalidate();
            }
        }, 130);
    }
    /**
     * With shuffle on, a note the collection already contains (by list contains, so MusicNote
     * equals) is refused with a dialog and nothing changes. With shuffle off, duplicates are
     * allowed.
     */
    private void addNoteType(int tempkey,MusicNote.Notetype notetype) {
        MusicNote notetoadd = MusicNote.getCustomDeepCopy(Singleton.getInstance().getPiano().get(tempkey));
        notetoadd.setNotetype(notetype);
        if((boolean)Singleton.getInstance().getArrayOfNoteCollections().get(itemIndex).get("collectionrandomize")&&((ArrayList) Singleton.getInstance().getArrayOfNoteCollections().get(itemIndex).get("collectionnotes")).contains(notetoadd)){
            System.out.println("DUPLICATE!!!");
            AlertDialog.Builder builder = new AlertDialog.Builder(CustomNotesActivity.this, R.style.AlertDialogStyle);
            builder.setCancelable(false);
            builder.setMessage("This collection already contains a " + notetoadd.singleNoteNameWithOctave() + " note.\n\nDuplicate notes cannot be added with the shuffle switch on.").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {



                }
            });
            AlertDialog alert = builder.create();
            alert.show();

            return;
        }
        System.out.println("Clicked: "+notetoadd.noteNamesWithOctave()+" and name: "+notetoadd.singleNoteNameWithOctave());
        ((ArrayList) Singleton.getInstance().getArrayOfNoteCollections().get(itemIndex).get("collectionnotes")).add(notetoadd);
        // The note is appended at the end and cached before the adapter is told about it.
        Singleton.getInstance().cacheStuff();

        // size()-1 is the new note's index in section 0. It is converted to an adapter position so
        // the list can scroll to it.
        myadapter.notifySectionItemInserted(0,((ArrayList) Singleton.getInstance().getArrayOfNoteCollections().get(itemIndex).get("collectionnotes")).size()-1);
        int last = myadapter.getAdapterPositionForSectionItem(0,((ArrayList) Singleton.getInstance().getArrayOfNoteCollections().get(itemIndex).get("collectionnotes")).size()-1);
        recyclerView.smoothScrollToPosition(last);
        Singleton.getInstance().collectionnotenamesrefresh(itemIndex);
    }
    /**
     * Plays a 100 ms scale about the view's centre, and fillAfter keeps the end scale once the
     * animation finishes.
     */
    public void scaleView(View v, float startScale, float endScale) {
        Animation anim = new ScaleAnimation(
                startScale, endScale, // Start and end values for the X axis scaling
                startScale, endScale, // Start and end values for the Y axis scaling
                Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
                Animation.RELATIVE_TO_SELF, 0.5f); // Pivot point of Y scaling
        anim.setDuration(100);
        anim.setInterpolator(new FastOutSlowInInterpolator());
        anim.setFillAfter(true); // Needed to keep the result of the animation
        v.startAnimation(anim);
    }
}
