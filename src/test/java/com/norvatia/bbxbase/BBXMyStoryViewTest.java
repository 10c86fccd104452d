/*
 * Drives the story list inside MainContentView from end to end: the list order, tapping an item to
 * play it in a VideoView, switching videos from the player, and deleting through a long-press
 * confirmation dialog. A confirmed delete must remove the file, shrink the adapter and pass the id
 * to the web view's setDownload script.
 */
package com.norvatia.bbxbase;

import static com.norvatia.babaxiong.AppHelper.first;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.VideoView;

import com.norvatia.babaxiong.AppHelper;
import com.norvatia.babaxiong.MainActivity;
import com.norvatia.babaxiong.MainContentView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHelper.LoggingWebView.class)
public class BBXMyStoryViewTest {

	@Test
	public void listsPlaysAndDeletesVideos() throws Exception {
		MainActivity activity = AppHelper.start("z.mp4", "x_gushi.mp4", "y_gushi.mp4").get();
		ListView list = first(MainContentView.sharedMainContentView, ListView.class);
		// Entries appear in the reverse of the order the files were given.
		assertEquals("y_gushi", list.getAdapter().getItem(0).toString());
		assertEquals("x_gushi", list.getAdapter().getItem(1).toString());
		assertEquals("z", list.getAdapter().getItem(2).toString());

		shadowOf(list).performItemClick(1);
		ViewGroup player = (ViewGroup) AppHelper.content(activity);
		VideoView video = first(player, VideoView.class);
		assertTrue(shadowOf(video).getVideoURIString().endsWith("/x_gushi.mp4"));
		// Player children 4 and 5 must be visible here, and clicking child 4 moves playback from
		// x_gushi to y_gushi.
		assertEquals(View.VISIBLE, player.getChildAt(4).getVisibility());
		assertEquals(View.VISIBLE, player.getChildAt(5).getVisibility());
		player.getChildAt(4).performClick();
		assertTrue(shadowOf(video).getVideoURIString().endsWith("/y_gushi.mp4"));

		File file = new File(activity.getExternalFilesDir(null), "y_gushi.mp4");
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs the work posted by the dialog click before the file and
		// adapter are checked.
		shadowOf(Looper.getMainLooper()).idle();
		// The negative button cancels, so the file is kept and all three entries remain.
		assertTrue(file.exists());
		assertEquals(3, list.getAdapter().getCount());

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(file.exists());
		assertEquals("x_gushi", list.getAdapter().getItem(0).toString());
		assertEquals(2, list.getAdapter().getCount());
		// Deletion is also reported to the web view by loading this javascript URL, which must be
		// the last one LoggingWebView recorded.
		assertEquals("javascript:var videostr='y_gushi'; setDownload(videostr);",
				AppHelper.LoggingWebView.urls.get(AppHelper.LoggingWebView.urls.size() - 1));
	}
}
