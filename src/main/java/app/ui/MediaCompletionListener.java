/*
 * Releases the activity's loading music player when playback ends and clears the field;
 * VolumeFadeTask stops its timer once it finds the field null.
 */
package app.ui;

import android.media.MediaPlayer;

import ir.dralaren.sa.MainActivity;

public final class MediaCompletionListener implements MediaPlayer.OnCompletionListener {
    public final MainActivity activity;

    public MediaCompletionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        activity.loadingMusic.release();
        activity.loadingMusic = null;
    }
}
