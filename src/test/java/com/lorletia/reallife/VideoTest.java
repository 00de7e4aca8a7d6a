/*
 * Runs BaseDownloadVideoThread directly, with a bare activity and a WebView as the handler's page,
 * against a clip the local backend serves. Storage space is set through ShadowStatFs before each
 * download. The tests check the saved file, the videoInfo preference that maps URL to path, the
 * JavaScript call made back into the page and playback in VideoActivity. They also check the
 * toasts shown for a missing file, too little space and removed storage.
 */
package com.lorletia.reallife;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.VideoView;

import com.lorletia.core.client.android.R;
import com.lorletia.reallife.module.VideoActivity;
import com.lorletia.reallife.video.BaseDownloadVideoThread;
import com.lorletia.reallife.video.DownloadVideoHandler;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** J17: a video downloaded to storage and played. */
public class VideoTest extends AppHost {
	/**
	 * Served from stubs/data by the backend's file branch on port 18080.
	 */
	static final String CLIP = "http://127.0.0.1:18080/clip.wav";
	/**
	 * Host activity whose WebView receives the handler's JavaScript call.
	 */
	final Activity page = Robolectric.buildActivity(Activity.class).setup().get();
	final WebView web = new WebView(page);

	@Test
	public void videoIsDownloadedKeptAndPlayed() throws Exception {
		free(1000);
		download(CLIP);
		Intent play = nextStarted();
		String path = play.getStringExtra("path");
		// waitFor returns the preference value once it is set; it must equal the path in the play
		// intent.
		assertEquals(path, waitFor(() -> app.getSharedPreferences("videoInfo", 0).getString(CLIP, null)));
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/clip.wav").toPath()), Files.readAllBytes(new File(path).toPath()));
		assertEquals("javascript:getProgressOk()", shadowOf(web).getLastLoadedUrl());
		VideoView video = start(VideoActivity.class, play).findViewById(R.id.video_view);
		assertEquals(path, shadowOf(video).getVideoPath());
		assertTrue(video.isPlaying());
	}

	@Test
	public void failureOrFullStorageToasts() throws Exception {
		free(1000);
		// none.wav does not exist, so the backend answers 404.
		download(CLIP.replace("clip", "none"));
		waitFor(() -> "SD卡不可用，无法保存文件".equals(ShadowToast.getTextOfLatestToast()));
		// Ten free blocks are too few for the clip.
		free(10);
		download(CLIP);
		waitFor(() -> "SD卡空间不足".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		// Removed storage also gives the lack-of-space toast; it stores isTrue as false and starts
		// no player.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		download(CLIP);
		waitFor(() -> "SD卡空间不足".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(app.getSharedPreferences("videoInfo", 0).getBoolean("isTrue", true));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** storage with that many free 4 KB blocks */
	private static void free(int blocks) {
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, blocks, blocks);
	}

	private void download(String url) {
		new BaseDownloadVideoThread(page, url, 844, new DownloadVideoHandler(page, false, web), true).start();
	}
}
