/*
 * Loads bitmaps and strings from the Android Resources held in res and keeps them for reuse:
 * bitmaps in a per-instance map keyed by resource id, strings in a static map shared by every
 * instance. Tile, wind, point, sound and arrow lookups first turn their argument into a resource
 * id through PaiInfo tables or MahjongEngine location constants, then mostly load through
 * getBitmapById. res must be assigned before any getter runs, and createButtonBitmaps must run
 * before anything reads the static button bitmaps, which stay null until then.
 */
package com.garritix.mahjong;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garritix.mahjong.engine.MahjongEngine;
import com.garritix.mahjong.engine.PaiInfo;

import java.util.HashMap;

import play.games.mahjong.pp3a.R;

/** Caches bitmaps and strings loaded from the app resources */
public class ResourcePool {

	/**
	 * String constants
	 */
	public static String STR_FAN;
	public static String ZHUANG;
	public static String ZHUANG_ABBR;
	/**
	 * Static, so strings cached by one ResourcePool are returned by every other one; nothing here
	 * ever removes entries.
	 */
	public static final HashMap<Integer, String> CACHE_STRING = new HashMap<Integer, String>();

	public static final int CENTER_WIDTH = 128;

	public static final int CENTER_HEIGHT = 128;

	/** Standard size for MahjongPai card head */
	public static final int DESIGN_HEAD_WIDTH = 120;

	/** Standard size for MahjongPai card head */
	public static final int DESIGN_HEAD_HEIGHT = 120;

	/** Standard size for MahjongPai card body */
	public static final int DESIGN_BODY_WIDTH = 150;

	/** Standard size for MahjongPai card body */
	public static final int DESIGN_BODY_HEIGHT = 150;

	/** Normal button size here */
	public static int BTN_SMALL_WIDTH = 120;

	/** Normal button size here */
	public static final int BTN_SMALL_HEIGHT = 38;

	/** huge button size here */
	public static int BTN_BIG_WIDTH = 170;

	/** huge button size here */
	public static final int BTN_BIG_HEIGHT = 40;

	/** Button icon text X: close */
	public static final String BTN_CLOSE = "X";

	/** Bitmap cache keyed by resource id */
	private HashMap<Integer, Bitmap> bmPool = new HashMap<Integer, Bitmap>();

	/**
	 * Every decode and string lookup reads from this, so it has to be set before the first getter
	 * call.
	 */
	public Resources res;

	/** Button background bitmap */
	public static Bitmap BTN_170_39;

	/** Button background bitmap */
	public static Bitmap BTN_DISABLE_170_39;

	/** Button background bitmap */
	public static Bitmap BTN_120_36;

	/** Button background bitmap */
	public static Bitmap BTN_DISABLE_120_36;

	public Bitmap getBackground() {
		int id = R.drawable.noise;
		Bitmap bmp = bmPool.get(id);
		if (bmp == null) {
			bmp = BitmapFactory.decodeResource(res, id);
			bmPool.put(id, bmp);
		}
		return bmp;
	}

	/**
	 * The size only matters on the first call for an id; later calls, and the other getters for
	 * the same id, return whichever bitmap was cached first, because all of them share bmPool
	 * keyed by id alone.
	 */
	public Bitmap getScaleBitmapById(int id, int width, int height) {
		Bitmap bmp = bmPool.get(id);
		if (bmp == null) {
			bmp = BitmapFactory.decodeResource(res, id);
			bmp = Utils.createScaledBitmap(bmp, width, height, true);
			bmPool.put(id, bmp);
		}
		return bmp;
	}

	/** Scales with Bitmap.createScaledBitmap to the exact given size */
	public Bitmap getFixedBitmapById(int id, int width, int height) {
		Bitmap bmp = bmPool.get(id);
		if (bmp == null) {
			bmp = BitmapFactory.decodeResource(res, id);
			bmp = Bitmap.createScaledBitmap(bmp, width, height, true);
			bmPool.put(id, bmp);
		}
		return bmp;
	}

	public Bitmap getBitmapById(int id) {
		Bitmap bmp = bmPool.get(id);
		if (bmp == null) {
			bmp = BitmapFactory.decodeResource(res, id);
			bmPool.put(id, bmp);
		}
		return bmp;
	}

	/**
	 * Big buttons come out 170 x 39 (BTN_BIG_HEIGHT 40 minus 1); the small ones are 120 x 36
	 * (BTN_SMALL_HEIGHT 38 minus 2).
	 */
	public void createButtonBitmaps() {
		// create bitmap here
		ResourcePool.BTN_170_39 = Utils.createScaledBitmap(this
				.getBitmapById(R.drawable.btn_back), 170,
				ResourcePool.BTN_BIG_HEIGHT - 1);
		ResourcePool.BTN_DISABLE_170_39 = Utils.createScaledBitmap(this
				.getBitmapById(R.drawable.btn_back_disabled),
				170, ResourcePool.BTN_BIG_HEIGHT - 1);
		// The small bitmaps are shrunk from the 170 x 39 big ones rather than from the source
		// drawables, so the big ones must be assigned first.
		ResourcePool.BTN_120_36 = Utils.createScaledBitmap(Bitmap
				.createScaledBitmap(BTN_170_39, 120,
						ResourcePool.BTN_SMALL_HEIGHT - 2, true),
				120, ResourcePool.BTN_SMALL_HEIGHT - 2);
		ResourcePool.BTN_DISABLE_120_36 = Utils.createScaledBitmap(Bitmap
				.createScaledBitmap(BTN_DISABLE_170_39, 120,
						ResourcePool.BTN_SMALL_HEIGHT - 2, true),
				120, ResourcePool.BTN_SMALL_HEIGHT - 2);
	}

	/**
	 * Returns normal, down and right views in that order, using the slots PaiInfo names; an
	 * unknown id gives null, not an array of nulls.
	 */
	public Bitmap[] getMahjonggBitmapById(int id) {
		Bitmap[] bmpPai = { null, null, null };
		Integer[] ary = PaiInfo.PAI_INDEX_MAP_ID.get(id);
		if (ary != null) {
			bmpPai[0] = this.getBitmapById(ary[PaiInfo.BITMAP_NORMAL_INDEX_FOR_PAI]);
			bmpPai[1] = this.getBitmapById(ary[PaiInfo.BITMAP_DOWN_INDEX_FOR_PAI]);
			bmpPai[2] = this.getBitmapById(ary[PaiInfo.BITMAP_RIGHT_INDEX_FOR_PAI]);
		} else {
			Utils.error_log("getMahjonggBitmapById: not found: " + id, null);
			bmpPai = null;
		}
		return bmpPai;
	}

	public String getStringFengById(int id) {
		int resId = PaiInfo.FENG_STRING_MAP_ID.get(id);
		return this.res.getString(resId);
	}

	public String getStringById(int id) {
		return this.res.getString(id);
	}

	/**
	 * Only the first request for an id goes to res; after that the cached string is returned.
	 */
	public String getStringByIdFromCache(int id) {
		String s = CACHE_STRING.get(id);
		if (s == null) {
			s = getStringById(id);
			CACHE_STRING.put(id, s);
		}
		return s;
	}

	/**
	 * Null when the wind value has no entry in PAI_FENG_MAP_ID.
	 */
	public Bitmap getBitmapByFeng(int feng) {
		Integer id = PaiInfo.PAI_FENG_MAP_ID.get(feng);
		if (id != null) {
			return this.getBitmapById(id);
		}
		return null;
	}

	/**
	 * The local res shadows the Resources field. Big points load through POINT_MAP_ID; small ones
	 * use the PaiInfo bitmaps for 1 to 6, so any other point with big false returns null and is
	 * logged.
	 */
	public Bitmap getBitmapByPoint(int point, boolean big) {
		Bitmap res = null;
		if (big) {
			int id = PaiInfo.POINT_MAP_ID.get(point);
			res = this.getBitmapById(id);
		} else {
			switch (point) {
			case 1: {
				res = PaiInfo.BITMAP_POINT1;
				break;
			}
			case 2: {
				res = PaiInfo.BITMAP_POINT2;
				break;
			}
			case 3: {
				res = PaiInfo.BITMAP_POINT3;
				break;
			}
			case 4: {
				res = PaiInfo.BITMAP_POINT4;
				break;
			}
			case 5: {
				res = PaiInfo.BITMAP_POINT5;
				break;
			}
			case 6: {
				res = PaiInfo.BITMAP_POINT6;
				break;
			}
			}
		}
		if (res == null) {
			Utils.error_log("getBitmapByPoint: wrong point: " + point + " big:"
					+ big, null);
		}
		return res;
	}

	/**
	 * Reads the sound slot of the same table used for tile bitmaps; -1 is returned both for an
	 * unknown id and when the table itself holds -1.
	 */
	public int getMahjonggSoundIdById(int id) {
		Integer[] ary = PaiInfo.PAI_INDEX_MAP_ID.get(id);
		if (ary != null) {
			// -1 means unknown.
			return ary[PaiInfo.SOUND_ID_FOR_PAI];
		} else {
			Utils.error_log("getMahjonggBitmapById: not found: " + id, null);
			return -1;
		}
	}

	/**
	 * Bottom, left, top and right map to arrow0 to arrow3; any other location returns null.
	 */
	public Bitmap getArrowBitmapByLocation(int location) {
		Bitmap bmp = null;
		switch (location) {
		case MahjongEngine.LOC_BOTTOM:
			bmp = this.getBitmapById(R.drawable.arrow0);
			break;
		case MahjongEngine.LOC_LEFT:
			bmp = this.getBitmapById(R.drawable.arrow1);
			break;
		case MahjongEngine.LOC_TOP:
			bmp = this.getBitmapById(R.drawable.arrow2);
			break;
		case MahjongEngine.LOC_RIGHT:
			bmp = this.getBitmapById(R.drawable.arrow3);
			break;
		}
		return bmp;
	}
}
