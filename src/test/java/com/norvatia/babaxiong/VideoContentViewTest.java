/*
 * Robolectric tests of the video player. They cover stepping and looping through a category under
 * each play mode, hiding controls on tap, single-URL playback, and keeping the position across
 * pause and resume. Helpers open a video by its index in BBXData's list, read the playing file
 * name, and fire the completion listener to end a clip.
 */
package com.norvatia.babaxiong;

import static com.norvatia.babaxiong.AppHelper.first;
import static com.norvatia.babaxiong.AppHelper.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import com.norvatia.bbxbase.BBXData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoContentViewTest {

	// Children of the player: 0 video, 1 ad, 2 return, 3 online tip, 4 next, 5 play type.
	private ViewGroup player;
	private VideoView video;

	private void playVideo(int index) {
		MainActivity.sharedActivity.videoContentView(BBXData.sharedData().videos.get(index));
		player = (ViewGroup) AppHelper.content(MainActivity.sharedActivity);
		video = first(player, VideoView.class);
	}

	private String playing() {
		String uri = shadowOf(video).getVideoURIString();
		// Keeps what follows the last slash, such as "b.mp4".
		return uri.substring(uri.lastIndexOf('/') + 1);
	}

	private void end() {
		shadowOf(video).getOnCompletionListener().onCompletion(null);
	}

	@Test
	public void playTypesStepThroughTheCategory() throws Exception {
		// Later files are newer, so BBXData lists d_gushi, c, b, a and index 2 is b.mp4. d_gushi
		// is in another category and never plays here.
		ActivityController<MainActivity> controller = AppHelper.start("a.mp4", "b.mp4", "c.mp4", "d_gushi.mp4");
		playVideo(2);
		assertEquals("b.mp4", playing());
		ImageView type = (ImageView) player.getChildAt(5);
		// Mode 1, continue, is the default.
		assertTrue(shows(type, "videoplaytype_1.png"));
		// Next moves from b to a, and ending a wraps round to c.
		player.getChildAt(4).performClick();
		assertEquals("a.mp4", playing());
		end();
		assertEquals("c.mp4", playing());

		// Each tap cycles the mode 1, 2, 0 and changes its picture; random stays inside the
		// category, and loop replays the same file.
		type.performClick();
		assertTrue(shows(type, "videoplaytype_2.png"));
		end();
		assertTrue(playing().matches("[abc].mp4"));

		type.performClick();
		assertTrue(shows(type, "videoplaytype_0.png"));
		String looped = playing();
		end();
		assertEquals(looped, playing());

		// A tap on the player hides the return, next and mode buttons.
		player.performClick();
		assertEquals(View.INVISIBLE, player.getChildAt(2).getVisibility());
		assertEquals(View.INVISIBLE, player.getChildAt(4).getVisibility());
		assertEquals(View.INVISIBLE, type.getVisibility());

		controller.pause().stop().destroy();
		AppHelper.start("a.mp4");
		playVideo(0);
		// The last mode chosen, loop, is still set after the app restarts.
		assertTrue(shows((ImageView) player.getChildAt(5), "videoplaytype_0.png"));
	}

	@Test
	public void singlePlayStaysOnItsVideo() throws Exception {
		MainActivity activity = AppHelper.start().get();
		// Passing false gives single playback: the online tip shows, and next and mode stay
		// hidden.
		activity.videoContentView("http://v.example/one.mp4", false);
		player = (ViewGroup) AppHelper.content(activity);
		video = first(player, VideoView.class);
		assertEquals(View.VISIBLE, player.getChildAt(3).getVisibility());
		assertEquals(View.INVISIBLE, player.getChildAt(4).getVisibility());
		assertEquals(View.INVISIBLE, player.getChildAt(5).getVisibility());

		end();
		// Ending the clip leaves the same URL in place.
		assertEquals("http://v.example/one.mp4", shadowOf(video).getVideoURIString());

		player.performClick();
		assertEquals(View.INVISIBLE, player.getChildAt(2).getVisibility());
		// Taps toggle the return button, but next stays hidden even when the controls come back.
		player.performClick();
		assertEquals(View.VISIBLE, player.getChildAt(2).getVisibility());
		assertEquals(View.INVISIBLE, player.getChildAt(4).getVisibility());

		player.getChildAt(2).performClick();
		// Return goes back to the home view.
		assertEquals(MainContentView.sharedMainContentView, AppHelper.content(activity));
	}

	@Test
	public void pauseKeepsPositionAndDestroyReleasesAll() throws Exception {
		ActivityController<MainActivity> controller = AppHelper.start("a.mp4");
		playVideo(0);
		video.seekTo(4200);
		controller.pause();
		assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
		// A seek made while paused is undone: resume restores 4200 and restarts playback.
		video.seekTo(0);
		controller.resume();
		assertEquals(4200, video.getCurrentPosition());
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

		// Destroy leaves the video paused and clears the activity, home view and data context
		// statics.
		controller.pause().stop().destroy();
		assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
		assertNull(MainActivity.sharedActivity);
		assertNull(MainContentView.sharedMainContentView);
		assertNull(BBXData.context);
	}
}
