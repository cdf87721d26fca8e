/*
 * Stand-in for NVIDIA's NvAPKFileHelper (outside code that can't be had here): its context is the
 * activity that NvUtil was given.
 */
package com.nvidia.devtech;

import android.content.Context;

public class NvAPKFileHelper {
    private static final NvAPKFileHelper instance = new NvAPKFileHelper();

    public static NvAPKFileHelper getInstance() {
        return instance;
    }

    public Context getContext() {
        return NvUtil.getInstance().activity;
    }
}
