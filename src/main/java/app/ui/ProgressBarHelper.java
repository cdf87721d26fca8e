/*
 * Sets a progress bar's value through the animated setProgress overload, which exists from API 24.
 */
package app.ui;

import android.widget.ProgressBar;

public final class ProgressBarHelper{
    public static void setProgressAnimated(ProgressBar bar, int value){
        bar.setProgress(value, true);
    }
}
