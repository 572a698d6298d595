/*
 * Plays a local file in a SurfaceView with a new MediaPlayer on each play(). Any previous player
 * is released first, and the new one is prepared asynchronously and started from onPrepared.
 * Attaching the display depends on timing: if the surface already exists, play attaches it,
 * otherwise surfaceCreated does it later. The start button is hidden while playback is pending or
 * running, and shown again after stop, completion or surface destruction.
 */
package com.velrerel.students.util;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;

/**
 * 视频播放：用MediaPlayer在SurfaceView中播放本地视频文件，播放时隐藏开始按钮，停止或播完后再显示
 */
public class VideoPlayer implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

	private SurfaceHolder holder;
	private ImageView startButton;
	private MediaPlayer mediaPlayer;
	private String videoPath;
	/**画面是否已经可以显示*/
	private boolean surfaceReady;

	public VideoPlayer(SurfaceView surfaceView, ImageView startButton) {
		this.startButton = startButton;
		holder = surfaceView.getHolder();
		holder.addCallback(this);
	}

	public void setVideoPath(String path) {
		videoPath = path;
	}

	/**从头播放当前的视频文件*/
	public void play() {
		// stop also makes the button visible. It is hidden again below only after prepareAsync has
		// been called without error.
		stop();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		try {
			mediaPlayer.setDataSource(videoPath);
			if (surfaceReady) {
				mediaPlayer.setDisplay(holder);
			}
			mediaPlayer.prepareAsync();
			startButton.setVisibility(View.GONE);
		} catch (IOException e) {
			e.printStackTrace();
			// A data-source failure releases the new player and shows the start button again.
			stop();
		}
	}

	/**停止播放，没有在播放时什么也不做*/
	public void stop() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		startButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// After completion the player stays allocated until the next play, stop or surface
		// destruction.
		startButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		surfaceReady = true;
		if (mediaPlayer != null) {
			mediaPlayer.setDisplay(surfaceHolder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		// Clearing the flag makes a later play skip setDisplay until a new surface exists.
		surfaceReady = false;
		stop();
	}
}
