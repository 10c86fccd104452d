/*
 * Plays either one URL or a list of related videos full screen, with overlay buttons for return,
 * next and play mode, and an ad banner. playVideo loads the list from shared data and plays the
 * chosen entry. When a video ends or next is pressed, playnext picks the following index by the
 * saved play mode. Tapping the layout toggles the overlay buttons, and the single flag keeps the
 * next and mode buttons hidden for one-URL playback. The playback position is saved on pause and
 * restored on resume.
 */
package com.norvatia.babaxiong;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import com.adsmogo.adview.AdsMogoLayout;
import com.norvatia.bbxbase.BBXConf;
import com.norvatia.bbxbase.BBXData;
import com.norvatia.bbxbase.BBXVideo;
import com.norvatia.bbxbase.ContentView;
import com.norvatia.bbxbase.VideoPlayType;
import com.norvatia.common.RDUIImageView;
import com.norvatia.common.RDUIRelativeLayout;
import com.norvatia.common.RDUIVideoView;

import java.util.ArrayList;
import java.util.Random;

public class VideoContentView extends RDUIRelativeLayout implements ContentView
{
	private RDUIVideoView  videoview; 
	/**
	 * Written by onPause and read by onResume, and reset to 0 whenever a new video starts.
	 */
	private int curplayerprogress = 0;
	private boolean single = false;
	
	private ArrayList<BBXVideo> curvideos;
	private int curPlayIndex_; //当前播放Index
	

	private MediaController mMediaController;
	

    private RDUIImageView returnBtn ,onlineBtn ,nextBtn ,videoplaytypeBtn ;
    //adsmogo
    private AdsMogoLayout adsMogoLayoutCode;

	public VideoContentView(Activity context) {
		super(context);

		DisplayMetrics dm = new DisplayMetrics();   
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
				
		//加载页面布局
		if (dm.widthPixels > dm.heightPixels) //横屏
		{
			setLayoutParams(new RelativeLayout.LayoutParams(dm.widthPixels, dm.heightPixels));
		}
		else
		{
			setLayoutParams(new RelativeLayout.LayoutParams(dm.heightPixels, dm.widthPixels));
			
		}
		

		setupView();
	
	}

    private void setupAd() {
        // 添加adsmogo广告
        adsMogoLayoutCode = new AdsMogoLayout(MainActivity.sharedActivity,BBXConf.getMogoId(getContext()), false);
        this.addView(adsMogoLayoutCode,0.215,0.0, 0.55, WRAP_CONTENT);
        adsMogoLayoutCode.setVisibility(View.INVISIBLE );
    }
    
    private void setupVideoView()
    {
    	videoview = new RDUIVideoView(this.getContext(), getPreferWidth(), getPreferHeight());
     	mMediaController = new MediaController(getContext());
       	videoview.setMediaController(mMediaController);
       	this.addView(videoview, 0.0, 0.0, 1.0, 1.0);

      videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
		@Override
		public void onCompletion(MediaPlayer mp) {
			playnext();
		}
      });
  	  
  	  // The listener is on the whole layout. It uses returnBtn's visibility as the switch and
  	  // flips the overlay buttons between shown and hidden.
  	  setOnClickListener(new OnClickListener() {
			
		@Override
		public void onClick(View v) {
			
			if (returnBtn.getVisibility() == View.VISIBLE)
			{
				returnBtn.setVisibility(View.INVISIBLE);
				
				if(!single){
					nextBtn.setVisibility(View.INVISIBLE);
					videoplaytypeBtn.setVisibility(View.INVISIBLE);
				}
			}
			else
			{
				returnBtn.setVisibility(View.VISIBLE);

				if(!single){
					nextBtn.setVisibility(View.VISIBLE);
					videoplaytypeBtn.setVisibility(View.VISIBLE);
				}
			}
		}
	});
    }
    
    private void playnext()
    {
		// In single mode there is no list, so both completion and the next button do nothing.
		if (!single)
		{
			// Example with 5 videos at index 4: loop replays 4, continue wraps to 0, and random
			// picks any of 0 to 4, possibly 4 again. An unrecognized mode leaves newIndex at 0, so
			// the first video plays.
			int newIndex = 0;
			int totalIndex = curvideos.size(); 
			
			int playtype = BBXConf.getPlaytype();
			
			if (playtype == VideoPlayType.VideoPlayTypeLoop) //单曲循环
			{
				newIndex = curPlayIndex_;
			}
	    	else if (playtype == VideoPlayType.VideoPlayTypeContinue) //顺序播放
	    	{
	    		if ((curPlayIndex_+1) >= totalIndex) 
					newIndex = 0;
				else
					newIndex = curPlayIndex_+1;
	    	}
	    	else if (playtype == VideoPlayType.VideoPlayTypeRandomType) //随机播放
	    	{
				newIndex = new Random().nextInt(totalIndex);
	    	}

			playMovieAtIndex(newIndex);
    	}
    }
    
    private void setupControlView() //控制布局
	{
    	returnBtn = new RDUIImageView(this.getContext(), "returnbtn.png");
    	this.addView(returnBtn, 0.047, 0.04, 0.163, 0.15);
    	returnBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) { //退出播放
				hideControl();
				MainActivity.sharedActivity.rootContentView();
			}
		});
    	
	    onlineBtn = new RDUIImageView(this.getContext(), "onlinetip.png");
    	// onlineBtn and nextBtn share one position; playSingle and playVideo each leave at most
    	// one of them visible.
    	this.addView(onlineBtn, 0.818, 0.04, 0.142, 0.15);
	    
    	nextBtn = new RDUIImageView(this.getContext(), "next.png");
    	this.addView(nextBtn, 0.818, 0.04, 0.142, 0.15);
    	nextBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playnext();
			}
		});
	    
    	// The icon name is built from the mode number, so each mode value needs its own image.
    	videoplaytypeBtn = new RDUIImageView(this.getContext(), "videoplaytype_" + BBXConf.getPlaytype() + ".png");
    	this.addView(videoplaytypeBtn, 0.6334, 0.04, 0.142, 0.15);
    	videoplaytypeBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//切换播放模式
				int playtype = BBXConf.getPlaytype() + 1;
		    	
				if (playtype >= VideoPlayType.VideoPlayTypeMax)
					playtype = VideoPlayType.VideoPlayTypeLoop;
				
				BBXConf.savePlaytype(playtype);
				
				RDUIImageView btn = (RDUIImageView) v;
				btn.setPic("videoplaytype_" + playtype + ".png");
			}
		});
	}
    
    private  void showControl()
    {
    	//显示播放控制条
    	mMediaController.show();
    	
    	//添加广告
    	if (BBXConf.usead(getContext())){
    		adsMogoLayoutCode.setVisibility(View.VISIBLE);
    	}
    }
    
    private void hideControl()
    {
    	mMediaController.hide();
    	adsMogoLayoutCode.setVisibility(View.INVISIBLE );
    }
    
	private void setupView() {
		
		setupVideoView();
        
        setupAd(); //广告
		
		setupControlView(); //设置控制视图

	}
	
	
	private void playMovieAtIndex(int index)
	{
		curPlayIndex_ = index;
		// An index of -1 from indexOf passes this check, and get throws for a negative index.
		if (curPlayIndex_ < curvideos.size())
		{
			BBXVideo video = curvideos.get(curPlayIndex_);
			
			// Each start clears the saved position and plays from the beginning of the chosen
			// entry.
			curplayerprogress = 0;
			 videoview.setVideoURI(Uri.parse(video.getVideoPlayUrl())); 
			 videoview.seekTo(0);
			 videoview.start();
		}
	}
	
	public void playSingle(String url,boolean local)
	{
		// Setting single makes playnext and the tap toggle leave the next and mode buttons alone.
		single = true;
		
		if (local)
		{
			onlineBtn.setVisibility(View.INVISIBLE);
		}else{
			onlineBtn.setVisibility(View.VISIBLE);
		}
		
		nextBtn.setVisibility(View.INVISIBLE);
		videoplaytypeBtn.setVisibility(View.INVISIBLE);
		showControl();
		
		curplayerprogress = 0;
		 videoview.setVideoURI(Uri.parse(url)); 
		 videoview.seekTo(0);
		 videoview.start();
		
	}
	
	public void playVideo(BBXVideo video)
	{
		single = false;
		
		onlineBtn.setVisibility(View.INVISIBLE);
		returnBtn.setVisibility(View.VISIBLE);
		nextBtn.setVisibility(View.VISIBLE);
		videoplaytypeBtn.setVisibility(View.VISIBLE);
		showControl();
		
		// The list comes from shared data for this video, and the video's position in that list is
		// the starting index. If the list is null, nothing is played.
		curvideos = BBXData.sharedData().videosOfVideo(video);
		
		if (curvideos != null)
		{
			playMovieAtIndex(curvideos.indexOf(video));
		}
	}

	@Override
	public void onBackPressed() {

	}

	@Override
	public void onDestroy() {
		// Ads are disabled and their thread is stopped before the reference is dropped; the null
		// check skips this step on a later call.
		videoview.pause();
		
		if (adsMogoLayoutCode != null){
			adsMogoLayoutCode.setADEnable(false);
			adsMogoLayoutCode.clearThread();
			adsMogoLayoutCode = null;
		}
	}

	@Override
	public void onPause() {
		// Saved here so that onResume continues from the same point.
		curplayerprogress = videoview.getCurrentPosition();
		 videoview.pause();
	}

	@Override
	public void onResume() {
		 videoview.seekTo(curplayerprogress);
		 videoview.start();
	}
}
