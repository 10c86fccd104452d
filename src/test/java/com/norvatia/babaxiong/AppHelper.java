package com.norvatia.babaxiong;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.norvatia.bbxbase.BBXData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared test setup: starts the app as the launcher does and finds its views.
 */
public class AppHelper {

	/** Keeps every URL the web view is asked for, where ShadowWebView keeps only the last. */
	@Implements(WebView.class)
	public static class LoggingWebView extends ShadowWebView {
		/**
		 * Static, so start clears it for each test.
		 */
		public static List<String> urls = new ArrayList<String>();

		@Implementation
		protected void loadUrl(String url) {
			urls.add(url);
			super.loadUrl(url);
		}
	}

	/** Starts the app with these videos in its download folder, the last one newest. */
	public static ActivityController<MainActivity> start(String... downloads) throws IOException {
		// A new process: no data is left from an earlier test.
		BBXData.onDestroy();
		LoggingWebView.urls.clear();
		File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
		// Leftover downloads from an earlier test would show in the list.
		for (File old : dir.listFiles()) {
			old.delete();
		}
		for (int i = 0; i < downloads.length; i++) {
			FileOutputStream out = new FileOutputStream(new File(dir, downloads[i]));
			out.write(downloads[i].getBytes());
			out.close();
			// Times of 1e9, 2e9, ... ms make the last file the newest.
			new File(dir, downloads[i]).setLastModified(1000000000L * (i + 1));
		}
		// setup runs create, start, resume and visible.
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	public static View content(Activity activity) {
		// The current screen, the first child of the content frame.
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * Depth-first with the parent before its children, so index 0 is the outermost match.
	 */
	public static <T extends View> List<T> all(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup && !(root instanceof WebView)) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(all(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	public static <T extends View> T first(View root, Class<T> type) {
		// Throws IndexOutOfBoundsException when none is found.
		return all(root, type).get(0);
	}

	/** Whether the image view shows the asset picture pic (needs GraphicsMode NATIVE). */
	public static boolean shows(ImageView view, String pic) throws IOException {
		InputStream in = view.getContext().getAssets().open(pic);
		boolean same = ((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeStream(in));
		in.close();
		return same;
	}
}
