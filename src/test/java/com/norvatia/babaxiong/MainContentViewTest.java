/*
 * Robolectric tests of the home screen: its pictures and tab order at start, tab switching between
 * the local list and the store pane with matching highlights, and the two-press back key. Pictures
 * are compared by decoding the assets, which needs native graphics.
 */
package com.norvatia.babaxiong;

import static com.norvatia.babaxiong.AppHelper.all;
import static com.norvatia.babaxiong.AppHelper.first;
import static com.norvatia.babaxiong.AppHelper.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.norvatia.bbxbase.BBXAllStoryView;
import com.norvatia.bbxbase.BBXConf;
import com.norvatia.bbxbase.BBXMyStoryView;
import com.norvatia.common.RDUIButton;
import com.norvatia.common.RDUIImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainContentViewTest {

	@Test
	public void startShowsHomeWithStorePane() throws Exception {
		MainActivity activity = AppHelper.start().get();
		MainContentView home = MainContentView.sharedMainContentView;
		// The home view is both the activity's content and the shared instance.
		assertEquals(home, AppHelper.content(activity));

		assertTrue(shows((RDUIImageView) home.getChildAt(0), "background.png"));
		assertTrue(shows((RDUIImageView) home.getChildAt(1), "headerlogo.png"));
		// Tabs come in tree order, the local list tab first and then the store tab; an "_a"
		// picture marks the active one.
		List<RDUIButton> tabs = all(home, RDUIButton.class);
		assertTrue(shows(tabs.get(0), "mystory.png"));
		assertTrue(shows(tabs.get(1), "allstory_a.png"));

		// At start the store pane is shown with the home page loaded, and the local list is
		// hidden.
		assertEquals(View.INVISIBLE, first(home, BBXMyStoryView.class).getVisibility());
		BBXAllStoryView store = first(home, BBXAllStoryView.class);
		assertEquals(View.VISIBLE, store.getVisibility());
		assertEquals(BBXConf.getHomePage(), shadowOf(first(store, WebView.class)).getLastLoadedUrl());
	}

	@Test
	public void tabsSwitchPanesAndHighlight() throws Exception {
		AppHelper.start();
		MainContentView home = MainContentView.sharedMainContentView;
		List<RDUIButton> tabs = all(home, RDUIButton.class);
		View mine = first(home, BBXMyStoryView.class);
		View store = first(home, BBXAllStoryView.class);

		// Each tab click shows its own pane, hides the other and swaps both pictures.
		tabs.get(0).performClick();
		assertEquals(View.VISIBLE, mine.getVisibility());
		assertEquals(View.INVISIBLE, store.getVisibility());
		assertTrue(shows(tabs.get(0), "mystory_a.png"));
		assertTrue(shows(tabs.get(1), "allstory.png"));

		tabs.get(1).performClick();
		assertEquals(View.INVISIBLE, mine.getVisibility());
		assertEquals(View.VISIBLE, store.getVisibility());
		assertTrue(shows(tabs.get(0), "mystory.png"));
		assertTrue(shows(tabs.get(1), "allstory_a.png"));

		tabs.get(0).performClick();
		// go2webview returns to the store pane and clears the local tab's highlight, just as a
		// store-tab click does.
		home.go2webview();
		assertEquals(View.VISIBLE, store.getVisibility());
		assertTrue(shows(tabs.get(0), "mystory.png"));
	}

	@Test
	public void backTwiceGoesHomeWithoutFinishing() throws Exception {
		MainActivity activity = AppHelper.start().get();

		// The first press only shows the exit toast and starts nothing.
		activity.onBackPressed();
		assertEquals("再按一次退出爱宝趣", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		activity.onBackPressed();
		// The second press sends a new-task home intent instead of finishing the activity.
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
		assertFalse(activity.isFinishing());
	}
}
