/*
 * Plays movies in the started app by calling MainActivity's engine-facing methods from a separate
 * thread, as the engine does, and checks the player, the views and the movie state. As these tests
 * show, IsMoviePlaying mirrors movieState: 0 when nothing plays, 2 once a player runs, and 1 while
 * a windowed movie waits for its surface. Each test first writes a 4096-byte file under
 * storageRoot and creates the needed surface with AppHost.createSurface, because playback waits
 * for that surface. Movie text is checked by pointing textSurfaceHolder at a Bitmap and counting
 * its non-zero pixels.
 */
package ir.dralaren.sa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;

/**
 * Movies and movie text as the engine plays them through WarMedia, in the started app.
 */
@RunWith(RobolectricTestRunner.class)
public class MovieTest {
    /**
     * Writes 4096 zero bytes at storageRoot plus the given path, creating the folders first, so
     * the movie file the engine asks for exists.
     */
    static MainActivity startWithMovie(String path) throws Exception {
        MainActivity activity = AppHost.start();
        File file = new File(activity.storageRoot + path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[4096]);
        }
        return activity;
    }

    /** The engine calls from its own thread. */
    static void fromEngine(Runnable call) throws Exception {
        // Joining, then idling 20 ms, lets any follow-up work on the main looper run before the
        // test asserts.
        Thread thread = new Thread(call);
        thread.start();
        thread.join();
        AppHost.idle(20);
    }

    @Test
    public void playMovieShowsTheFullScreenViewOverTheAssetScreen() throws Exception {
        MainActivity activity = startWithMovie("movies/intro.m4v");
        // With no surface on vidView yet, PlayMovie gives up: state 0 and no player.
        fromEngine(() -> activity.PlayMovie("movies\\intro", 0.5f));
        assertEquals(0, activity.movieState);
        assertNull(activity.moviePlayer);

        AppHost.createSurface(activity.vidView, 1280, 720);
        // Once the surface exists, the same call attaches vidView to the content view, shows it
        // and plays.
        fromEngine(() -> activity.PlayMovie("movies\\intro", 0.5f));
        assertSame(activity.findViewById(android.R.id.content), activity.vidView.getParent());
        assertEquals(View.VISIBLE, activity.vidView.getVisibility());
        assertEquals(2, activity.movieState);
        assertEquals(2, activity.IsMoviePlaying());
        // The engine path movies\intro maps to the file storageRoot/movies/intro.m4v: backslashes
        // become slashes and .m4v is appended.
        assertEquals(DataSource.toDataSource(activity.storageRoot + "/movies/intro.m4v"),
                org.robolectric.Shadows.shadowOf(activity.moviePlayer).getDataSource());

        // A path whose file does not exist drops the state back to 0.
        fromEngine(() -> activity.PlayMovie("movies\\missing", 0.5f));
        assertEquals(0, activity.movieState);
    }

    @Test
    public void playMovieInFilePlaysAByteRange() throws Exception {
        MainActivity activity = startWithMovie("data/movies.dat");
        AppHost.createSurface(activity.vidView, 1280, 720);
        // Offset 1024 and length 2048 play a part of movies.dat; the offset is kept in
        // movieOffset.
        fromEngine(() -> activity.PlayMovieInFile("data\\movies.dat", 1f, 1024, 2048));
        assertEquals(2, activity.IsMoviePlaying());
        assertEquals(1024, activity.movieOffset);
    }

    @Test
    public void playMovieInWindowLaysOutItsSurfaceAndStartsOnceItExists() throws Exception {
        MainActivity activity = startWithMovie("movies/window.m4v");
        // Position 100, 50 becomes the left cell's width and the top row's height, and width 640
        // the centre cell's width; with no surface yet the state is 1.
        fromEngine(() -> activity.PlayMovieInWindow("movies\\window", 100, 50, 640, 360, 1f, 0, 0, 1, true));
        assertEquals(1, activity.IsMoviePlaying());
        assertEquals(50, activity.topRow.getLayoutParams().height);
        assertEquals(100, activity.leftCell.getLayoutParams().width);
        assertEquals(640, activity.centerCell.getLayoutParams().width);
        AppHost.createSurface(activity.videoSurfaceView, 640, 360);
        // Creating the window surface starts the waiting movie, with the player set to loop.
        AppHost.until(() -> activity.IsMoviePlaying() == 2);
        assertEquals(2, activity.IsMoviePlaying());
        assertTrue(activity.moviePlayer.isLooping());

        // StopMovie hides the movie layout and drops the custom movie view.
        activity.StopMovie();
        AppHost.idle(0);
        assertEquals(0, activity.IsMoviePlaying());
        assertEquals(View.GONE, activity.movieLayout.getVisibility());
        assertNull(activity.customMovieView);
    }

    @Test
    public void skippableMovieStopsOnATouchAndCompletionHidesTheView() throws Exception {
        MainActivity activity = startWithMovie("movies/intro.m4v");
        AppHost.createSurface(activity.vidView, 1280, 720);
        fromEngine(() -> activity.PlayMovie("movies\\intro", 1f));
        // Once skippable, one touch on the activity stops the movie, releases the player and hides
        // vidView.
        activity.MovieSetSkippable(true);
        long now = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        AppHost.idle(0);
        assertNull(activity.moviePlayer);
        assertEquals(0, activity.IsMoviePlaying());
        assertEquals(View.GONE, activity.vidView.getVisibility());

        fromEngine(() -> activity.PlayMovie("movies\\intro", 1f));
        assertEquals(2, activity.IsMoviePlaying());
        // Idling 60 s lets playback complete; completion must release the player and hide the
        // view, just as a skip does.
        AppHost.idle(60000);
        assertNull(activity.moviePlayer);
        assertEquals(0, activity.movieState);
        assertEquals(View.GONE, activity.vidView.getVisibility());
    }

    @Test
    public void movieIsPausedAndResumedWithTheActivity() throws Exception {
        MainActivity activity = startWithMovie("movies/intro.m4v");
        AppHost.createSurface(activity.vidView, 1280, 720);
        fromEngine(() -> activity.PlayMovie("movies\\intro", 1f));
        // Three seconds of playback, so the position saved on pause is at least 3000 ms.
        AppHost.idle(3000);
        AppHost.controller.pause();
        // Pausing the activity pauses the movie while IsMoviePlaying stays 2; resuming seeks back
        // to the saved place and resets moviePausedLocation to 0.
        AppHost.until(() -> activity.moviePaused);
        assertEquals(2, activity.IsMoviePlaying());
        assertTrue(activity.moviePaused);
        assertTrue(activity.moviePausedLocation >= 3000);

        AppHost.controller.resume();
        AppHost.until(() -> !activity.moviePaused && activity.IsMoviePlaying() == 2);
        assertFalse(activity.moviePaused);
        assertEquals(2, activity.IsMoviePlaying());
        assertTrue(activity.moviePlayer.getCurrentPosition() >= 3000);
        assertEquals(0, activity.moviePausedLocation);
    }

    @Test
    public void layoutVideoFitsTheVideoToTheView() throws Exception {
        MainActivity activity = startWithMovie("movies/intro.m4v");
        AppHost.createSurface(activity.vidView, 1920, 1080);
        fromEngine(() -> activity.PlayMovie("movies\\intro", 1f));
        activity.vidView.layout(0, 0, 1920, 1080);
        // Reports a 640x480 video through overridden getters.
        MediaPlayer video = new MediaPlayer() {
            public int getVideoWidth() { return 640; }
            public int getVideoHeight() { return 480; }
        };
        // In a 1920x1080 view the height limits: scale 1080 / 480 = 2.25 gives 640 x 2.25 = 1440
        // by 1080.
        activity.layoutVideo(video);
        // The params are read once, so layoutVideo must keep updating this same LayoutParams
        // object for the later assertions to hold.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) activity.vidView.getLayoutParams();
        assertEquals(1440, params.width);
        assertEquals(1080, params.height);
        // In a 640x1080 view the width limits: scale 640 / 640 = 1 keeps 640x480.
        activity.vidView.layout(0, 0, 640, 1080);
        activity.layoutVideo(video);
        assertEquals(640, params.width);
        assertEquals(480, params.height);
        // Without keeping the aspect ratio, the height fills the view's 1080.
        activity.MovieKeepAspectRatio(false);
        activity.layoutVideo(video);
        assertEquals(1080, params.height);
    }

    @Test
    public void movieTextIsDrawnOnTheTextSurface() throws Exception {
        MainActivity activity = startWithMovie("movies/window.m4v");
        // A windowed movie with a text surface; creating that surface marks the movie text view
        // active.
        fromEngine(() -> activity.PlayMovieInWindow("movies\\window", 0, 0, 640, 360, 1f, 0, 0, 0, false));
        Bitmap bitmap = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        AppHost.createSurface(activity.textSurfaceView, 640, 360);
        assertTrue(activity.movieTextViewIsActive);
        // The proxy hands the bitmap's canvas to lockCanvas and returns null for every other
        // holder call, so all drawing lands in the bitmap.
        activity.textSurfaceHolder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[]{SurfaceHolder.class}, (proxy, method, args) -> method.getName().equals("lockCanvas") ? canvas : null);

        activity.MovieSetTextScale(40);
        // With both flags false the text only waits in movieTextPending and nothing is drawn until
        // a touch.
        activity.MovieSetText("Hello", false, false);
        AppHost.idle(0);
        assertTrue(activity.movieTextPending);
        assertEquals(0, countInk(bitmap));
        long now = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        AppHost.idle(0);
        int ink = countInk(bitmap);
        assertTrue(ink > 0);

        // With the first flag true the longer text is drawn at once, so more pixels are set than
        // before.
        activity.MovieSetText("Hello, world", true, false);
        AppHost.idle(0);
        assertTrue(countInk(bitmap) > ink);
        // Clearing leaves every pixel at 0.
        activity.MovieClearText(false);
        AppHost.idle(0);
        assertEquals(0, countInk(bitmap));
        // Set with both flags true and then displayed, "later" stays in pendingMovieText and the
        // bitmap stays empty.
        activity.MovieSetText("later", true, true);
        activity.MovieDisplayText(true);
        AppHost.idle(0);
        assertEquals("later", activity.pendingMovieText);
        assertEquals(0, countInk(bitmap));
    }

    /**
     * Counts each pixel whose ARGB int is not 0; a new ARGB_8888 bitmap starts at 0 everywhere.
     */
    static int countInk(Bitmap bitmap) {
        int ink = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) != 0) ink++;
            }
        }
        return ink;
    }
}
