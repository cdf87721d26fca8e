package com.alsara.utils;

/**
 * Waits for the windowed video surface to be created,
 * then starts the movie on it.
 */
public final class MoviePlaybackDelayTask implements Runnable {
	private final MovieLayoutTask task;

	public MoviePlaybackDelayTask(final MovieLayoutTask movieLayoutTask) {
		task = movieLayoutTask;
	}

	@Override
	public final void run() {
		for(int tries = 0 ; !task.media.videoSurfaceReady && (tries < 10) ; tries++) { // allow approx 10 seconds for the surface to be created
			task.media.mSleep(1000); // one second wait per increment
		}

		if(task.media.videoSurfaceReady) {
			// Plays a byte range when a length was given and the whole file otherwise, both on the
			// windowed surface. If the surface never appeared, nothing plays.
			if(task.movieLength > 0) {
				task.media.PlayMovieInFile(task.moviePath,task.movieVolume,task.movieOffset,task.movieLength,task.media.videoSurfaceHolder);
			}else {
				task.media.PlayMovie(task.moviePath,task.movieVolume,task.media.videoSurfaceHolder);
			}
		}
	}
}
