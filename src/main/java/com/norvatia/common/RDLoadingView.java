/*
 * A full-size overlay whose children sit in a vertical box centred in it. setText changes the
 * message and shows or hides the spinner, while start and stop toggle the whole overlay.
 */
package com.norvatia.common;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A dimmed overlay with a spinner and a line of text in its middle.
 */
public class RDLoadingView extends RDUIRelativeLayout {

	protected LinearLayout box;
	private ProgressBar spinner;
	private TextView text;

	public RDLoadingView(Context context) {
		super(context);
		// Black with alpha 0x99, so the screen behind shows through, dimmed.
		setBackgroundColor(0x99000000);

		box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setGravity(Gravity.CENTER);
		LayoutParams params = new LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
		params.addRule(CENTER_IN_PARENT);
		addView(box, params);

		spinner = new ProgressBar(context);
		box.addView(spinner);
		text = new TextView(context);
		box.addView(text);
	}

	public void setText(String str, boolean spin) {
		text.setText(str);
		spinner.setVisibility(spin ? VISIBLE : GONE);
	}

	public void start() {
		setVisibility(VISIBLE);
	}

	public void stop() {
		// Uses INVISIBLE rather than GONE, so the overlay keeps its layout place.
		setVisibility(INVISIBLE);
	}
}
