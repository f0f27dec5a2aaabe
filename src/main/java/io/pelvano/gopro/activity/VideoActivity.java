/*
 * Plays one video full screen with the platform media controls and keeps the screen on while it
 * plays. The file path comes from the path extra set by start. Playback begins right away, and the
 * activity closes itself when the video ends. New intents are also passed to the analytics push
 * tracker.
 */
package io.pelvano.gopro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import io.pelvano.gopro.R;

/**
 * 播放视频界面
 */
public class VideoActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		String path =getIntent().getStringExtra("path");
		setContentView(R.layout.activity_video);
		VideoView myVideoView = (VideoView) findViewById(R.id.videoView);
		myVideoView.setMediaController(new MediaController(this));
		myVideoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
		// A launch without the path extra passes null here.
		myVideoView.setVideoPath(path);
		myVideoView.start();
	}
	public static void start(Context context,String path){
		Intent intent = new Intent(context,VideoActivity.class);
		intent.putExtra("path", path);
		context.startActivity(intent);
	}

	//播放完成回调
	class MyPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener {

		@Override
		public void onCompletion(MediaPlayer mp) {
			// Finishing on completion takes the user back to the screen that opened the player.
			VideoActivity.this.finish();
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		/*------------------------神策---------------------------*/
		PushAutoTrackHelper.onNewIntent(this,intent);
	}
}
