/*
 * A RelativeLayout that takes child positions and sizes as fractions and turns them into pixel
 * margins and sizes.
 */
package com.norvatia.common;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Places children at fractions of its preferred size, the pixel size its layout params give.
 */
public class RDUIRelativeLayout extends RelativeLayout {

	public static final int WRAP_CONTENT = LayoutParams.WRAP_CONTENT;

	public RDUIRelativeLayout(Context context) {
		super(context);
	}

	public int getPreferWidth() {
		// Reads the layout params, so they must be set before any child is placed.
		return getLayoutParams().width;
	}

	public int getPreferHeight() {
		return getLayoutParams().height;
	}

	/**
	 * With a preferred size of 800x480, (0, 0.05, 1, 0.9) gives an 800x432 child 24 px from the
	 * top; an h equal to WRAP_CONTENT keeps wrapping.
	 */
	public void addView(View view, double x, double y, double w, double h) {
		LayoutParams params = new LayoutParams((int) (getPreferWidth() * w),
				h == WRAP_CONTENT ? WRAP_CONTENT : (int) (getPreferHeight() * h));
		params.leftMargin = (int) (getPreferWidth() * x);
		params.topMargin = (int) (getPreferHeight() * y);
		addView(view, params);
	}

	public void addLayout(RDUIRelativeLayout layout, double x, double y, double w, double h) {
		addView(layout, x, y, w, h);
	}
}
