package io.vov.vitamio;

import android.media.PlaybackParams;

/** Replacement for Vitamio's MediaPlayer: Android's MediaPlayer does the work. */
public class MediaPlayer extends android.media.MediaPlayer {
    public static final int MEDIA_INFO_DOWNLOAD_RATE_CHANGED = 901;

    public void setPlaybackSpeed(float speed) {
        setPlaybackParams(new PlaybackParams().setSpeed(speed));
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }
}
