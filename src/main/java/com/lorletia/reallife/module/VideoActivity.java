/*
 * Full-screen player for the video given in the "path" extra, with a media control bar; when
 * playback completes it returns RESULT_OK with its launch intent and closes.
 */
package com.lorletia.reallife.module;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.lorletia.core.client.android.R;

public class VideoActivity extends Activity implements OnCompletionListener {


	private VideoView videoView;
	private MediaController mediaController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// 隐藏标题栏

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 设置全屏的界面

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// 设置播放的Layout

		setContentView(R.layout.video);
		// The caller must supply a "path" extra; getExtras() returns null when the intent carries
		// no extras.
		String path  = getIntent().getExtras().getString("path");
		// 获取到视频显示窗口

		videoView = (VideoView) findViewById(R.id.video_view);

		videoView.setVideoPath(path);

		// 获取到MediaController

		mediaController = new MediaController(VideoActivity.this);

		// 为VideoView指定MediaController

		mediaController.setMediaPlayer(videoView);

		videoView.setMediaController(mediaController);

		// 播放监听

		videoView.setOnCompletionListener(this);

		// 设置获取焦点

		videoView.requestFocus();

		// 显示控制条
		mediaController.show();
		videoView.start();

	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Returns the launch intent itself as the result data, so the caller gets back its
		// original extras, including "path".
		this.setResult(Activity.RESULT_OK, getIntent());
		this.finish();
	}

}
