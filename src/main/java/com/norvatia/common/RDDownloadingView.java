/*
 * Adds a 400-pixel horizontal progress bar, a byte-count label and a cancel button under
 * RDLoadingView's spinner and text. setTitle resets the progress, and setProgress updates the bar
 * and the label together.
 */
package com.norvatia.common;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The loading overlay with the download's title, a progress bar and a cancel button.
 */
public class RDDownloadingView extends RDLoadingView {

	private ProgressBar bar;
	private TextView progressText;
	private RDDownloadViewListener listener;

	public RDDownloadingView(Context context) {
		super(context);

		bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		box.addView(bar, 400, WRAP_CONTENT);
		progressText = new TextView(context);
		box.addView(progressText);

		Button cancel = new Button(context);
		cancel.setText("取消");
		box.addView(cancel);
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Needs setListener to have been called first.
				listener.onDownloadCancel();
			}
		});
	}

	public void setListener(RDDownloadViewListener listener) {
		this.listener = listener;
	}

	public void setTitle(String title) {
		setText(title, false);
		setProgress(0, 0);
	}

	public void setProgress(int progress, int filesize) {
		bar.setMax(filesize);
		bar.setProgress(progress);
		// Shows whole kilobytes, rounded down: 20480 of 30000 bytes reads "20K / 29K".
		progressText.setText(progress / 1024 + "K / " + filesize / 1024 + "K");
	}
}
