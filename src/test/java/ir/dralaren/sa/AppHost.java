package ir.dralaren.sa;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's part of a run: mounted storage, the device's media decoder, the window's surfaces and
 * the main looper. Everything else is the app's own code. It also keeps the engine stand-in's
 * lines, which it prints through System.out.
 */
public final class AppHost {
    public static final ByteArrayOutputStream output = new ByteArrayOutputStream();

    static {
        final PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                console.write(b);
                output.write(b);
            }
        }, true));
    }

    public static ActivityController<MainActivity> controller;

    /** Launches MainActivity as Android does and lets the game surface appear. */
    public static MainActivity launch() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 10));
        output.reset();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = controller.get();
        createSurface((SurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0), 1280, 720);
        return activity;
    }

    /** Launches, then runs the main looper past the EGL probe and the unpacking. */
    public static MainActivity start() {
        MainActivity activity = launch();
        idle(600);
        ProgressBar bar = activity.findViewById(R.id.progress);
        until(() -> bar.getMax() > 0 && bar.getProgress() == bar.getMax());
        return activity;
    }

    public static void createSurface(SurfaceView view, int width, int height) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(1, width, height);
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper while the app's other threads work, until the condition holds (10 s at most). */
    public static void until(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            sleep(25);
            idle(20);
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public static String engineLines() {
        return output.toString();
    }
}
