package ir.dralaren.agsdk;

import android.content.Context;

public class ASLHelper {
    public static Context context;

    /**
     * The app's external files folder, the same folder as WarMedia.storageRoot without its
     * trailing slash.
     */
    public static String GetAPKFilesDir() {
        return context.getExternalFilesDir(null).getAbsolutePath();
    }
}
