// Replacement for the 56.com video SDK's address lookup: asks the video server named by the
// system property wole56.server (default: this machine) for the addresses of a video.
package com.wole56.sdk;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Video {

	public static JSONObject getVideoAddress(Context context, String sid) {
		try {
			String server = System.getProperty("wole56.server", "http://localhost:5656");
			HttpURLConnection conn = (HttpURLConnection) new URL(server + "/video/address?sid="
					+ URLEncoder.encode(sid, "UTF-8") + "&appid=" + URLEncoder.encode(APP.appId, "UTF-8")).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
				body.write(buffer, 0, n);
			}
			in.close();
			return new JSONObject(body.toString("UTF-8"));
		} catch (Exception e) {
			return null;
		}
	}
}
