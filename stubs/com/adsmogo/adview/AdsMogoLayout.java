// Stand-in for the AdsMogo ad SDK's banner view: shows no ads and does nothing.
package com.adsmogo.adview;

import android.app.Activity;
import android.view.View;

public class AdsMogoLayout extends View {

	public AdsMogoLayout(Activity activity, String mogoId, boolean expressMode) {
		super(activity);
	}

	public static void clear() {
	}

	public void setADEnable(boolean enable) {
	}

	public void clearThread() {
	}
}
