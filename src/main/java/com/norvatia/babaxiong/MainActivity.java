/*
 * Hosts two full-screen content views, the main menu and the video player, and switches between
 * them with setContentView. The view on screen is kept in curlayout, and back, resume and pause
 * events are forwarded to it, so onCreate must choose a view before those events arrive. A static
 * reference to the running activity lets the views switch screens, and it is cleared on destroy.
 */
package com.norvatia.babaxiong;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.adsmogo.adview.AdsMogoLayout;
import com.norvatia.bbxbase.BBXData;
import com.norvatia.bbxbase.BBXVideo;
import com.norvatia.bbxbase.ContentView;
import com.umeng.analytics.MobclickAgent;
import com.wole56.sdk.APP;

public class MainActivity extends Activity {

    private ContentView rootlayout;
    private VideoContentView videolayout;
    private ContentView curlayout;
    
	public static MainActivity sharedActivity;


	@Override
	public void onBackPressed() {
		// Back handling is left entirely to the shown view; the activity's default back behavior
		// is never called.
		curlayout.onBackPressed();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//友盟统计
		MobclickAgent.onResume(this);
		
		//友盟在线参数
		MobclickAgent.updateOnlineConfig(this);
		curlayout.onResume();
	}

	@Override
	public void onPause() {
		super.onPause(); 
		//友盟统计
		MobclickAgent.onPause(this);
		
		curlayout.onPause();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		if (rootlayout != null)
		{
			rootlayout.onDestroy();
			rootlayout = null;
		}
		
		if (videolayout != null)
		{
			videolayout.onDestroy();
			videolayout = null;
		}
		
		BBXData.onDestroy();
		AdsMogoLayout.clear();
		sharedActivity = null;
		super.onDestroy();
	}
	
	public void toPlayContentView() {
	}
	
	public void videoContentView(String url, boolean local)
	{
		changeContentView(videolayout);
		videolayout.playSingle(url, local);
	}
	
	public void videoContentView(BBXVideo video)
	{
		changeContentView(videolayout);
		videolayout.playVideo(video);
	}
	
	public void rootContentView()
	{
		changeContentView(rootlayout);
	}

	private void changeContentView(ContentView cv)
	{
		// Updating curlayout together with the shown view keeps lifecycle forwarding pointed at
		// whatever is on screen.
		curlayout = cv;
		setContentView((View)cv);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		

        // Any exception from this SDK setup is swallowed, so the app still starts if it fails.
        try {
            APP.init(getApplicationContext(), "YOUR_APP_ID", "YOUR_APP_SECRET");
        } catch (Exception e) {

        }
		// This is set before the views are built because the video view's ad setup reads
		// sharedActivity in its constructor.
		sharedActivity = this;
		
		BBXData.context = this;
		//友盟在线参数
		MobclickAgent.updateOnlineConfig(this);
    	
         rootlayout = new MainContentView(this);
        videolayout = new VideoContentView(this);
        
        
        rootContentView();
	}
}
