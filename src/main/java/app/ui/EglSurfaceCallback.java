/*
 * Sets up EGL the first time a drawing surface appears: it picks a config, creates a window
 * surface, makes the context current to read the GL extension string, then unbinds it. Half a
 * second later it replaces the content view with the asset manager layout. All the state it fills
 * in (holder, config, surface, extensions) lives on MainActivity. Only the first surfaceCreated
 * call does this work, because isNew is true only while the activity's surfaceHolder is still
 * null. Destroy and change events are ignored.
 */
package app.ui;

import android.view.SurfaceHolder;
import android.view.View;

import ir.dralaren.sa.MainActivity;
import ir.dralaren.sa.R;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.opengles.GL10;

public final class EglSurfaceCallback implements SurfaceHolder.Callback {
    public final MainActivity activity;

    public EglSurfaceCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void surfaceCreated(SurfaceHolder surfaceHolder) {
        final MainActivity a = activity;
        // isNew is judged before the holder is stored, so later surfaceCreated calls only swap in
        // the new holder.
        boolean isNew = a.surfaceHolder == null;
        a.surfaceHolder = surfaceHolder;
        if (isNew){
            boolean result = false;
            a.eglConfigAttribs = null;
            try {
                // The first attempt uses the depth size MainActivity reports; an exception counts
                // as failure, and the code falls back to a 16-bit depth request.
                result = a.chooseEglConfig(a.GetDepthBits());
            }
            catch (Exception e) {
                result = false;
            }
            if (!result) {
                result = a.chooseEglConfig(16);
            }
            if (!result) {
                a.showFatalError("EGL initialization failed with error: " + a.eglError);
            }
            else {
                a.eglSurface = a.egl.eglCreateWindowSurface(a.eglDisplay, a.eglConfig, a.surfaceHolder, null);
                int[] tempvals = new int[1];
                a.egl.eglQuerySurface(a.eglDisplay, a.eglSurface, EGL10.EGL_WIDTH, tempvals);
                a.egl.eglQuerySurface(a.eglDisplay, a.eglSurface, EGL10.EGL_HEIGHT, tempvals);

                // The make-current call is tried twice before the EGL error is reported.
                if (!a.egl.eglMakeCurrent(a.eglDisplay, a.eglSurface, a.eglSurface, a.eglContext) && !a.egl.eglMakeCurrent(a.eglDisplay, a.eglSurface, a.eglSurface, a.eglContext)) {
                    a.showFatalError("EGL make current failed with error: " + a.egl.eglGetError());
                }
                else {
                    a.glExtensions = a.gl.glGetString(GL10.GL_EXTENSIONS);
                    // Unbinding leaves neither the context nor the surface current on this thread.
                    a.egl.eglMakeCurrent(a.eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                }
            }
            // The delayed layout swap is scheduled whether or not EGL setup succeeded.
            a.mainHandler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    MainActivity a = MainActivity.instance;
                    View view = View.inflate(a, R.layout.asset_manager, null);
                    view.getViewTreeObserver().addOnGlobalLayoutListener(new AssetManagerLayoutListener(view));
                    a.setContentView(view);
                }
            }, 500);
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }

    @Override
    public final void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i2, int i3) {
    }
}
