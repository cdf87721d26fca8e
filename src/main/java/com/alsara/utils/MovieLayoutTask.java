/*
 * Lays out windowed movie playback on the UI thread, using the window rectangle already stored on
 * the shared WarMedia instance. Nested LinearLayouts act as a grid whose top row height and left
 * cell width offset a video SurfaceView to windowX/windowY. A second, translucent, full-size
 * SurfaceView is laid over it for movie text. Every row, cell, surface and holder is written back
 * into WarMedia fields, which VideoSurfaceCallback, hideMovieViews and the playback methods later
 * read. The movie request held in the constructor fields is passed through to
 * MoviePlaybackDelayTask, which starts playback off the UI thread.
 */
package com.alsara.utils;

import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * Runs on the UI thread to build the layout used for windowed movie
 * playback (rows and cells placing the video surface at the window
 * position) and the text overlay surface, then starts playback once
 * the video surface is ready.
 */
public final class MovieLayoutTask  implements Runnable {

	/**
	 * Shared activity whose fields receive every view built in run() and whose playback methods
	 * are called by the delay task.
	 */
	final WarMedia media;

	/**
	 * A positive movieLength makes the delay task play a byte range of the file through
	 * PlayMovieInFile; zero or less plays the whole file through PlayMovie.
	 */
	final int movieLength;
	final String moviePath;
	final float movieVolume;
	final int movieOffset;

	public MovieLayoutTask(WarMedia media, int movieLength,
						   String moviePath,  float movieVolume, int movieOffset) {

		this.media = media;
		this.movieLength = movieLength;
		this.moviePath = moviePath;
		this.movieVolume = movieVolume;
		this.movieOffset = movieOffset;
	}
	
	
	@Override
	public void run() {
		// The rectangle is read once here, so later writes to windowWidth/windowHeight by
		// VideoSurfaceCallback.surfaceChanged do not resize this layout.
		final int x = media.windowX, y=media.windowY, w=media.windowWidth, h=media.windowHeight;

		final LinearLayout top = new LinearLayout(media.activityContext);
		top.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			    LinearLayout.LayoutParams.WRAP_CONTENT,
			    LinearLayout.LayoutParams.WRAP_CONTENT);
		top.setLayoutParams(params);

		// The top row's height is y, which pushes the middle row down by the window's y offset;
		// for example, y=100 leaves 100 px above the video.
		media.topRow = new LinearLayout(media.activityContext);
		media.topRow.setOrientation(LinearLayout.VERTICAL);
		params = new LinearLayout.LayoutParams(
			    LinearLayout.LayoutParams.WRAP_CONTENT,
			    y);

		media.topRow.setLayoutParams(params);
		top.addView(media.topRow);
		
		// The middle row is h pixels tall and lays its three cells out side by side, so the video
		// occupies a band of height h.
		media.middleRow = new LinearLayout(media.activityContext);
		media.middleRow.setOrientation(LinearLayout.HORIZONTAL);
		params = new LinearLayout.LayoutParams(
			    LinearLayout.LayoutParams.WRAP_CONTENT,
			    h);
		
		media.middleRow.setLayoutParams(params);
		
		// The left cell's width is x and works as a left margin; x=0 puts the video flush against
		// the left edge.
		media.leftCell = new LinearLayout(media.activityContext);
		media.leftCell.setOrientation(LinearLayout.HORIZONTAL);
		
		params = new LinearLayout.LayoutParams(
			    x,
			    LinearLayout.LayoutParams.WRAP_CONTENT);

		media.leftCell.setLayoutParams(params);

		// The center cell's width is w, the requested video width, and it holds the video surface.
		media.centerCell = new LinearLayout(media.activityContext);
		media.centerCell.setOrientation(LinearLayout.HORIZONTAL);
		params = new LinearLayout.LayoutParams(
			    w,
			    LinearLayout.LayoutParams.WRAP_CONTENT);
	
		media.centerCell.setLayoutParams(params);
		
		media.videoSurfaceView = new SurfaceView(media.activityContext);
		media.centerCell.addView(media.videoSurfaceView);
		
		// The right cell and the bottom row wrap content and receive no children, so they only
		// take the space after the video.
		media.rightCell = new LinearLayout(media.activityContext);
		media.rightCell.setOrientation(LinearLayout.HORIZONTAL);
		params = new LinearLayout.LayoutParams(
			    LinearLayout.LayoutParams.WRAP_CONTENT,
			    LinearLayout.LayoutParams.WRAP_CONTENT);

		media.rightCell.setLayoutParams(params);

		media.middleRow.addView(media.leftCell);
		media.middleRow.addView(media.centerCell);
		media.middleRow.addView(media.rightCell);
		
		top.addView(media.middleRow);
		
		media.bottomRow = new LinearLayout(media.activityContext);
		media.bottomRow.setOrientation(LinearLayout.VERTICAL);
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		media.bottomRow.setLayoutParams(params);
		
		top.addView(media.bottomRow);

		media.movieLayout = top;
		
		// The callback is added before the view is attached, so surfaceCreated can set
		// videoSurfaceReady, which MoviePlaybackDelayTask polls.
		media.videoSurfaceHolder = media.videoSurfaceView.getHolder();
		media.videoSurfaceHolder.addCallback(new VideoSurfaceCallback(this));
		// Z-ordering the surface on top with a translucent pixel format lets it draw above the
		// activity window, with transparent pixels showing through.
		media.videoSurfaceView.setZOrderOnTop(true);
		media.videoSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);

		LinearLayout.LayoutParams fit = new LinearLayout.LayoutParams(
		    LinearLayout.LayoutParams.WRAP_CONTENT,
		    LinearLayout.LayoutParams.WRAP_CONTENT);
		fit.gravity = Gravity.CENTER;
		
        media.addContentView(media.movieLayout, fit);        

		// The text surface also sits on top and fills the parent, so text can be drawn anywhere,
		// not only over the video rectangle.
		media.textSurfaceView = new SurfaceView(media.activityContext);
		media.textSurfaceHolder = media.textSurfaceView.getHolder();
		media.textSurfaceHolder.addCallback(new TextSurfaceCallback(media));
		media.textSurfaceView.setZOrderOnTop(true);
		media.textSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
		WindowManager.LayoutParams textParams = new WindowManager.LayoutParams(
	    WindowManager.LayoutParams.MATCH_PARENT,
	    WindowManager.LayoutParams.MATCH_PARENT);
		media.addContentView(media.textSurfaceView, textParams);

		// A non-null customMovieView switches the rest of WarMedia to windowed mode:
		// isVideoSurfaceReady checks videoSurfaceReady, layoutVideo skips resizing, and
		// hideMovieViews hides movieLayout.
		media.customMovieView = media.videoSurfaceView;

		// The wait happens on a new thread because the delay task sleeps up to about ten seconds,
		// and surfaceCreated is delivered on this UI thread, so sleeping here would block it.
		new Thread(new MoviePlaybackDelayTask(this)).start();
	}
}
