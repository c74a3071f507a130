/*
 * Builds a four-section settings list with sticky headers: a banner with no rows, a staff list,
 * eight preference switches and a theme list with a footer. Row and header views are created by
 * user type in the onCreate methods, then filled per section and index in the onBind methods.
 * Every listener is attached at bind time. Shared state lives in Singleton's preferences and
 * editor, which the rows read and write. Results go out two ways: calls on SettingsInterface for
 * host actions, and Notification events posted on EventBus after a change. When the user is not
 * pro, the staff rows, theme rows, custom-notes button and the first four switches call showIAP
 * instead of changing anything.
 */
package com.zenletor.noteflash2;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.zakariya.stickyheaders.SectioningAdapter;

/**
 * Item counts and row contents are read from Singleton on every call rather than cached here, so
 * they reflect the current collections, themes and preferences whenever the list asks for them.
 */
public class SettingsAdapter extends SectioningAdapter {





    //We need to communicate things back to the host
    private SettingsInterface settingsInterface;
    /**
     * The adapter never clears data, opens feedback or the privacy policy, or edits collections
     * itself; it only forwards these requests to the host. longPressed receives the section-1 item
     * index, which includes the three fixed staff rows, together with the pressed row view.
     */
    public interface SettingsInterface {
        void cleardata();
        void sendFeedback();
        void privacyPolicy();
        void showIAP();
        void customTapped();
        void longPressed(int itemIndex, View v);
        void needsunique();
    }



    /**
     * The callback object is kept for the adapter's lifetime, and every click handler calls it
     * without a null check.
     */
    public SettingsAdapter(SettingsInterface settingsInterface) {
        this.settingsInterface = settingsInterface;
    }


    /**
     * Section indices 0 to 3 must stay in step with the switch statements in the count, type and
     * bind methods.
     */
    @Override
    public int getNumberOfSections() { return 4; }

    /**
     * Section 0 has no rows, so only its banner header shows. Section 1 has three fixed staff rows
     * followed by one row per note collection. For example, with 2 collections it returns 5 rows,
     * and rows 3 and 4 show collections 0 and 1.
     */
    @Override
    public int getNumberOfItemsInSection(int sectionIndex) {

        switch (sectionIndex) {
            case 0:
                return 0;
            case 1:
                return Singleton.getInstance().getArrayOfNoteCollections().size()+3;
            case 2:
                return 8;
            case 3:
                // One row per entry of the themes array; item i reads theme i.
                return Singleton.getInstance().getThemes().length();
            default:
                return 0;
        }

    }



    //This uses header and/or footer and item view holders

    @Override
    public boolean doesSectionHaveHeader(int sectionIndex) { return true; }

    /**
     * Only the theme section gets a footer, so the clear, contact and privacy buttons sit below
     * the last theme row.
     */
    @Override
    public boolean doesSectionHaveFooter(int sectionIndex) { return (sectionIndex == 3 ); }




    /**
     * Type 0 selects the banner layout and type 1 the shared section-title layout in
     * onCreateHeaderViewHolder.
     */
    @Override
    public int getSectionHeaderUserType(int sectionIndex) {
        return sectionIndex == 0 ? 0 : 1;
    }

    /**
     * There is one footer layout, so every footer uses the same type.
     */
    @Override
    public int getSectionFooterUserType(int sectionIndex) { return 0; }

    /**
     * Type 1 is a plain row for the fixed staff rows, 3 a subtitled row for collections, 2 a
     * switch row and 4 a theme row. Type 0 is never produced, because section 0 has no rows.
     */
    @Override
    public int getSectionItemUserType(int sectionIndex, int itemIndex) {
        if (sectionIndex == 1) return itemIndex>=3?3:1;
        if (sectionIndex == 2) return 2;
        if (sectionIndex == 3) return 4;
        return 0;
    }




    //Parent view of the item rows

    ViewGroup parent;


    //Creating the VH's to bind to

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemUserType) {

        // The parent is overwritten on each creation call, so the field holds the parent from the
        // most recent call.
        this.parent = parent;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View rowView = null;

        // The layout is chosen only by user type. Because the three fixed staff rows and the
        // collection rows use different types, their holders are never recycled into each other.
        switch (itemUserType) {
            case 1:
                // Inflating with a null root means the layout params declared on the layout's root
                // are not applied to the row.
                rowView = inflater.inflate(R.layout.row_mycontent, null);
                break;
            case 2:
                rowView = inflater.inflate(R.layout.row_mycontent_switch, null);
                break;
            case 3:
                rowView = inflater.inflate(R.layout.row_mycontent_subtitle, null);
                ((TextView) rowView.findViewById(R.id.mysubtitle)).setTextColor(Color.parseColor("#9a9a9a"));
                break;
            case 4:
                rowView = inflater.inflate(R.layout.row_mycontent_theme, null);
                break;
            default:
                rowView = inflater.inflate(R.layout.row_mycontent, null);
                break;

        }

        // Theme rows get a darker divider than the others. Every layout inflated above must
        // contain views with ids line and mytitle, or these lookups fail with a
        // NullPointerException.
        rowView.findViewById(R.id.line).setBackgroundColor(Color.parseColor(itemUserType == 4 ? "#1d1d1d" : "#393939"));
        ((TextView) rowView.findViewById(R.id.mytitle)).setTextColor(Color.parseColor("#FFFFFF"));

        return new ItemViewHolder(rowView);
    }

    /**
     * The ghost header is an empty full-width view that wraps its height. The sticky-header
     * library uses it as a placeholder in the list.
     */
    @Override
    public GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup parent) {
        View ghostView = new View(parent.getContext());
        ghostView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new GhostHeaderViewHolder(ghostView);
    }



    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerUserType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View rowView = null;

        //Heading row?
        if (headerUserType == 0) {
            System.out.println("SETTINGS HEADER RELOAD!!!!!: "+Singleton.getInstance().checkIfPro());
            // Pro status is read once, when the holder is created. Only the non-pro layout is
            // expected to have an iapbutton, so the pro layout keeps showing only if the holder is
            // rebuilt after an upgrade.
            rowView = inflater.inflate(Singleton.getInstance().checkIfPro() ? R.layout.settings_header_noiap : R.layout.settings_header, null);
            System.out.println("Test2: ");

            // The button lookup is guarded by the same pro check that chose the layout, so it is
            // only done on the layout that has the button.
            if (!Singleton.getInstance().checkIfPro()) {
                ((Button) rowView.findViewById(R.id.iapbutton)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        settingsInterface.showIAP();

                    }
                });
            }

            ((TextView) rowView.findViewById(R.id.appname)).setTypeface(Typeface.createFromAsset(Singleton.getInstance().getApplicationContext().getAssets(), "fonts/SoleSurvivor.ttf"));


            //Create a linear gradient - two gradient colours over a vertical gradient.
            int[] colors = {Color.parseColor("#00BCD4"),Color.parseColor("#2196F3")};
            float[] positions = {0.3f,1f};
            Shader.TileMode tile_mode = Shader.TileMode.CLAMP;
            // The gradient runs vertically from 0 to the text size in pixels. With positions 0.3
            // and 1 and a text size of 60px, the first colour is solid down to 18px and blends
            // into the second by 60px. CLAMP keeps the end colours beyond that range.
            LinearGradient lin_grad = new LinearGradient(0f, 0f, 0f, ((TextView) rowView.findViewById(R.id.appname)).getPaint().getTextSize(),colors,positions, tile_mode);
            ((TextView) rowView.findViewById(R.id.appname)).getPaint().setShader(lin_grad);



            // The banner's background is set here in code.
            rowView.setBackgroundColor(Color.parseColor("#000000"));
        } else {
            // Headers for sections 1, 2 and 3 share this layout. The bind method sets the title
            // and the header button per section.
            rowView = inflater.inflate(R.layout.section_layout,null);
            ((TextView)rowView.findViewById(R.id.mysectiontitle)).setTextColor(Color.parseColor("#000000"));

            // The black text colour set just above does not show as black: the gradient shader set
            // on the paint below supplies the fill colour when the text is drawn.
            rowView.setBackgroundColor(Color.parseColor("#000000"));

            //Create a linear gradient - two gradient colours over a vertical gradient.
            int[] colors = {Color.parseColor("#00BCD4"),Color.parseColor("#2196F3")};
            float[] positions = {0.3f,1f};
            Shader.TileMode tile_mode = Shader.TileMode.CLAMP;
            LinearGradient lin_grad = new LinearGradient(0f, 0f, 0f, ((TextView) rowView.findViewById(R.id.mysectiontitle)).getPaint().getTextSize(),colors,positions, tile_mode);
            ((TextView) rowView.findViewById(R.id.mysectiontitle)).getPaint().setShader(lin_grad);

        }

        return new HeaderViewHolder(rowView);
    }

    /**
     * Only section 3 has a footer, so one holder is created, and its three buttons forward
     * straight to the host.
     */
    @Override
    public FooterViewHolder onCreateFooterViewHolder(ViewGroup parent, int footerUserType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View rowView = null;

        rowView = inflater.inflate(R.layout.settings_footer, null);

        ((Button)rowView.findViewById(R.id.cleardata)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing is left wholly to the host. If the host changes the collections, the
                // adapter picks that up only when the list asks for counts and binds again.
                settingsInterface.cleardata();
            }
        });

        ((Button)rowView.findViewById(R.id.contactus)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsInterface.sendFeedback();
            }
        });

        ((Button)rowView.findViewById(R.id.privacypolicy)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsInterface.privacyPolicy();
            }
        });


        // The footer gets the same black background as the headers.
        rowView.setBackgroundColor(Color.parseColor("#000000"));


        return new FooterViewHolder(rowView);
    }

    //Hack - get reference to some elements
    Switch naturalSwitch;







    //Binding the cells with data
    //Note: For item view holders, we can receive item user type instead of item view type

    @Override
    public void onBindItemViewHolder(ItemViewHolder viewHolder, final int sectionIndex, final int itemIndex, int itemUserType) {

        //Set the images
        if (sectionIndex == 1 || sectionIndex == 3){
            ((ImageView)viewHolder.itemView.findViewById(R.id.indicator)).setImageDrawable(Singleton.getInstance().getApplicationContext().getDrawable(R.drawable.checkmark));

            // Staff rows get a white checkmark. Theme rows tint it with that theme's textcolor. If
            // the themes JSON lookup or the colour parse throws, the tint falls back to white.
            try {
                ((ImageView) viewHolder.itemView.findViewById(R.id.indicator)).setColorFilter(Color.parseColor(sectionIndex == 1 ? "#FFFFFF" : Singleton.getInstance().getThemes().getJSONObject(itemIndex).getString("textcolor")));
            } catch (Exception e) {
                ((ImageView) viewHolder.itemView.findViewById(R.id.indicator)).setColorFilter(Color.parseColor("#FFFFFF"));
                e.printStackTrace();
            }
        }


        // Bound holders are recycled, so each case sets every text, state and listener it uses
        // instead of relying on what an earlier binding left.
        switch (sectionIndex) {
            case 1:
                switch (itemIndex) {
                    // Fixed rows 0 to 2 correspond directly to key_staff values 0 to 2.
                    case 0: ((TextView)viewHolder.itemView.findViewById(R.id.mytitle)).setText("Treble (Right hand)");                                 break;
                    case 1:  ((TextView)viewHolder.itemView.findViewById(R.id.mytitle)).setText("Bass (Left hand)");                                 break;
                    case 2:  ((TextView)viewHolder.itemView.findViewById(R.id.mytitle)).setText("Treble & Bass (Both hands)");  break;
                    // Collection rows map item index minus 3 into the collection list. Each entry
                    // is a map read for collectionname, collectionnotenames and, on click,
                    // collectionnotes.
                    default:

                        ((TextView)viewHolder.itemView.findViewById(R.id.mytitle)).setText("\u2022 "+Singleton.getInstance().getArrayOfNoteCollections().get(itemIndex-3).get("collectionname").toString());
                        ((TextView)viewHolder.itemView.findViewById(R.id.mysubtitle)).setText(Singleton.getInstance().getArrayOfNoteCollections().get(itemIndex-3).get("collectionnotenames").toString());
                        //Long clicks
                        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                            // Only collection rows get a long-press handler. Since the fixed rows
                            // use a different view type, their holders never carry it.
                            @Override
                            public boolean onLongClick(View v) {
                                System.out.println("Long clicked: "+sectionIndex+","+itemIndex);
                                // The index passed is the section-1 index, so the first collection
                                // arrives as 3, not 0.
                                settingsInterface.longPressed(itemIndex,viewHolder.itemView);
                                return true;
                            }
                        });
                }
                // key_staff stores the section-1 item index, so choosing the first collection
                // stores 3, and the checkmark shows on whichever row equals the stored value.
                viewHolder.itemView.findViewById(R.id.indicator).setVisibility(Singleton.getInstance().getPreferences().getInt("key_staff",0)==itemIndex?View.VISIBLE:View.INVISIBLE);
            break;
            // Clearing the listener before setChecked matters because a recycled holder still
            // carries the previous row's listener. Without this, binding would write the old row's
            // preference key with the new row's value.
            case 2:

                //Wipe the existing onCheckedChangeListener before the other 'setChecked's...
                ((Switch)viewHolder.itemView.findViewById(R.id.myswitch)).setOnCheckedChangeListener(null);

                //Reset switches before initialisation
                ((Switch)viewHolder.itemView.findViewById(R.id.myswitch)).setEnabled(true);

                //Now init the other 'setChecked's...
                switch (itemIndex) {
                    case 0:
                        ((TextView)viewHolder.itemView.findViewById(R.id.mytitle)).setText("Sharp");
                        ((Switch)viewHolder.itemView.findViewById(R.id.myswitch)).setChecked(Singleton.getInstance().getPreferences().getBoolean("key_sharp",false));
                        break;
                    case 1:
                        ((TextView)viewHolder.itemView.findViewById(R.id.mytitle)).setText("Flat");
                        ((Switch)viewHolder.itemView.findViewById(R.id.myswitch)).setChecked(Singleton.getInstance().getPreferences().getBoolean("key_flat",false));
                        break;
                    // This row is remembered in naturalSwitch so that the sharp and flat handlers
                    // can change it later without a rebind.
                    case 2:
                        ((TextView)viewHolder.itemView.findViewById(R.id.mytitle)).setText("Natural");
                        ((Switch)viewHolder.itemView.findViewById(R.id.myswitch)).setChecked(Singleton.getInstance().getPreferences().getBoolean("key_natural",false));

                        //Our main trick: We need to disable the natural switch if neither sharp nor flat is enabled.
                        //We need a reference for this...
                        naturalSwitch = ((Switch)viewHolder.itemView.findViewById(R.id.myswitch));
                        // This mirrors the rule the sharp and flat handlers enforce: with both
                        // off, natural cannot be switched, so it stays on.
                        if (!Singleton.getInstance().getPreferences().getBoolean("key_sharp",false) && !Singleton.getInstance().getPreferences().getBoolean("key_flat",false)) {
                            ((Switch) viewHolder.itemView.findViewById(R.id.myswitch)).setEnabled(false);
                        } else {
                            ((Switch) viewHolder.itemView.findViewById(R.id.myswitch)).setEnabled(true);
                        }

                        break;
                    case 3:
                        ((TextView)viewHolder.itemView.findViewById(R.id.mytitle)).setText("Ledger lines");
                        ((Switch)viewHolder.itemView.findViewById(R.id.myswitch)).setChecked(Singleton.getInstance().getPreferences().getBoolean("key_ledgerlines",false));
                        break;
                    case 4:
                        ((TextView)viewHolder.itemView.findViewById(R.id.mytitle)).setText("Always show hint");
                        ((Switch)viewHolder.itemView.findViewById(R.id.myswitch)).setChecked(Singleton.getInstance().getPreferences().getBoolean("key_alwaysshowhint",false));
                        break;
                    case 5:
                        ((TextView)viewHolder.itemView.findViewById(R.id.mytitle)).setText("Debug mode");
                        ((Switch)viewHolder.itemView.findViewById(R.id.myswitch)).setChecked(Singleton.getInstance().getPreferences().getBoolean("key_debugmode",false));
                        break;
                    case 6:
                        ((TextView)viewHolder.itemView.findViewById(R.id.mytitle)).setText("Blur background theme");
                        ((Switch)viewHolder.itemView.findViewById(R.id.myswitch)).setChecked(Singleton.getInstance().getPreferences().getBoolean("key_blurbackgroundtheme",false));
                        break;

                    case 7:
                        ((TextView)viewHolder.itemView.findViewById(R.id.mytitle)).setText("Traditional note hints");
                        ((Switch)viewHolder.itemView.findViewById(R.id.myswitch)).setChecked(Singleton.getInstance().getPreferences().getBoolean("key_traditionalnotehints",false));
                        break;

                }



                ((Switch)viewHolder.itemView.findViewById(R.id.myswitch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    // Each switch row gets a fresh listener that captures its own itemIndex, which
                    // decides the preference key it writes.
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        System.out.println("Switch: "+itemIndex+" "+isChecked);




                        // Switches 0 to 3 are pro-only. For a non-pro user the toggle is undone
                        // straight away. CompoundButton does not call its listener again while it
                        // is already inside this callback, so the undo does not recurse. The event
                        // at the end of this method is still posted afterwards.
                        if (itemIndex<=3 && !Singleton.getInstance().checkIfPro()) {

                            settingsInterface.showIAP();
                            compoundButton.setChecked(!isChecked);
                        } else {

                            switch (itemIndex) {
                                case 0:
                                    // The check after this reads both flags from preferences, not
                                    // from isChecked, so it covers the sharp and flat pair together.
                                    Singleton.getInstance().getEditor().putBoolean("key_sharp", isChecked);
                                    Singleton.getInstance().getEditor().apply();

                                    //If neither sharp nor flat is on, force natural on and lock its switch.
                                    //Otherwise the natural switch can be toggled again.
                                    if (!Singleton.getInstance().getPreferences().getBoolean("key_sharp",false) && !Singleton.getInstance().getPreferences().getBoolean("key_flat",false)) {
                                        // Forcing natural on keeps at least one of sharp, flat and
                                        // natural enabled. For example, with sharp on and flat
                                        // off, turning sharp off leaves both false, so natural is
                                        // set true and locked.
                                        Singleton.getInstance().getEditor().putBoolean("key_natural", true);
                                        Singleton.getInstance().getEditor().apply();
                                        // naturalSwitch is null until the natural row has been
                                        // bound at least once. In that case only the stored
                                        // preference changes, and the switch shows it on its next
                                        // bind.
                                        if (naturalSwitch!=null) { naturalSwitch.setChecked(true); naturalSwitch.setEnabled(false); }
                                    } else if (naturalSwitch!=null) { naturalSwitch.setEnabled(true); }

                                    break;
                                case 1:
                                    Singleton.getInstance().getEditor().putBoolean("key_flat", isChecked);
                                    Singleton.getInstance().getEditor().apply();


                                    //If neither sharp nor flat is on, force natural on and lock its switch.
                                    //Otherwise the natural switch can be toggled again.
                                    if (!Singleton.getInstance().getPreferences().getBoolean("key_sharp",false) && !Singleton.getInstance().getPreferences().getBoolean("key_flat",false)) {
                                        // This is the same rule as for sharp. Whichever of the two
                                        // is turned off last triggers it.
                                        Singleton.getInstance().getEditor().putBoolean("key_natural", true);
                                        Singleton.getInstance().getEditor().apply();
                                        if (naturalSwitch!=null) { naturalSwitch.setChecked(true); naturalSwitch.setEnabled(false); }
                                    } else if (naturalSwitch!=null) { naturalSwitch.setEnabled(true); }

                                    break;
                                // The natural switch can only be toggled here while it is enabled,
                                // that is while sharp or flat is on.
                                case 2:
                                    Singleton.getInstance().getEditor().putBoolean("key_natural", isChecked);
                                    Singleton.getInstance().getEditor().apply();
                                    break;
                                case 3:
                                    Singleton.getInstance().getEditor().putBoolean("key_ledgerlines", isChecked);
                                    Singleton.getInstance().getEditor().apply();
                                    break;
                                case 4:
                                    Singleton.getInstance().getEditor().putBoolean("key_alwaysshowhint", isChecked);
                                    Singleton.getInstance().getEditor().apply();
                                    break;
                                case 5:
                                    Singleton.getInstance().getEditor().putBoolean("key_debugmode", isChecked);
                                    Singleton.getInstance().getEditor().apply();
                                    break;
                                case 6:
                                    Singleton.getInstance().getEditor().putBoolean("key_blurbackgroundtheme", isChecked);
                                    Singleton.getInstance().getEditor().apply();
                                    break;

                                case 7:
                                    Singleton.getInstance().getEditor().putBoolean("key_traditionalnotehints", isChecked);
                                    Singleton.getInstance().getEditor().apply();
                                    break;
                            }

                        }

                        //The blur setting changes the background image; everything else changes the appearance.
                        if (itemIndex == 6) {
                            // The event names are the only link to whatever listens; listeners
                            // must match these exact strings.
                            EventBus.getDefault().post(new Notification("imagechanged"));
                        } else {
                            EventBus.getDefault().post(new Notification("appearancechanged"));
                        }
                    }
                });

            break;
            // Theme fields come from the JSON object at itemIndex. If theme, textcolor or image is
            // missing, or the colour does not parse, the stack trace is printed and the rest of
            // this block is skipped.
            case 3:

                //Theme stuff...
                try {

                    ((TextView) viewHolder.itemView.findViewById(R.id.mytitle)).setText(Singleton.getInstance().getThemes().getJSONObject(itemIndex).getString("theme"));
                    ((TextView) viewHolder.itemView.findViewById(R.id.mytitle)).setTextColor(Color.parseColor(Singleton.getInstance().getThemes().getJSONObject(itemIndex).getString("textcolor")));

                    //Always use the default drawable icons as resource ids here...
                    int resourceId = Singleton.getInstance().getApplicationContext().getResources().getIdentifier("drawable/"+Singleton.getInstance().getThemes().getJSONObject(itemIndex).getString("image"), null, "com.zenletor.noteflash2");
                    // The image name is resolved as a drawable resource in the app package. fit()
                    // waits until the target view has been measured, then centerCrop fills it by
                    // cropping.
                    Picasso.get().load(resourceId).fit().centerCrop().into(((ImageView)viewHolder.itemView.findViewById(R.id.themebackground)));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // key_theme holds the index of the chosen theme, so the checkmark follows the
                // stored index.
                viewHolder.itemView.findViewById(R.id.indicator).setVisibility(Singleton.getInstance().getPreferences().getInt("key_theme",0)==itemIndex?View.VISIBLE:View.INVISIBLE);

            break;
        }



        // A click listener is set on every row, including the switch rows, where it falls through
        // without doing anything.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    if (sectionIndex == 1) {
                        //Staff selection

                        if (!Singleton.getInstance().checkIfPro()) {
                            settingsInterface.showIAP();
                        } else {

                            // Collection rows are selectable only if they hold at least two
                            // distinct notes.
                            if (itemIndex >= 3) {

                                //This is a custom collection selection.
                                //But has it still got more than one unique value?
                                ArrayList<MusicNote> collectionnotes = (ArrayList<MusicNote>) Singleton.getInstance().getArrayOfNoteCollections().get(itemIndex-3).get("collectionnotes");
                                // Duplicates are judged by MusicNote equality, so a collection
                                // that holds the same note three times gives a set of size 1 and
                                // is rejected.
                                LinkedHashSet<MusicNote> uniquenotes = new LinkedHashSet<>(collectionnotes); //Remove duplicates

                                if (uniquenotes.size() <= 1) {
                                    settingsInterface.needsunique();
                                } else {
                                    Singleton.getInstance().getEditor().putInt("key_staff", itemIndex);
                                    Singleton.getInstance().getEditor().apply();
                                    // Rebinding the section moves the checkmark to the newly
                                    // stored row. The event then tells listeners to reload notes.
                                    notifySectionDataSetChanged(sectionIndex);
                                    EventBus.getDefault().post(new Notification("noteschanged"));
                                }


                            } else {
                                // The fixed staff rows need no content check and are stored
                                // directly by their index.
                                Singleton.getInstance().getEditor().putInt("key_staff", itemIndex);
                                Singleton.getInstance().getEditor().apply();
                                //Make sure the correct indicator is drawn
                                notifySectionDataSetChanged(sectionIndex);
                                EventBus.getDefault().post(new Notification("noteschanged"));
                            }

                        }

                    } else if (sectionIndex == 3) {
                        //Theme selection

                        if (!Singleton.getInstance().checkIfPro()) {
                            settingsInterface.showIAP();
                        } else {
                            // Changing the theme posts both imagechanged and noteschanged, unlike
                            // a staff change, which posts only noteschanged.
                            Singleton.getInstance().getEditor().putInt("key_theme", itemIndex);
                            Singleton.getInstance().getEditor().apply();
                            //Make sure the correct indicator is drawn
                            notifySectionDataSetChanged(sectionIndex);
                            EventBus.getDefault().post(new Notification("imagechanged"));
                            EventBus.getDefault().post(new Notification("noteschanged"));
                        }



                    }
                } catch (Exception e) {
                    // Any failure in a click, such as a collection whose notes are not an
                    // ArrayList, is only printed, and the tap has no effect.
                    System.out.println("Exception on click: "+e.getLocalizedMessage());
                }

            }
        });

    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int sectionIndex, int headerUserType) {

        //Does this section have an editing button?
        if (sectionIndex == 1 || sectionIndex == 0) {
            if (sectionIndex == 1) {
                viewHolder.itemView.findViewById(R.id.sectionheaderbutton).setVisibility(View.VISIBLE);
                viewHolder.itemView.findViewById(R.id.sectionheaderbutton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("Custom notes!");

                        if (!Singleton.getInstance().checkIfPro()) {
                            // The custom-notes button asks the host to edit collections, but only
                            // for pro users.
                            settingsInterface.showIAP();
                        } else {
                            settingsInterface.customTapped();
                        }

                    }
                });
            }
        } else {
            viewHolder.itemView.findViewById(R.id.sectionheaderbutton).setVisibility(View.INVISIBLE);
            viewHolder.itemView.findViewById(R.id.sectionheaderbutton).setOnClickListener(null);
        }




        // Section 0 is skipped because the banner layout has no section title to set.
        switch (sectionIndex) {
            case 1:
                ((TextView)viewHolder.itemView.findViewById(R.id.mysectiontitle)).setText("NOTES");
                break;
            case 2:
                ((TextView)viewHolder.itemView.findViewById(R.id.mysectiontitle)).setText("SETTINGS");
                break;
            case 3:
                ((TextView)viewHolder.itemView.findViewById(R.id.mysectiontitle)).setText("THEME");
                break;

        }
    }

}
