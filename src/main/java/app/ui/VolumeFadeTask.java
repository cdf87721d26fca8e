/*
 * Timer task that fades out the loading music. Each tick hops to the UI thread and lowers the
 * volume by step. Once the volume reaches zero, it stops the timer and releases the player. If the
 * player is already gone, for example released by MediaCompletionListener, the timer is simply
 * stopped.
 */
package app.ui;

import android.media.MediaPlayer;

import ir.dralaren.sa.MainActivity;

import java.util.Timer;
import java.util.TimerTask;

public final class VolumeFadeTask extends TimerTask {
    public float volume = 1.0f;
    public final MainActivity activity;
    public final Timer timer;
    public final float step;

    public VolumeFadeTask(MainActivity act, Timer timer, float step){
        this.activity = act;
        this.timer = timer;
        this.step = step;
    }

    @Override
    public void run() {
        MainActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                MediaPlayer mPlayer = activity.loadingMusic;
                if (mPlayer == null) {
                    timer.cancel();
                    timer.purge();
                    return;
                }
                // With step 0.25 the volumes are 0.75, 0.5, 0.25 and 0.0, so the fourth tick ends
                // the fade.
                volume = volume - step;
                mPlayer.setVolume(volume, volume);
                if (volume <= 0.0) {
                    timer.cancel();
                    timer.purge();
                    activity.loadingMusic.release();
                    activity.loadingMusic = null;
                }
            }
        });
    }
}
