package com.dranovan.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import org.zywx.wbpalmstar.engine.universalex.EUExUtil;

/**
 * Plays the intent's path; once played it returns that path as its result, unless it is embedded
 * in the engine's ActivityGroup, where finishing would finish the host as well.
 */
public class VideoPlayerActivity extends Activity {
	private VideoView mVideoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(EUExUtil.getResLayoutID("plugin_uex_player_videobuffer"));
		final String path = getIntent().getStringExtra("path");
		mVideoView = (VideoView) findViewById(EUExUtil.getResIdID("plugin_uex_player_buffer"));
		// A missing "path" extra gives null here and Uri.parse then throws, so this activity
		// cannot start without it.
		mVideoView.setVideoURI(Uri.parse(path));
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				mVideoView.start();
			}
		});
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				if (!isChild()) {
					// Only a top-level player hands back its path as "result"; an embedded one
					// stays open when playback ends.
					setResult(RESULT_OK, new Intent().putExtra("result", path));
					finish();
				}
			}
		});
	}
}
