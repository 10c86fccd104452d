/*
 * Loads the named asset picture into the view, scaled to fill it without keeping the aspect ratio.
 */
package com.norvatia.common;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows an image from the assets, stretched to its box.
 */
public class RDUIImageView extends ImageView {

	public RDUIImageView(Context context, String pic) {
		super(context);
		setScaleType(ScaleType.FIT_XY);
		setPic(pic);
	}

	public void setPic(String pic) {
		try {
			InputStream is = getContext().getAssets().open(pic);
			setImageBitmap(BitmapFactory.decodeStream(is));
			is.close();
		} catch (IOException e) {
			// A missing asset only logs the stack trace, and the previous picture stays.
			e.printStackTrace();
		}
	}
}
