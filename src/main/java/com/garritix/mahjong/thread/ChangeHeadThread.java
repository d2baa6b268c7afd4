/*
 * Runs one network job off the caller's thread, chosen by the type passed at construction.
 * GET_INFO_ALL fetches a JSON settings file and overwrites static ad ids, URLs and texts held in
 * MahjongChina and MahjongThread. The other types build new head and body bitmap maps for seats 0
 * to 3, from random downloaded photos, from the current caches, or from resetAllHeadBody, and hand
 * both maps to replaceHeadBodyCache in one call. Every job ends by asking the activity to set up
 * its ad id and hide the progress display, whether it succeeded or not.
 */
package com.garritix.mahjong.thread;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garritix.mahjong.MahjongThread;
import com.garritix.mahjong.ResourcePool;
import com.garritix.mahjong.Utils;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import play.games.mahjong.pp3a.MahjongChina;

public class ChangeHeadThread extends Thread {
	
	private static final String PHOTOS_URL = "http://media.example/img/";
	
	private static final String PHOTOS_JSON_URL = "http://media.example/photos.json";
	private static final String INFO_JSON_URL = "http://media.example/info.json";

	/** A run or a test points the downloads at another server with -Dmahjong.media.host=URL. */
	private static final String MEDIA_HOST = "http://media.example";
	/**
	 * mediaUrl swaps the MEDIA_HOST prefix of each URL above for this property's value when it is
	 * set.
	 */
	private static final String MEDIA_HOST_PROPERTY = "mahjong.media.host";
	
	/**
	 * Job types for the constructor; CHANGE_BOTTOM through CHANGE_RIGHT select seats 0 to 3 in
	 * that order.
	 */
	public static final int CHANGE_ALL = 1;
	public static final int CHANGE_BOTTOM = 2;
	public static final int CHANGE_LEFT = 3;
	public static final int CHANGE_TOP = 4;
	public static final int CHANGE_RIGHT = 5;
	public static final int RESET_ALL = 6;
	public static final int GET_INFO_ALL = 7;
	
	private MahjongThread mahjongThread;
	private int changeType;
	
	public ChangeHeadThread(MahjongThread thread, int type){
		mahjongThread = thread;
		changeType = type;
	}
	
	public void run(){
		try{
			if(changeType == GET_INFO_ALL){
				// Settings are looked up in the info file under this package name.
				String pkgName = MahjongChina.class.getPackage().getName();
				String defaultInfoJsonString = downloadStringFromUrl(INFO_JSON_URL);
				if(defaultInfoJsonString != null){
					JSONObject infoJsonObj = new JSONObject(defaultInfoJsonString);
					if(infoJsonObj != null){
						JSONObject infoObj = infoJsonObj.optJSONObject(pkgName);
						if(infoObj != null){
							String adid = infoObj.optString("adid");
							// The ad unit id is replaced only when the value is non-empty, differs
							// from the current one and the activity is reachable; the fields below
							// only need to be non-empty.
							if(Utils.isNotEmpty(adid) && !adid.equals(MahjongChina.MY_AD_UNIT_ID)){
								if(mahjongThread != null 
										&& mahjongThread.mahjongView != null
										&& mahjongThread.mahjongView.mainActivity != null){
									MahjongChina.MY_AD_UNIT_ID = adid;
								}
							}
							String adurl_ja = infoObj.optString("adurl_ja");
							if(Utils.isNotEmpty(adurl_ja)){
								MahjongThread.AD_URL_JA = adurl_ja;
							}
							String adurl_en = infoObj.optString("adurl_en");
							if(Utils.isNotEmpty(adurl_en)){
								MahjongThread.AD_URL_EN = adurl_en;
							}
							String adurl_zh_cn = infoObj.optString("adurl_zh_cn");
							if(Utils.isNotEmpty(adurl_zh_cn)){
								MahjongThread.AD_URL_ZH_CN = adurl_zh_cn;
							}
							String adurl_zh_tw = infoObj.optString("adurl_zh_tw");
							if(Utils.isNotEmpty(adurl_zh_tw)){
								MahjongThread.AD_URL_ZH_TW = adurl_zh_tw;
							}
							
							String ad_zh_CN = infoObj.optString("ad_zh_CN");
							if(Utils.isNotEmpty(ad_zh_CN)){
								MahjongThread.AD_ZH_CN = ad_zh_CN;
							}
							String ad_zh_TW = infoObj.optString("ad_zh_TW");
							if(Utils.isNotEmpty(ad_zh_TW)){
								MahjongThread.AD_ZH_TW = ad_zh_TW;
							}
							String ad_en = infoObj.optString("ad_en");
							if(Utils.isNotEmpty(ad_en)){
								MahjongThread.AD_EN = ad_en;
							}
							String ad_ja = infoObj.optString("ad_ja");
							if(Utils.isNotEmpty(ad_ja)){
								MahjongThread.AD_JA = ad_ja;
							}
							// Pushes the possibly updated ad text into the menu.
							if(mahjongThread != null){
								mahjongThread.setMenuAdTextToMenuItem();
							}
						}
					}
				}
				// Returning here still runs the finally block, so the activity messages are sent
				// for this job too.
				return;
			}

			// Fresh maps are filled and swapped in whole; if anything throws before
			// replaceHeadBodyCache, the old caches stay untouched.
			HashMap<Integer, Bitmap> headCache = new HashMap<Integer, Bitmap>();
			HashMap<Integer, Bitmap> bodyCache = new HashMap<Integer, Bitmap>();
			
			// Reset all needs no download, so it works offline too.
			String jsonStr = changeType == RESET_ALL ? "{}" : downloadStringFromUrl(PHOTOS_JSON_URL);
			// For RESET_ALL this is an empty object that is never read, since that case does not
			// call createHeadBodyFile.
			JSONObject photosJsonObj = new JSONObject(jsonStr);

			switch(changeType){
			case CHANGE_ALL:
				for(int i = 0; i < 4; i++){
					Bitmap[] bm = createHeadBodyFile(photosJsonObj, i);
					headCache.put(i, bm[0]);
					bodyCache.put(i, bm[1]);
				}
				break;
			case CHANGE_BOTTOM:
				downloadByType(headCache, bodyCache, photosJsonObj, 0);
				break;
			case CHANGE_LEFT:
				downloadByType(headCache, bodyCache, photosJsonObj, 1);
				break;
			case CHANGE_TOP:
				downloadByType(headCache, bodyCache, photosJsonObj, 2);
				break;
			case CHANGE_RIGHT:
				downloadByType(headCache, bodyCache, photosJsonObj, 3);
				break;
			case RESET_ALL:
				mahjongThread.resetAllHeadBody(headCache, bodyCache);
				break;
			}
			
			mahjongThread.replaceHeadBodyCache(headCache, bodyCache);
			
		}catch(Exception e){
			// Failures are only printed, and no retry follows.
			e.printStackTrace();
		}finally{
			if(isNotNullActivity()){
				mahjongThread.mahjongView.mainActivity.sendAnyMessage(MahjongChina.INIT_ADMOB_ID);
				mahjongThread.mahjongView.mainActivity.sendAnyMessage(MahjongChina.HIDE_PROGRESS_MESSAGE);
			}
			
		}
	}

	/**
	 * Fills both maps with all four seats. Seat loc gets a new random photo and the other three
	 * are copied from the current caches of mahjongThread, so the swap that follows keeps every
	 * seat.
	 */
	public void downloadByType(HashMap<Integer, Bitmap> headCache, HashMap<Integer, Bitmap> bodyCache,
			JSONObject photosJsonObj, int loc)
			throws Exception{
		Utils.debug_log("downloadByType", "loc:" + loc + " ");
		for(int i = 0; i < 4; i++){
			if(i == loc){
				Bitmap[] bm = createHeadBodyFile(photosJsonObj, loc);
				headCache.put(loc, bm[0]);
				bodyCache.put(loc, bm[1]);
			}else{
				headCache.put(i, mahjongThread.headCache.get(i));
				bodyCache.put(i, mahjongThread.bodyCache.get(i));
			}
		}
	}
	
	private boolean isNotNullActivity(){
		return mahjongThread != null
				&& mahjongThread.mahjongView != null
				&& mahjongThread.mahjongView.mainActivity != null;
	}
	
	/**
	 * Picks a random photo set and image, then saves its head and body versions. The photo JSON
	 * must hold keys img_0 up to img_(n-1), where n is its key count, each an inclusive array
	 * [min, max] of image numbers; for min 3 and max 7, nextInt(5) + 3 gives 3 to 7. An empty
	 * object makes nextInt(0) throw.
	 */
	private Bitmap[] createHeadBodyFile(JSONObject photosJsonObj, int index)
			throws Exception{
		
		int maxSetId = photosJsonObj.length();
		Random rand = new Random();
		int setId = rand.nextInt(maxSetId);
		JSONArray imgIdArr = photosJsonObj.getJSONArray("img_" + setId);
		
		int minImg = imgIdArr.getInt(0);
		int maxImg = imgIdArr.getInt(1);
		int imgIndex = rand.nextInt(maxImg - minImg + 1) + minImg;
		
		String photoURL = PHOTOS_URL + setId + "/img_" + setId + "_" + imgIndex + ".jpg";
		
		InputStream in = downloadFromUrl(photoURL);
		Bitmap bm = BitmapFactory.decodeStream(in);
		in.close();
		
		int width = bm.getWidth();
		int height = bm.getHeight();
		// Crops the top-left square whose side is the shorter edge, so a 640 by 480 photo becomes
		// its left 480 by 480 area before scaling.
		int resizeWidth = Math.min(width, height);
		int resizeHeight = resizeWidth;
		
		Bitmap tranBitmap = Bitmap.createBitmap(bm, 0, 0, resizeWidth, resizeHeight);
		Bitmap headBm = Utils.createScaledBitmap(tranBitmap, ResourcePool.DESIGN_HEAD_WIDTH, ResourcePool.DESIGN_HEAD_HEIGHT, true);
		Bitmap bodyBm = Utils.createScaledBitmap(tranBitmap, ResourcePool.DESIGN_BODY_WIDTH, ResourcePool.DESIGN_BODY_HEIGHT, true);
		
		// Written to the app's private files as head<index>.jpg and body<index>.jpg, replacing
		// earlier files of the same name.
		writeBitmapToFile(headBm, "head" + index + ".jpg");
		writeBitmapToFile(bodyBm, "body" + index + ".jpg");
		
		return new Bitmap[]{headBm, bodyBm};
	}
	
	private void writeBitmapToFile(Bitmap bm, String fileName)throws Exception{
		OutputStream out = mahjongThread.mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
		// Saved as JPEG at quality 70.
		bm.compress(Bitmap.CompressFormat.JPEG, 70, out);
		out.close();
	}

	private static String mediaUrl(String url) {
		// Keeps the path after MEDIA_HOST and puts the chosen host in front, so with the property
		// set to host H the info URL becomes H followed by /info.json. Every URL passed in must
		// start with MEDIA_HOST, since the prefix is cut by its length alone.
		return System.getProperty(MEDIA_HOST_PROPERTY, MEDIA_HOST) + url.substring(MEDIA_HOST.length());
	}

	/**
	 * Returns the open response stream; the caller reads and closes it.
	 */
	private InputStream downloadFromUrl(String url) throws Exception {
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(mediaUrl(url));
		HttpResponse resp = client.execute(get);
		return resp.getEntity().getContent();
	}
	
	/**
	 * Reads the whole response body as UTF-8 text.
	 */
	private String downloadStringFromUrl(String url) throws Exception{
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(mediaUrl(url));
		HttpResponse resp = client.execute(get);
		return EntityUtils.toString(resp.getEntity(), "UTF-8");
	}
}
