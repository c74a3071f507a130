/*
 * Shows the settings screen as a RecyclerView with sticky section headers, filled by a
 * SettingsAdapter whose SettingsInterface callbacks are implemented here to open dialogs, popup
 * menus and other activities. Custom note collections live in the Singleton's list of HashMaps,
 * and each add, rename or delete edits that list, calls cacheStuff to persist it, then notifies
 * section 1 of the adapter. Adapter positions in section 1 sit 3 above list indexes, so the
 * long-press paths subtract 3 before touching the list and the insert path adds it back. The
 * activity registers with EventBus in onCreate and unregisters in onDestroy, and in between it
 * answers two named notifications by refreshing or rebuilding the adapter.
 */
package com.zenletor.noteflash2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.ContextMenu;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

public class SettingsActivity extends Activity {
    /**
     * Replaced by initializeAdapter; the callbacks and the event handler call its notify methods,
     * so it must exist before any of them run.
     */
    SettingsAdapter myadapter;
    RecyclerView recyclerView;

    // When back button pressed
    @Override
    public  void onBackPressed(){
        finish();
        // Called after finish so the slide-back animation replaces the default exit transition.
        overridePendingTransition(R.anim.transition_left_to_right, R.anim.transition_left_to_right_out);
    }

    /**
     * Receives bus posts while registered; names are compared ignoring case, and any other name is
     * ignored.
     */
    @Subscribe
    public void onMessageEvent(Notification event) {
        System.out.println("Notification 3: " + event.getName());

        if (event.getName().equalsIgnoreCase("reloadcustomnotecollection"))
        {
            // Bus delivery can happen off the main thread, so adapter updates are posted to the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	myadapter.notifyAllSectionsDataSetChanged();
                }
            });
        }
        else if (event.getName().equalsIgnoreCase("boughtpro"))
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	// After a purchase the adapter is built anew and reattached, instead of
                	// notifying the old one of changes.
                	initializeAdapter();
        			recyclerView.setAdapter(myadapter);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the register call in onCreate so the bus no longer delivers to this activity
        // once it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Make full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Lets the window lay out past the screen's system bar limits on KitKat and later.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        // Extend into the display cutout area
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        
        // Set view from layout
        setContentView(R.layout.settings_activity);
        
        // Resizes the navbarbackground view to the navigation bar height that Singleton reports
        // for this activity.
        View navBarBackground = findViewById(R.id.navbarbackground);
        ViewGroup.LayoutParams layParams = navBarBackground.getLayoutParams();
        layParams.height = Singleton.getInstance().getNavBarHeight(this);
        navBarBackground.setLayoutParams(layParams);
        
        // Register event bus
        EventBus.getDefault().register(this);

        // Get listviews
        recyclerView = (RecyclerView) findViewById(R.id.mylistview);
        // The sticky header manager pairs with the sectioned adapter so section headers stay
        // pinned while the list scrolls.
        StickyHeaderLayoutManager layoutManager = new StickyHeaderLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        
        initializeAdapter();
        
        recyclerView.setAdapter(myadapter);
        
		// Turning off change animations stops rows from cross-fading each time a notifySection
		// call redraws them, which follows every edit on this screen.
		RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
		if (animator instanceof SimpleItemAnimator) {
		    ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
		}
    }
    
    /**
     * Builds a new adapter whose callbacks close over this activity; called from onCreate and
     * again on the boughtpro notification.
     */
    private void initializeAdapter() {

        myadapter = new SettingsAdapter(new SettingsAdapter.SettingsInterface() {
			
			@Override
			public void customTapped() {
                // Ask for the name of the new collection
                AlertDialog.Builder alert = new AlertDialog.Builder(SettingsActivity.this, R.style.AlertDialogStyle);
                alert.setTitle("Create Custom Notes Collection");
                alert.setMessage("Name your collection and add the notes to it");
                alert.setCancelable(true);
                
    			final EditText input = new EditText(getApplicationContext());
    			input.setHintTextColor(Color.parseColor("#9a9a9a"));
    			input.setTextColor(Color.parseColor("#FFFFFF"));
    			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
    			{
    				input.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FFFFFF")));
    			}
    			input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
    			// Accepts or rejects each inserted chunk as a whole: if any character falls
    			// outside the allowed set, nothing is inserted, so pasting "C#" adds nothing while
    			// "C Major" passes. An empty source is returned unchanged.
    			InputFilter filter = new InputFilter() { 
    			  @Override 
    			  public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) { 
    			    if(source.equals("")){ // reset filter string
    			      return source; 
    			    } 
    			    if(source.toString().matches("^[a-zA-Z0-9-,_ ]*$")){
    			      // Allow only letters, digits, hyphen, comma, underscore and space
    			      return source; 
    			    } 
    			    return ""; 
    			  } 
    			}; 
    			input.setFilters(new InputFilter[]{filter});
                input.setHint("Example: C Scale");

    			// The field is wrapped in a FrameLayout padded 20dp on every side so it sits inset
    			// inside the dialog.
    			FrameLayout container = new FrameLayout(getApplicationContext());
                int padding = Singleton.getInstance().dpToPx(20);
    			container.addView(input);
    			container.setPadding(padding, padding, padding, padding);

    			alert.setView(container);
    			
    			alert.setPositiveButton("Add", new DialogInterface.OnClickListener() { 
		             public void onClick(DialogInterface dialog, int whichButton) { 
		            	System.out.println("Add: " + input.getText());
		            	// createNewCollection ignores an empty name, so tapping Add with a blank
		            	// field just closes the dialog.
		            	createNewCollection(input.getText().toString());
		                dialog.cancel();
		             } 
		        }); 
		         
		         alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() { 
		             public void onClick(DialogInterface dialog, int whichButton) { 
		            	 System.out.println("CANCEL!");
		                 dialog.cancel();
		             } 
		         });
		        
		         // Enter submits the name the same way as Add; returning false leaves the key
		         // event to normal dialog handling.
		         alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
		     			@Override
		     			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
		     				if (keyCode == KeyEvent.KEYCODE_ENTER)
		     				{
		     					System.out.println("Add: " + input.getText());
		     	            	createNewCollection(input.getText().toString());
		     	                arg0.cancel(); 
		     				}
		     				return false;
		     			}
		             });
		         
		         final AlertDialog alertDialog = alert.create();
		         // Asks for the soft keyboard to be visible as soon as the dialog appears.
		         alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		         alertDialog.show();
			}
			
			@Override
			public void needsunique() {
                // Let user know they need unique notes
                AlertDialog.Builder adb=new AlertDialog.Builder(SettingsActivity.this, R.style.AlertDialogStyle);
                adb.setCancelable(false);

                adb.setMessage("A collection must have more than 1 unique notes in it." + "\n\n" + "Long press to edit and add a few notes to this collection.")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                adb.create().show();
			}
			
			@Override
			public void cleardata() {
                // Confirm popup
                AlertDialog.Builder alert = new AlertDialog.Builder(SettingsActivity.this, R.style.AlertDialogStyle);
                alert.setCancelable(true);

                alert.setTitle("Confirm Clear Data").setMessage("This will remove history of previous notes played and reset all your statistics.").
                        setPositiveButton("Reset", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Singleton.getInstance().resetSettings();
                                myadapter.notifyAllSectionsDataSetChanged();
                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                alert.create().show();
			}
			
			@Override
			public void sendFeedback() {
                // Both this and privacyPolicy pass the activity to Singleton, which does the work.
                Singleton.getInstance().sendFeedback(SettingsActivity.this);
			}
			
			@Override
			public void privacyPolicy() {
                Singleton.getInstance().privacyPolicy(SettingsActivity.this);
			}
			
			@Override
			public void showIAP() {

                // Opens IAPActivity with the same right-to-left transition used for forward
                // navigation elsewhere on this screen.
                Intent myIntent = new Intent(getApplicationContext(), IAPActivity.class);
                SettingsActivity.this.startActivity(myIntent);
                overridePendingTransition(R.anim.transition_right_to_left, R.anim.transition_right_to_left_out);
			}

            @Override
            public void longPressed(final int itemIndex, View view) {
                // Wraps the application context in AppTheme so the popup is styled by that theme.
                ContextThemeWrapper ctw = new ContextThemeWrapper(getApplicationContext(), R.style.AppTheme);
                PopupMenu popup = new PopupMenu(ctw, view);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                {
                    popup.setGravity(Gravity.END);
                }

                MenuInflater inflater = popup.getMenuInflater();
                // Uses the same settings_menu resource as onCreateContextMenu.
                inflater.inflate(R.menu.settings_menu, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        switch (item.getItemId()) {
                            case R.id.renamebutton:
                                System.out.println("renamebutton clicked on " + itemIndex);

                                final AlertDialog.Builder alert = new AlertDialog.Builder(SettingsActivity.this, R.style.AlertDialogStyle);
                                alert.setTitle("Rename Notes Collection");
                                alert.setCancelable(true);


                                final EditText input = new EditText(getApplicationContext());
                                input.setHintTextColor(Color.parseColor("#9a9a9a"));
                                input.setTextColor(Color.parseColor("#FFFFFF"));
                                InputFilter filter = new InputFilter() {
                                    @Override
                                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                                        if (source.equals("")) { // reset filter string
                                            return source;
                                        }
                                        if (source.toString().matches("^[a-zA-Z0-9-,_ ]*$")) {
                                            // Allow only letters, digits, hyphen, comma, underscore and space
                                            return source;
                                        }
                                        return "";
                                    }
                                };
                                input.setFilters(new InputFilter[]{filter});

                                // Loads the current name into the field so the user edits it
                                // instead of retyping it.
                                HashMap<String, Object> collection = Singleton.getInstance().getArrayOfNoteCollections().get(itemIndex - 3);
                                input.setText(collection.get("collectionname").toString());

                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                                {
                                    input.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FFFFFF")));
                                }
                                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                                input.setHint("Example: C Scale");

                                FrameLayout container = new FrameLayout(getApplicationContext());
                                int padding = Singleton.getInstance().dpToPx(20);
                                container.addView(input);
                                container.setPadding(padding, padding, padding, padding);

                                alert.setView(container);

                                alert.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        System.out.println("Done: " + input.getText());
                                        // Passes the list index, not the adapter position; an
                                        // empty name leaves the old name in place.
                                        renameCollection(itemIndex - 3, input.getText().toString());
                                        dialog.cancel();
                                    }
                                });

                                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        System.out.println("CANCEL!");
                                        dialog.cancel();
                                    }
                                });

                                alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                                        if (keyCode == KeyEvent.KEYCODE_ENTER) {
                                            System.out.println("Done: " + input.getText());
                                            renameCollection(itemIndex - 3, input.getText().toString());
                                            arg0.cancel();
                                        }
                                        return false;
                                    }
                                });

                                final AlertDialog alertDialog = alert.create();
                                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                                alertDialog.show();
                                break;
                            case R.id.editbutton:
                                System.out.println("editbutton clicked on " + itemIndex);

                                Intent myIntent = new Intent(getApplicationContext(), CustomNotesActivity.class);
                                // CustomNotesActivity receives the list index under the itemIndex
                                // extra.
                                myIntent.putExtra("itemIndex", itemIndex - 3); //Optional parameters
                                SettingsActivity.this.startActivity(myIntent);
                                overridePendingTransition(R.anim.transition_right_to_left, R.anim.transition_right_to_left_out);
                                break;
                            case R.id.deletebutton:
                                System.out.println("deletebutton clicked on " + itemIndex);
                                // The list entry is removed and persisted before the adapter is
                                // told, so the refreshed section reads the shortened list.
                                Singleton.getInstance().getArrayOfNoteCollections().remove(itemIndex - 3);
                                Singleton.getInstance().cacheStuff();

                                // Should update selected button if needed
                                myadapter.notifySectionItemRemoved(1, itemIndex);
                                myadapter.notifySectionDataSetChanged(1);

                                // key_staff is compared on the same scale as itemIndex: a stored
                                // value above the deleted row drops by one, the deleted row itself
                                // falls back to 0, and lower values stay. Deleting row 4 turns 6
                                // into 5 and 4 into 0, and leaves 3 alone.
                                if (Singleton.getInstance().getPreferences().getInt("key_staff", 0) >= itemIndex) {
                                    Singleton.getInstance().getEditor().putInt("key_staff", Singleton.getInstance().getPreferences().getInt("key_staff", 0) > itemIndex ? Singleton.getInstance().getPreferences().getInt("key_staff", 0) - 1 : 0);
                                    Singleton.getInstance().getEditor().apply();

                                    myadapter.notifySectionDataSetChanged(1);
                                    // Other subscribers hear noteschanged only when the stored
                                    // key_staff value was changed.
                                    EventBus.getDefault().post(new Notification("noteschanged"));
                                }

                                break;
                        }
                        return true;
                    }
                });
                popup.show();
            }
		});
    }

    /**
     * Builds a collection map with an empty note list, a placeholder note summary and randomize
     * off, appends it, persists the list and tells the adapter; an empty name does nothing.
     */
    private void createNewCollection(String name)
    {
    	if (name.length() > 0) {

            System.out.println("Add: " + name);
            // Create a new collection
            final HashMap<String, Object> collection = new HashMap<>();
            collection.put("collectionname", name);
            collection.put("collectionnotes", new ArrayList<MusicNote>());
            collection.put("collectionnotenames","Long Press to add notes");
            collection.put("collectionrandomize",false);
            Singleton.getInstance().getArrayOfNoteCollections().add(collection);
            Singleton.getInstance().cacheStuff();

            // The new collection is last in the list, so its adapter position is 3 + size - 1;
            // with 3 collections after the add, that is position 5.
            myadapter.notifySectionItemInserted(1, 3 + Singleton.getInstance().getArrayOfNoteCollections().size() - 1);

            // jump immediately to editing this just added collection
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    Intent myIntent = new Intent(getApplicationContext(), CustomNotesActivity.class);
                    myIntent.putExtra("itemIndex", Singleton.getInstance().getArrayOfNoteCollections().size()-1); //Optional parameters
                    SettingsActivity.this.startActivity(myIntent);
                    overridePendingTransition(R.anim.transition_right_to_left, R.anim.transition_right_to_left_out);
                }
            }, 800);
        }
    }

    /**
     * Changes the name inside the shared map in place, persists it, and refreshes section 1; an
     * empty name changes nothing.
     */
    private void renameCollection(int index, String name)
    {
        // Rename an existing collection
        if (name.length() > 0) {
            
            HashMap<String, Object> collection = Singleton.getInstance().getArrayOfNoteCollections().get(index);
            collection.put("collectionname", name);

            Singleton.getInstance().cacheStuff();

		   	// Refreshes the whole section because this method is given only the list index, not
		   	// the row's adapter position.
		   	myadapter.notifySectionDataSetChanged(1);
        }
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(menu, view, contextMenuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) contextMenuInfo;

        MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.settings_menu, menu);

        menu.setHeaderTitle("Context for: " + contextMenuInfo);
    }

}
