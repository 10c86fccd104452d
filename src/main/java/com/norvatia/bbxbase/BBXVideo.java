package com.norvatia.bbxbase;

import java.io.File;

/**
 * A bundled asset (a bare file name, inLine) or a downloaded file (an absolute path).
 */
public class BBXVideo {

	public boolean inLine;
	private String path;

	public BBXVideo(String path) {
		this.path = path;
		// Fixed once from the path: "x.mp4" is inLine, "/sdcard/x.mp4" is not.
		inLine = !path.contains("/");
	}

	public String videoId() {
		return BBXUtils.getFileNameWithoutExtension(path);
	}

	public String getVideoPlayUrl() {
		return inLine ? "file:///android_asset/" + path : path;
	}

	public void remove() {
		// Assets can't be deleted, so only downloaded files are removed.
		if (!inLine) {
			new File(path).delete();
		}
	}

	@Override
	public String toString() {
		// ArrayAdapter shows this as the row text.
		return videoId();
	}
}
