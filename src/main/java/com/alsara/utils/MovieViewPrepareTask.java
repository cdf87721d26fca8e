package com.alsara.utils;

import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Runs on the UI thread before playback starts. A windowed movie has its own view; otherwise the
 * full-screen movie view is shown, added back to the content first when setContentView dropped it.
 */
public final class MovieViewPrepareTask implements Runnable {
	private final WarMedia media;

	public MovieViewPrepareTask(final WarMedia warMedia) {
		media = warMedia;
	}

	@Override
	public final void run() {
		if(media.customMovieView != null || WarMedia.hasNoVideoSurface(media)) return;
		SurfaceView view = WarMedia.getVideoView(media);
		if(view.getParent() == null) {
			media.addContentView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}
		view.setVisibility(View.VISIBLE);
	}
}
