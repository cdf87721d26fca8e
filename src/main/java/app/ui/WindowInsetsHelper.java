/*
 * Wraps two API 30 window calls: one lets system bars reappear temporarily on swipe, the other
 * lets content draw behind the system bars instead of fitting inside them.
 */
package app.ui;

import android.view.Window;
import android.view.WindowInsetsController;

public final class WindowInsetsHelper{
    public static void setTransientBarsBehavior(WindowInsetsController controller) {
        controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }
    public static void disableFitSystemWindows(Window window){
        window.setDecorFitsSystemWindows(false);
    }
}
