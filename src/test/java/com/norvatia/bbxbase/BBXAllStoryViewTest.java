/*
 * Robolectric tests of the store pane's web view client: page callbacks, zip downloads into the
 * video list, failed and cancelled downloads, and online playback on wifi and mobile data. A local
 * HttpServer plays the remote side. It answers address lookups with JSON, missing paths with 404,
 * and /v/ zips only when the request carries a valid time-limited token. Each test starts with one
 * download, old.mp4, calls the client's callbacks directly, and pumps the main looper so results
 * posted by background work arrive.
 */
package com.norvatia.bbxbase;

import static com.norvatia.babaxiong.AppHelper.all;
import static com.norvatia.babaxiong.AppHelper.first;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.norvatia.babaxiong.AppHelper;
import com.norvatia.babaxiong.MainActivity;
import com.norvatia.babaxiong.MainContentView;
import com.norvatia.common.RDDownloadingView;
import com.norvatia.common.RDLoadingView;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHelper.LoggingWebView.class)
public class BBXAllStoryViewTest {

	private HttpServer server;
	private String base;
	/**
	 * Incremented on the server's thread and read on the test thread, hence volatile.
	 */
	private volatile int requests;
	/**
	 * A count of 0 lets replies go at once. A test swaps in a count of 1 to hold a reply until
	 * countDown, for at most 2 seconds.
	 */
	private CountDownLatch slow = new CountDownLatch(0);
	private MainActivity activity;
	private BBXAllStoryView store;
	private WebView web;
	private WebViewClient client;

	@Before
	public void setUp() throws Exception {
		// Port 0 takes any free port, which is read back to build base.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::serve);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		// Set before AppHelper.start, so it is in place from the app's start.
		System.setProperty("wole56.server", base);

		activity = AppHelper.start("old.mp4").get();
		store = first(MainContentView.sharedMainContentView, BBXAllStoryView.class);
		web = first(store, WebView.class);
		client = shadowOf(web).getWebViewClient();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private void serve(HttpExchange exchange) throws IOException {
		requests++;
		String path = exchange.getRequestURI().getPath();
		// Any other path gets a 200 whose body is not a zip, which the /bad.zip case relies on.
		byte[] body = "not a zip".getBytes();
		int status = 200;
		if (path.equals("/video/address")) {
			body = ("{\"info\":{\"rfiles\":[{\"type\":\"normal\",\"url\":\"http://n.mp4\"},"
					+ "{\"type\":\"super\",\"url\":\"http://s.mp4\"}]}}").getBytes();
			// A lookup whose query starts with sid=gone fails with 404, the busy-server case.
			status = exchange.getRequestURI().getQuery().startsWith("sid=gone") ? 404 : 200;
		} else if (path.startsWith("/missing")) {
			status = 404;
		} else if (path.startsWith("/v/")) {
			// The token is 8 hex digits followed by the expiry in seconds. The digits must equal
			// characters 12 to 19 of the MD5 of the fixed string, expiry and path joined by &. The
			// expiry must lie within 60 s of now plus 1800, so at now T it must fall between
			// T+1741 and T+1859.
			String upt = exchange.getRequestURI().getQuery().substring("_upt=".length());
			long expiry = Long.parseLong(upt.substring(8));
			status = upt.startsWith(md5("hkst42350&" + expiry + "&" + path).substring(12, 20))
					&& Math.abs(expiry - System.currentTimeMillis() / 1000 - 1800) < 60 ? 200 : 403;
			// The zip holds one entry named after the path, so "/v/new_gushi.zip" gives
			// "new_gushi.mp4"; it is sent even with a 403.
			body = zip(path.substring(3).replace(".zip", ".mp4"));
		}
		try {
			// Holds the reply for as long as a test keeps the latch closed.
			slow.await(2, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
		}
		// A declared length lets the download report its progress.
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private static String md5(String text) {
		try {
			// %032x restores leading zeros, so the hash is always 32 hex digits.
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes())));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static byte[] zip(String name) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry(name));
		zip.write(new byte[20000]);
		zip.close();
		return bytes.toByteArray();
	}

	private static String lastUrl() {
		List<String> urls = AppHelper.LoggingWebView.urls;
		return urls.get(urls.size() - 1);
	}

	private RDDownloadingView downloadingView() {
		return first(store, RDDownloadingView.class);
	}

	private void waitUntilHidden(View overlay) throws InterruptedException {
		// Polls up to 500 times 10 ms, about 5 s, idling the main looper each time so posted
		// results such as onPostExecute can hide the overlay.
		for (int i = 0; i < 500 && overlay.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(View.INVISIBLE, overlay.getVisibility());
	}

	private File downloaded(String name) {
		return new File(activity.getExternalFilesDir(null), name);
	}

	private VideoView player() {
		return first(AppHelper.content(activity), VideoView.class);
	}

	private void lookedUp() throws InterruptedException {
		// Waits up to about 5 s for work to be posted to the main looper, then runs it.
		for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void play(String id) throws InterruptedException {
		// Returns to the home view first, so each play starts from the store page.
		activity.rootContentView();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(client.shouldOverrideUrlLoading(web, "http://x/app-play/" + id));
		lookedUp();
	}

	/**
	 * Reports wifi as connected when on is true and as disconnected otherwise.
	 */
	private void wifi(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, on));
	}

	@Test
	public void pageLoadShowsLoadingThenTellsPageItsVideos() {
		RDLoadingView loading = (RDLoadingView) store.getChildAt(2);
		client.onPageStarted(web, BBXConf.getHomePage(), null);
		assertEquals(View.VISIBLE, loading.getVisibility());
		// Starting a page shows the overlay with the loading message.
		assertEquals("正在加载", first(loading, TextView.class).getText().toString());

		client.onPageFinished(web, BBXConf.getHomePage());
		assertEquals(View.INVISIBLE, loading.getVisibility());
		List<String> urls = AppHelper.LoggingWebView.urls;
		// A finished page is sent the local video IDs, each followed by a comma, and is then told
		// that online play is on.
		assertEquals("javascript:var videostr='old,'; checkState(videostr);", urls.get(urls.size() - 2));
		assertEquals("javascript:setEnableOnline();", lastUrl());

		client.onReceivedError(web, -2, "offline", BBXConf.getHomePage());
		// An error page with a refresh link replaces the failed page, and following that link
		// reloads the home page.
		assertTrue(shadowOf(web).getLastLoadData().data.contains("href='/app/refresh'"));
		assertTrue(client.shouldOverrideUrlLoading(web, "about:blank/app/refresh"));
		assertEquals(BBXConf.getHomePage(), lastUrl());
	}

	@Test
	public void zipLinkDownloadsAndAddsTheVideo() throws Exception {
		assertTrue(client.shouldOverrideUrlLoading(web, base + "/v/new_gushi.zip"));
		// A zip link is intercepted and shows the download overlay, titled with the file name
		// minus its extension.
		RDDownloadingView overlay = downloadingView();
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals("new_gushi", first(overlay, TextView.class).getText().toString());

		waitUntilHidden(overlay);
		// This is the second ProgressBar; the first is the base overlay's spinner.
		ProgressBar bar = all(overlay, ProgressBar.class).get(1);
		assertTrue(bar.getMax() > 0);
		// A full bar shows that progress reached the declared length.
		assertEquals(bar.getMax(), bar.getProgress());
		assertTrue(downloaded("new_gushi.mp4").exists());
		assertFalse(downloaded("new_gushi.zip").exists());
		assertEquals("new_gushi", BBXData.sharedData().videos.get(0).videoId());
		// New videos go first, and _gushi in the name also files this one under gushiVideos.
		assertEquals("new_gushi", BBXData.sharedData().gushiVideos.get(0).videoId());
		ListView mine = first(MainContentView.sharedMainContentView, ListView.class);
		// The local list tab received the video through its data delegate.
		assertEquals("new_gushi", mine.getAdapter().getItem(0).toString());
		// The page is told the new ID, this time with no trailing comma.
		assertEquals("javascript:var videostr='new_gushi'; checkState(videostr);", lastUrl());
	}

	@Test
	public void failedOrCancelledDownloadsAddNothing() throws Exception {
		RDDownloadingView overlay = downloadingView();
		client.shouldOverrideUrlLoading(web, base + "/missing/a.zip");
		client.shouldOverrideUrlLoading(web, base + "/v/b.zip");
		waitUntilHidden(overlay);
		// The /v/b.zip link came while the 404 download was running and never reached the server.
		assertEquals(1, requests);

		client.shouldOverrideUrlLoading(web, base + "/bad.zip");
		waitUntilHidden(overlay);
		// A 200 reply that is not a zip ends in an error with no file left.
		assertFalse(downloaded("bad.zip").exists());

		// Holds the reply so the cancel lands mid-download.
		slow = new CountDownLatch(1);
		client.shouldOverrideUrlLoading(web, base + "/v/cancelled.zip");
		first(overlay, Button.class).performClick();
		slow.countDown();
		waitUntilHidden(overlay);
		assertFalse(downloaded("cancelled.mp4").exists());
		assertFalse(downloaded("cancelled.zip").exists());
		// Nothing was added: the list still holds only old.mp4.
		assertEquals(1, BBXData.sharedData().videos.size());
	}

	@Test
	public void onlinePlayPicksLocalFileOrOnlineAddress() throws Exception {
		wifi(true);
		// An app-play ID whose first part names a downloaded file plays that local file, and the
		// online tip stays hidden.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://x/app-play/old@babaxiong@1"));
		assertEquals(downloaded("old.mp4").getAbsolutePath(), shadowOf(player()).getVideoURIString());
		View onlineTip = ((ViewGroup) AppHelper.content(activity)).getChildAt(3);
		assertEquals(View.INVISIBLE, onlineTip.getVisibility());

		play("v9@babaxiong@1");
		// With no such file, it plays the online page for that ID and shows the tip.
		assertEquals("http://m.videoapp.example/dianbo/view_android.php?vid=v9", shadowOf(player()).getVideoURIString());
		assertEquals(View.VISIBLE, onlineTip.getVisibility());

		activity.rootContentView();
		slow = new CountDownLatch(1);
		// A super type with a third part needs a server lookup; until the held reply arrives, the
		// home view stays up.
		client.shouldOverrideUrlLoading(web, "http://x/app-play/v8@super@s8");
		assertEquals(MainContentView.sharedMainContentView, AppHelper.content(activity));
		shadowOf(Looper.getMainLooper()).idle();
		slow.countDown();
		lookedUp();
		// The rfiles entry of type super is the one played.
		assertEquals("http://s.mp4", shadowOf(player()).getVideoURIString());
	}

	@Test
	public void onlinePlayOnMobileAsksFirstAndReportsBusyServer() throws Exception {
		// Without wifi, online play asks first, and the negative button returns home.
		play("v9@normal@s9");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainContentView.sharedMainContentView, AppHelper.content(activity));

		play("v9@normal@s9");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Agreeing plays the URL of the normal entry.
		assertEquals("http://n.mp4", shadowOf(player()).getVideoURIString());

		// The third part goes out as sid, so "gone" makes the lookup 404, which is shown as the
		// busy message.
		play("v7@normal@gone");
		assertEquals("在线播放网络繁忙，请稍后重试。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		ShadowAlertDialog.reset();
		// A two-part ID still counts as handled but opens no dialog.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://x/app-play/v9@normal"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
