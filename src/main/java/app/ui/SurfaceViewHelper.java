/*
 * Turns off the default focus highlight on a surface view, using a call that exists from API 26.
 */
package app.ui;

import android.view.SurfaceView;

public final class SurfaceViewHelper {
    public static void disableFocusHighlight(SurfaceView surfaceView){
        surfaceView.setDefaultFocusHighlightEnabled(false);
    }
}
