/*
 * Tracks the windowed video surface for the WarMedia held by a MovieLayoutTask. Creation raises
 * videoSurfaceReady for the polling playback code, a size change overwrites
 * windowWidth/windowHeight with the actual surface size, and destruction lowers the flag, hides
 * the text surface and clears both pending and shown movie text.
 */
package com.alsara.utils;

import android.view.SurfaceHolder;
import android.view.View;

public final class VideoSurfaceCallback implements SurfaceHolder.Callback{
	private final MovieLayoutTask task;

	public VideoSurfaceCallback(final MovieLayoutTask movieLayoutTask) {
		task = movieLayoutTask;
	}

	@Override
	public final void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height){
		task.media.windowWidth = width;
		task.media.windowHeight = height;
	}

	@Override
	public final void surfaceCreated(final SurfaceHolder holder) {
		task.media.videoSurfaceReady = true;
		// Unlike videoSurfaceReady, this flag is never lowered in surfaceDestroyed.
		if(!task.media.videoSurfaceCreatedOnce){
			task.media.videoSurfaceCreatedOnce = true;
		}
	}

	@Override
	public final void surfaceDestroyed(final SurfaceHolder holder){
		if(task.media.textSurfaceView != null){
			task.media.textSurfaceView.setVisibility(View.GONE);
		}
		task.media.videoSurfaceReady = false;
		WarMedia.clearMovieStopping(task.media);
		task.media.pendingMovieText = "";
		WarMedia.clearMovieText(task.media);
	}
}
