/*
 * Builds the main screen: a background with a logo, two tab buttons on the left, and a my-stories
 * view and an all-stories view stacked in the same area, with the tabs choosing which one shows.
 * The constructor sizes the layout to landscape and then builds everything in setupView. The toast
 * made there is later used by back handling and by destroy. A second back press within three
 * seconds sends the user to the home screen.
 */
package com.norvatia.babaxiong;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norvatia.bbxbase.BBXAllStoryView;
import com.norvatia.bbxbase.BBXMyStoryView;
import com.norvatia.bbxbase.ContentView;
import com.norvatia.common.RDUIButton;
import com.norvatia.common.RDUIImageView;
import com.norvatia.common.RDUIRelativeLayout;

import java.util.Date;

public class MainContentView extends RDUIRelativeLayout implements ContentView{
	public static MainContentView sharedMainContentView;
	
	private BBXMyStoryView storyView; //myStory界面
	private BBXAllStoryView allstoryView;
	
	private Toast exittoast = null;
	private long lastpressbackbuttontime = 0;
	
	private RDUIButton mystoryBtn = null;
	private RDUIButton allstoryBtn = null;
	public MainContentView(Activity context) {
		super(context);

		sharedMainContentView = this;
		
		DisplayMetrics dm = new DisplayMetrics();   
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		
		//加载页面布局
		if (dm.widthPixels > dm.heightPixels) //横屏
		{
			setLayoutParams(new RelativeLayout.LayoutParams(dm.widthPixels, dm.heightPixels));
		}
		else
		
		{
			// In portrait the two screen sizes are swapped, so the layout is always
			// landscape-sized; for example, a 720x1280 display gives a layout 1280 wide and 720
			// high.
			setLayoutParams(new RelativeLayout.LayoutParams(dm.heightPixels, dm.widthPixels));
		
		}
		
		setupView();
	}
	
	public  void onResume()
	{
		
	}
	
	public  void onPause()
	{
		
	}

	@Override
	public void onBackPressed() {
		
		// A back press within 3000 ms of the previous one goes to the home screen; otherwise the
		// time is stored and the toast is shown. For example, presses at 10000 and 12500 ms differ
		// by 2500, so the second press goes home, while a press at 14000 after one at 10000 would
		// only restart the window.
		long curtime = new Date().getTime();
		
		Log.d("test", "time:" + curtime + " lasttime:" + lastpressbackbuttontime);
		
		if (curtime - lastpressbackbuttontime <= 3000)
		{	

			Log.d("test", "finish");
			
			 Intent i = new Intent( Intent.ACTION_MAIN);
			 
			 i.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
	
			 i.addCategory( Intent.CATEGORY_HOME);
	
			 // This brings the home screen to the front; the activity itself is not finished here.
			 getContext().startActivity(i);
		}
		else
		{
			lastpressbackbuttontime = curtime;
			exittoast.show();
		}
	}

	public void go2webview(){
		// Simulating a click runs the all-stories listener, which marks that tab active and shows
		// its view.
		allstoryBtn.performClick();
	}
	
	private void setupControl() //控制布局
	{
		mystoryBtn = new RDUIButton(this.getContext(), "mystory.png");
		mystoryBtn.highlightPic = "mystory_a.png";
		// The tab buttons sit at x 0.0 with width 0.25, which is the strip the content views leave
		// free by starting at 0.25.
		this.addView(mystoryBtn, 0.0, 0.45, 0.25, 0.1);
		mystoryBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((RDUIButton) v).setButtonActivity(true);
				storyView.setVisibility(View.VISIBLE);
				allstoryView.setVisibility(View.INVISIBLE );
			}
		});
	    
		allstoryBtn = new RDUIButton(this.getContext(), "allstory.png");
		allstoryBtn.highlightPic = "allstory_a.png";
		this.addView(allstoryBtn, 0.0, 0.3, 0.25, 0.1);
		allstoryBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((RDUIButton) v).setButtonActivity(true);
				storyView.setVisibility(View.INVISIBLE);
				allstoryView.setVisibility(View.VISIBLE);
			}
		});
		
		// The buttons are linked both ways so that activating one takes the other's highlight
		// off; the all-stories tab starts active.
		mystoryBtn.nextBtn = allstoryBtn;
		allstoryBtn.prevBtn  = mystoryBtn;
		allstoryBtn.setButtonActivity(true);
	}
	
	private void setupBackground() //背景布局
	{
		//背景
		RDUIImageView backgroundimage = new RDUIImageView(this.getContext(), "background.png");
		this.addView(backgroundimage,0.0, 0.0, 1.0, 1.0);
		
		//logo
	    RDUIImageView logoimage = new RDUIImageView(this.getContext(), "headerlogo.png");
    	this.addView(logoimage, 0.025, 0.04, 0.2, 0.161);
	}
	
	private void setupContent() //内容部分
	{
		storyView = new BBXMyStoryView(getContext());
		this.addLayout(storyView, 0.25, 0.0, 0.75, 1.0);
		storyView.setupView();
		
		// It starts hidden because the all-stories tab is the one made active in setupControl.
		storyView.setVisibility(View.INVISIBLE );
	    
		allstoryView = new BBXAllStoryView(getContext());
		this.addLayout(allstoryView, 0.25, 0.0, 0.75, 1.0);
		allstoryView.setupView();
	}
	
	@Override
	public void onDestroy()
	{
		 exittoast.cancel();
		 sharedMainContentView = null;
	}
	    
	private void setupView() {
		setupBackground(); //背景
		
		setupControl(); //左边导航按钮
		
		setupContent(); //内容视图
		
		// This toast is created last, and onBackPressed and onDestroy both use it, so neither may
		// run before setupView finishes.
		exittoast = Toast.makeText(getContext(), "再按一次退出爱宝趣", Toast.LENGTH_SHORT);
		
		
		
	}
}
