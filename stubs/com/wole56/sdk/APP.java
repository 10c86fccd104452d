// Replacement for the 56.com video SDK's setup: keeps the app's id and secret for Video.
package com.wole56.sdk;

import android.content.Context;

public class APP {

	static String appId;
	static String secret;

	public static void init(Context context, String appId, String secret) {
		APP.appId = appId;
		APP.secret = secret;
	}
}
