/*
 * Static app settings: a fixed home page and ID, an ad switch read from the analytics library's
 * online parameters, and the play mode kept in the bbxconf preferences. The ad switch stays on
 * unless the value is exactly "0", so a missing value counts as on. The preferences need
 * BBXData.context set before any read or write.
 */
package com.norvatia.bbxbase;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.analytics.MobclickAgent;

public class BBXConf {

	public static String getHomePage() {
		return "http://m.videoapp.example/dianbo/index_android.php";
	}

	public static String getMogoId(Context context) {
		return "YOUR_MOGO_ID";
	}

	public static boolean usead(Context context) {
		//友盟在线参数 usead=0 关闭广告
		return !"0".equals(MobclickAgent.getConfigParams(context, "usead"));
	}

	private static SharedPreferences preferences() {
		return BBXData.context.getSharedPreferences("bbxconf", Context.MODE_PRIVATE);
	}

	public static int getPlaytype() {
		return preferences().getInt("playtype", VideoPlayType.VideoPlayTypeContinue);
	}

	public static void savePlaytype(int playtype) {
		preferences().edit().putInt("playtype", playtype).commit();
	}
}
