/*
 * Stand-in for the device's EGL driver (test class path only; it replaces the class of the same
 * name, which needs native code). It offers one config for each depth size in depthSizes, which a
 * test may change, and reports its last failure through eglGetError.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EGLImpl implements EGL10 {
    public static int[] depthSizes = {16, 24};
    private int error = EGL_SUCCESS;

    private boolean fail(int code) {
        error = code;
        return false;
    }

    private static int attrib(int[] list, int name, int otherwise) {
        for (int i = 0; list != null && i + 1 < list.length && list[i] != EGL_NONE; i += 2) {
            if (list[i] == name) return list[i + 1];
        }
        return otherwise;
    }

    /**
     * Only EGL_DEPTH_SIZE is read from the list, and each offered size at or above it yields a
     * blank config, whereas real EGL matches every attribute against the driver's configs.
     */
    public boolean eglChooseConfig(EGLDisplay display, int[] attrib_list, EGLConfig[] configs, int config_size, int[] num_config) {
        int wanted = attrib(attrib_list, EGL_DEPTH_SIZE, 0), found = 0;
        for (int depth : depthSizes) {
            if (depth >= wanted && found < config_size) {
                configs[found++] = new EGLConfig() {};
            }
        }
        num_config[0] = found;
        return found > 0 || fail(EGL_BAD_MATCH);
    }

    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share_context, int[] attrib_list) {
        return config == null ? null : new EGLContextImpl(1);
    }

    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object native_window, int[] attrib_list) {
        return native_window == null ? null : new EGLSurface() {};
    }

    public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        return draw == null && context == null || draw != null && context != null || fail(EGL_BAD_MATCH);
    }

    /**
     * Any attribute reads as 0 here, whereas real EGL reports the surface's actual value, such as
     * its width.
     */
    public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
        value[0] = 0;
        return surface != null || fail(EGL_BAD_SURFACE);
    }

    public int eglGetError() {
        int last = error;
        error = EGL_SUCCESS;
        return last;
    }

    public EGLDisplay eglGetDisplay(Object native_display) {
        return new EGLDisplay() {};
    }

    /**
     * Returns true without writing major_minor, which real EGL fills with the version.
     */
    public boolean eglInitialize(EGLDisplay display, int[] major_minor) {
        return true;
    }

    public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object native_pixmap) { return false; }
    public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attrib_list) { return null; }
    public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object native_pixmap, int[] attrib_list) { return null; }
    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) { return false; }
    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) { return false; }
    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) { return false; }
    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int config_size, int[] num_config) { return false; }
    public EGLContext eglGetCurrentContext() { return null; }
    public EGLDisplay eglGetCurrentDisplay() { return null; }
    public EGLSurface eglGetCurrentSurface(int readdraw) { return null; }
    public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) { return false; }
    public String eglQueryString(EGLDisplay display, int name) { return null; }
    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) { return false; }
    public boolean eglTerminate(EGLDisplay display) { return false; }
    public boolean eglReleaseThread() { return false; }
    public boolean eglWaitGL() { return false; }
    public boolean eglWaitNative(int engine, Object bindTarget) { return false; }
}
