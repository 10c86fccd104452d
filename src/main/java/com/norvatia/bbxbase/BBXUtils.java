/*
 * Helpers for file names and storage paths. Download paths sit in app-specific external storage,
 * created on demand; doc paths sit in internal storage.
 */
package com.norvatia.bbxbase;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class BBXUtils {

	public static String getDownloadFilePath(Context context, String name) {
		File dir = context.getExternalFilesDir(null);
		dir.mkdirs();
		return new File(dir, name).getAbsolutePath();
	}

	public static String getDocFilePath(Context context, String name) {
		return new File(context.getFilesDir(), name).getAbsolutePath();
	}

	public static String getFileName(String url) {
		return Uri.parse(url).getLastPathSegment();
	}

	public static String getFileNameWithoutExtension(String url) {
		String name = getFileName(url);
		// Cuts at the last dot only: "a.b.mp4" gives "a.b", and a name with no dot comes back
		// whole.
		int dot = name.lastIndexOf('.');
		return dot < 0 ? name : name.substring(0, dot);
	}
}
