// Stand-in for the ad service's banner view: a plain banner-sized view that loads no ad.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

public class AdView extends View {

	public final String adUnitId;

	private final AdSize adSize;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		this.adSize = adSize;
		this.adUnitId = adUnitId;
		setBackgroundColor(Color.DKGRAY);
	}

	/**
	 * Only logs the unit id, while the real AdView requests and shows an ad.
	 */
	public void loadAd(AdRequest request) {
		Log.i("AdView", "banner for " + adUnitId);
	}

	public void destroy() {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension((int) (adSize.width * density), (int) (adSize.height * density));
	}
}
