package com.alsara.utils;

import android.view.SurfaceHolder;

/**
 * Tracks the movie text surface; the text is drawn once it exists and again when it changes.
 */
public final class TextSurfaceCallback implements SurfaceHolder.Callback {
	private final WarMedia media;

	public TextSurfaceCallback(final WarMedia warMedia) {
		media = warMedia;
	}

	@Override
	public final void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
		new MovieTextRefresher(media).run();
	}

	@Override
	public final void surfaceCreated(final SurfaceHolder holder) {
		WarMedia.setMovieTextViewCreated(media);
		WarMedia.setMovieTextViewActive(media);
		new MovieTextRefresher(media).run();
	}

	@Override
	public final void surfaceDestroyed(final SurfaceHolder holder) {
		WarMedia.setMovieTextViewInactive(media);
	}
}
