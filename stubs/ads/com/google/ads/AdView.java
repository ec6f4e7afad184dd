// Stand-in for the old ad SDK's banner view: an ad service that can't be had here. It takes the
// place of the banner in the layout and serves no ads.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

	/**
	 * Ignores size and adUnitId, which the SDK's view needs to request ads.
	 */
	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
	}

	public void loadAd(AdRequest request) {
	}
}
