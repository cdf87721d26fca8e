/*
 * Applies a typeface built off the UI thread to the keyboard dialog's edit field and slash button,
 * reaching the dialog through the loader's field.
 */
package app.ui;

import android.graphics.Typeface;

public final class ApplyTypefaceRunnable implements Runnable {
    public final FontLoadTask loader;
    public final Typeface typeface;

    public ApplyTypefaceRunnable(FontLoadTask loader, Typeface typeface){
        this.loader = loader;
        this.typeface = typeface;
    }

    @Override
    public void run(){
        // Runs on the UI thread, because FontLoadTask posts it with runOnUiThread.
        loader.dialog.editText.setTypeface(typeface);
        loader.dialog.slashButton.setTypeface(typeface);
    }
}
