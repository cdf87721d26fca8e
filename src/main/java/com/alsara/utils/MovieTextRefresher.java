package com.alsara.utils;

import android.graphics.Canvas;
import android.graphics.PorterDuff;

/**
 * Runs on the UI thread and redraws the movie text surface: cleared, then the text centred near
 * the bottom while it is shown, its back paint offset under the front paint.
 */
public final class MovieTextRefresher implements Runnable {
	private final WarMedia media;

	public MovieTextRefresher(final WarMedia warMedia) {
		media = warMedia;
	}

	@Override
	public final void run() {
		if(media.textSurfaceHolder == null || !media.movieTextViewIsActive) return;
		Canvas canvas = media.textSurfaceHolder.lockCanvas();
		if(canvas == null) return;
		canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		String text = WarMedia.movieTextOf(media);
		if(media.movieTextShown && !text.isEmpty()) {
			if(media.movieTextPaint == null) media.initPaints(media.movieTextSize);
			float x = (canvas.getWidth() - media.movieTextPaint.measureText(text)) / 2;
			float y = canvas.getHeight() - media.movieTextSize;
			canvas.drawText(text, x + 2, y + 2, media.movieTextBackPaint);
			canvas.drawText(text, x, y, media.movieTextPaint);
		}
		media.textSurfaceHolder.unlockCanvasAndPost(canvas);
	}
}
