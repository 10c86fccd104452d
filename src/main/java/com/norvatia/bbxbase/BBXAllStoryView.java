/*
 * Shows a web page of stories in a WebView and connects that page to videos stored on the device
 * and to online playback. Links the page opens are routed by shouldOverrideUrlLoading: a refresh
 * link reloads the home page, play links go to onlineplay, and .zip links go to downloadFile.
 * After each page load, and after each finished download, the page's checkState function receives
 * the ids of local videos. The view registers itself with the shared BBXData when it is built, and
 * BBXData reports removed videos back through BBXDataRemoveVideo. setupView must run before any of
 * this, because it creates the WebView and both overlay views.
 */
package com.norvatia.bbxbase;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvatia.babaxiong.MainActivity;
import com.norvatia.common.RDDownloadFile;
import com.norvatia.common.RDDownloadFileListener;
import com.norvatia.common.RDDownloadViewListener;
import com.norvatia.common.RDDownloadingView;
import com.norvatia.common.RDLoadingView;
import com.norvatia.common.RDUIImageView;
import com.norvatia.common.RDUIRelativeLayout;
import com.wole56.sdk.Video;

import java.io.File;
import java.net.URL;
import java.security.MessageDigest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BBXAllStoryView extends RDUIRelativeLayout implements BBXDataDelegate {
	
	private WebView webview;
	private RDLoadingView loadingView_;
	private RDDownloadingView downloadingView_;
	
	public BBXAllStoryView(Context context) {
		super(context);

		// Registers with the singleton, so BBXData keeps a reference to this view until it is
		// removed or cleared.
		BBXData.sharedData().addDataDelegate(this);
	}
	
	private void renewData() {
		
		// Each id is put in front of the string, so the list ends up in reverse order with a
		// trailing comma; ids a then b give "b,a,".
		String videostr = "";
		for (BBXVideo video : BBXData.sharedData().videos) {
			videostr = video.videoId() + "," + videostr;
		}
		webview.loadUrl("javascript:" + "var videostr='" + videostr + "'; checkState(videostr);");
	}
	
	/**
	 * The body's link points to /app/refresh, which shouldOverrideUrlLoading catches to reload the
	 * home page.
	 */
	public void setError() {
		webview.loadData("<html><head><meta charset='UTF-8'></head><body>网络错误，请检查下您的网络，" +
				"然后点击链接：<a href='/app/refresh'>重新加载</a></body></html>", "text/html; charset=UTF-8", null);
	}
	
	public String md5(String md5) {
	   try { 
		    MessageDigest md = MessageDigest.getInstance("MD5"); 
		    byte[] array = md.digest(md5.getBytes()); 
		    StringBuffer sb = new StringBuffer(); 
		    // OR-ing 0x100 keeps the hex form at three digits, and substring(1,3) drops the
		    // leading 1, so each byte becomes two zero-padded digits; 0x0A becomes "10a" and then
		    // "0a".
		    for (int i = 0; i < array.length; ++i) { 
		    	sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1,3)); 
		    } 
		    return sb.toString(); 
		} catch (Exception e) { 
			// Callers treat null as a failed hash.
			return null; 
		}
	}
	
	public String getUrlWithToken(String surl) {
		try {
			int intergeSign = 42350;

			URL url = new URL(surl);
			// token expires 30 minutes from now
			long extime = (System.currentTimeMillis() / 1000) + (30 * 60);
			String sign = md5("hkst" + ((Integer) intergeSign).toString() + "&" + 
			((Long) extime).toString() + "&" + url.getPath());
			// The appended _upt value is characters 12 to 19 of the hex digest (8 characters)
			// followed by the expiry seconds; '&' is used when the URL already has a query and '?'
			// otherwise.
			if (sign != null) {
				if (surl.contains("?")) {
					return surl + "&_upt=" + sign.substring(12, 20) + ((Long) extime).toString();
				} else {
					return surl + "?_upt=" + sign.substring(12, 20) + ((Long) extime).toString();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when the URL is malformed or hashing failed.
		return null;
	}
	
	/**
	 * Allows one download at a time; it is set here and cleared only by the early return or by the
	 * finished, error and cancel callbacks.
	 */
	private boolean inDownload = false;
	private void downloadFile(String surl) {
		if (inDownload) {
			return;
		}
		inDownload = true;
		
		final String tokenurl = getUrlWithToken(surl);
		if (tokenurl == null) {
			inDownload = false;
			return;
		}
		
		final RDDownloadFile downloadfile = new RDDownloadFile(getContext(), getUrlWithToken(surl), 
				BBXUtils.getDownloadFilePath(getContext(), BBXUtils.getFileName(surl)), 
				BBXUtils.getFileNameWithoutExtension(surl));
		// The server sends a zip, which is unpacked after download; onDownloadFinished then
		// expects an .mp4 with the callback's name in the download directory.
		downloadfile.setUnzip(true);
		
		downloadfile.setListener(new RDDownloadFileListener() {
			public void onDownloadStart() {
				downloadingView_.setTitle(BBXUtils.getFileNameWithoutExtension(surl));
				downloadingView_.setListener(new RDDownloadViewListener() {
					public void onDownloadCancel() {
						// Cancelling the task leads to onDownloadCancel, which clears inDownload
						// and hides the progress view.
						downloadfile.cancel(true);
					}
				});
				
				downloadingView_.start();
			}
			
			public void onDownloadProgress(int progress, int filesize) {
				downloadingView_.setProgress(progress, filesize);
			}
			
			public void onDownloadFinished(String filename) {
				File file = new File(BBXUtils.getDownloadFilePath(getContext(), filename + ".mp4"));
				// The video is added and reported to the page only if unpacking produced the .mp4,
				// but the flag is cleared either way so a new download can start.
				if (file.exists()) {
					BBXData.sharedData().addVideo(filename + ".mp4");
					webview.loadUrl("javascript:" + "var videostr='" + filename + "'; checkState(videostr);");
				}
				inDownload = false;
				downloadingView_.stop();
			}
			
			public void onDownloadError() {
				inDownload = false;
				downloadingView_.stop();
			}
			
			public void onDownloadCancel() {
				inDownload = false;
				downloadingView_.stop();
			}
		});
		
		downloadfile.execute();
	}

	private String get56url(String sid, String type) {
		try {
			JSONObject json = Video.getVideoAddress(getContext(), sid);
			if (json != null) {
				JSONObject info = json.getJSONObject("info");
				if (info != null) {
					// Returns the url of the first entry in info.rfiles whose type matches
					// case-insensitively; a missing key throws JSONException, which ends in null.
					JSONArray videoArr = info.getJSONArray("rfiles");
					if (videoArr != null) {
						for (int i = 0; i < videoArr.length(); i++) {
							json = videoArr.getJSONObject(i);
							String t = json.getString("type");
							String url = json.getString("url");
							if (t != null && t.equalsIgnoreCase(type) && url != null) {
								return url;
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			return null;
		}
		return null;
	}
	
	private boolean is3g() {
		 ConnectivityManager connectivityManager = (ConnectivityManager)
		 getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		 NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		 boolean is3g = mobileInfo != null && mobileInfo.isConnectedOrConnecting();
		 NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		 boolean iswifi = wifiInfo != null && wifiInfo.isConnectedOrConnecting();
		 // True only when mobile data is connected or connecting and Wi-Fi is not, so the
		 // data-cost warning is shown only when playback would use mobile data.
		 if (is3g && !iswifi) {
		 return true;
		 }
		 return false;
	}
	
	public void onlineplay(String stringid) {
		// stringid has the form vid@type@sid; input with fewer than three parts is ignored.
		String[] s = stringid.split("@");
		if (s == null || s.length < 3) {
			return;
		}
		final String sid = s[2];
		final String vid = s[0];
		final String type = s[1];
		String fileurl = BBXData.sharedData().getVideoPath(vid);
		// A downloaded copy is played from its local path first, with no network lookup.
		if (fileurl != null) {
			MainActivity.sharedActivity.videoContentView(fileurl, true);
		} else {
			// The play URL is resolved off the UI thread because get56url calls the video SDK; the
			// result is then posted back to the UI thread for dialogs and playback.
			new Thread() {
				public void run() {
					String neturl = null;
					// For the "babaxiong" type the URL is built from vid alone, so sid is not used
					// on that path.
					if (type.equalsIgnoreCase("babaxiong")) {				
						neturl = "http://m.videoapp.example/dianbo/view_android.php?vid=" + vid;
					} else {
						neturl = get56url(sid, type);
					}
					final String nu = neturl;
					post(new Runnable() {
						public void run() {
							if (nu != null) {
								if (is3g()) {
									AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
									dialog.setMessage("在线播放会消耗手机套餐流量，建议在WIFI下使用");
									dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
									dialog.setPositiveButton("继续播放", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											MainActivity.sharedActivity.videoContentView(nu, false);
										}
									});
									dialog.create().show();
								} else {
									MainActivity.sharedActivity.videoContentView(nu, false);
								}
							} else {
								// A null URL means the lookup failed, so a retry-later message is
								// shown instead of starting playback.
								AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
								dialog.setMessage("在线播放网络繁忙，请稍后重试。");
								dialog.setNegativeButton("好的", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								dialog.create().show();
							}
						}
					});
				}
			}.start();
		}
	}
	
	public void setupView() {
		RDUIImageView background = new RDUIImageView(getContext(), "webbackground.png");
		background.setAlpha(120);
		// Children are added in this order so that the loading and downloading overlays added
		// later sit above the WebView.
		addView(background, 0, 0, 1, 1);
		
		webview = new WebView(getContext());
		webview.setBackgroundColor(0);
		webview.getSettings().setJavaScriptEnabled(true);
		addView(webview, 0, 0.05, 1, 0.9);
		
		webview.setWebChromeClient(new WebChromeClient());
		
		webview.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The checks run in this order, so a URL matching more than one pattern takes the
				// first branch; any URL matching none is loaded by the WebView.
				if (url.contains("/app/refresh")) {
					view.loadUrl(BBXConf.getHomePage());
					return true;
				} else if (url.contains("/app-play/")) {
					onlineplay(Uri.parse(url).getLastPathSegment());
				} else if (url.contains(".zip")) {
					downloadFile(url);
				} else {
					return false;
				}
				return true;
			}
			
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Local video ids are sent first, and online play is enabled afterwards.
				renewData();
				webview.loadUrl("javascript:setEnableOnline();");
				loadingView_.stop();
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loadingView_.setText("正在加载", true);
				loadingView_.start();
			}
			
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// The failed page is replaced with the local error page, whose link leads back to
				// the home page.
				setError();
				loadingView_.stop();
			}
		});
		
		loadingView_ = new RDLoadingView(getContext());
		addLayout(loadingView_, 0, 0, 1, 1);
		loadingView_.stop();
		
		downloadingView_ = new RDDownloadingView(getContext());
		addLayout(downloadingView_, 0, 0, 1, 1);
		// Both overlays start hidden and are shown only by page loading or by a download.
		downloadingView_.stop();
		
		// The first page load happens here, so the WebView client above is already in place for
		// it.
		webview.loadUrl(BBXConf.getHomePage());
	}

	/**
	 * Downloads report themselves to the page directly in onDownloadFinished, so nothing happens
	 * here.
	 */
	@Override
	public void BBXDataAddVideo(BBXVideo video) {
		
	}
	
	public void BBXDataRemoveVideo(BBXVideo video) {
		// setDownload lets the page mark the removed video as available for download again.
		webview.loadUrl("javascript:" + "var videostr='" + video.videoId() + "'; setDownload(videostr);");
	}
	
}
