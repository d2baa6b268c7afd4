/*
 * Holds per-tile state for an Android tile game, plus shared static media and a numbering scheme.
 * Each tile is identified by paiIndex in 0..143. Indices come in blocks of four copies, so
 * paiIndex / 4 gives a kind number that the matching, sequence and distance helpers use, and fixed
 * index ranges bounded by the MIN_ and MAX_ constants define the groups. At startup,
 * initPaiIndexMap fills the resource-id lookup maps and initMedia loads the shared bitmaps and
 * sound ids; until then the static fields are null or empty and getGangInvisible returns null.
 * Each instance then gets its own images through setPaiMedia, and callers assign origRect and
 * currentRect before containsXY or popup read and move those rectangles.
 */
package com.garritix.mahjong.engine;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.garritix.mahjong.MahjongThread;
import com.garritix.mahjong.ResourcePool;
import com.garritix.mahjong.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import play.games.mahjong.pp3a.R;

/**
 * Instances sort and compare equal by paiIndex alone, so two objects built with the same index are
 * interchangeable for sorting and equals even when their bitmaps or rectangles differ.
 */
public class PaiInfo implements Comparable<PaiInfo> {
	/**
	 * Target size for the upright face that setPaiMedia derives from the full-size front image.
	 * BIG_WIDTH and BIG_HEIGHT describe the raised size, and popup uses BIG_WIDTH to keep a raised
	 * tile inside maxWidth.
	 */
	public static final int NORMAL_WIDTH = 34;
	public static final int NORMAL_HEIGHT = 46;
	public static final int BIG_WIDTH = 58;
	public static final int BIG_HEIGHT = 78;
	
	/**
	 * Two target sizes derived from the same down image in setPaiMedia: the middle pair fills
	 * bmFrontDownMid and the smaller pair fills bmFrontDown. The right pair below fills
	 * bmFrontRight and is wider than it is tall.
	 */
	public static final int MIDDLE_WIDTH_FOR_DOWN = 26;
	public static final int MIDDLE_HEIGHT_FOR_DOWN = 35;
	public static final int NORMAL_WIDTH_FOR_DOWN = 16;
	public static final int NORMAL_HEIGHT_FOR_DOWN = 22;
	public static final int NORMAL_WIDTH_FOR_RIGHT = 20;
	public static final int NORMAL_HEIGHT_FOR_RIGHT = 17;
	
	/**
	 * Upward shift used by popup: the raised rectangle's top is placed this many pixels above
	 * origRect.top.
	 */
	public static final int BIG_MINUS_NORMAL_HEIGHT = 82;
	
	/**
	 * Shared bitmaps and their pixel sizes, all null or zero until initMedia runs. initMedia
	 * re-reads each width and height pair from the bitmap it finally stores, so the numbers match
	 * the stored image rather than the resource first loaded.
	 */
	public static Bitmap BITMAP_LEFT;
	public static int BITMAP_LEFT_WIDTH;
	public static int BITMAP_LEFT_HEIGHT;
	public static Bitmap BITMAP_RIGHT;
	public static int BITMAP_RIGHT_WIDTH;
	public static int BITMAP_RIGHT_HEIGHT;
	public static Bitmap BITMAP_TOPBACK;
	public static int BITMAP_TOPBACK_WIDTH;
	public static int BITMAP_TOPBACK_HEIGHT;
	public static Bitmap BITMAP_READYTOP;
	public static int BITMAP_READYTOP_WIDTH;
	public static int BITMAP_READYTOP_HEIGHT;
	/**
	 * initMedia assigns the bottom variants the very same Bitmap object as the top ones, and the
	 * right variants the same object as the left ones, including the single versions. No separate
	 * image is created, so each pair shares pixels and sizes.
	 */
	public static Bitmap BITMAP_READYBOTTOM;
	public static int BITMAP_READYBOTTOM_WIDTH;
	public static int BITMAP_READYBOTTOM_HEIGHT;
	public static Bitmap BITMAP_READYLEFT;
	public static int BITMAP_READYLEFT_WIDTH;
	public static int BITMAP_READYLEFT_HEIGHT;
	public static Bitmap BITMAP_READYRIGHT;
	public static int BITMAP_READYRIGHT_WIDTH;
	public static int BITMAP_READYRIGHT_HEIGHT;
	
	public static Bitmap BITMAP_READYTOP_SINGLE;
	public static int BITMAP_READYTOP_SINGLE_WIDTH;
	public static int BITMAP_READYTOP_SINGLE_HEIGHT;
	public static Bitmap BITMAP_READYBOTTOM_SINGLE;
	public static int BITMAP_READYBOTTOM_SINGLE_WIDTH;
	public static int BITMAP_READYBOTTOM_SINGLE_HEIGHT;
	public static Bitmap BITMAP_READYLEFT_SINGLE;
	public static int BITMAP_READYLEFT_SINGLE_WIDTH;
	public static int BITMAP_READYLEFT_SINGLE_HEIGHT;
	public static Bitmap BITMAP_READYRIGHT_SINGLE;
	public static int BITMAP_READYRIGHT_SINGLE_WIDTH;
	public static int BITMAP_READYRIGHT_SINGLE_HEIGHT;
	
	/**
	 * Hold the images that getGangInvisible returns for each seat location. initMedia loads the
	 * gangleft resource for both LEFT and RIGHT, and the gangtopbig resource for BOTTOM.
	 */
	public static Bitmap BITMAP_GANG_INVISIBLE_TOP;
	public static int BITMAP_GANG_INVISIBLE_TOP_WIDTH;
	public static int BITMAP_GANG_INVISIBLE_TOP_HEIGHT;
	public static Bitmap BITMAP_GANG_INVISIBLE_BOTTOM;
	public static int BITMAP_GANG_INVISIBLE_BOTTOM_WIDTH;
	public static int BITMAP_GANG_INVISIBLE_BOTTOM_HEIGHT;
	public static Bitmap BITMAP_GANG_INVISIBLE_LEFT;
	public static int BITMAP_GANG_INVISIBLE_LEFT_WIDTH;
	public static int BITMAP_GANG_INVISIBLE_LEFT_HEIGHT;
	public static Bitmap BITMAP_GANG_INVISIBLE_RIGHT;
	public static int BITMAP_GANG_INVISIBLE_RIGHT_WIDTH;
	public static int BITMAP_GANG_INVISIBLE_RIGHT_HEIGHT;
	
	/**
	 * Six images that initMedia loads from sz1..sz6, the same resources that POINT_MAP_ID maps
	 * under keys 1 to 6.
	 */
	public static Bitmap BITMAP_POINT1;
	public static Bitmap BITMAP_POINT2;
	public static Bitmap BITMAP_POINT3;
	public static Bitmap BITMAP_POINT4;
	public static Bitmap BITMAP_POINT5;
	public static Bitmap BITMAP_POINT6;
	
	/**
	 * initMedia stores the arrow image here under four keys: 2 for the unrotated image, 3 rotated
	 * 90 degrees, 1 rotated 270 degrees and 0 rotated 180 degrees. BITMAP_ARROW_WIDTH and
	 * BITMAP_ARROW_HEIGHT come from the unrotated image, so for keys 1 and 3 they are swapped
	 * relative to the stored bitmap.
	 */
	public static HashMap<Integer, Bitmap> BITMAP_ARROW_MAP = new HashMap<Integer, Bitmap>();
	public static int BITMAP_ARROW_WIDTH;
	public static int BITMAP_ARROW_HEIGHT;
	
	/**
	 * Raw resource ids set by initMedia, not loaded sound handles. SOUND_GANG is the same id that
	 * indexToId gives as the sound for indices 136 to 143.
	 */
	public static int SOUND_CHI;
	public static int SOUND_PONG;
	public static int SOUND_GANG;
    public static int SOUND_HU;
	
	/**
	 * Tile identity in 0..143. Four consecutive values share one kind (paiIndex / 4), and equals,
	 * compareTo and every matching helper here read only this field.
	 */
	public int paiIndex;
	
	/**
	 * Per-instance images filled by setPaiMedia. Each Big field holds the bitmap as passed in, and
	 * the others hold the results derived from it at the fixed target sizes.
	 */
	public Bitmap bmFrontBig;
	public Bitmap bmFront;
	public Bitmap bmFrontDownBig;
	public Bitmap bmFrontDown;
	public Bitmap bmFrontDownMid;
	public Bitmap bmFrontRightBig;
	public Bitmap bmFrontRight;
	/**
	 * origRect is the resting position and is read by containsXY and popup; currentRect is the
	 * drawn position that popup moves. Neither is created here, so both must be set before those
	 * methods are called.
	 */
	public Rect origRect;
	public Rect currentRect;
	/**
	 * Allocated once and overwritten by every generateTouchRect call, so callers should not keep a
	 * reference to it expecting a stable value.
	 */
	public Rect touchRect = new Rect();
	
	public boolean scrolling = false;
	public boolean isCai = false;
	public boolean isUp = false;
	/**
	 * Set from the last argument of setPaiMedia; no other shown method reads it.
	 */
	public int soundId;
	
	/**
	 * Slot positions in the four-element arrays that indexToId builds and PAI_INDEX_MAP_ID stores:
	 * normal image, down image, right image, then raw sound id.
	 */
	public static final int BITMAP_NORMAL_INDEX_FOR_PAI = 0;
    public static final int BITMAP_DOWN_INDEX_FOR_PAI = 1;
    public static final int BITMAP_RIGHT_INDEX_FOR_PAI = 2;
    public static final int SOUND_ID_FOR_PAI = 3;
    /**
     * Keyed by paiIndex and filled by initPaiIndexMap. It is empty until then, so a lookup made
     * earlier returns null.
     */
    public static final HashMap<Integer, Integer[]> PAI_INDEX_MAP_ID = new HashMap<Integer, Integer[]>();

    /**
     * Filled by initPaiIndexMap with different key ranges: PAI_FENG_MAP_ID uses keys 0 to 3,
     * FENG_STRING_MAP_ID uses keys 4 to 7 for string resources, and POINT_MAP_ID uses keys 1 to 6.
     * Any other key returns null.
     */
    public static final HashMap<Integer, Integer> PAI_FENG_MAP_ID = new HashMap<Integer, Integer>();
    public static final HashMap<Integer, Integer> FENG_STRING_MAP_ID = new HashMap<Integer, Integer>();
    public static final HashMap<Integer, Integer> POINT_MAP_ID = new HashMap<Integer, Integer>();
    
    /**
     * Reads the shared MahjongThread flag, so every instance returns the same value at a given
     * moment.
     */
    public boolean needScale(){
		return MahjongThread.NEED_SCALE;
	}
	
	/**
	 * Leaves paiIndex at 0, which is itself a valid index in the first kind. Until paiIndex is
	 * set, such an object compares equal to a real tile of index 0.
	 */
	public PaiInfo(){
		
	}
	
	public PaiInfo(int paiIndex){
		super();
		this.paiIndex = paiIndex;
	}
	
	/**
	 * Stores each passed bitmap unchanged in its Big field and keeps the results of
	 * Utils.createScaledBitmap at fixed targets. These are 34x46 for bmFront, 16x22 for
	 * bmFrontDown and 26x35 for bmFrontDownMid (both from the down image), and 20x17 for
	 * bmFrontRight. Calling it again replaces all seven bitmap fields and soundId.
	 */
	public void setPaiMedia(Bitmap bmFront, Bitmap bmFrontDown, Bitmap bmFrontRight, int soundId){
		this.bmFrontBig = bmFront;
		Bitmap bmFront_l = Utils.createScaledBitmap(bmFront, NORMAL_WIDTH, NORMAL_HEIGHT, true);
		this.bmFront = bmFront_l;
		
		this.bmFrontDownBig = bmFrontDown;
		Bitmap bmFront_down_l = Utils.createScaledBitmap(bmFrontDown, NORMAL_WIDTH_FOR_DOWN, NORMAL_HEIGHT_FOR_DOWN, true);
		this.bmFrontDown = bmFront_down_l;
		Bitmap bmFront_down_m = Utils.createScaledBitmap(bmFrontDown, MIDDLE_WIDTH_FOR_DOWN, MIDDLE_HEIGHT_FOR_DOWN, true);
		this.bmFrontDownMid = bmFront_down_m;
		
		this.bmFrontRightBig = bmFrontRight;
		Bitmap bmFront_right_l = Utils.createScaledBitmap(bmFrontRight, NORMAL_WIDTH_FOR_RIGHT, NORMAL_HEIGHT_FOR_RIGHT, true);
		this.bmFrontRight = bmFront_right_l;
		
		this.soundId = soundId;
	}
	
	
	/**
	 * Returns false while origRect is null; otherwise it rebuilds touchRect and tests the point
	 * against it. Rect.contains counts the left and top edges as inside and the right and bottom
	 * edges as outside, and returns false for an empty rectangle.
	 */
	public boolean containsXY(int x, int y){
		boolean result = false;
		if (origRect != null) {
			// Rebuilt on every call so the test follows the current origRect, even if origRect was
			// moved after the previous touch.
			generateTouchRect();
			result = touchRect.contains(x, y);
		}
		return result;
	}
	
	
	/**
	 * Copies origRect into touchRect but raises the top by 20 pixels, which enlarges the hit area
	 * upward. Example: origRect (100, 400, 134, 446) gives touchRect (100, 380, 134, 446), so a
	 * touch at y = 385 counts as a hit. origRect must be non-null here; containsXY checks this
	 * before calling.
	 */
	public void generateTouchRect(){
		touchRect.left = origRect.left;
		touchRect.top = origRect.top - 20;
		touchRect.right = origRect.right;
		touchRect.bottom = origRect.bottom;
	}

	
    /**
     * Raises the tile by setting currentRect.top to 82 pixels above origRect.top. The value is
     * computed from origRect each time, so repeated calls do not stack. Only top and left change;
     * right and bottom keep whatever currentRect already held. Both rectangles must be set first.
     */
    public void popup(int maxWidth, int maxHeight){
        currentRect.top = origRect.top - BIG_MINUS_NORMAL_HEIGHT;
        // Clamps the left edge so a raised tile BIG_WIDTH wide fits within maxWidth. Example: left
        // 700 with maxWidth 740 gives 700 + 58 = 758 > 740, so left becomes 682; left 600 stays
        // because 658 fits.
        if (currentRect.left + BIG_WIDTH > maxWidth) {
			currentRect.left = maxWidth - BIG_WIDTH;
		}
    }
    
    /**
     * Maps a paiIndex to an array of normal drawable, down drawable, right drawable and raw sound
     * ids. Indices 0 to 135 go in blocks of four per kind: 5 falls in 4..7 and gets w2, w2d, w2r
     * and sound w2. Any index outside 0..143 returns the array with all four slots null.
     */
    public static Integer[] indexToId(int index) {
        Integer[] result = new Integer[4];
        if (index >= 0 && index <= 3) {
            result[BITMAP_NORMAL_INDEX_FOR_PAI] = R.drawable.w1;
            result[BITMAP_DOWN_INDEX_FOR_PAI] = R.drawable.w1d;
            result[BITMAP_RIGHT_INDEX_FOR_PAI] = R.drawable.w1r;
            result[SOUND_ID_FOR_PAI] = R.raw.w1;
        } else if (index >= 4 && index <= 7) {
            result[BITMAP_NORMAL_INDEX_FOR_PAI] = R.drawable.w2;
            result[BITMAP_DOWN_INDEX_FOR_PAI] = R.drawable.w2d;
            result[BITMAP_RIGHT_INDEX_FOR_PAI] = R.drawable.w2r;
            result[SOUND_ID_FOR_PAI] = R.raw.w2;
        }  else if (index >= 8 && index <= 11) {
            result[BITMAP_NORMAL_INDEX_FOR_PAI] = R.drawable.w3;
            result[BITMAP_DOWN_INDEX_FOR_PAI] = R.drawable.w3d;
            result[BITMAP_RIGHT_INDEX_FOR_PAI] = R.drawable.w3r;
            result[SOUND_ID_FOR_PAI] = R.raw.w3;
        }  else if (index >= 12 && index <= 15) {
            result[BITMAP_NORMAL_INDEX_FOR_PAI] = R.drawable.w4;
            result[BITMAP_DOWN_INDEX_FOR_PAI] = R.drawable.w4d;
            result[BITMAP_RIGHT_INDEX_FOR_PAI] = R.drawable.w4r;
            result[SOUND_ID_FOR_PAI] = R.raw.w4;
        }  else if (index >= 16 && index <= 19) {
            result[BITMAP_NORMAL_INDEX_FOR_PAI] = R.drawable.w5;
            result[BITMAP_DOWN_INDEX_FOR_PAI] = R.drawable.w5d;
            result[BITMAP_RIGHT_INDEX_FOR_PAI] = R.drawable.w5r;
            result[SOUND_ID_FOR_PAI] = R.raw.w5;
        }  else if (index >= 20 && index <= 23) {
            result[BITMAP_NORMAL_INDEX_FOR_PAI] = R.drawable.w6;
            result[BITMAP_DOWN_INDEX_FOR_PAI] = R.drawable.w6d;
            result[BITMAP_RIGHT_INDEX_FOR_PAI] = R.drawable.w6r;
            result[SOUND_ID_FOR_PAI] = R.raw.w6;
        }  else if (index >= 24 && index <= 27) {
            result[BITMAP_NORMAL_INDEX_FOR_PAI] = R.drawable.w7;
            result[BITMAP_DOWN_INDEX_FOR_PAI] = R.drawable.w7d;
            result[BITMAP_RIGHT_INDEX_FOR_PAI] = R.drawable.w7r;
            result[SOUND_ID_FOR_PAI] = R.raw.w7;
        }  else if (index >= 28 && index <= 31) {
            result[BITMAP_NORMAL_INDEX_FOR_PAI] = R.drawable.w8;
            result[BITMAP_DOWN_INDEX_FOR_PAI] = R.drawable.w8d;
            result[BITMAP_RIGHT_INDEX_FOR_PAI] = R.drawable.w8r;
            result[SOUND_ID_FOR_PAI] = R.raw.w8;
        }  else if (index >= 32 && index <= 35) {
            result[BITMAP_NORMAL_INDEX_FOR_PAI] = R.drawable.w9;
            result[BITMAP_DOWN_INDEX_FOR_PAI] = R.drawable.w9d;
            result[BITMAP_RIGHT_INDEX_FOR_PAI] = R.drawable.w9r;
            result[SOUND_ID_FOR_PAI] = R.raw.w9;
        }  else if (index >= 36 && index <= 39) {
            result[BITMAP_NORMAL_INDEX_FOR_PAI] = R.drawable.s1;
            result[BITMAP_DOWN_INDEX_FOR_PAI] = R.drawable.s1d;
            result[BITMAP_RIGHT_INDEX_FOR_PAI] = R.drawable.s1r;
            result[SOUND_ID_FOR_PAI] = R.raw.s1;
        }  else if (index >= 40 && index <= 43) {
            result[BITMAP_NORMAL_INDEX_FOR_PAI] = R.drawable.s2;
            result[BITMAP_DOWN_INDEX_FOR_PAI] = R.drawable.s2d;
            result[BITMAP_RIGHT_INDEX_FOR_PAI] = R.drawable.s2r;
            result[SOUND_ID_FOR_PAI] = R.raw.s2;
        }  else if (index >= 44 && index <= 47) {
            result[BITMAP_NORMAL_INDEX_FOR_PAI] = R.drawable.s3;
            result[BITMAP_DOWN_INDEX_FOR_PAI] = R.drawable.s3d;
            result[BITMAP_RIGHT_INDEX_FOR_PAI] = R.drawable.s3r;
            result[SOUND_ID_FOR_PAI] = R.raw.s3;
        }  else if (index >= 48 && index <= 51) {
            result[BITMAP_NORMAL_INDEX_FOR_PAI] = R.drawable.s4;
            result[BITMAP_DOWN_INDEX_FOR_PAI] = R.drawable.s4d;
            result[BITMAP_RIGHT_INDEX_FOR_PAI] = R.drawable.s4r;
            result[SOUND_ID_FOR_PAI] = R.raw.s4;
        }  else if (index >= 52 && index <= 55) {
            result[BITMAP_NORMAL_INDEX_FOR_PAI] = R.drawable.s5;
            result[BITMAP_DOWN_INDEX_FOR_PAI] = R.drawable.s5d;
            result[BITMAP_RIGHT_INDEX_FOR_PAI] = R.drawable.s5r;
            result[SOUND_ID_FOR_PAI] = R.raw.s5;
        }  else if (index >= 56 && index <= 59) {
            result[BITMAP_NORMAL_INDEX_FOR_PAI] = R.drawable.s6;
            result[BITMAP_DOWN_INDEX_FOR_PAI] = R.drawable.s6d;
            result[BITMAP_RIGHT_INDEX_FOR_PAI] = R.drawable.s6r;
            result[SOUND_ID_FOR_PAI] = R.raw.s6;
        }  else if (index >= 60 && index <= 63) {
            result[BITMAP_NORMAL_INDEX_FOR_PAI] = R.drawable.s7;
            result[BITMAP_DOWN_INDEX_FOR_PAI] = R.drawable.s7d;
            result[BITMAP_RIGHT_INDEX_FOR_PAI] = R.drawable.s7r;
            result[SOUND_ID_FOR_PAI] = R.raw.s7;
        }  else if (index >= 64 && index <= 67) {
            result[BITMAP_NORMAL_INDEX_FOR_PAI] = R.drawable.s8;
            result[BITMAP_DOWN_INDEX_FOR_PAI] = R.drawable.s8d;
            result[BITMAP_RIGHT_INDEX_FOR_PAI] = R.drawable.s8r;
            result[SOUND_ID_FOR_PAI] = R.raw.s8;
        }  else if (index >= 68 && index <= 71) {
            result[BITMAP_NORMAL_INDEX_FOR_PAI] = R.drawable.s9;
            result[BITMAP_DOWN_INDEX_FOR_PAI] = R.drawable.s9d;
            result[BITMAP_RIGHT_INDEX_FOR_PAI] = R.drawable.s9r;
            result[SOUND_ID_FOR_PAI] = R.raw.s9;
        }  else if (index >= 72 && index <= 75) {
            result[BITMAP_NORMAL_INDEX_FOR_PAI] = R.drawable.t1;
            result[BITMAP_DOWN_INDEX_FOR_PAI] = R.drawable.t1d;
            result[BITMAP_RIGHT_INDEX_FOR_PAI] = R.drawable.t1r;
            result[SOUND_ID_FOR_PAI] = R.raw.t1;
        }  else if (index >= 76 && index <= 79) {
            result[BITMAP_NORMAL_INDEX_FOR_PAI] = R.drawable.t2;
            result[BITMAP_DOWN_INDEX_FOR_PAI] = R.drawable.t2d;
            result[BITMAP_RIGHT_INDEX_FOR_PAI] = R.drawable.t2r;
            result[SOUND_ID_FOR_PAI] = R.raw.t2;
        }  else if (index >= 80 && index <= 83) {
            result[BITMAP_NORMAL_INDEX_FOR_PAI] = R.drawable.t3;
            result[BITMAP_DOWN_INDEX_FOR_PAI] = R.drawable.t3d;
            result[BITMAP_RIGHT_INDEX_FOR_PAI] = R.drawable.t3r;
            result[SOUND_ID_FOR_PAI] = R.raw.t3;
        }  else if (index >= 84 && index <= 87) {
            result[BITMAP_NORMAL_INDEX_FOR_PAI] = R.drawable.t4;
            result[BITMAP_DOWN_INDEX_FOR_PAI] = R.drawable.t4d;
            result[BITMAP_RIGHT_INDEX_FOR_PAI] = R.drawable.t4r;
            result[SOUND_ID_FOR_PAI] = R.raw.t4;
        }  else if (index >= 88 && index <= 91) {
            result[BITMAP_NORMAL_INDEX_FOR_PAI] = R.drawable.t5;
            result[BITMAP_DOWN_INDEX_FOR_PAI] = R.drawable.t5d;
            result[BITMAP_RIGHT_INDEX_FOR_PAI] = R.drawable.t5r;
            result[SOUND_ID_FOR_PAI] = R.raw.t5;
        }  else if (index >= 92 && index <= 95) {
            result[BITMAP_NORMAL_INDEX_FOR_PAI] = R.drawable.t6;
            result[BITMAP_DOWN_INDEX_FOR_PAI] = R.drawable.t6d;
            result[BITMAP_RIGHT_INDEX_FOR_PAI] = R.drawable.t6r;
            result[SOUND_ID_FOR_PAI] = R.raw.t6;
        }  else if (index >= 96 && index <= 99) {
            result[BITMAP_NORMAL_INDEX_FOR_PAI] = R.drawable.t7;
            result[BITMAP_DOWN_INDEX_FOR_PAI] = R.drawable.t7d;
            result[BITMAP_RIGHT_INDEX_FOR_PAI] = R.drawable.t7r;
            result[SOUND_ID_FOR_PAI] = R.raw.t7;
        }  else if (index >= 100 && index <= 103) {
            result[BITMAP_NORMAL_INDEX_FOR_PAI] = R.drawable.t8;
            result[BITMAP_DOWN_INDEX_FOR_PAI] = R.drawable.t8d;
            result[BITMAP_RIGHT_INDEX_FOR_PAI] = R.drawable.t8r;
            result[SOUND_ID_FOR_PAI] = R.raw.t8;
        }  else if (index >= 104 && index <= 107) {
            result[BITMAP_NORMAL_INDEX_FOR_PAI] = R.drawable.t9;
            result[BITMAP_DOWN_INDEX_FOR_PAI] = R.drawable.t9d;
            result[BITMAP_RIGHT_INDEX_FOR_PAI] = R.drawable.t9r;
            result[SOUND_ID_FOR_PAI] = R.raw.t9;
        }  else if (index >= 108 && index <= 111) {
            // Indices 108 to 123 form four f kinds and 124 to 135 form three d kinds, matching
            // MIN_FENG_PAI..MAX_FENG_PAI and MIN_JIAN_PAI..MAX_JIAN_PAI below.
            result[BITMAP_NORMAL_INDEX_FOR_PAI] = R.drawable.f1;
            result[BITMAP_DOWN_INDEX_FOR_PAI] = R.drawable.f1d;
            result[BITMAP_RIGHT_INDEX_FOR_PAI] = R.drawable.f1r;
            result[SOUND_ID_FOR_PAI] = R.raw.f1;
        }  else if (index >= 112 && index <= 115) {
            result[BITMAP_NORMAL_INDEX_FOR_PAI] = R.drawable.f2;
            result[BITMAP_DOWN_INDEX_FOR_PAI] = R.drawable.f2d;
            result[BITMAP_RIGHT_INDEX_FOR_PAI] = R.drawable.f2r;
            result[SOUND_ID_FOR_PAI] = R.raw.f2;
        }  else if (index >= 116 && index <= 119) {
            result[BITMAP_NORMAL_INDEX_FOR_PAI] = R.drawable.f3;
            result[BITMAP_DOWN_INDEX_FOR_PAI] = R.drawable.f3d;
            result[BITMAP_RIGHT_INDEX_FOR_PAI] = R.drawable.f3r;
            result[SOUND_ID_FOR_PAI] = R.raw.f3;
        }  else if (index >= 120 && index <= 123) {
            result[BITMAP_NORMAL_INDEX_FOR_PAI] = R.drawable.f4;
            result[BITMAP_DOWN_INDEX_FOR_PAI] = R.drawable.f4d;
            result[BITMAP_RIGHT_INDEX_FOR_PAI] = R.drawable.f4r;
            result[SOUND_ID_FOR_PAI] = R.raw.f4;
        }  else if (index >= 124 && index <= 127) {
            result[BITMAP_NORMAL_INDEX_FOR_PAI] = R.drawable.d1;
            result[BITMAP_DOWN_INDEX_FOR_PAI] = R.drawable.d1d;
            result[BITMAP_RIGHT_INDEX_FOR_PAI] = R.drawable.d1r;
            result[SOUND_ID_FOR_PAI] = R.raw.d1;
        }  else if (index >= 128 && index <= 131) {
            result[BITMAP_NORMAL_INDEX_FOR_PAI] = R.drawable.d2;
            result[BITMAP_DOWN_INDEX_FOR_PAI] = R.drawable.d2d;
            result[BITMAP_RIGHT_INDEX_FOR_PAI] = R.drawable.d2r;
            result[SOUND_ID_FOR_PAI] = R.raw.d2;
        }  else if (index >= 132 && index <= 135) {
            result[BITMAP_NORMAL_INDEX_FOR_PAI] = R.drawable.d3;
            result[BITMAP_DOWN_INDEX_FOR_PAI] = R.drawable.d3d;
            result[BITMAP_RIGHT_INDEX_FOR_PAI] = R.drawable.d3r;
            result[SOUND_ID_FOR_PAI] = R.raw.d3;
        } else if (index == 136) {
            result[BITMAP_NORMAL_INDEX_FOR_PAI] = R.drawable.g1;
            result[BITMAP_DOWN_INDEX_FOR_PAI] = R.drawable.g1d;
            result[BITMAP_RIGHT_INDEX_FOR_PAI] = R.drawable.g1r;
            result[SOUND_ID_FOR_PAI] = R.raw.gang;
        } else if (index == 137) {
            result[BITMAP_NORMAL_INDEX_FOR_PAI] = R.drawable.g2;
            result[BITMAP_DOWN_INDEX_FOR_PAI] = R.drawable.g2d;
            result[BITMAP_RIGHT_INDEX_FOR_PAI] = R.drawable.g2r;
            result[SOUND_ID_FOR_PAI] = R.raw.gang;
        }  else if (index == 138) {
            result[BITMAP_NORMAL_INDEX_FOR_PAI] = R.drawable.g3;
            result[BITMAP_DOWN_INDEX_FOR_PAI] = R.drawable.g3d;
            result[BITMAP_RIGHT_INDEX_FOR_PAI] = R.drawable.g3r;
            result[SOUND_ID_FOR_PAI] = R.raw.gang;
        }  else if (index == 139) {
            result[BITMAP_NORMAL_INDEX_FOR_PAI] = R.drawable.g4;
            result[BITMAP_DOWN_INDEX_FOR_PAI] = R.drawable.g4d;
            result[BITMAP_RIGHT_INDEX_FOR_PAI] = R.drawable.g4r;
            result[SOUND_ID_FOR_PAI] = R.raw.gang;
        }  else if (index == 140) {
            result[BITMAP_NORMAL_INDEX_FOR_PAI] = R.drawable.g5;
            result[BITMAP_DOWN_INDEX_FOR_PAI] = R.drawable.g5d;
            result[BITMAP_RIGHT_INDEX_FOR_PAI] = R.drawable.g5r;
            result[SOUND_ID_FOR_PAI] = R.raw.gang;
        }  else if (index == 141) {
            result[BITMAP_NORMAL_INDEX_FOR_PAI] = R.drawable.g6;
            result[BITMAP_DOWN_INDEX_FOR_PAI] = R.drawable.g6d;
            result[BITMAP_RIGHT_INDEX_FOR_PAI] = R.drawable.g6r;
            result[SOUND_ID_FOR_PAI] = R.raw.gang;
        }  else if (index == 142) {
            result[BITMAP_NORMAL_INDEX_FOR_PAI] = R.drawable.g7;
            result[BITMAP_DOWN_INDEX_FOR_PAI] = R.drawable.g7d;
            result[BITMAP_RIGHT_INDEX_FOR_PAI] = R.drawable.g7r;
            result[SOUND_ID_FOR_PAI] = R.raw.gang;
        }  else if (index == 143) {
            result[BITMAP_NORMAL_INDEX_FOR_PAI] = R.drawable.g8;
            result[BITMAP_DOWN_INDEX_FOR_PAI] = R.drawable.g8d;
            result[BITMAP_RIGHT_INDEX_FOR_PAI] = R.drawable.g8r;
            result[SOUND_ID_FOR_PAI] = R.raw.gang;
        }
        return result;
    }
    
    
    /**
     * Fills PAI_INDEX_MAP_ID for every index from 0 to MahjongEngine.MAX_PAI_SIZE - 1 by calling
     * indexToId, then adds the fixed entries of the three small maps. HashMap.put replaces
     * existing keys, so a second call rewrites the same entries rather than adding duplicates. Any
     * index past 143 would be stored with an all-null array.
     */
    public static void initPaiIndexMap(){
    	for (int i = 0; i < MahjongEngine.MAX_PAI_SIZE; i++) {
            PAI_INDEX_MAP_ID.put(i, indexToId(i));
        }
    	// The image map starts at key 0 and the string map at key 4, so callers must use the key
    	// range of the map they read rather than one shared wind number.
    	PAI_FENG_MAP_ID.put(0, R.drawable.feng0);
		PAI_FENG_MAP_ID.put(1, R.drawable.feng1);
		PAI_FENG_MAP_ID.put(2, R.drawable.feng2);
		PAI_FENG_MAP_ID.put(3, R.drawable.feng3);
		FENG_STRING_MAP_ID.put(4, R.string.dongfengquan);
		FENG_STRING_MAP_ID.put(5, R.string.nanfengquan);
		FENG_STRING_MAP_ID.put(6, R.string.xifengquan);
		FENG_STRING_MAP_ID.put(7, R.string.beifengquan);
		POINT_MAP_ID.put(1, R.drawable.sz1);
		POINT_MAP_ID.put(2, R.drawable.sz2);
		POINT_MAP_ID.put(3, R.drawable.sz3);
		POINT_MAP_ID.put(4, R.drawable.sz4);
		POINT_MAP_ID.put(5, R.drawable.sz5);
		POINT_MAP_ID.put(6, R.drawable.sz6);
    }
    

	/**
	 * Loads each shared bitmap from resPool, records its size, and passes it through
	 * Utils.createScaledBitmap with that same width and height. It then re-reads the size from the
	 * result, so the stored numbers describe the stored bitmap. It must run before
	 * getGangInvisible is called or any drawing reads these fields.
	 */
	public static void initMedia(ResourcePool resPool) {
		BITMAP_LEFT = resPool.getBitmapById(R.drawable.leftmj);
		BITMAP_LEFT_WIDTH = BITMAP_LEFT.getWidth();
		BITMAP_LEFT_HEIGHT = BITMAP_LEFT.getHeight();
		BITMAP_LEFT = Utils.createScaledBitmap(BITMAP_LEFT,
				BITMAP_LEFT_WIDTH, BITMAP_LEFT_HEIGHT);
		BITMAP_LEFT_WIDTH = BITMAP_LEFT.getWidth();
		BITMAP_LEFT_HEIGHT = BITMAP_LEFT.getHeight();
		BITMAP_RIGHT = resPool.getBitmapById(R.drawable.rightmj);
		BITMAP_RIGHT_WIDTH = BITMAP_RIGHT.getWidth();
		BITMAP_RIGHT_HEIGHT = BITMAP_RIGHT.getHeight();
		BITMAP_RIGHT = Utils.createScaledBitmap(BITMAP_RIGHT,
				BITMAP_RIGHT_WIDTH, BITMAP_RIGHT_HEIGHT);
		BITMAP_RIGHT_WIDTH = BITMAP_RIGHT.getWidth();
		BITMAP_RIGHT_HEIGHT = BITMAP_RIGHT.getHeight();
		
		BITMAP_TOPBACK = resPool.getBitmapById(R.drawable.topmj);
		BITMAP_TOPBACK_WIDTH = BITMAP_TOPBACK.getWidth();
		BITMAP_TOPBACK_HEIGHT = BITMAP_TOPBACK.getHeight();
		BITMAP_TOPBACK = Utils.createScaledBitmap(BITMAP_TOPBACK,
				BITMAP_TOPBACK_WIDTH, BITMAP_TOPBACK_HEIGHT);
		BITMAP_TOPBACK_WIDTH = BITMAP_TOPBACK.getWidth();
		BITMAP_TOPBACK_HEIGHT = BITMAP_TOPBACK.getHeight();
		
		BITMAP_READYTOP = resPool.getBitmapById(R.drawable.readytop);
		BITMAP_READYTOP_WIDTH = BITMAP_READYTOP.getWidth();
		BITMAP_READYTOP_HEIGHT = BITMAP_READYTOP.getHeight();
		BITMAP_READYTOP = Utils.createScaledBitmap(BITMAP_READYTOP,
				BITMAP_READYTOP_WIDTH, BITMAP_READYTOP_HEIGHT);
		BITMAP_READYTOP_WIDTH = BITMAP_READYTOP.getWidth();
		BITMAP_READYTOP_HEIGHT = BITMAP_READYTOP.getHeight();
		BITMAP_READYBOTTOM = BITMAP_READYTOP;
		BITMAP_READYBOTTOM_WIDTH = BITMAP_READYBOTTOM.getWidth();
		BITMAP_READYBOTTOM_HEIGHT = BITMAP_READYBOTTOM.getHeight();
		
		BITMAP_READYLEFT = resPool.getBitmapById(R.drawable.readyleft);
		BITMAP_READYLEFT_WIDTH = BITMAP_READYLEFT.getWidth();
		BITMAP_READYLEFT_HEIGHT = BITMAP_READYLEFT.getHeight();
		BITMAP_READYLEFT = Utils.createScaledBitmap(BITMAP_READYLEFT,
				BITMAP_READYLEFT_WIDTH, BITMAP_READYLEFT_HEIGHT);
		BITMAP_READYLEFT_WIDTH = BITMAP_READYLEFT.getWidth();
		BITMAP_READYLEFT_HEIGHT = BITMAP_READYLEFT.getHeight();
		BITMAP_READYRIGHT = BITMAP_READYLEFT;
		BITMAP_READYRIGHT_WIDTH = BITMAP_READYRIGHT.getWidth();
		BITMAP_READYRIGHT_HEIGHT = BITMAP_READYRIGHT.getHeight();
		
		BITMAP_READYTOP_SINGLE = resPool.getBitmapById(R.drawable.readysingletop);
		BITMAP_READYTOP_SINGLE_WIDTH = BITMAP_READYTOP_SINGLE.getWidth();
		BITMAP_READYTOP_SINGLE_HEIGHT = BITMAP_READYTOP_SINGLE.getHeight();
		BITMAP_READYTOP_SINGLE = Utils.createScaledBitmap(BITMAP_READYTOP_SINGLE,
				BITMAP_READYTOP_SINGLE_WIDTH, BITMAP_READYTOP_SINGLE_HEIGHT);
		BITMAP_READYTOP_SINGLE_WIDTH = BITMAP_READYTOP_SINGLE.getWidth();
		BITMAP_READYTOP_SINGLE_HEIGHT = BITMAP_READYTOP_SINGLE.getHeight();
		BITMAP_READYBOTTOM_SINGLE = BITMAP_READYTOP_SINGLE;
		BITMAP_READYBOTTOM_SINGLE_WIDTH = BITMAP_READYBOTTOM_SINGLE.getWidth();
		BITMAP_READYBOTTOM_SINGLE_HEIGHT = BITMAP_READYBOTTOM_SINGLE.getHeight();
		
		BITMAP_READYLEFT_SINGLE = resPool.getBitmapById(R.drawable.readysingleleft);
		BITMAP_READYLEFT_SINGLE_WIDTH = BITMAP_READYLEFT_SINGLE.getWidth();
		BITMAP_READYLEFT_SINGLE_HEIGHT = BITMAP_READYLEFT_SINGLE.getHeight();
		BITMAP_READYLEFT_SINGLE = Utils.createScaledBitmap(BITMAP_READYLEFT_SINGLE,
				BITMAP_READYLEFT_SINGLE_WIDTH, BITMAP_READYLEFT_SINGLE_HEIGHT);
		BITMAP_READYLEFT_SINGLE_WIDTH = BITMAP_READYLEFT_SINGLE.getWidth();
		BITMAP_READYLEFT_SINGLE_HEIGHT = BITMAP_READYLEFT_SINGLE.getHeight();
		BITMAP_READYRIGHT_SINGLE = BITMAP_READYLEFT_SINGLE;
		BITMAP_READYRIGHT_SINGLE_WIDTH = BITMAP_READYRIGHT_SINGLE.getWidth();
		BITMAP_READYRIGHT_SINGLE_HEIGHT = BITMAP_READYRIGHT_SINGLE.getHeight();
		
		// All four images are loaded first and converted afterwards. LEFT and RIGHT come from the
		// same gangleft resource but are converted by separate calls, so they end up as two bitmap
		// objects.
		BITMAP_GANG_INVISIBLE_TOP = resPool.getBitmapById(R.drawable.gangtop);
		BITMAP_GANG_INVISIBLE_TOP_WIDTH = BITMAP_GANG_INVISIBLE_TOP.getWidth();
		BITMAP_GANG_INVISIBLE_TOP_HEIGHT = BITMAP_GANG_INVISIBLE_TOP.getHeight();
		BITMAP_GANG_INVISIBLE_BOTTOM = resPool.getBitmapById(R.drawable.gangtopbig);
		BITMAP_GANG_INVISIBLE_BOTTOM_WIDTH = BITMAP_GANG_INVISIBLE_BOTTOM.getWidth();
		BITMAP_GANG_INVISIBLE_BOTTOM_HEIGHT = BITMAP_GANG_INVISIBLE_BOTTOM.getHeight();
		BITMAP_GANG_INVISIBLE_LEFT = resPool.getBitmapById(R.drawable.gangleft);
		BITMAP_GANG_INVISIBLE_LEFT_WIDTH = BITMAP_GANG_INVISIBLE_LEFT.getWidth();
		BITMAP_GANG_INVISIBLE_LEFT_HEIGHT = BITMAP_GANG_INVISIBLE_LEFT.getHeight();
		BITMAP_GANG_INVISIBLE_RIGHT = resPool.getBitmapById(R.drawable.gangleft);
		BITMAP_GANG_INVISIBLE_RIGHT_WIDTH = BITMAP_GANG_INVISIBLE_RIGHT.getWidth();
		BITMAP_GANG_INVISIBLE_RIGHT_HEIGHT = BITMAP_GANG_INVISIBLE_RIGHT.getHeight();
		BITMAP_GANG_INVISIBLE_TOP = Utils.createScaledBitmap(BITMAP_GANG_INVISIBLE_TOP,
				BITMAP_GANG_INVISIBLE_TOP_WIDTH, BITMAP_GANG_INVISIBLE_TOP_HEIGHT);
		BITMAP_GANG_INVISIBLE_TOP_WIDTH = BITMAP_GANG_INVISIBLE_TOP.getWidth();
		BITMAP_GANG_INVISIBLE_TOP_HEIGHT = BITMAP_GANG_INVISIBLE_TOP.getHeight();
		BITMAP_GANG_INVISIBLE_BOTTOM = Utils.createScaledBitmap(BITMAP_GANG_INVISIBLE_BOTTOM,
				BITMAP_GANG_INVISIBLE_BOTTOM_WIDTH, BITMAP_GANG_INVISIBLE_BOTTOM_HEIGHT);
		BITMAP_GANG_INVISIBLE_BOTTOM_WIDTH = BITMAP_GANG_INVISIBLE_BOTTOM.getWidth();
		BITMAP_GANG_INVISIBLE_BOTTOM_HEIGHT = BITMAP_GANG_INVISIBLE_BOTTOM.getHeight();
		BITMAP_GANG_INVISIBLE_LEFT = Utils.createScaledBitmap(BITMAP_GANG_INVISIBLE_LEFT,
				BITMAP_GANG_INVISIBLE_LEFT_WIDTH, BITMAP_GANG_INVISIBLE_LEFT_HEIGHT);
		BITMAP_GANG_INVISIBLE_LEFT_WIDTH = BITMAP_GANG_INVISIBLE_LEFT.getWidth();
		BITMAP_GANG_INVISIBLE_LEFT_HEIGHT = BITMAP_GANG_INVISIBLE_LEFT.getHeight();
		BITMAP_GANG_INVISIBLE_RIGHT = Utils.createScaledBitmap(BITMAP_GANG_INVISIBLE_RIGHT,
				BITMAP_GANG_INVISIBLE_RIGHT_WIDTH, BITMAP_GANG_INVISIBLE_RIGHT_HEIGHT);
		BITMAP_GANG_INVISIBLE_RIGHT_WIDTH = BITMAP_GANG_INVISIBLE_RIGHT.getWidth();
		BITMAP_GANG_INVISIBLE_RIGHT_HEIGHT = BITMAP_GANG_INVISIBLE_RIGHT.getHeight();
		
		// Stored as resPool returns them, without the size-based conversion used for the images
		// above.
		BITMAP_POINT1 = resPool.getBitmapById(R.drawable.sz1);
		BITMAP_POINT2 = resPool.getBitmapById(R.drawable.sz2);
		BITMAP_POINT3 = resPool.getBitmapById(R.drawable.sz3);
		BITMAP_POINT4 = resPool.getBitmapById(R.drawable.sz4);
		BITMAP_POINT5 = resPool.getBitmapById(R.drawable.sz5);
		BITMAP_POINT6 = resPool.getBitmapById(R.drawable.sz6);
		
		// 箭图
		Bitmap initArrow = resPool.getBitmapById(R.drawable.arrow);
		BITMAP_ARROW_WIDTH = initArrow.getWidth();
		BITMAP_ARROW_HEIGHT = initArrow.getHeight();
		// Key 2 keeps the arrow as loaded, and the other keys hold new bitmaps rotated from it.
		// Example: a 30x20 arrow gives 20x30 images for keys 3 and 1 and a 30x20 image for key 0.
		// The true filter argument smooths the rotated pixels.
		BITMAP_ARROW_MAP.put(2, initArrow);
		Matrix matrix90 = new Matrix();
		matrix90.postRotate(90);
		Bitmap tmp = Bitmap.createBitmap(initArrow, 0, 0, BITMAP_ARROW_WIDTH, BITMAP_ARROW_HEIGHT, matrix90, true);
		BITMAP_ARROW_MAP.put(3, tmp);
		Matrix matrix270 = new Matrix();
		matrix270.postRotate(270);
		tmp = Bitmap.createBitmap(initArrow, 0, 0, BITMAP_ARROW_WIDTH, BITMAP_ARROW_HEIGHT, matrix270, true);
		BITMAP_ARROW_MAP.put(1, tmp);
		Matrix matrix180 = new Matrix();
		matrix180.postRotate(180);
		tmp = Bitmap.createBitmap(initArrow, 0, 0, BITMAP_ARROW_WIDTH, BITMAP_ARROW_HEIGHT, matrix180, true);
		BITMAP_ARROW_MAP.put(0, tmp);
		
		// Only resource ids are stored; nothing is played or loaded here.
		SOUND_CHI = R.raw.chi;
		SOUND_PONG = R.raw.pong;
		SOUND_GANG = R.raw.gang;
        SOUND_HU = R.raw.hu;
	}
	
	/**
	 * Returns the hidden-gang image for a MahjongEngine location constant. An unknown location, or
	 * any call made before initMedia, returns null.
	 */
	public static Bitmap getGangInvisible(int location){
		Bitmap bitmap = null;
		switch (location) {
		case MahjongEngine.LOC_BOTTOM:
			bitmap = BITMAP_GANG_INVISIBLE_BOTTOM;
			break;
		case MahjongEngine.LOC_LEFT:
			bitmap = BITMAP_GANG_INVISIBLE_LEFT;
			break;
		case MahjongEngine.LOC_TOP:
			bitmap = BITMAP_GANG_INVISIBLE_TOP;
			break;
		case MahjongEngine.LOC_RIGHT:
			bitmap = BITMAP_GANG_INVISIBLE_RIGHT;
			break;

		default:
			break;
		}
		return bitmap;
	}

	@Override
	public String toString() {
		// Example: paiIndex 5 gives "[5=2万]", and an index of 200 gives "[200=]" because
		// indexToString returns an empty string out of range.
		return "[" + paiIndex + "=" + indexToString(paiIndex) + "]";
	}

	@Override
	public int compareTo(PaiInfo p) {
		// Sorts by paiIndex ascending, so copies of one kind end up adjacent and the groups follow
		// in index order. The difference cannot overflow int while indices stay within 0..143.
		return this.paiIndex - p.paiIndex;
	}
	
	@Override
	public boolean equals(Object p) {
		// Equality needs the exact same paiIndex, so two copies of one kind, such as 4 and 5, are
		// not equal; samePai tests for the same kind. A null argument fails instanceof and returns
		// false.
		if (!(p instanceof PaiInfo)) {
            return false;
		}
		if (((PaiInfo)p).paiIndex == this.paiIndex) {
			return true;
		}
		return false;
	}
	
	public boolean samePai(PaiInfo p){
		// Compares kinds by integer division: 5 and 6 both give 1 and match, while 7 and 8 give 1
		// and 2 and do not. Indices 136 to 139 all give 34 and 140 to 143 give 35, so tiles within
		// each of those groups match each other here.
		return this.paiIndex / 4 == p.paiIndex / 4;
	}
	
	public int paiTypeIndex(){
		// Kind number: 0 to 33 for indices 0..135, and 34 or 35 for 136 to 143.
		return this.paiIndex / 4;
	}
	
	public boolean isNextPai(PaiInfo p){
		// True only when both tiles are below MIN_FENG_PAI, both lie in the same block of 36 (one
		// suit), and this tile's kind is exactly one above p's. Example: this 9 (kind 2) with p 5
		// (kind 1) gives true, but p.isNextPai(this) gives false. 36 and 35 have kinds 9 and 8 yet
		// fail, because 36 / 36 = 1 and 35 / 36 = 0.
		if (this.paiIndex < MIN_FENG_PAI && p.paiIndex < MIN_FENG_PAI) {
			if (this.paiIndex / 36 == p.paiIndex / 36) {
				return this.paiIndex / 4 - p.paiIndex / 4 == 1;
			}
		}
		return false;
	}
	
	public boolean isSameTypePai(PaiInfo p){
		// Delegates to MahjongEngine.getPaiType for both tiles, so the grouping rule is whatever
		// that method applies, not the range checks in this class.
		return MahjongEngine.getPaiType(this) == MahjongEngine.getPaiType(p);
	}
	
	public int getPaiType(){
		return MahjongEngine.getPaiType(this);
	}
	
	/**
	 * 返回两张牌的牌型序号之差, p为空时返回0
	 */
	public int distance(PaiInfo p){
		// Example: indices 0 and 35 give kinds 0 and 8, a distance of 8. A null p and two tiles of
		// the same kind both return 0, so a result of 0 alone does not tell these cases apart.
		return p==null?0:Math.abs(this.paiIndex / 4 - p.paiIndex / 4);
	}

    
    /**
     * Kind numbers (paiIndex / 4) of the honor tiles, from 108 / 4 = 27 for the first feng kind to
     * 132 / 4 = 33 for the last jian kind, in the same order as indexToString.
     */
    public static final int PAI_TYPE_INDEX_DONG = 27;
    public static final int PAI_TYPE_INDEX_NAN = 28;
    public static final int PAI_TYPE_INDEX_XI = 29;
    public static final int PAI_TYPE_INDEX_BEI = 30;
    public static final int PAI_TYPE_INDEX_ZHONG = 31;
    public static final int PAI_TYPE_INDEX_FA = 32;
    public static final int PAI_TYPE_INDEX_BAI = 33;
	
	/**
	 * 根据paiIndex转换为对应的字符串, 返回空，说明错误
	 */
	public static String indexToString(int index){
		// The branches cover the same ranges as indexToId, so the string and the images for one
		// index always describe the same kind.
		String result = "";
		if (index >= 0 && index <= 3) {
		    result = "1万";
		} else if (index >= 4 && index <= 7) {
			result = "2万";
        } else if (index >= 8 && index <= 11) {
			result = "3万";
        } else if (index >= 12&& index <= 15) {
        	result = "4万";
        } else if (index >= 16&& index <= 19) {
        	result = "5万";
        } else if (index >= 20&& index <= 23) {
        	result = "6万";
        } else if (index >= 24&& index <= 27) {
            result = "7万";
        } else if (index >= 28&& index <= 31) {
            result = "8万";
        } else if (index >= 32&& index <= 35) {
            result = "9万";
        } else if (index >= 36&& index <= 39) {
            result = "1索";
        } else if (index >= 40&& index <= 43) {
            result = "2索";
        } else if (index >= 44&& index <= 47) {
            result = "3索";
        } else if (index >= 48&& index <= 51) {
            result = "4索";
        } else if (index >= 52&& index <= 55) {
            result = "5索";
        } else if (index >= 56&& index <= 59) {
            result = "6索";
        } else if (index >= 60&& index <= 63) {
            result = "7索";
        } else if (index >= 64&& index <= 67) {
            result = "8索";
        } else if (index >= 68&& index <= 71) {
            result = "9索";
        } else if (index >= 72&& index <= 75) {
            result = "1筒";
        } else if (index >= 76&& index <= 79) {
            result = "2筒";
        } else if (index >= 80&& index <= 83) {
            result = "3筒";
        } else if (index >= 84&& index <= 87) {
            result = "4筒";
        } else if (index >= 88&& index <= 91) {
            result = "5筒";
        } else if (index >= 92&& index <= 95) {
            result = "6筒";
        } else if (index >= 96&& index <= 99) {
            result = "7筒";
        } else if (index >= 100&& index <= 103) {
            result = "8筒";
        } else if (index >= 104&& index <= 107) {
            result = "9筒";
        } else if (index >= 108&& index <= 111) {
            result = "东";
        } else if (index >= 112&& index <= 115) {
            result = "南";
        } else if (index >= 116&& index <= 119) {
            result = "西";
        } else if (index >= 120&& index <= 123) {
            result = "北";
        } else if (index >= 124&& index <= 127) {
            result = "中";
        } else if (index >= 128&& index <= 131) {
            result = "发";
        } else if (index >= 132&& index <= 135) {
            result = "白";
        } else if (index == 136) {
            result = "春";
        } else if (index == 137) {
            result = "夏";
        } else if (index == 138) {
            result = "秋";
        } else if (index == 139) {
            result = "冬";
        } else if (index == 140) {
            result = "梅";
        } else if (index == 141) {
            result = "兰";
        } else if (index == 142) {
            result = "菊";
        } else if (index == 143) {
            result = "竹";
        }
		return result;
	}
	
    public int getSingleLevel(){
        // Rank inside a suit is kind % 9 (0 for the first rank, 8 for the ninth), and the result
        // grows by 2 for each step away from the middle rank. Example: index 16 is kind 4, giving
        // 2 + 0 = 2; index 0 is kind 0, giving 2 + 4 * 2 = 10. Honor tiles also pass through this
        // formula: index 108 (kind 27) gives 10 and index 124 (kind 31) gives 2.
        return 2 + Math.abs(this.paiIndex / 4 % 9 - 4) * 2;
    }
    
    public static int getFengPaiTypeIndex(int feng){
        // Returns -1 for any value that is not one of the four MahjongEngine wind constants, so
        // callers must check the result before using it as a kind.
        int result = -1;
        switch (feng) {
        case MahjongEngine.FENG_DONG:
            result = PAI_TYPE_INDEX_DONG;
            break;
        case MahjongEngine.FENG_NAN:
            result = PAI_TYPE_INDEX_NAN;
            break;
        case MahjongEngine.FENG_XI:
            result = PAI_TYPE_INDEX_XI;
            break;
        case MahjongEngine.FENG_BEI:
            result = PAI_TYPE_INDEX_BEI;
            break;
        default:
            break;
        }
        return result;
    }
    
    public static ArrayList<Integer> getJianPaiTypeList(){
        // Builds a new list on each call, so callers may change it without affecting later calls.
        // It holds kinds 31, 32 and 33 in that order.
        ArrayList<Integer> result = new ArrayList<Integer>();
        result.add(PAI_TYPE_INDEX_ZHONG);
        result.add(PAI_TYPE_INDEX_FA);
        result.add(PAI_TYPE_INDEX_BAI);
        return result;
    }
    
    /**
     * Inclusive paiIndex bounds: each suit spans 36 indices (nine kinds times four copies), the
     * feng group spans 16 and the jian group 12. Indices 136 to 143 fall outside all five ranges.
     */
    public static final int MIN_WAN_PAI = 0;
    public static final int MAX_WAN_PAI = 35;
    public static final int MIN_SUO_PAI = 36;
    public static final int MAX_SUO_PAI = 71;
    public static final int MIN_TONG_PAI = 72;
    public static final int MAX_TONG_PAI = 107;
    public static final int MIN_FENG_PAI = 108;
    public static final int MAX_FENG_PAI = 123;
    public static final int MIN_JIAN_PAI = 124;
    public static final int MAX_JIAN_PAI = 135;
    
    /**
     * Group codes 0 to 4 follow the order of the index ranges above. TYPE_PAI_GANG is a sixth code
     * with no MIN_ or MAX_ pair in this class.
     */
    public static final int TYPE_PAI_WAN = 0;
    public static final int TYPE_PAI_SUO = 1;
    public static final int TYPE_PAI_TONG = 2;
    public static final int TYPE_PAI_FENG = 3;
    public static final int TYPE_PAI_JIAN = 4;
    public static final int TYPE_PAI_GANG = 5;
}
