/*
 * Starts the app, draws its decor view into a bitmap saved as PNG to the path in the screenshot
 * system property (target/start.png by default), and prints the visible view tree and the files in
 * the game data folder. It then asserts the finished unpacking: a progress bar at 4 of 4, four
 * non-empty font files, and resumeEvent reaching the engine.
 */
package ir.dralaren.sa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: launches the app, saves a screenshot of its window and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startShowsTheAssetManagerScreenWithTheFontsUnpacked() throws Exception {
        MainActivity activity = AppHost.start();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File shot = new File(System.getProperty("screenshot", "target/start.png"));
        try (FileOutputStream out = new FileOutputStream(shot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + shot.getAbsolutePath());
        System.out.println("The screen shows:");
        print(activity.findViewById(android.R.id.content), "  ");
        File data = new File(activity.storageRoot + "AGSAMP");
        System.out.println("Game data folder " + data + ": " + java.util.Arrays.toString(data.list()));

        ProgressBar bar = activity.findViewById(R.id.progress);
        assertEquals(4, bar.getMax());
        assertEquals(4, bar.getProgress());
        for (String font : new String[]{"Mergy", "OpenSans", "IRANSansX", "AGTwemoji"}) {
            assertTrue(font, new File(activity.storageRoot + "AGSAMP/" + font + ".ttf").length() > 0);
        }
        assertTrue(AppHost.engineLines().contains("engine: resumeEvent()"));
    }

    /**
     * Prints one line per visible view, two more spaces deeper per level, with its size plus its
     * progress or text where the view has them; a view that is not VISIBLE is skipped together
     * with its whole subtree, because the recursion stops there.
     */
    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String line = indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight();
        if (view instanceof ProgressBar) {
            line += " progress " + ((ProgressBar) view).getProgress() + "/" + ((ProgressBar) view).getMax();
        }
        if (view instanceof TextView) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
