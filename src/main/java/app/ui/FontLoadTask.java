/*
 * Builds the keyboard font from files in the AGSAMP folder of the APK files directory: a base face
 * plus two fallbacks, or one legacy file on older platforms. When a typeface results, it posts an
 * ApplyTypefaceRunnable to the dialog's activity.
 */
package app.ui;

import android.graphics.Typeface;

import ir.dralaren.agsdk.ASLHelper;
import ir.dralaren.sa.KeyboardDialog;

public final class FontLoadTask implements Runnable {
    public final KeyboardDialog dialog;

    public FontLoadTask(KeyboardDialog dialog){
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        String str = ASLHelper.GetAPKFilesDir() + "/AGSAMP";
        String legacyPath = str + "/Mergy.ttf";
        String base = str + "/OpenSans.ttf";
        Typeface typeface = FontLoader.loadTypeface(legacyPath, base, new String[]{str + "/IRANSansX.ttf", str + "/AGTwemoji.ttf"});
        // base is always a non-empty literal path here, so in practice only a null typeface skips
        // the UI update.
        if (base != null && !base.trim().isEmpty() && typeface != null) {
            dialog.activity.runOnUiThread(new ApplyTypefaceRunnable(this, typeface));
        }
    }
}
