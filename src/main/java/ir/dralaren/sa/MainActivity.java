package ir.dralaren.sa;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.EGL14;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import app.ui.AssetManagerLayoutListener;
import app.ui.CrashLogHandler;
import app.ui.EglSurfaceCallback;
import app.ui.InstallSessionReceiver;
import app.ui.MediaCompletionListener;
import app.ui.SessionParamsHelper;
import app.ui.SurfaceViewHelper;

import com.alsara.utils.WarMedia;

import ir.dralaren.agsdk.ASLHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * The activity that Android starts: loads the engine, shows the game surface whose EGL probe
 * leads to the asset manager screen, and plays the loading music meanwhile.
 */
public class MainActivity extends WarMedia {
    public static MainActivity instance;
    public static InputMethodManager inputMethodManager;
    /**
     * Set once InstallSessionReceiver has used its one retry of the session install.
     */
    public static boolean installRetried = false;
    public Handler mainHandler;
    public SurfaceHolder surfaceHolder;
    public MediaPlayer loadingMusic;
    public EGL10 egl;
    public EGLDisplay eglDisplay;
    public EGLConfig eglConfig;
    public EGLContext eglContext;
    public EGLSurface eglSurface;
    public GL10 gl;
    public int eglError;
    public int[] eglConfigAttribs;
    public String glExtensions;

    static {
        System.loadLibrary("WarEngine");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        instance = this;
        ASLHelper.context = this;
        mainHandler = new Handler(Looper.getMainLooper());
        super.onCreate(savedInstanceState);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // storageRoot is "" when storage was unavailable; no folder is made relative to the working directory then.
        if (!storageRoot.isEmpty()) {
            new File(storageRoot + "AGSAMP/crashes/").mkdirs();
        }
        Thread.setDefaultUncaughtExceptionHandler(new CrashLogHandler());

        SurfaceView surfaceView = new SurfaceView(this);
        if (Build.VERSION.SDK_INT >= 26) {
            SurfaceViewHelper.disableFocusHighlight(surfaceView);
        }
        surfaceView.getHolder().addCallback(new EglSurfaceCallback(this));
        surfaceView.getHolder().addCallback(this);
        setContentView(surfaceView);

        VirtualKeyboardHandler.activeDialog = new KeyboardDialog(this);

        loadingMusic = MediaPlayer.create(this, R.raw.loading);
        loadingMusic.setOnCompletionListener(new MediaCompletionListener(this));
        loadingMusic.start();
    }

    /**
     * Runs the task on the UI thread after what is already queued there.
     */
    public void runOnView(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getResourceId(String name, String type) {
        return instance.getResources().getIdentifier(name, type, instance.getPackageName());
    }

    public int GetDepthBits() {
        return 24;
    }

    /**
     * Picks an RGB565 ES2 config with the given depth and makes a context on it. On failure
     * eglError holds the driver's error and false is returned.
     */
    public boolean chooseEglConfig(int depthBits) {
        egl = (EGL10) EGLContext.getEGL();
        eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        egl.eglInitialize(eglDisplay, new int[2]);
        eglConfigAttribs = new int[]{EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5,
                EGL10.EGL_DEPTH_SIZE, depthBits, EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        if (!egl.eglChooseConfig(eglDisplay, eglConfigAttribs, configs, 1, count) || count[0] < 1) {
            eglError = egl.eglGetError();
            return false;
        }
        eglConfig = configs[0];
        eglContext = egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE});
        if (eglContext == EGL10.EGL_NO_CONTEXT) {
            eglError = egl.eglGetError();
            return false;
        }
        gl = (GL10) eglContext.getGL();
        return true;
    }

    /**
     * The dialog cannot be cancelled; its OK button closes the app.
     */
    public void showFatalError(String message) {
        DialogHelper helper = new DialogHelper(this);
        helper.builder.setMessage(message).setCancelable(false).setPositiveButton("OK", null);
        helper.dialog = helper.builder.create();
        helper.dialog.setOnShowListener(new ButtonValidationListener(helper, "OK", new DialogHelper.Validator() {
            @Override
            public boolean validate() {
                finish();
                return true;
            }
        }, null, null));
        helper.dialog.show();
    }

    /**
     * Installs AGSAMP/update.apk from the game data folder through a PackageInstaller session;
     * InstallSessionReceiver gets the outcome. From API 31 the first try asks for no user action.
     */
    public void installUpdateApk(boolean retry) {
        try {
            File apk = new File(storageRoot + "AGSAMP/update.apk");
            PackageInstaller packageInstaller = getPackageManager().getPackageInstaller();
            PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            if (!retry && Build.VERSION.SDK_INT >= 31) {
                SessionParamsHelper.setNoUserAction(params);
            }
            int sessionId = packageInstaller.createSession(params);
            PackageInstaller.Session session = packageInstaller.openSession(sessionId);
            AssetManagerLayoutListener.copy(new FileInputStream(apk), session.openWrite("update.apk", 0, apk.length()));
            Intent intent = new Intent(this, InstallSessionReceiver.class);
            session.commit(PendingIntent.getBroadcast(this, sessionId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE).getIntentSender());
            session.close();
        } catch (IOException e) {
            showInstallError(e.toString(), this);
        }
    }

    /**
     * Hands the same update file to the system installer screen.
     */
    public void installApkWithIntent() {
        // A file URI may leave the app only once the VM policy no longer forbids it.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(storageRoot + "AGSAMP/update.apk")), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public static void showInstallError(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
