/*
 * Stand-in for NVIDIA's NvUtil (outside code that can't be had here): keeps the activity and the
 * values that the app hands it.
 */
package com.nvidia.devtech;

import android.app.Activity;

import java.util.HashMap;

public class NvUtil {
    private static final NvUtil instance = new NvUtil();
    Activity activity;
    final HashMap<String, String> appLocalValues = new HashMap<String, String>();

    public static NvUtil getInstance() {
        return instance;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setAppLocalValue(String key, String value) {
        appLocalValues.put(key, value);
    }
}
