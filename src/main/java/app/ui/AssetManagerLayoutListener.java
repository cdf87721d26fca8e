/*
 * Unpacks the bundled AGSAMP assets into the game data folder after the asset manager screen first
 * lays out, and drives its progress bar. onGlobalLayout detaches itself and starts a worker
 * thread. That thread copies each missing file through copy and posts the running count to the UI
 * thread after each name. When the loop ends, or an IOException stops it, a Timer runs a
 * VolumeFadeTask. copy is static and is also used by MainActivity.installUpdateApk.
 */
package app.ui;

import android.content.res.AssetManager;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;

import ir.dralaren.agsdk.ASLHelper;
import ir.dralaren.sa.MainActivity;
import ir.dralaren.sa.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;

public final class AssetManagerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final View view;

    public AssetManagerLayoutListener(View view) {
        this.view = view;
    }

    /**
     * Runs once, on the first layout of the asset manager screen. The bundled AGSAMP assets are
     * copied into the game data folder on a worker thread, files already there are kept, and the
     * loading music fades out once all are in place.
     */
    @Override
    public final void onGlobalLayout() {
        // Removing the listener first keeps later layout passes from starting another copy thread.
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        final ProgressBar progressBar = view.findViewById(R.id.progress);
        // The activity comes from the static instance, so MainActivity.onCreate must have set it
        // before this layout runs.
        final MainActivity activity = MainActivity.instance;
        new Thread(new Runnable() {
            @Override
            public void run() {
                AssetManager assets = activity.getAssets();
                File dir = new File(ASLHelper.GetAPKFilesDir() + "/AGSAMP");
                dir.mkdirs();
                try {
                    final String[] names = assets.list("AGSAMP");
                    for (int i = 0; i < names.length; i++) {
                        File file = new File(dir, names[i]);
                        // A file already in the folder is kept whatever its content; only absent
                        // names are copied.
                        if (!file.exists()) {
                            copy(assets.open("AGSAMP/" + names[i]), new FileOutputStream(file));
                        }
                        // done is a final copy of i + 1 for the posted runnable; after the third
                        // name (i = 2) the bar shows 3 of names.length, so the last post makes
                        // progress equal to max.
                        final int done = i + 1;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setMax(names.length);
                                // ProgressBar gained the animated setProgress in API 24; older
                                // devices get a plain jump.
                                if (Build.VERSION.SDK_INT >= 24) {
                                    ProgressBarHelper.setProgressAnimated(progressBar, done);
                                } else {
                                    progressBar.setProgress(done);
                                }
                            }
                        });
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The fade starts after the loop, whether it finished or the catch ended it; the
                // first run comes after 500 ms, then every 500 ms.
                Timer timer = new Timer();
                timer.schedule(new VolumeFadeTask(activity, timer, 0.25f), 500, 500);
            }
        }).start();
    }

    /**
     * Copies the whole stream and closes both ends.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[65536];
        // Reads in 64 KiB chunks until read reports end of stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        out.close();
        in.close();
    }
}
