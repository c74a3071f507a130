/*
 * Draws a grand staff for the note held in noteselected: treble and bass lines, a brace, both
 * clefs, one whole note and an optional sharp or flat, all tinted with a color from the current
 * theme. reInit loads the theme color and tints every drawable, and init calls it once from each
 * constructor. onSizeChanged stores the view size. onDraw uses that size to choose which line
 * indices to show for the note number and to size the spaces between lines. It then walks the
 * lines top to bottom, drawing them while recording where the brace, clefs and note go, and draws
 * those images after the loop.
 */
package com.zenletor.noteflash2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

public class DrawView extends View {

	/**
	 * reInit reloads and tints these drawables; onDraw only sets their bounds before drawing them.
	 */
	private Drawable braceimage;
	private Drawable trebleimage;
	private Drawable bassimage;
	private Drawable noteimage;
	private Drawable sharpimage;
	private Drawable flatimage;
	
	/**
	 * Width of the view
	 */
	private int width;
	
	/**
	 * Height of the view
	 */
	private int height;
	
	private int staffcolor;
	
	/**
	 * Shared by all drawing in onDraw; its color is set again before each rectangle, so no color
	 * carries over from one draw to the next.
	 */
	Paint paint = new Paint();
	
	/**
	 * Its number picks the visible lines and the note position, and its type picks the sharp or
	 * flat image.
	 */
	private MusicNote noteselected;
    
	public MusicNote getNoteselected() {
		return noteselected;
	}

	public void setNoteselected(MusicNote noteselected) {
		this.noteselected = noteselected;
	}

	public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        init(context);
    }

    public DrawView(Context context) {
        super(context);
        
        init(context);
    }

	public DrawView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init(context);
	}
	
    private void init(Context context) {
    	
    	// noteselected has no initializer, so every constructor installs note number 0 with a
    	// sharp as the starting note.
    	if(noteselected == null) {
    		noteselected = new MusicNote();
    		noteselected.setNotenumber(0);
    		noteselected.setNotetype(MusicNote.Notetype.Notetypesharp);
    	}
    	
    	reInit(context);
    	
        paint.setAntiAlias(true);
    }
    
    public void reInit(Context context) {
    	
    	try {

    		// The preference "key_theme" (default 0) indexes the themes array from Singleton, and
    		// that theme's "textcolor" string is parsed as the staff color.
    		JSONObject theme = Singleton.getInstance().getThemes().getJSONObject(Singleton.getInstance().getPreferences().getInt("key_theme", 0));
    		staffcolor = Color.parseColor(theme.getString("textcolor"));
    	    
    	} catch (Exception e) {
    		
    		// Any failure, such as a missing theme, a missing key or an unparsable color, falls
    		// back to white.
    		staffcolor = Color.WHITE;
    		e.printStackTrace();
    	}
    	
    	Resources res = context.getResources();
    	
    	//Some work to set the theme color accordingly
    	braceimage = res.getDrawable(R.drawable.brace);
    	// SRC_IN keeps each image's shape (its alpha) and fills it with staffcolor, so every
    	// symbol matches the theme; calling reInit again re-tints all six.
    	braceimage.setColorFilter(staffcolor, PorterDuff.Mode.SRC_IN);
    	
    	trebleimage = res.getDrawable(R.drawable.treble);
    	trebleimage.setColorFilter(staffcolor, PorterDuff.Mode.SRC_IN);
    	
    	bassimage = res.getDrawable(R.drawable.bass);
    	bassimage.setColorFilter(staffcolor, PorterDuff.Mode.SRC_IN);
    	
    	noteimage = res.getDrawable(R.drawable.wholenote);
    	noteimage.setColorFilter(staffcolor, PorterDuff.Mode.SRC_IN);

    	sharpimage = res.getDrawable(R.drawable.sharp);
    	sharpimage.setColorFilter(staffcolor, PorterDuff.Mode.SRC_IN);

    	flatimage = res.getDrawable(R.drawable.flat);
    	flatimage.setColorFilter(staffcolor, PorterDuff.Mode.SRC_IN);

    }

    @Override
    public void onDraw(Canvas canvas) {
    	
    	canvas.drawColor(Color.TRANSPARENT);
    	
    	// All sizes are converted from dp with the system density, so at density 2.0 linesize is 8
    	// px and centerbuffer is 120 px.
    	int trebleheight = dpToPx(50);
    	int topbuffer = dpToPx(40);
    	int spacebetweenstaffs = dpToPx(0);
    	int centerbuffer = dpToPx(60);
		int topbufferletterwidth = dpToPx(10);
		int topbufferletterheight = dpToPx(10);
		int braceletterheight = dpToPx(50);
		int linesize = dpToPx(4);
		int bufferforlines = dpToPx(5);
		
		int sharpbuffer = dpToPx(30);
		
		int braceboxleft = topbufferletterwidth;
		int segmentboxleft = braceboxleft + braceletterheight;
		int segmentboxtop = topbufferletterheight;
		
		// lineboxleft = 10 + 50 + 10 = 70 dp, so the staff lines and the vertical bar start right
		// of the brace image, which spans 10 to 60 dp.
		int lineboxleft = segmentboxleft + segmentboxtop;
		
		
		paint.setStrokeWidth(linesize);
		
		List<Integer> lines = Arrays.asList(0,2,4,6,8,10,12,14,16,17,19,21,23,25,27,29,31,33);
		List<Integer> shownlines;

		int staffelements;
		//index of the line after which the gap between the two staffs is added
		int staffbreakindex;
		
		// Values 4 to 12 are the five treble lines and 21 to 29 the five bass lines; the other
		// values are ledger lines shown only for nearby notes. A note number n sits on line n or
		// in the space below line n−1. For example, note 15 or 16 adds ledgers 14 and 16 under the
		// treble staff, giving 12 lines with the gap after index 6.
		if(noteselected.getNotenumber() == 0 || noteselected.getNotenumber() == 1) {
			shownlines = Arrays.asList(0,2,4,6,8,10,12,21,23,25,27,29);
			staffbreakindex = 6;
			staffelements = 12;
		} else if (noteselected.getNotenumber() == 2 || noteselected.getNotenumber() == 3) {
			shownlines = Arrays.asList(2,4,6,8,10,12,21,23,25,27,29);
			staffbreakindex = 5;
			staffelements = 11;
		} else if (noteselected.getNotenumber() == 13 || noteselected.getNotenumber() == 14) {
			shownlines = Arrays.asList(4,6,8,10,12,14,21,23,25,27,29);
			staffbreakindex = 5;
			staffelements = 11;
		} else if (noteselected.getNotenumber() == 15 || noteselected.getNotenumber() == 16) {
			shownlines = Arrays.asList(4,6,8,10,12,14,16,21,23,25,27,29);
			staffbreakindex = 6;
			staffelements = 12;
		} else if (noteselected.getNotenumber() == 17 || noteselected.getNotenumber() == 18) {
			shownlines = Arrays.asList(4,6,8,10,12,17,19,21,23,25,27,29);
			staffbreakindex = 4;
			staffelements = 12;
		} else if (noteselected.getNotenumber() == 19 || noteselected.getNotenumber() == 20) {
			shownlines = Arrays.asList(4,6,8,10,12,19,21,23,25,27,29);
			staffbreakindex = 4;
			staffelements = 11;
		} else if (noteselected.getNotenumber() == 30 || noteselected.getNotenumber() == 31) {
			shownlines = Arrays.asList(4,6,8,10,12,21,23,25,27,29,31);
			staffbreakindex = 4;
			staffelements = 11;
		} else if (noteselected.getNotenumber() == 32 || noteselected.getNotenumber() == 33) {
			shownlines = Arrays.asList(4,6,8,10,12,21,23,25,27,29,31,33);
			staffbreakindex = 4;
			staffelements = 12;
		} else {
			shownlines = Arrays.asList(4,6,8,10,12,21,23,25,27,29);
			staffbreakindex = 4;
			staffelements = 10;
		}
		
		// The height left after the buffers and line thicknesses is split into staffelements equal
		// spaces using integer division. At density 1 with a height of 1000 and ten lines: (1000 −
		// 40 − 0 − 60 − 40) / 10 = 86 px per space.
		float spaceheight = (height - topbuffer - spacebetweenstaffs - centerbuffer - staffelements * linesize) / staffelements;
		
		// The note is 2 px taller than a space and twice as wide as it is tall; noteleft puts it
		// at 70% of the width, e.g. 756 px on a 1080 px view.
		float noteheight = spaceheight + 2.0F;
		float noteboxwidth = noteheight * 2.0F;

		float noteleft = width * 7 / 10;
		// realheight is the top of the current line; it starts half a space below the top buffer,
		// and the loop moves it down.
		float realheight = topbuffer + spaceheight / 2.0F;
		float notetop = 0.0F;
		float notelong;
		// The accidental is drawn sharpbuffer (30 dp) to the left of the note.
		int sharpshift = -sharpbuffer;
		
		//extra space below the treble clef image, depending on the selected note
		float trebleextraspace;
		
		List<Integer> basstreble = Arrays.asList(0, 1, 15, 16, 17, 18, 32, 33);
		List<Integer> basstrebletter = Arrays.asList(2, 3, 13, 14, 19, 20, 30, 31);
		// Pixels added below the treble clef box, picked by which ledger group the note number
		// falls in; they are not converted from dp.
		if(basstreble.contains(noteselected.getNotenumber())) {
			trebleextraspace = 11.0F;
		} else if(basstrebletter.contains(noteselected.getNotenumber())) {
			trebleextraspace = 20.0F;
		} else {
			trebleextraspace = 27.0F;
		}
		
		float bracetop = realheight;
		float bracebottom = bracetop;
		float trebleboxtop = 0.0F, trebleboxbottom = 0.0F, bassboxtop = 0.0F, bassboxbottom = 0.0F;
		for(int i=0; i<shownlines.size(); i++) {
				
			int val = shownlines.get(i);
			
			if(val == 4) {
				trebleboxtop = realheight - trebleheight;
				bracetop = realheight;
			} else if(val == 12) {
				trebleboxbottom = realheight + linesize + trebleheight + trebleextraspace;
			}
			
			if(val == 21) {
				bassboxtop = realheight;
			} else if(val == 27) {
				bassboxbottom = realheight + linesize;
			}
			
			// Ledger values draw only a short line around the note, bufferforlines beyond each
			// side, while staff lines run from lineboxleft to the right edge.
			if(val == 0 || val == 2 || val == 14 || val == 16 || val == 17 || val == 19 || val == 31 || val == 33) {
				
				// For a note in a space, the ledger line on the side away from the staff is hidden
				// by painting it transparent. Notes 1, 3, 18 and 20 hide the line above them (0,
				// 2, 17, 19), and notes 13, 15, 30 and 32 hide the line below them (14, 16, 31,
				// 33).
				if((noteselected.getNotenumber() == 1 || noteselected.getNotenumber() == 3 || noteselected.getNotenumber() == 18 || noteselected.getNotenumber() == 20) && val == noteselected.getNotenumber() - 1)
					paint.setColor(Color.TRANSPARENT);
				else if ((noteselected.getNotenumber() == 13 || noteselected.getNotenumber() == 15 || noteselected.getNotenumber() == 30 || noteselected.getNotenumber() == 32) && val == noteselected.getNotenumber() + 1)
					paint.setColor(Color.TRANSPARENT);
				else
					paint.setColor(staffcolor);

				float ledgerleft = noteleft - bufferforlines;
				canvas.drawRect(ledgerleft, realheight, ledgerleft + noteboxwidth + bufferforlines * 2, realheight + linesize, paint);
			} else {
				paint.setColor(staffcolor);
				canvas.drawRect(lineboxleft, realheight, width, realheight + linesize, paint);
			}

			// On a matching line, the note's center is the middle of that line; in the space below
			// line n−1, its center is half a space under that line.
			if(val == noteselected.getNotenumber()) {
				notelong = realheight + (linesize/2);
				notetop = notelong - (noteheight/2.0F);
			} else if (val == noteselected.getNotenumber() - 1) {
				notelong = realheight + linesize + spaceheight/2.0F;
				notetop = notelong - (noteheight/2.0F);
			}
			if(val == 29) {
				
				//the last bass line marks the bottom of the brace
				bracebottom = realheight + linesize;
				
			}

			// Steps down one line plus one space, and after the staffbreakindex line also adds
			// centerbuffer, which separates the treble staff from the bass staff.
			if(i < shownlines.size()-1) {
				realheight = realheight + linesize + spaceheight;
				
				if(i == staffbreakindex)
					realheight += centerbuffer;
			}
			else
				realheight += linesize;

		}

		paint.setColor(staffcolor);
		// Vertical bar, two line widths wide, joining both staffs at the left end of the lines.
		canvas.drawRect(lineboxleft, bracetop, lineboxleft + (2*linesize), bracebottom, paint);
		
		
		Rect rect = new Rect(braceboxleft, (int) bracetop, braceboxleft + braceletterheight, (int) bracebottom);
		braceimage.setBounds(rect);
		braceimage.draw(canvas);
		
		// Both clef boxes run from 20 dp right of lineboxleft to 35 dp plus a quarter of the width
		// right of it; their vertical extents come from the loop.
		rect = new Rect(lineboxleft + dpToPx(20), (int) (trebleboxtop), dpToPx(35) + lineboxleft + width/4, (int) (trebleboxbottom));
		trebleimage.setBounds(rect);
		trebleimage.draw(canvas);
		
		rect = new Rect(lineboxleft + dpToPx(20), (int) (bassboxtop), dpToPx(35) + lineboxleft + width/4, (int) (bassboxbottom));
		bassimage.setBounds(rect);
		bassimage.draw(canvas);
		
		// The float positions from the loop are truncated to int for the bounds.
		rect = new Rect((int)noteleft, (int)notetop, (int)(noteboxwidth + noteleft), (int)(noteheight + notetop));
		noteimage.setBounds(rect);
		noteimage.draw(canvas);
		
		// Sharp and flat share the same box left of the note, 1/3.5 of the note box wide; any
		// other note type draws no accidental.
		if(noteselected.getNotetype() == MusicNote.Notetype.Notetypesharp) {
			float sharpleft = noteleft + sharpshift;
			rect = new Rect((int)sharpleft, (int)notetop, (int)(sharpleft + noteboxwidth/3.5), (int)(noteheight + notetop));
			sharpimage.setBounds(rect);
			sharpimage.draw(canvas);
		} else if (noteselected.getNotetype() == MusicNote.Notetype.Notetypeflat) {
			float sharpleft = noteleft + sharpshift;
			rect = new Rect((int)sharpleft, (int)notetop, (int)(sharpleft + noteboxwidth/3.5), (int)(noteheight + notetop));
			flatimage.setBounds(rect);
			flatimage.draw(canvas);
		}
		
    }
    
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		
		// The only source of width and height for onDraw; both stay 0 until the first layout.
		width = w;
		height = h;
	
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	/**
	 * Uses the system display density, not this view's context, and truncates the result: at
	 * density 2.75, 50 dp gives 137 px.
	 */
	public static int dpToPx(int dp) {
	    DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
	    int px = (int) (dp * (displayMetrics.density));
	    return px;
	}

	/**
	 * Inverse of dpToPx, also truncating: 137 px at density 2.75 gives 49 dp.
	 */
	public static int pxToDp(int px) {
	    DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
	    int dp = (int) (px / (displayMetrics.density));
	    return dp;
	}
	
}
