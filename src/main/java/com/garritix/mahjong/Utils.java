/*
 * Static helpers for a mahjong game: they flatten game state into a flat string-keyed map and read
 * it back, log errors (optionally copying them to a shared save thread), test int arrays where
 * negative entries mean empty slots, check the device locale, and do screen-scaling math driven by
 * flags on MahjongThread. Each write method builds keys by appending "_" plus an index or field
 * suffix to a base name, and the matching read method rebuilds the same keys, so both sides must
 * use the same name and, for arrays and lists, the same sizes. Read methods keep the current value
 * or a given default when a key is missing or cannot be parsed.
 */
package com.garritix.mahjong;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.garritix.mahjong.engine.MahjongEngine;
import com.garritix.mahjong.engine.PaiInfo;
import com.garritix.mahjong.status.Fan;
import com.garritix.mahjong.thread.SaveThread;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

public class Utils {

	/**
	 * When non-null, error_log also queues each error title and stack frame here; when null,
	 * errors go only to the Android log.
	 */
	public static SaveThread saveThread = null;
	
	public static boolean IS_TEST = false;
	
	
	/**
	 * One entry per slot, keyed name_index, holding the tile's paiIndex; null slots are stored as
	 * -1 so the reader can restore them as null. For example, name "hand" with [tile 12, null]
	 * gives hand_0="12" and hand_1="-1".
	 */
	public static void writePaiInfoArrayListToProperties(String name, ArrayList<PaiInfo> paiInfoList, HashMap properties) {
		if (paiInfoList != null) {
			int size = paiInfoList.size();
			for (int index = 0; index < size; index++) {
				PaiInfo paiInfo = paiInfoList.get(index);
				if (paiInfo != null) {
					writeIntegerToProps(properties, name+"_"+index, paiInfo.paiIndex);
				} else {
					writeIntegerToProps(properties, name+"_"+index, -1);
				}
			}
		}
	}
	
	/**
	 * A null name or value writes nothing, so a later read of that key falls back to its default.
	 */
	public static void writeIntegerToProps(HashMap properties, String name, Integer val) {
		if (name != null && val != null) {
			properties.put(name, String.valueOf(val));
		}
	}
	

	/**
	 * Writes one boolean per entry, keyed name_key; an empty or null map writes nothing.
	 */
	public static void writeHashMapToProps(HashMap properties, String name, HashMap<Integer, Boolean> hashMap) {
		if (hashMap != null && !hashMap.isEmpty()) {
			for (Map.Entry<Integer, Boolean> entry : hashMap.entrySet()) {
				writeBooleanToProps(properties, name+"_"+entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * Stores the four edges under the suffixes _left, _right, _top and _bottom, which
	 * readRectFromProps reads back.
	 */
	public static void writeRectToProps(HashMap properties, String name, Rect rect) {
		if (rect != null) {
			writeIntegerToProps(properties, name+"_left", rect.left);
			writeIntegerToProps(properties, name+"_right", rect.right);
			writeIntegerToProps(properties, name+"_top", rect.top);
			writeIntegerToProps(properties, name+"_bottom", rect.bottom);
		}
	}

	public static void writeIntArrayToProps(HashMap properties, String name, int[] values) {
		if (values != null) {
			int size = values.length;
			for (int index = 0; index < size; index++) {
				writeIntegerToProps(properties, name+"_"+index, values[index]);
			}
		}
	}

	/**
	 * Nests the keys, so element j of array i lands under name_i_j, for example "chi_2_1".
	 */
	public static void writeIntArrayListToProps(HashMap properties, String name, ArrayList<int[]> values) {
		if (values != null) {
			int size = values.size();
			for (int index = 0; index < size; index++) {
				int[] array = values.get(index);
				writeIntArrayToProps(properties, name+"_"+index, array);
			}
		}
	}

	public static void writeBooleanArrayToProps(HashMap properties, String name, boolean[] values) {
		if (values != null) {
			int size = values.length;
			for (int index = 0; index < size; index++) {
				writeBooleanToProps(properties, name+"_"+index, values[index]);
			}
		}
	}

	public static void writeBooleanToProps(HashMap properties, String name, Boolean val) {
		if (name != null && val != null) {
			properties.put(name, String.valueOf(val));
		}
	}

	public static void writeStringToProps(HashMap properties, String name, String val) {
		if (name != null && val != null) {
			properties.put(name, val);
		}
	}

	/**
	 * Writes two keys per fan, name_index_fan and name_index_id; the fan name is not stored and is
	 * rebuilt from the id on read.
	 */
	public static void writeFanListToProps(HashMap properties, String name, ArrayList<Fan> fanList) {
		if (fanList != null) {
			int size = fanList.size();
			for (int index = 0; index < size; index++) {
				Fan fan = fanList.get(index);
				writeIntegerToProps(properties, name+"_"+index+"_fan", fan.fan);
				writeIntegerToProps(properties, name+"_"+index+"_id", fan.id);
			}
		}
	}


	/**
	 * Fills the given array in place; its length decides how many keys are read, and a missing key
	 * leaves that element unchanged. The same array, or null, is returned.
	 */
	public static int[] readIntArrayFromProps(HashMap properties, String name, int[] values) {
		if (values != null) {
			int size = values.length;
			for (int index = 0; index < size; index++) {
				values[index] = readIntegerFromProps(properties, name+"_"+index, values[index]);
			}
			return values;
		}
		return values;
	}

	/**
	 * A missing key returns defaultVal, which may be null. A value that is not a String or not a
	 * decimal integer is logged and defaultVal is returned.
	 */
	public static Integer readIntegerFromProps(HashMap properties, String name, Integer defaultVal) {
		Integer value = defaultVal;
		Object intStr = properties.get(name);
		if (intStr != null) {
			try {
				value = Integer.valueOf((String)intStr);
			} catch(Exception e) {
				error_log("read integer error, name: " + name + " value:" + intStr, e);
			}
		}
		return value;
	}

	public static Boolean readBooleanFromProps(HashMap properties, String name, Boolean defaultVal) {
		Boolean value = defaultVal;
		Object boolStr = properties.get(name);
		if (boolStr != null) {
			try {
				// Boolean.valueOf gives false for any text other than "true" in any case, so only
				// a non-String value reaches the catch.
				value = Boolean.valueOf((String)boolStr);
			} catch(Exception e) {
				error_log("read boolean error, name: " + name + " value:" + boolStr, e);
			}
		}
		return value;
	}

	public static String readStringFromProps(HashMap properties, String name, String defaultVal) {
		String value = defaultVal;
		Object strObj = properties.get(name);
		if (strObj != null) {
			try {
				value = strObj.toString();
			} catch(Exception e) {
				error_log("read string error, name: " + name + " value:" + strObj, e);
			}
		}
		return value;
	}

	/**
	 * Always returns a new Rect; any missing key leaves that edge at 0, the value of an empty
	 * Rect.
	 */
	public static Rect readRectFromProps(HashMap properties, String name) {
		Rect rect = new Rect();
		rect.left = readIntegerFromProps(properties, name+"_left", rect.left);
		rect.right = readIntegerFromProps(properties, name+"_right", rect.right);
		rect.top = readIntegerFromProps(properties, name+"_top", rect.top);
		rect.bottom = readIntegerFromProps(properties, name+"_bottom", rect.bottom);
		return rect;
	}

	/**
	 * Appends to paiInfoList, so an empty list should be passed in. Reads name_0, name_1 and so on
	 * up to MahjongEngine.MAX_PAI_SIZE and stops at the first missing key. A negative value
	 * appends null; any other value indexes into pai. For example, hand_0="12", hand_1="-1" and no
	 * hand_2 give [pai[12], null].
	 */
	public static void readPaiInfoArrayListFromProps(HashMap properties, String name, ArrayList<PaiInfo> paiInfoList, PaiInfo[] pai) {
		if (paiInfoList != null) {
			int size = MahjongEngine.MAX_PAI_SIZE;
			for (int index = 0; index < size; index++) {
				Integer paiIndex = readIntegerFromProps(properties, name+"_"+index, null);
				if (paiIndex == null) {
					return;
				} else if (paiIndex < 0) {
					paiInfoList.add(null);
				} else {
					paiInfoList.add(pai[paiIndex]);
				}
			}
		}
	}

	
	/**
	 * Copies every entry into a String-to-String map, converting each value with toString.
	 */
	private static HashMap<String, String> filterNameFromProps(HashMap properties, String name) {
		HashMap<String, String> filterProperties = new HashMap<String, String>();
		for (Object key : properties.keySet()) {
			String strKey = (String)key;
			Object val = properties.get(strKey);
			filterProperties.put(strKey, val.toString());
		}
		return filterProperties;
	}

	/**
	 * Only keys already in hashMap are read, so the caller must fill it with keys and defaults
	 * first. Putting a value under an existing key is not a structural change, so iterating over
	 * keySet stays valid.
	 */
	public static void readHashMapFromProps(HashMap properties, String name, HashMap<Integer, Boolean> hashMap) {
		if (hashMap != null && !hashMap.isEmpty()) {
			for (Integer key : hashMap.keySet()) {
				Boolean defValue = hashMap.get(key);
				Boolean value = readBooleanFromProps(properties, name+"_"+key, defValue);
				if (value != null) {
					hashMap.put(key, value);
				}
			}
		}
		return;
	}

	/**
	 * Each array is read in place under name_index, so the list must already hold arrays of the
	 * saved lengths.
	 */
	public static void readIntArrayListFromProps(HashMap properties, String name, ArrayList<int[]> arrList) {
		if (arrList != null) {
			int size = arrList.size();
			for (int index = 0; index < size; index++) {
				int[] array = arrList.get(index);
				readIntArrayFromProps(properties, name+"_"+index, array);
			}
		}
	}

	public static void readBooleanArrayFromProps(HashMap properties, String name, boolean[] values) {
		if (values != null) {
			int size = values.length;
			for (int key = 0; key < size; key++) {
				// The current element is the default, so a missing key keeps it. The non-null
				// result is unboxed into the array.
				Boolean value = readBooleanFromProps(properties, name+"_"+key, values[key]);
				values[key] =	value;
			}
		}
		return;
	}

	/**
	 * The list must already hold as many Fan objects as were saved; each name is recomputed from
	 * the restored id through Fan.convertIdToName.
	 */
	public static void readFanListFromProps(HashMap properties, String name, ArrayList<Fan> fanList) {
		if (fanList != null) {
			int size = fanList.size();
			for (int index = 0; index < size; index++) {
				Fan fan = fanList.get(index);
				fan.fan = readIntegerFromProps(properties, name+"_"+index+"_fan", fan.fan);
				fan.id = readIntegerFromProps(properties, name+"_"+index+"_id", fan.id);
				fan.name = Fan.convertIdToName(fan.id);
				debug_log("read fan", "id: " + fan.id + " name:" + fan.name);
			}
		}
	}
	
	/**
	 * Logs under the tag "thread run". With a throwable, the title is queued to saveThread first,
	 * then one line per stack frame in the form File:line Class.method.
	 */
	public static void error_log(String title, Throwable e) {
		if (e != null) {
			Log.e("thread run", title, e);
			if (saveThread != null) {
				saveThread.addError(title);
				for (StackTraceElement ele : e.getStackTrace()) {
					saveThread.addError(ele.getFileName() + ":" + ele.getLineNumber() + " " + ele.getClassName() + "." + ele.getMethodName());
				}
			}
		} else {
			Log.e("thread run", title);
			if (saveThread != null) {
				saveThread.addError(title);
			}
		}
	}
	
	public static void warn_log(String title, String message) {
		Log.w(title, message);
	}
	
	/**
	 * The body is empty, so all debug output is dropped, including output from debug_log_once and
	 * the print helpers.
	 */
	public static void debug_log(String title, String message) {
		// disabled
	}
	
	/**
	 * Holds the titles already logged; a later call with the same title is ignored even if its
	 * message differs, for as long as the class stays loaded.
	 */
	private static final HashSet<String> onceMap = new HashSet<String>();
	public static void debug_log_once(String title, String message) {
		if (!onceMap.contains(title)) {
			debug_log(title, message);
			onceMap.add(title);
		}
	}
	
	/**
	 * Builds a comma-terminated string, for example {1,2} gives "1,2,", or "null" for a null
	 * array.
	 */
	public static void print_int_array(int[] array) {
		StringBuffer buf = new StringBuffer();
		if (array != null) {
			for (int a : array) {
				buf.append(a).append(",");
			}
		} else {
			buf.append("null");
		}
		debug_log("print int array", buf.toString());
	}
	
	public static void print_int_list(ArrayList<int[]> arrList) {
		StringBuffer buf = new StringBuffer();
		if (arrList != null) {
			for (int[] array : arrList) {
				buf.append("[");
				if (array != null) {
					for (int a : array) {
						buf.append(a).append(",");
					}
				} else {
					buf.append("null");
				}
				buf.append("]\n");
			}
		}
		debug_log("print int list", buf.toString());
	}

	
	/**
	 * Fills every slot with -1, which isNotEmptyIntArray and getAvailSizeIntArray treat as empty.
	 */
	public static void clearIntArray(int[] array) {
		for (int index = 0, size = array.length; index < size; index++) {
			array[index] = -1;
		}
	}
	
	/**
	 * If listBackup is given, a copy of the list is pushed before removal so the caller can pop it
	 * to undo. removeAll drops every occurrence of each listed tile, matched with equals.
	 */
	public static void removePaiList(ArrayList<PaiInfo> paiList, PaiInfo[] removePai, Stack<ArrayList<PaiInfo>> listBackup) {
		if (listBackup != null) {
			ArrayList<PaiInfo> backupList = new ArrayList<PaiInfo>(paiList);
			listBackup.push(backupList);
		}
		paiList.removeAll(Arrays.asList(removePai));
	}
	
	/**
	 * Unlike the array overload, listBackup must be non-null here. remove drops only the first
	 * matching tile.
	 */
	public static void removePaiList(ArrayList<PaiInfo> paiList, PaiInfo removePai, Stack<ArrayList<PaiInfo>> listBackup) {
		listBackup.push(new ArrayList<PaiInfo>(paiList));
		paiList.remove(removePai);
	}

	/**
	 * Counts arrays holding at least one non-negative entry; arrays filled by clearIntArray are
	 * not counted.
	 */
	public static int getAvailSizeIntArray(ArrayList<int[]> chiList) {
		int size = 0;
		for (int[] chi : chiList) {
			if (isNotEmptyIntArray(chi)) {
				size++;
			}
		}
		return size;
	}
	
	public static boolean isEmptyIntArray(int[] chiArray) {
		return !isNotEmptyIntArray(chiArray);
	}
	
	/**
	 * True if any entry is at least 0, so a zero-length array, or one filled with -1, counts as
	 * empty.
	 */
	public static boolean isNotEmptyIntArray(int[] chiArray) {
		boolean notEmpty = false;
		for (int chi : chiArray) {
			if (chi >= 0) {
				notEmpty = true;
			}
		}
		return notEmpty;
	}
	
	/**
	 * Removes only the first tile whose paiIndex equals pai. Using the iterator lets the loop
	 * remove an element while it walks the list.
	 */
	public static void removeChiPaiFromList(ArrayList<PaiInfo> paiOverList, int pai) {
		Iterator<PaiInfo> itr = paiOverList.iterator();
		while (itr.hasNext()) {
			PaiInfo paiInList = itr.next();
			if (paiInList.paiIndex == pai) {
				itr.remove();
				break;
			}
		}
	}
	
	/**
	 * A null array returns false.
	 */
	public static boolean paiIndexInChiArray(int paiIndex, int[] chiArray) {
		boolean find = false;
		if (chiArray != null) {
			for (int chiPai : chiArray) {
				if (paiIndex == chiPai) {
					find = true;
					break;
				}
			}
		}
		return find;
	}
	
	/**
	 * Compares the first two entries of each array, ignoring their order, after integer division
	 * by 4, which groups indices in blocks of four. For example, {5,9} and {10,6} sort to {5,9}
	 * and {6,10}; 5/4=1 equals 6/4=1 and 9/4=2 equals 10/4=2, so the result is true. Entries past
	 * index 1 are ignored.
	 */
	public static boolean equalsPaiTypeIndexArray(int[] chi, int[] chiPai) {
		boolean equal = true;
		int chi0 = chi[0];
		int chi1 = chi[1];
		if (chi0 > chi1) {
			int temp = chi0;
			chi0 = chi1;
			chi1 = temp;
		}
		int chiPai0 = chiPai[0];
		int chiPai1 = chiPai[1];
		if (chiPai0 > chiPai1) {
			int temp = chiPai0;
			chiPai0 = chiPai1;
			chiPai1 = temp;
		}
		if (chi0 / 4 != chiPai0 / 4 || chi1 / 4 != chiPai1 / 4) {
			equal = false;
		}
		return equal;
	}
	
	/**
	 * Copies only indices 0 and 1; both arrays need at least two elements.
	 */
	public static void copyIntArray(int[] src, int[] dst) {
		dst[0] = src[0];
		dst[1] = src[1];
	}
	
	
	/**
	 * True when the default locale's language starts with "en"; the country is read only for the
	 * debug log.
	 */
	public static boolean isCustomFonts() {
		String lang = Locale.getDefault().getLanguage();
		String local = Locale.getDefault().getCountry();
		debug_log("lang", "lang:" + lang + " country:" + local);
		return lang.startsWith("en");
	}
	
	public static boolean isZh() {
		String lang = Locale.getDefault().getLanguage();
		return lang.startsWith("zh");
	}
	
	/**
	 * True when the default locale's country is TW (any case), or when its language text equals
	 * zh-tw or zh_tw.
	 */
	public static boolean isZhTw() {
		String lang = Locale.getDefault().getLanguage();
		String local = Locale.getDefault().getCountry();
		return (lang.equalsIgnoreCase("zh-tw")) || (lang.equalsIgnoreCase("zh_tw")) || (local.equalsIgnoreCase("tw"));
	}
	
	public static boolean isJa() {
		String lang = Locale.getDefault().getLanguage();
		return lang.startsWith("ja");
	}
	
	/**
	 * Joins language and country with "_", for example "en_US"; an empty country gives "en_".
	 */
	public static String getLang() {
		String lang = Locale.getDefault().getLanguage();
		String local = Locale.getDefault().getCountry();
		return lang+"_"+local;
	}

	public static Bitmap createScaledBitmap(Bitmap bitmap, int width, int height) {
		return createScaledBitmap(bitmap, width, height, false);
	}
	
	/**
	 * Scales when the global NEED_SCALE flag or mustExpand is set. The target size still goes
	 * through getScaledWidth and getScaledHeight, so with mustExpand alone the given width and
	 * height are used as is. Otherwise the same bitmap object is returned.
	 */
	public static Bitmap createScaledBitmap(Bitmap bitmap, int width, int height, boolean mustExpand) {
		if (MahjongThread.NEED_SCALE || mustExpand) {
			return Bitmap.createScaledBitmap(bitmap, getScaledWidth(width), getScaledHeight(height), true);
		}
		return bitmap;
	}
	
	/**
	 * The cast truncates: font 20 with FONT_RATE 0.72 gives 14.4, which becomes 14.
	 */
	public static int getScaledFontSize(int font) {
		if (MahjongThread.NEED_SCALE) {
			return (int)(font*MahjongThread.FONT_RATE);
		} else {
			return font;
		}
	}
	
	public static int getScaledWidth(int width) {
		if (MahjongThread.NEED_SCALE) {
			return (int)(width*MahjongThread.WIDTH_RATE);
		} else {
			return width;
		}
	}
	
	public static int getScaledHeight(int height) {
		if (MahjongThread.NEED_SCALE) {
			return (int)(height*MahjongThread.HEIGHT_RATE);
		} else {
			return height;
		}
	}
	
	
	/**
	 * The live variants apply the single LIVE_RATE to both axes, so width and height keep their
	 * ratio.
	 */
	public static int getScaledLiveWidth(int width) {
		if (MahjongThread.NEED_SCALE) {
			return (int)(width*MahjongThread.LIVE_RATE);
		} else {
			return width;
		}
	}
	
	public static int getScaledLiveHeight(int height) {
		if (MahjongThread.NEED_SCALE) {
			return (int)(height*MahjongThread.LIVE_RATE);
		} else {
			return height;
		}
	}
	
	/**
	 * Only the size is scaled; left and top are kept. For example, left 10, width 100 and
	 * WIDTH_RATE 1.5 give right 160.
	 */
	public static Rect newRectWithScale(int left, int top, int rectWidth, int rectHeight) {
		return newRectWithoutScale(left, top, left+getScaledWidth(rectWidth), top+getScaledHeight(rectHeight));
	}
	
	/**
	 * Turns width and height into right and bottom edges with no scaling.
	 */
	public static Rect newRect(int left, int top, int rectWidth, int rectHeight) {
		return newRectWithoutScale(left, top, left+rectWidth, top+rectHeight);
	}
	
	/**
	 * These draw wrappers pass their arguments straight to the Canvas.
	 */
	public static void drawBitmap(Canvas canvas, Bitmap bitmap, int left, int top, Paint paint) {
		canvas.drawBitmap(bitmap, left, top, paint);
	}

	public static void drawText(Canvas canvas, String text, int x, int y, Paint paint) {
		canvas.drawText(text, x, y, paint);
	}

	public static void drawRect(Canvas canvas, Rect r, Paint paint) {
		canvas.drawRect(r, paint);
	}

	public static void drawRect(Canvas canvas, int left, int top, int right, int bottom, Paint paint) {
		canvas.drawRect(left, top, right, bottom, paint);
	}

	/**
	 * Takes edge coordinates rather than sizes.
	 */
	public static Rect newRectWithoutScale(int left, int top, int right, int bottom) {
		return new Rect(left, top, right, bottom);
	}

	public static boolean isNotEmpty(String name) {
		return !isEmpty(name);
	}

	/**
	 * Null or "" count as empty; a string of spaces does not.
	 */
	public static boolean isEmpty(String name) {
		return (name == null || name.length() <= 0);
	}

}
