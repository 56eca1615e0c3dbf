/*
 * Plays a comma-separated list of media URLs one after another with a MediaPlayer, showing video
 * in a SurfaceView laid over the page, and reports progress through jsCallback. Play releases any
 * earlier player, reads the URLs and volumes, then AddPlayerView creates the player and queues the
 * view, and StartPlayer loads the entry at curIndex and prepares it asynchronously. The prepared
 * listener starts playback. The completion listener resets the player and calls StartPlayer for
 * the next URL until the list runs out, when StopPlayer releases the player and removes the view.
 * Player, view and surface are static fields, so every instance of the class shares them.
 */
package com.zenvidex;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.IOException;

import org.zywx.wbpalmstar.engine.EBrowserView;
import org.zywx.wbpalmstar.engine.universalex.EUExBase;
import org.zywx.wbpalmstar.engine.universalex.EUExUtil;

public class UexMediaPlayer extends EUExBase implements SurfaceHolder.Callback {
    /**
     * Every report goes to this one page function with a status as the second argument: 2 for
     * "start" or "next", 1 when the list is finished, 99 on an error with its message.
     */
    final static String func_OnCompletion_callback = "uexMediaPlayer.onPlayer";
    private static View m_myView;
    String[] strUrlList = null;
    /**
     * Index of the next URL to load; StartPlayer advances it after setting the data source, so
     * while the first item plays it is already 1.
     */
    int curIndex = 0;
    float leftVolume = 1.0f;
    float rightVolume = 1.0f;
    private static MediaPlayer player;
    private static SurfaceView mPreview;
    /**
     * Overlay position and size in pixels, used as margins and layout size; they change only when
     * Play gets seven parameters and otherwise keep earlier values.
     */
    int x = 0;
    int y = 0;
    int w = 0;
    int h = 0;

    public UexMediaPlayer(Context context, EBrowserView view) {
        super(context, view);

    }

    /**
     * Alias for Play.
     */
    public void Start(String[] parm) {
        Play(parm);
    }

    public void Play(String[] parm) {

        Log.v("msg", "Play...................................................................................................................................................................................................");
        StopPlayer();
        if (parm.length >= 1) {
            // Example: "a.mp4,b.mp4" gives two entries; parts are not trimmed.
            strUrlList = parm[0].split(",");
            curIndex = 0;
            // With exactly two parameters only the left volume changes; with three or more (seven
            // with the view layout) both volumes are read.
            if (parm.length == 2) {
                leftVolume = Float.parseFloat(parm[1]);
            }
            if (parm.length >= 3) {
                leftVolume = Float.parseFloat(parm[1]);
                rightVolume = Float.parseFloat(parm[2]);
            }
        } else {
            jsCallback(func_OnCompletion_callback, 99, 0, "参数不够啊。");
            return;
        }
        AddPlayerView(parm);
        // AddPlayerView creates no player when the view geometry fails to parse.
        if (player != null) {
            StartPlayer();
        }
    }

    /**
     * 创建播放器和视图
     *
     * @param parm 参数，第 3 到 6 项为视图的 x、y、宽、高
     */
    public void AddPlayerView(String[] parm) {


        // View geometry is used only when all four values are present; if any fails to parse, no
        // player or view is created and the page is called back with 99.
        if (parm.length > 6) {
            String inX = parm[3];
            String inY = parm[4];
            String inW = parm[5];
            String inH = parm[6];
            try {
                x = Integer.parseInt(inX);
                y = Integer.parseInt(inY);
                w = Integer.parseInt(inW);
                h = Integer.parseInt(inH);
            } catch (Exception e) {
                e.printStackTrace();
                jsCallback(func_OnCompletion_callback, 99, 0, e.getMessage());
                return;
            }
        }

        // The player exists before the view does, because runOnUiThread runs the runnable at once
        // only when already on the UI thread; the display is attached later in surfaceCreated.
        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                // Reset returns the finished player to idle so StartPlayer can set the next data
                // source.
                player.reset();
                StartPlayer();
                Log.i("播放", "播放下一个~~~");
                jsCallback(func_OnCompletion_callback, 2, 0, "next");
            }
        });
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // This refers to the static player field, not the listener's parameter.
                player.start();
                jsCallback(func_OnCompletion_callback, 2, 0, "start");
            }
        });
        ((Activity) mContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                m_myView = View.inflate(mContext, EUExUtil.getResLayoutID("plugin_uex_demo_test_view"),
                        null);

                RelativeLayout.LayoutParams lparm = new RelativeLayout.LayoutParams(
                        w, h);
                lparm.leftMargin = x;
                lparm.topMargin = y;

                addViewToCurrentWindow(m_myView, lparm);

                mPreview = (SurfaceView) m_myView.findViewById(EUExUtil
                        .getResIdID("surfaceView"));
                // The plugin's own callbacks are empty; the anonymous callback registered below
                // attaches the display once the surface exists.
                mPreview.getHolder().addCallback(UexMediaPlayer.this);
                mPreview.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                mPreview.getHolder().addCallback(new SurfaceHolder.Callback() {
                    @Override
                    public void surfaceDestroyed(SurfaceHolder holder) {
                    }

                    @Override
                    public void surfaceCreated(SurfaceHolder holder) {
                        System.out.println("surfaceCreated");
                        player.setDisplay(mPreview.getHolder());
                    }

                    @Override
                    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                               int height) {
                        System.out.println("surfaceChanged");
                    }
                });


            }
        });

    }

    /**
     * 停止播放
     */

    public void Stop(String[] parm) {
        // Releases the player and removes the view without sending a callback.
        StopPlayer();
    }

    /**
     * 开始播放
     */
    public void StartPlayer() {

        try {
            if (player.isPlaying()) {
                player.stop();
                player.reset();
            }

            // Example: with two URLs, curIndex is 2 after the second one is loaded, so the next
            // completion ends up here, releases everything and reports status 1.
            if (strUrlList.length == curIndex) {
                StopPlayer();
                jsCallback(func_OnCompletion_callback, 1, 0, "播放完成。");
            } else {
                Log.i("msg", "Play");
                player.setDataSource(strUrlList[curIndex]);
                curIndex++;
                player.setVolume(leftVolume, rightVolume);
                Log.i("mediPlayer", "setVolume(" + leftVolume + "," + rightVolume + ");");
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // prepareAsync returns at once; playback starts in the prepared listener.
                player.prepareAsync();
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            jsCallback(func_OnCompletion_callback, 99, 0, e.getMessage());
        } catch (IllegalStateException e) {
            e.printStackTrace();
            jsCallback(func_OnCompletion_callback, 99, 0, e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            jsCallback(func_OnCompletion_callback, 99, 0, e.getMessage());
        }


    }

    /**
     * 停止播放
     */
    public void StopPlayer() {
        if (player != null) {
            // stop only while playing; a paused, preparing or finished player is released too.
            if (player.isPlaying()) {
                player.stop();
            }
            // Nulling the field after release lets Play see when AddPlayerView created no player
            // and lets later StopPlayer calls skip this block.
            player.reset();
            player.release();
            player = null;

            // The view is removed only when a player existed, pairing it with the view
            // AddPlayerView added.
            removeViewFromCurrentWindow(m_myView);
        }
    }

    /**
     * 插件对象被删除时调用，在此处释放播放器资源。
     */
    @Override
    protected boolean clean() {
        StopPlayer();
        return true;
    }

    /**
     * These three empty methods satisfy SurfaceHolder.Callback for the registration in
     * AddPlayerView; all surface work happens in the anonymous callback.
     */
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
