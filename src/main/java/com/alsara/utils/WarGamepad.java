/*
 * Base activity that holds state shared with its subclasses: gamepad slots, game surface size and
 * flags, movie view flags and device facts. onCreate builds vidView and registers this class as
 * its holder callback. The three surface callbacks therefore tell vidView's holder apart from any
 * other holder by reference. vidView only toggles vidViewIsActive, while any other holder is
 * cached, supplies the surface size and drives viewIsActive. Three native methods report resume,
 * low memory and keyboard close. DoResumeEvent also records that the resume was sent.
 */
package com.alsara.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.Toast;

import app.ui.WindowInsetsHelper;

/**
 * Base of the activity layer: game surface and movie view state, gamepads, full screen and the
 * engine's lifecycle notifications. The holder callback keeps both the game surface and vidView.
 */
public class WarGamepad extends Activity implements SurfaceHolder.Callback {

	public static class Gamepad {
		public boolean active;
	}

	/**
	 * Four slots, each starting with active false.
	 */
	public Gamepad[] gamepads = {new Gamepad(), new Gamepad(), new Gamepad(), new Gamepad()};
	public String movieText = "";
	public String glVendor = "";
	public SurfaceHolder cachedSurfaceHolder = null;
	public boolean viewIsActive = false;
	public int surfaceWidth = 0;
	public int surfaceHeight = 0;
	public SurfaceView vidView = null;
	public SurfaceHolder vidHolder = null;
	public boolean vidViewIsActive = false;
	public boolean noVidSurface = false;
	public boolean paused = false;
	public boolean IsShowingKeyboard = false;
	public boolean isNativeApp = false;
	public boolean GetGLExtensions = false;
	public int maxDisplayWidth = 0;
	public int maxDisplayHeight = 0;
	public boolean isAdtDevice = false;
	public boolean isShieldTV = false;
	public boolean UseSubtitles = false;
	public boolean ResumeEventDone = false;
	public boolean movieTextViewIsActive = false;
	public boolean movieTextViewCreated = false;
	public boolean movieIsStopping = false;
	public Handler handler = null;

	public native void resumeEvent();

	public native void lowMemoryEvent();

	public native void imeClosed();

	/**
	 * vidView is the full-screen movie view; it joins the content when a movie is shown. The
	 * storage request that onRequestPermissionsResult answers exists only below API 30.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A Handler made with no Looper binds to the calling thread's looper, here the main
		// thread.
		handler = new Handler();
		vidView = new SurfaceView(this);
		// A media overlay surface is drawn above the activity's other SurfaceView but below the
		// window, so video shows over the game surface.
		vidView.setZOrderMediaOverlay(true);
		vidHolder = vidView.getHolder();
		// Registering this class here is why each surface callback below compares the holder with
		// vidHolder.
		vidHolder.addCallback(this);
		// Asks only when write access is missing; request code 8001 identifies this request in the
		// result callback.
		if(Build.VERSION.SDK_INT < 30 && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 8001);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if(holder == vidHolder) {
			vidViewIsActive = true;
			return;
		}
		cachedSurfaceHolder = holder;
		viewIsActive = true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Only the game surface's size is stored; size changes of vidView are ignored.
		if(holder != vidHolder) {
			surfaceWidth = width;
			surfaceHeight = height;
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if(holder == vidHolder) {
			vidViewIsActive = false;
		}else {
			viewIsActive = false;
		}
	}

	public void hideSystemUI() {
		// From API 30 the bars are hidden through WindowInsetsController; older versions use
		// visibility flags, where IMMERSIVE_STICKY lets swiped-in bars hide again.
		if(Build.VERSION.SDK_INT >= 30) {
			WindowInsetsHelper.disableFitSystemWindows(getWindow());
			WindowInsetsController controller = getWindow().getDecorView().getWindowInsetsController();
			// getWindowInsetsController returns null while the decor view is not attached, and the
			// bars are left as they are then.
			if(controller != null) {
				controller.hide(WindowInsets.Type.systemBars());
				WindowInsetsHelper.setTransientBarsBehavior(controller);
			}
		}else {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}

	public boolean IsPortrait() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	public void mSleep(long millis) {
		try {
			// An interrupt ends the sleep early without reaching the caller.
			Thread.sleep(millis);
		}catch(InterruptedException e) {
		}
	}

	public boolean isExternalStorageReadable() {
		String state = Environment.getExternalStorageState();
		// Read-only media still counts as readable.
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	public void DoResumeEvent() {
		// The flag is set only after the native call returns, so an exception there leaves it
		// false.
		resumeEvent();
		ResumeEventDone = true;
	}

	/**
	 * These are inner classes, so each task holds its activity and acts on it when run.
	 */
	public final class BackKeyTask implements Runnable {
		@Override
		public void run() {
			onBackPressed();
		}
	}

	public final class StorageErrorTask implements Runnable {
		@Override
		public void run() {
			Toast.makeText(WarGamepad.this, "External storage is not available.", Toast.LENGTH_LONG).show();
		}
	}
}
