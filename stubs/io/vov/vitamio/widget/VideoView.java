package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceView;

import java.io.IOException;

import io.vov.vitamio.MediaPlayer;

/** Replacement for Vitamio's VideoView: a SurfaceView whose player is Vitamio's MediaPlayer replacement. */
public class VideoView extends SurfaceView {
    private final MediaPlayer mPlayer = new MediaPlayer();

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoURI(Uri uri) {
        try {
            mPlayer.setDataSource(getContext(), uri);
            mPlayer.prepareAsync();
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        mPlayer.setOnPreparedListener(mp -> l.onPrepared(mPlayer));
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        mPlayer.setOnCompletionListener(mp -> l.onCompletion(mPlayer));
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        mPlayer.setOnInfoListener((mp, what, extra) -> l.onInfo(mPlayer, what, extra));
    }

    public void start() {
        mPlayer.start();
    }

    public void pause() {
        mPlayer.pause();
    }

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }
}
