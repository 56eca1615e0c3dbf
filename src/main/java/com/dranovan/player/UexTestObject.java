/*
 * Plays a video inside the hosting web engine and reports player events to the page through
 * jsCallback. AddPlayerView runs on the UI thread: it calls clean to pause and remove the previous
 * view, inflates a layout holding a Vitamio VideoView, and adds it at a 1x1 size. It then sets the
 * URI and starts playback once the player is prepared. onInfo pauses playback while buffering,
 * resumes it afterwards and sends "goStart" and "buffer" events. Other entry points launch
 * VideoPlayerActivity, either embedded through LocalActivityManager or for a result, and
 * onActivityResult forwards that result.
 */
package com.dranovan.player;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import org.zywx.wbpalmstar.engine.EBrowserView;
import org.zywx.wbpalmstar.engine.universalex.EUExBase;
import org.zywx.wbpalmstar.engine.universalex.EUExUtil;

public class UexTestObject extends EUExBase implements MediaPlayer.OnInfoListener,SurfaceHolder.Callback {
	
	
	static final String func_on_callback = "javascript:uexPlayer.onCallBack";
	static final String func_dialog_callback = "uexPlayer.cbTest_showInputDialog";
	/**
	 * This callback name carries both the player's state events ("start", "goStart", "buffer") and
	 * the results coming back from the started activity.
	 */
	static final String func_activity_callback = "uexPlayer.cbStartActivityForResult";
	/**
	 * onActivityResult handles only results that carry this request code.
	 */
	static final int mMyActivityRequestCode = 10000;
	private static VideoView mVideoView;
	/**
	 * Static, as is mVideoView, so the inflated player view is shared by every instance; clean
	 * removes whichever one was added last.
	 */
	private static View m_myView;
	private Vibrator m_v;
	private Uri uri;
	
    /**
     * The view margins; AddPlayerView sets x and y back to 0 before every use.
     */
    int x=0;
    int y=0;
    int w=0;
    int h=0;
	public static final int VIDEO_LAYOUT_STRETCH = 2;
	public UexTestObject(Context context,EBrowserView view){
		super(context, view);
	}
	
	
	/**
	 * Needs at least a path and a type in parm; with fewer elements nothing happens, and mContext
	 * must be an ActivityGroup.
	 */
	public void testOpenActivity(final String [] parm) {
	    if (parm.length >= 2){
    		((ActivityGroup)mContext).runOnUiThread(new Runnable() {
    			public void run() {
    				Intent intent = new Intent(mContext,VideoPlayerActivity.class);
    				LocalActivityManager mgr = ((ActivityGroup)mContext).getLocalActivityManager();
    				intent.putExtra("path", parm[0]);
    				intent.putExtra("type", parm[1]);
    				Window window = mgr.startActivity("test",intent);
    				View decorView = window.getDecorView();
    				// The embedded activity's decor view is added at 1x1 pixels with 1-pixel
    				// margins.
    				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(1,1);
					lp.leftMargin = 1;
					lp.topMargin = 1;
					addViewToCurrentWindow(decorView,lp);
    			}

    		});
        }
    }
	
	public void test_startAudioPlayer(String [] parm) {
	    AddPlayerView(parm);
	}
	
	
	/**
	 * parm must have at least one element; an empty parm[0] falls back to the built-in sample URL.
	 * audioPath is a final copy so the Runnable can capture it.
	 */
	public void  AddPlayerView(final  String [] parm)  {

		x=0;y=0;
	    String audio = "http://video.example/d/file/sample.mp4";
	    final String audioPath;
		if(parm[0].length()>0){
			audio=parm[0];
	    }
	    audioPath=audio;
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run(){
				// The player view added before, if any, is paused and removed first.
				clean();
				// The layout and the VideoView id are looked up by resource name at runtime.
				m_myView = View.inflate(mContext,EUExUtil.getResLayoutID("plugin_uex_player_videobuffer"), null);
		        m_myView.requestFocus(View.FOCUS_DOWN);
		          			
		        RelativeLayout.LayoutParams lparm = new RelativeLayout.LayoutParams(1,1);
		        lparm.leftMargin = x;
    			lparm.topMargin = y;
    			
    			addViewToCurrentWindow(m_myView,lparm);
    			mVideoView = (VideoView)m_myView.findViewById(EUExUtil.getResIdID("plugin_uex_player_buffer"));
    			
    			uri = Uri.parse(audioPath);
    			mVideoView.setVideoURI(uri);
    			mVideoView.requestFocus();
    			// Buffering start and end and download-rate changes from the player reach onInfo
    			// below.
    			mVideoView.setOnInfoListener(UexTestObject.this);
    			mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
    				@Override
					public void onPrepared(MediaPlayer mediaPlayer) {
    					mediaPlayer.setPlaybackSpeed(1.0f);
    					Log.i("startPlayer", "start播放下一个~~~");
    					mVideoView.start();
    					// Playback starts only after the player is prepared, then the page gets
    					// "start".
    					jsCallback(func_activity_callback, 2, 0, "start");
    				}
    			});
        		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						// At completion the player is reset and the view paused, so playback stops
						// instead of looping.
						mp.reset();
						mVideoView.pause();
					}
        		});

			}
		});
	}
	
	
		/**
		 * Unlike testOpenActivity, the argument count is not checked, so a parm with fewer than
		 * two elements throws before the try. Any exception from starting the activity is shown as
		 * a long toast instead.
		 */
		public void test_startActivityForResult(String[] parm) {
			Intent intent = new Intent();
			intent.setClass(mContext, VideoPlayerActivity.class);
			intent.putExtra("path", parm[0]);
			intent.putExtra("type", parm[1]);
			try {
				startActivityForResult(intent,mMyActivityRequestCode);
			} catch (Exception e) {
				Toast.makeText(mContext, "找不到此Activity!!", Toast.LENGTH_LONG).show();
			}
		}
	
	protected void myClassCallBack(String result) {
		jsCallback(func_dialog_callback, 0, 0, result);
	}
	
	@Override
	protected boolean clean(){		
		// A SecurityException from cancel is ignored so that cleanup still goes on.
		if (m_v != null){
			try {
				m_v.cancel();
			} catch (SecurityException ex) {
			}
		}
		m_v = null;
		// m_myView and mVideoView are set in the same UI-thread run, so the view is paused before
		// it is removed.
		if (m_myView != null) {
			mVideoView.pause();
			removeViewFromCurrentWindow(m_myView);
			m_myView = null;
		}
		return true;
	}
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //如果是自己定义的请求码则进行相应的操作
        if (requestCode == mMyActivityRequestCode) {
            //RESULT_OK对应着setResult(RESULT_OK,intent)
            if (resultCode == Activity.RESULT_OK) {
                //从子Activity返回的intent中获取返回结果
                String ret = data.getStringExtra("result");
                jsCallback(func_activity_callback, 0, 0, ret);
            }else{
                jsCallback(func_activity_callback, 0, 0, "cancel");
            }
            
        }
    }

	@SuppressWarnings("deprecation")
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// Every info code returns true; codes other than these three are ignored.
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			// 开始缓存，暂停播放
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
			}
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			// 缓存完成，继续播放
			mVideoView.start();
			Log.i("startPlayer", "goStart播放下一个~~~");
			jsCallback(func_activity_callback, 2, 0, "goStart");
			break;
		case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
			// 下载速度变化，通知页面
			Log.i("startPlayer", "buffer播放下一个~~~");
			jsCallback(func_activity_callback, 2, 0, "buffer");
			break;
		}
		return true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}
}
