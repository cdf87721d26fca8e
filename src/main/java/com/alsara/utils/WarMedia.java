/*
 * Acts as the game activity on top of WarGamepad: it plays full-screen or windowed movies through
 * one MediaPlayer and answers device, memory, locale and storage queries. A play request stores
 * its path, offset, length and volume, waits until lastStopTime has passed, then on the UI thread
 * creates the player, waits briefly for a surface and calls prepareAsync. onPrepared, or
 * onSeekComplete after a resume seek, sizes the view and starts the player, while onCompletion and
 * StopMovie release it and hide the views. movieState moves from 0 (idle) to 1 (requested or
 * preparing) to 2 (playing). moviePaused and moviePausedLocation carry a movie across
 * onPause/onResume, and a screen broadcast receiver holds the resume back until the keyguard is
 * gone.
 */
package com.alsara.utils;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.nvidia.devtech.NvUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Activity layer handling movie playback, movie text, device queries,
 * storage paths and screen/lifecycle events.
 */
public class WarMedia extends WarGamepad implements MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	public Paint paint;
	public DisplayMetrics displayMetrics;
	public PowerManager.WakeLock wakeLock;
	public LinearLayout topRow;
	public LinearLayout middleRow;
	public LinearLayout bottomRow;
	public TextPaint movieTextBackPaint;
	public TextPaint movieTextPaint;
	public AudioManager audioManager;
	public LinearLayout leftCell;
	public LinearLayout centerCell;
	public LinearLayout rightCell;
	/**
	 * When true, layoutVideo gives the view exactly windowWidth by windowHeight instead of fitting
	 * it to the video's aspect ratio.
	 */
	public boolean fixedSize = false;
	/**
	 * Set by onPause; cleared either by onResume when the screen is on or by mReceiver after
	 * unlock, and the one that clears it performs the resume.
	 */
	public boolean pendingResume=false;
	public boolean keepAspectRatio = true;
	public String archiveName = "";	
	public final String archiveName1 = "";	
	/**
	 * Goes false on SCREEN_OFF and back to true only once the keyguard no longer restricts input;
	 * onResume skips its resume work while it is false.
	 */
	public boolean screenOn=true;
	public final String archiveName2 = "";	
	public MediaPlayer moviePlayer=null;
	/**
	 * 0 idle, 1 requested or preparing, 2 playing; onPrepared releases a freshly prepared player
	 * if the state is no longer 1 by then.
	 */
	public int movieState=0;
	/**
	 * True after text was set with show false; the next touch in onTouchEvent flips movieTextShown
	 * and redraws.
	 */
	public boolean movieTextPending = false;
	public String pendingMovieText = "";
	public boolean movieTextShown = false;
	public WarMedia activityContext=null;
	public boolean allowBackLongpress=false;
	public boolean hasTouchscreen = true;
	public boolean isSmallScreen=false;
	/**
	 * Replaced in onCreate by resolveStorageRoot, which returns the app's external files directory
	 * with a trailing slash, or an empty string when storage is unavailable.
	 */
	public String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	public String storageRootBase= Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	/**
	 * Only PlayMovie appends ".m4v" to the requested name; PlayMovieInFile opens the name as
	 * given.
	 */
	public boolean use_m4v=true;
	/**
	 * Set to 1 on a long press of back; when it holds 2, the next touch is consumed and it is
	 * reset to 0.
	 */
	public int backLongpressState = 0;
	/**
	 * Stored in KiB (threshold / 1024), whereas avail_mem and total_mem are stored in MiB.
	 */
	public int lowThreshhold=0;
	public int avail_mem=0;
	public int total_mem=0;
	/**
	 * Set in onCreate from pixels divided by xdpi, then clamped to 3.5–6.0 on small screens and
	 * 6.0–10.0 otherwise.
	 */
	public float screenWidthInches=0;
	public WifiManager wifiManager = null;

	/**
	 * Registered in onAttachedToWindow and unregistered in onDetachedFromWindow; its screen-on and
	 * unlock branch finishes a resume that onResume deferred while the screen was off.
	 */
	public final BroadcastReceiver mReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				screenOn=false;
			}else if(Intent.ACTION_USER_PRESENT.equals(action) || Intent.ACTION_SCREEN_ON.equals(action)){

				// While the keyguard is still up, screenOn stays false and the resume waits for
				// the USER_PRESENT broadcast after unlock.
				if(((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode()) {
					return;
				}

				screenOn=true;
				//resume can only be done after the screen is unlocked.
				if(pendingResume) {
					pendingResume = false;
					// Engine resume needs an active view, and the movie resumes only when the
					// activity is not paused, that is, once onResume has run.
					if(isViewActive(WarMedia.this)){
						resumeEvent();
						if(cachedSurfaceHolder!=null)
							cachedSurfaceHolder.setKeepScreenOn(true);
					}
					if(!paused) {
						pauseOrResumeMovie(false);
					}
				}
			}
		}
	};

	/**
	 * Playback position in milliseconds captured when pausing; onPrepared seeks to it when it is
	 * positive and then resets it to 0.
	 */
	public boolean moviePaused=false;
	public int moviePausedLocation=0;
	/**
	 * Holds the last play request, which pauseOrResumeMovie replays on resume; a movieLength of 0
	 * means the whole file.
	 */
	public String moviePath="";
	public int movieOffset = 0;
	public int movieLength = 0;
	public float movieVolume = 0.5f;

	public ActivityManager activityManager = null;
	public ActivityManager.MemoryInfo memory_info = null;

	boolean MovieIsSkippable = false;

	/**
	 * Set one second ahead of each stop, so PlayMovie and PlayMovieInFile sleep in 100 ms steps
	 * until that second has passed.
	 */
	public long lastStopTime=0;

	public SurfaceView videoSurfaceView=null;
	public SurfaceHolder videoSurfaceHolder=null;
	public SurfaceHolder textSurfaceHolder=null;
	public SurfaceView textSurfaceView=null;
	public boolean videoSurfaceReady=false;
	public boolean videoSurfaceCreatedOnce=false;
	public SurfaceHolder moviePlaybackHolder=null;
	/**
	 * Non-null only in windowed mode, where it points at videoSurfaceView; hideMovieViews sets it
	 * back to null.
	 */
	public SurfaceView customMovieView=null;
	public int windowWidth=0;
	public int windowHeight=0;
	public int windowX=0;
	public int windowY=0;
	/**
	 * Any nonzero value makes onPrepared turn on setLooping; StopMovie and onCompletion reset it
	 * to 0.
	 */
	public int looping=0;
	public LinearLayout movieLayout=null;
	public String language="";
	public String country="";
	public int movieTextSize=32;

	public static void clearMovieText(WarMedia media) {
		media.movieText = "";
	}

	/**
	 * Backslashes become slashes, and the name is appended after an extra "/" to storageRoot
	 * (which already ends in "/"); java.io.File collapses the doubled separator. Returns false if
	 * the file does not exist, otherwise the result of delete().
	 */
	public boolean DeleteFile(String fname) {
		String path = storageRoot + "/" + fname.replace('\\', '/');
		File file = new File(path);
		if(!file.exists()) {
			return false;
		}
		return file.delete();
	}

	public String FileGetArchiveName(int i) {
		switch(i) {
		case 0:
			return archiveName;
		case 1:
			return archiveName1;
		case 2:
			return archiveName2;
		default:
			return "";
		}
	}

	public boolean FileRename(String oldName, String newName, int i) {
		// Both names are resolved under storageRoot in the same way as in DeleteFile; the return
		// value is renameTo's result.
		return new File(storageRoot + "/" + oldName.replace('\\', '/')).renameTo(new File(storageRoot + "/" + newName.replace('\\', '/')));
	}

	/**
	 * Selectors 0 through 3 pick manufacturer, product, model and hardware; any other selector
	 * returns "UNKNOWN".
	 */
	public String GetAndroidBuildinfo(int selector) {
		String info = "UNKNOWN";
		switch(selector) {
		case 0:
			info=Build.MANUFACTURER;
			break;
		case 1:
			info=Build.PRODUCT;
			break;
		case 2:
			info=Build.MODEL;
			break;
		case 3:
			info=Build.HARDWARE;
			break;
		}
		return info;
	}

	public int GetAvailableMemory() {
		// Refreshes first, so the value returned is current, in MiB.
		refreshMemoryInfo();
		return this.avail_mem;
	}

	public int GetDeviceInfo(int i) {
		switch(i) {
		case 0:
			// Cores are counted as the entries under /sys/devices/system/cpu/ that CpuCoreFilter
			// accepts; any exception, including a NullPointerException when listFiles returns
			// null, yields 1.
			try {
				//Get number of cores
			    return new File("/sys/devices/system/cpu/").listFiles(new CpuCoreFilter()).length;
			} catch (Exception e) {
				return 1;
			}
		case 1:
			return hasTouchscreen?1:0;
		default:
			return -1;
		}
	}

	/**
	 * Returns the index used by SetLocale(int) for indices 1–8. The codes no, nb and nn all map to
	 * 8, ru maps to 9 (which SetLocale(int) treats as "en"), and any other language maps to 0.
	 */
	public int GetDeviceLocale() {
		String lang = language;
		if(lang.equals("en")) return 0;
		if(lang.equals("fr")) return 1;
		if(lang.equals("de")) return 2;
		if(lang.equals("it")) return 3;
		if(lang.equals("es")) return 4;
		if(lang.equals("ja")) return 5;
		if(lang.equals("ko")) return 6;
		if(lang.equals("sv")) return 7;
		if(lang.equals("no") || lang.equals("nb") || lang.equals("nn")) return 8;
		if(lang.equals("ru")) return 9;
		return 0;
	}

	/**
	 * Packs several traits into one sum: +2 for a matching GL vendor, cores×4, avail_mem×64 and +1
	 * for a small screen. For example, 4 cores, 1500 MiB available, a small screen and no vendor
	 * match give 16 + 96000 + 1 = 96017. avail_mem is not refreshed here, so it reflects the last
	 * refreshMemoryInfo call.
	 */
	public int GetDeviceType() {
		int type=0;
		if(glVendor.contains("NVIDIA")) {
			type+=2;
		}
		int cores;
		try {
			//Get number of cores
		    cores = new File("/sys/devices/system/cpu/").listFiles(new CpuCoreFilter()).length;
		} catch (Exception e) {
			cores=1;
		}
		type += cores*4;
		type += this.avail_mem * 64;
		type += ((	this.isSmallScreen )?1:0) ;
		return type;
	}

	public boolean IsAppInstalled(String packageName) {
		// Scans every installed application, including uninstalled ones that kept data, and
		// compares package names without regard to case.
		List<ApplicationInfo> packages = getPackageManager().getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		for(int i=0;i<packages.size();i++) {
			if(packageName.compareToIgnoreCase(packages.get(i).packageName)==0) {
				return true;
			}
		}
		return false;
	}

	public int IsMoviePlaying() {
		// A paused movie reports 2 whatever movieState holds. State 1 is reported as is, and state
		// 2 only while the player says it is playing; an IllegalStateException from isPlaying
		// falls through to 0.
		if(moviePaused) {
			return 2;
		}
		if(movieState==1) return movieState;
		if(movieState==2 && moviePlayer!=null) {
			try {
				if(moviePlayer.isPlaying()) return movieState;
			} catch(IllegalStateException ss) {
			}
		}
		return 0;
	}

	public void MovieClearText(boolean pending) {
		if(pending) {
			pendingMovieText="";
		}else {
			movieText="";
		}
		// The redraw is posted to the UI thread whichever text was cleared.
		runOnUiThread(new MovieTextRefresher(this));
	}

	/**
	 * With pending true, the text goes to pendingMovieText and movieText is untouched. With
	 * show false, the text is stored but held back until a touch reveals it in
	 * onTouchEvent, and only the text surface is made visible.
	 */
	public void MovieSetText(String s, boolean show, boolean pending) {
		if(pending) {
			pendingMovieText=s;
		}else {
			movieTextPending=!show;
			movieTextShown=show;
			movieText=s;
		}
		if(show) {
			runOnUiThread(new MovieTextRefresher(this));
		}else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					textSurfaceView.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	/**
	 * movieTextSize is set first because initPaints sizes the two movie text paints from that
	 * field, while fontSize itself only sizes the general paint.
	 */
	public void MovieSetTextScale(int fontSize) {
		movieTextSize = fontSize;
		initPaints(fontSize);
	}

	public String OBFU_GetDeviceID() {
		TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		final String tmDevice, androidId, tmSerial;
		// Prefixing with "" turns a null result into the text "null", so hashCode never sees null.
		androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();

		// The high 64 bits come from the Android ID hash, and the low 64 bits from the device ID
		// hash shifted into the upper half OR the SIM serial hash. Because the int serial hash is
		// sign-extended, a negative one sets all upper 32 bits.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
		return deviceUuid.toString();
	}

	public void PlayMovie(String fname, float volume) {
		// Full-screen overloads play on vidHolder, the holder kept by the base class.
		PlayMovie(fname,volume,vidHolder);
	}

	public void PlayMovieInFile(String fname, float volume, int offset, int length) {
		PlayMovieInFile(fname, volume, offset, length, vidHolder);
	}

	/**
	 * Records the window rectangle that MovieLayoutTask reads and sets movieState to 1, so
	 * IsMoviePlaying reports a movie at once even though the views are built later on the UI
	 * thread.
	 */
	public void PlayMovieInWindow(final String fname, int x, int y, int width, int height, float volume, int offset, int length, int looping, boolean fixedSize) {
		MovieIsSkippable = false;
		this.fixedSize = fixedSize;

		windowWidth = width;
		windowHeight = height;
		windowX = x;
		windowY = y;
		this.looping = looping;

		movieState = 1;

		runOnUiThread(new MovieLayoutTask(this, length, fname, volume, offset));
	}

	/**
	 * The wake lock is created non-reference-counted in onCreate, so a single release undoes any
	 * number of acquires.
	 */
	public void ScreenSetWakeLock(boolean enable) {
		if(enable) {
			wakeLock.acquire();
		}else {
			wakeLock.release();
		}
	}

	/**
	 * Indices 1–8 mirror GetDeviceLocale, and every other index becomes "en". The choice is saved
	 * under "currentLanguage" with a synchronous commit, and the language and country fields are
	 * not refreshed here.
	 */
	public void SetLocale(int i) {
		String lang;
		switch(i) {
		case 1:
			lang = "fr";
			break;
		case 2:
			lang = "de";
			break;
		case 3:
			lang = "it";
			break;
		case 4:
			lang = "es";
			break;
		case 5:
			lang = "ja";
			break;
		case 6:
			lang = "ko";
			break;
		case 7:
			lang = "sv";
			break;
		case 8:
			lang = "no";
			break;
		default:
			lang = "en";
			break;
		}
		Locale.setDefault(new Locale(lang));
		SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();
		editor.putString("currentLanguage", lang);
		editor.commit();
	}

	public void ShowKeyboard(int i) {
		// Returns without doing anything when a hardware keyboard is exposed.
		if(getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) // don't toggle on if its there
			return;
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if(i!=0) {
			mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			IsShowingKeyboard=true;
		}else {
			// Hides from the focused view's window if there is one, then toggles, and hides the
			// system UI again because the keyboard may have shown it.
			View v = getCurrentFocus();
			if(v != null) {
				mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			mgr.toggleSoftInput(0, 0);
			IsShowingKeyboard=false;

			hideSystemUI();
		}
	}

	/**
	 * Can be called from any thread. Releasing the player resets looping and skippability, pushes
	 * lastStopTime one second ahead so the next play request waits, and leaves movieState at 0 and
	 * moviePaused false.
	 */
	public void StopMovie() {
		looping=0;
		MovieIsSkippable = false;
		if(movieState!=2) movieState=0;
		
		try {
			if(moviePlayer!=null) {
				moviePlayer.release();
				moviePlayer=null;
			}
		}catch(Exception e) {
			moviePlayer=null;
		}

		lastStopTime=System.currentTimeMillis()+1000;
		hideMovieViews();
		movieState=0;
		moviePaused=false;
	}

	@Override
	public void finish() {
		onDestroy();
		super.finish();		
	}
	
	public boolean isNetworkAvailable(){
		 ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
	    if (cm != null) {
	        NetworkInfo ni = cm.getActiveNetworkInfo();
	        if (ni != null) {
	            return ni.isConnected();
	        }
	    }
	    return false;
	}

	/**
	 * Checks the UI mode for a television first, then falls back to two fixed manufacturer and
	 * model pairs.
	 */
	public boolean isTV() {
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            return true;
        }

        //If TV check failed, reverting to hardcoded value
        if (Build.MANUFACTURER.equals("MINIX") && Build.MODEL.equals("NEO-U1"))
        {
		    return true;
        }
        if (Build.MANUFACTURER.equals("Amlogic") && Build.MODEL.equals("X96-W"))
        {
            return true;
        }

        return false;
	}
	
	public boolean isWiFiAvailable(){
		// The Wi-Fi manager is looked up on first use and cached.
		if(wifiManager==null) {
			wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		}
		return wifiManager!=null && wifiManager.isWifiEnabled();
	}

	@Override
	public final void onAttachedToWindow() {
		super.onAttachedToWindow();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		// CONNECTIVITY_ACTION is in the filter, but onReceive acts only on the screen-off,
		// screen-on and user-present actions.
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(mReceiver, filter);
	}

	@Override
	public final void onCompletion(MediaPlayer mp) {
		// Callbacks from a player that has already been replaced are ignored. The field is cleared
		// before release so other code stops using this player, and only state 2 is reset to 0.
		if(mp.equals(moviePlayer)) {
			moviePlayer=null;
			try {
				mp.release();
			}catch(IllegalStateException ex) {
			}
			hideMovieViews();
			if(movieState == 2)
				movieState=0;
			lastStopTime=System.currentTimeMillis()+1000;
			looping=0;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// When a hardware QWERTY keyboard is exposed while the soft keyboard is marked as shown,
		// the flag is cleared and imeClosed is notified.
		if((IsShowingKeyboard) && (newConfig.keyboard == Configuration.KEYBOARD_QWERTY)) {
			if (Configuration.HARDKEYBOARDHIDDEN_NO == newConfig.hardKeyboardHidden)
			{
				IsShowingKeyboard = false;
				imeClosed();
			}

		}
		super.onConfigurationChanged(newConfig);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)  {
		// super.onCreate runs first for native apps and last otherwise; either way, every field
		// below is set before afterCreate and dispatchResumeEvent run.
		if(isNativeApp) {
			super.onCreate(savedInstanceState);
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideSystemUI();
			}
		});
		storageRoot = resolveStorageRoot();
		GetGLExtensions=false;

		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		maxDisplayWidth = displayMetrics.widthPixels;
		maxDisplayHeight = displayMetrics.heightPixels;
		// In landscape the longer side becomes the width; a reported 1080×1920 gives
		// maxDisplayWidth 1920 and maxDisplayHeight 1080.
		if(!IsPortrait() && displayMetrics.widthPixels < displayMetrics.heightPixels) {
			maxDisplayWidth = displayMetrics.heightPixels;
			maxDisplayHeight = displayMetrics.widthPixels;
		}

		if (Build.MODEL.startsWith("ADT")) isAdtDevice = true;
		if (Build.MANUFACTURER.startsWith("NVIDIA")) {
			if (Build.MODEL.startsWith("SHIELD Android TV")) isShieldTV = true;
		}

		NvUtil.getInstance().setActivity(this);
		NvUtil.getInstance().setAppLocalValue("STORAGE_ROOT", storageRoot);
		NvUtil.getInstance().setAppLocalValue("STORAGE_ROOT_BASE", storageRootBase);
		hasTouchscreen=true;
		if(getResources().getConfiguration().touchscreen == Configuration.TOUCHSCREEN_NOTOUCH) {
			hasTouchscreen=false;
		}

		activityContext = this;

		refreshLocale();

		wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "AGSA:WarEngine");
		// With reference counting off, ScreenSetWakeLock(true) can be called repeatedly and still
		// needs only one release.
		wakeLock.setReferenceCounted(false);

		// Small, normal and undefined size classes all fall below LARGE and count as small.
		isSmallScreen  = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE;

		// For example, 1080 px at 400 xdpi is 2.7 inches, which the small-screen clamp raises to
		// 3.5.
		screenWidthInches = displayMetrics.widthPixels/displayMetrics.xdpi;
		if(isSmallScreen) {
			if(screenWidthInches<3.5f) screenWidthInches = 3.5f;
			if(screenWidthInches>6.0f) screenWidthInches = 6.0f;
		}else {
			if(screenWidthInches<6.0f) screenWidthInches = 6.0f;
			if(screenWidthInches>10.0f) screenWidthInches = 10.0f;
		}
		
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);

		refreshMemoryInfo();

		if(UseSubtitles)
			initPaints(16);
		if(!isNativeApp) {
			super.onCreate(savedInstanceState);
		}
		afterCreate();

		dispatchResumeEvent();
	}

	@Override
	public void onDestroy() {
		android.os.Process.killProcess(android.os.Process.myPid());
		super.onDestroy();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		unregisterReceiver(mReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(allowBackLongpress) {
			// With allowBackLongpress set, a long press of back without Alt posts BackKeyTask and
			// is consumed; every other key goes to the base class.
			if((keyCode == KeyEvent.KEYCODE_BACK) && !event.isAltPressed()) {
				if (event.isLongPress()) {
					backLongpressState = 1;
					handler.post(new BackKeyTask());
					return true;
				}
			}	  
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		if(cachedSurfaceHolder!=null)
			cachedSurfaceHolder.setKeepScreenOn(false);

		super.onPause();
		pauseOrResumeMovie(true);
		refreshMemoryInfo();
		pendingResume=true;
		paused=true;
	}

	@Override
	public final void onPrepared(final MediaPlayer mp) {
		// Callbacks from stale players are ignored; if StopMovie or a failure moved movieState off
		// 1 during preparation, the prepared player is released and the views are hidden.
		if(!mp.equals(moviePlayer)) return;
		if(movieState!=1) {
			try {
				mp.release();
			}catch(IllegalStateException ee) {
			}
			moviePlayer=null;
			movieState=0;
			hideMovieViews();
			return;
		}
		moviePlayer.setVolume(movieVolume, movieVolume);
		if(looping!=0) moviePlayer.setLooping(true);
		// When resuming, the start waits for onSeekComplete so playback begins at the saved
		// position rather than at 0.
		if(moviePausedLocation>0) {
			mp.setOnSeekCompleteListener(this);
			mp.seekTo(moviePausedLocation);
		}else {
			layoutVideo(mp);
			try{
				mp.start();
				movieState = 2;
			}catch(IllegalStateException e1) {
				System.out.println("onPrepared IllegalStateException "+e1.getMessage());
				moviePlayer=null;
				movieState=0;
				hideMovieViews();
			}
		}
		moviePausedLocation=0;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		// Other request codes are ignored. A grant resumes the engine, and a denial or empty
		// result finishes the activity, which ends the process.
		if(requestCode != 8001) {
			return;
		}
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			dispatchResumeEvent();
			return;
		}
		System.out.println("Exiting App");
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Polls every 100 ms with no limit until external storage becomes readable.
		while(!isExternalStorageReadable()) {
			System.out.println("Resuming when Media is not mounted, waiting for sdcard mount");
			mSleep(100);
		}
		if(screenOn) { // onResume can be called when the screen is locked
			if(viewIsActive) {
				// resumeEvent runs only after ResumeEventDone is set.
				if(ResumeEventDone)
					resumeEvent();
				if(cachedSurfaceHolder!=null)
					cachedSurfaceHolder.setKeepScreenOn(true);
			}
			pendingResume=false;
			pauseOrResumeMovie(false);
		}
		paused=false;
	}

	@Override
	public final void onSeekComplete(final MediaPlayer mp) {
		if(mp==moviePlayer) {
			layoutVideo(mp);
			mp.start();
			// Clearing the listener stops later seeks on this player from restarting it.
			mp.setOnSeekCompleteListener(null);
			movieState = 2;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch stops a skippable movie and reveals text that was held back; while
		// backLongpressState is 2, the touch is consumed.
		if(MovieIsSkippable) {
			StopMovie();
		}

		if(movieTextPending && movieTextViewIsActive) {
			movieTextShown=true;
			runOnUiThread(new MovieTextRefresher(this));
		}
		
		if(backLongpressState==2) {
			backLongpressState = 0;
			return true;
		}
		
		return super.onTouchEvent(event);
	}

	@Override
	public final void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			hideSystemUI();
		}
	}

	// Sets storageRootBase from the app's external files dir and returns that dir; shows an error when storage is unavailable.
	public final String resolveStorageRoot() {
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			try {
				File dir = getExternalFilesDir(null);
				String path = dir.getAbsolutePath();
				// For example, "/storage/emulated/0/Android/data/pkg/files" gives the base
				// "/storage/emulated/0". A path without "/Android" makes indexOf return -1,
				// substring throws, and the catch falls through to the storage error.
				storageRootBase = path.substring(0,path.indexOf("/Android"));
				return dir.getAbsolutePath() + "/";
			}catch(Exception e) {
			}
		}
		runOnUiThread(new StorageErrorTask());
		return "";
	}

	/**
	 * The manager and MemoryInfo are created once and reused. With 2,147,483,648 bytes available,
	 * avail_mem becomes 2048.
	 */
	public final void refreshMemoryInfo() {
		if(activityManager == null) {
        	activityManager = (ActivityManager)super.getSystemService( Context.ACTIVITY_SERVICE );
			memory_info = new ActivityManager.MemoryInfo();
		}
		
	    activityManager.getMemoryInfo(memory_info);
	    this.lowThreshhold = (int) (memory_info.threshold / 1024);
	    this.avail_mem = (int) (memory_info.availMem / 1024 / 1024);
	    this.total_mem = (int)(memory_info.totalMem / 1024 / 1024);
	}

    public final void refreshLocale() {
    	country = Locale.getDefault().getCountry();
    	language = Locale.getDefault().getLanguage();
    }
    
    /**
     * In full-screen mode the base class's vidViewIsActive decides; in windowed mode the flag from
     * VideoSurfaceCallback decides.
     */
    public final boolean isVideoSurfaceReady() {
    	if(customMovieView==null)
    		return vidViewIsActive;
    	return videoSurfaceReady;
    }

	/**
	 * Does its work on a new thread, and only if a player exists. Pausing saves the position,
	 * pauses and sets moviePaused, but drops a player that is not playing so nothing resumes.
	 * Resuming replays the stored request at volume 1.0f; the replay releases the old player, and
	 * onPrepared seeks to moviePausedLocation.
	 */
	public final void pauseOrResumeMovie(final boolean paused) {
		if(moviePlayer!=null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					if(paused) {
						try {
							if(moviePlayer==null) return;
							if(!moviePlayer.isPlaying()) {
								System.out.println("moviePlayer not playing");
								moviePlayer.release();
								moviePlayer=null;
								moviePaused=false;
								return;
							}
							try {
								moviePausedLocation = moviePlayer.getCurrentPosition();
								moviePlayer.pause();
								moviePaused=true;
								return;
							}catch(Exception e) {
								System.out.println("moviePlayer pause failed " + e.getMessage());
								try {
									if(moviePlayer!=null)
										moviePlayer.release();
								}catch(Exception e2) {
								}
								moviePlayer=null;
								hideMovieViews();
								moviePaused=false;
							}
						} catch(IllegalStateException e2) {
							System.out.println("PauseMoviePlayerThread err " + e2.getMessage());
							hideMovieViews();
							moviePlayer=null;
							movieState=0;
							moviePaused=false;
						}
					} else {
						if(moviePaused && moviePlayer==null) {
							if(movieLength>0) {
								PlayMovieInFile(moviePath, 1.0f, movieOffset, movieLength);
							}else {
								PlayMovie(moviePath, 1.0f);
							}
							moviePaused=false;
						}else if(moviePaused && moviePlayer!=null) {
							int w = 0;
							// The counter reaches 6 after six 100 ms sleeps, giving up after about
							// 600 ms; the player is then released instead of replayed.
							while(!isVideoSurfaceReady()) {
								mSleep(100);
								w++;
								if(w>5) break;
							}
							if(w>5) {
								moviePlayer.release();
								moviePlayer=null;
								hideMovieViews();								
							}else {
								try {
									System.out.println("moviePlayer paused false");
									if(movieLength>0) {
										PlayMovieInFile(moviePath, 1.0f, movieOffset, movieLength, videoSurfaceHolder);
									}else {
										PlayMovie(moviePath, 1.0f);
									}
								}catch(Exception e) {
									System.out.println("moviePlayer resume failed " + e.getMessage());
									moviePlayer=null;
									hideMovieViews();								
								}
							}
							moviePaused=false;
						}
					}
				}
			}).start();
		}
	}

	/**
	 * The general paint uses textSize, while both movie text paints use movieTextSize; the
	 * background paint keeps Paint's default color.
	 */
	public final void initPaints(int textSize) {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(textSize);
		paint.setColor(Color.GREEN);
		movieTextPaint = new TextPaint();
		movieTextPaint.setColor(Color.WHITE);
		movieTextPaint.setTextSize(movieTextSize);
		movieTextBackPaint = new TextPaint();
		movieTextBackPaint.setTextSize(movieTextSize);
	}

	// Sizes the video view to the window size, the full view, or the view fitted to the video's aspect ratio.
	public final void layoutVideo(MediaPlayer mp) {
		// Resizes only in full-screen mode; a windowed movie keeps the size MovieLayoutTask gave
		// it.
		if(customMovieView==null) {
			try {
				int width = vidView.getWidth();
				int height = vidView.getHeight();
				float videoWidth = mp.getVideoWidth();
				float videoHeight = mp.getVideoHeight();
				if(!(videoWidth<=1.0f) && !(videoHeight<=10.0f)) {
					float viewWidth = width;
					float scaleX = viewWidth / videoWidth;
					float viewHeight = height;
					float scaleY = viewHeight / videoHeight;
					float aspect = videoWidth / videoHeight;
					View view = customMovieView;
					FrameLayout.LayoutParams layoutParams;
					if(view==null) {
						layoutParams = (FrameLayout.LayoutParams) vidView.getLayoutParams();
					}else {
						layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
					}
					if(fixedSize) {
						layoutParams.width = windowWidth;
						layoutParams.height = windowHeight;
					}else if(!keepAspectRatio) {
						layoutParams.width = width;
						layoutParams.height = height;
					}else if(scaleX > scaleY) {
						layoutParams.width = (int) (viewHeight * aspect);
						layoutParams.height = height;
					}else {
						layoutParams.width = width;
						layoutParams.height = (int) (viewWidth / aspect);
					}
					layoutParams.gravity = Gravity.CENTER;
					View target = customMovieView;
					if(target==null) {
						vidView.setLayoutParams(layoutParams);
					}else {
						target.setLayoutParams(layoutParams);
					}
				}else {
					// Video sizes with a width of 1 or less or a height of 10 or less are logged
					// and the view is left unchanged; any exception above is swallowed.
					System.out.println("videosize error (" + videoWidth + "," + videoHeight + ")");
				}
			}catch(Exception e) {
			}
		}
	}

	public void PlayMovie(final String fname, float volume, SurfaceHolder holder) {		
		// Offset and length are stored as 0, so a later resume replays the whole file. A missing
		// file resets movieState to 0 and returns before any player work.
		moviePlaybackHolder=holder;
		movieState=1;
		moviePath=fname;
		movieOffset=0;
		movieLength=0;
		movieVolume=volume;
		final String fnamex = storageRoot + "/" + fname.replace("\\","/") + (use_m4v?".m4v":"");
		if(!new File(fnamex).exists()) {
			System.out.println("File not found ".concat(fname));
			movieState=0;
			return;
		}
		try {
			if(moviePlayer!=null)
				moviePlayer.release();
		}catch(Exception e23) {
		}
		
		while(lastStopTime>System.currentTimeMillis()) {
			mSleep(100);
		}

		// Both tasks are run through runOnUiThread in order, so the views are made visible before
		// the player is created and bound to the holder.
		runOnUiThread(new MovieViewPrepareTask(this));
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				try {
					moviePlayer=new MediaPlayer();
					moviePlayer.setOnPreparedListener(WarMedia.this);
					moviePlayer.setOnCompletionListener(WarMedia.this);
					moviePlayer.setOnErrorListener(WarMedia.this);
					moviePlayer.setDataSource(fnamex);
					int w = 0;
					// The check comes before each sleep, so it gives up after five 100 ms sleeps
					// (about 500 ms) on the UI thread, releasing the player and hiding the views.
					while(!isVideoSurfaceReady()) {
						w++;
						if(w>5) {
							try {
								moviePlayer.release();
							} catch (IllegalStateException ns) {
							}
							moviePlayer=null;
							hideMovieViews();
							movieState=0;
							return;
						}
						mSleep(100);
					}
					moviePlayer.setDisplay(moviePlaybackHolder);
					// Preparation continues in onPrepared, which starts or seeks the player.
					moviePlayer.prepareAsync();
				} catch (Exception ex) {
					if(moviePlayer!=null)
						moviePlayer.release();
					moviePlayer=null;
					movieState=0;
				}
			}
		});		
	}

	public void PlayMovieInFile(final String fname, float volume, int offset, int length, SurfaceHolder holder) {
		// Any custom view other than the windowed video surface is dropped, so layoutVideo and
		// hideMovieViews use the full-screen path.
		if(customMovieView!=null && customMovieView != videoSurfaceView) {
			customMovieView=null;
		}
		moviePlaybackHolder=holder;
		movieState=1;
		moviePaused=false;
		moviePath=fname;
		movieOffset=offset;
		movieLength=length;
		movieVolume=volume;
		// A name beginning with "/" is appended to the external storage directory as is; any other
		// name goes under storageRoot with backslashes converted. No ".m4v" is added.
		final String fnamex = fname.startsWith("/")?Environment.getExternalStorageDirectory().getAbsolutePath() + fname:storageRoot + "/" + fname.replace("\\","/");
		try {
			if(moviePlayer!=null)
				moviePlayer.release();
		}catch(Exception e23) {
		}

		while(lastStopTime>System.currentTimeMillis()) {
			mSleep(100);
		}

		runOnUiThread(new MovieViewPrepareTask(this));
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				try {
					moviePlayer = new MediaPlayer();
					moviePlayer.setOnPreparedListener(WarMedia.this);
					moviePlayer.setOnCompletionListener(WarMedia.this);
					moviePlayer.setOnErrorListener(WarMedia.this);
					try (RandomAccessFile movieFile = new RandomAccessFile(new File(fnamex),"r")) {
						// Plays only length bytes starting at offset within the file. The
						// descriptor is closed when the try block ends, and MediaPlayer does not
						// require it to stay open after setDataSource returns.
						moviePlayer.setDataSource(movieFile.getFD(), movieOffset, movieLength);
					}
					int w = 0;
					// Here the sleep comes before the count, so up to six sleeps (about 600 ms)
					// are allowed before giving up.
					while(!isVideoSurfaceReady()) {
						mSleep(100);
						w++;
						if(w>5) break;
					}
					if(w<=5) {
						moviePlayer.setDisplay(moviePlaybackHolder);
						moviePlayer.prepareAsync();
						return;
					}
					System.out.println("creation failed count " + w);
					hideMovieViews();
					moviePlayer.release();
					moviePlayer=null;
					movieState=0;
				} catch (Exception ex) {
					System.out.println("creation failed error  " + ex.getMessage());
					if(moviePlayer!=null)
						moviePlayer.release();
					moviePlayer=null;
					movieState=0;
				}
			}
		});
	}

	public void SetLocale(String lang) {
		// The locale is refreshed first so that country is current. English gets region GB when
		// the device country is GB and US otherwise; other languages get no region.
		refreshLocale();
		String region = "";
		if("en".equals(lang)) {
			region = "GB";
			if(!country.equals("GB")) {
				region = "US";
			}
		}
		Locale.setDefault(new Locale(lang, region));
		SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();
		editor.putString("currentLanguage", lang);
		editor.commit();
	}

	// Static accessors for the helper classes
	public static int getSurfaceWidth(WarMedia media) {
		return media.surfaceWidth;
	}

	public static int getSurfaceHeight(WarMedia media) {
		return media.surfaceHeight;
	}

	public static boolean isViewActive(WarMedia media) {
		return media.viewIsActive;
	}

	public static boolean hasNoVideoSurface(WarMedia media) {
		return media.noVidSurface;
	}

	public static SurfaceView getVideoView(WarMedia media) {
		return media.vidView;
	}

	public static void setMovieTextViewActive(WarMedia media) {
		media.movieTextViewIsActive = true;
	}

	public static void setMovieTextViewCreated(WarMedia media) {
		media.movieTextViewCreated = true;
	}

	public static void setMovieTextViewInactive(WarMedia media) {
		media.movieTextViewIsActive = false;
	}

	public static void clearMovieStopping(WarMedia media) {
		media.movieIsStopping = false;
	}

	public static String movieTextOf(WarMedia media) {
		return media.movieText;
	}

	public boolean ConvertToBitmap(byte[] bb, int len) {
		return false;
	}

	public void CreateTextBox(int x,int y,int width,int height,int areaid) {
	}

	public String GetAppId() {
		return getPackageName();
	}

	public int GetLowThreshhold() {
		return lowThreshhold;
	}

	public float GetScreenWidthInches() {
		return screenWidthInches;
	}

	public int GetSpecialBuildType() {
		return 0;
	}

	public int GetTotalMemory() {
		return total_mem;
	}

	public boolean IsCloudAvailable() {
		return false;
	}

	public boolean IsKeyboardShown() {
		return IsShowingKeyboard;
	}

	public void LoadAllGamesFromCloud() {
	}

	public String LoadGameFromCloud(int i,byte[] f) {
		return "";
	}

	public void MovieDisplayText(boolean display) {
		// Only a true argument triggers a redraw; false leaves the text as it is.
		if(display) {
			runOnUiThread(new MovieTextRefresher(this));
		}
	}

	public void MovieKeepAspectRatio(boolean keepAspectRatio) {
		this.keepAspectRatio = keepAspectRatio;
	}

	public void MovieSetSkippable(boolean skippable) {
		this.MovieIsSkippable = skippable;
	}

	public native void NativeNotifyNetworkChange(int state);

	public boolean NewCloudSaveAvailable(int i) {
		return false;
	}

	public void OpenLink(String URL){
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
		this.startActivity(link);
	}

	public void PlayMovieInWindow(String fname, int x, int y, int width, int height, float volume, int offset, int length, int looping) {
	}

	public void SaveGameToCloud(int i,byte[] f,int j) {
	}

	public void SendStatEvent(String event_name) {
	}

	public void SendStatEvent(String event_name,String param_name,String param_value){
	}

	public void SendStatEvent(String event_name,String param_name,String param_value,boolean start){
	}

	public void SendStatEvent(String event_name,boolean start) {
	}

	public void SendTimedStatEventEnd(String event_name){
	}

    public boolean ServiceAppCommand(String cmd, String argument) {
    	return false;
    }

    public boolean ServiceAppCommandInt(String cmd, int argument) {
    	return false;
    }

    public int ServiceAppCommandValue(String cmd, String argument) {
    	return 0;
    }

	public void dispatchResumeEvent() {
		DoResumeEvent();
	}

	public final void hideMovieViews() {
		// In windowed mode, hides the surface and its layout and clears customMovieView, so the
		// next isVideoSurfaceReady and layoutVideo take the full-screen path. Otherwise it hides
		// the base video view unless the base class has no video surface.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(customMovieView!=null) {
					customMovieView.setVisibility(View.GONE);
				    movieLayout.setVisibility(View.GONE);
					customMovieView=null;
				}else {
					if(!hasNoVideoSurface(WarMedia.this)) {
						getVideoView(WarMedia.this).setVisibility(View.GONE);
					}
				}
			}
		});		
	}

	@Override
	public final boolean onError(MediaPlayer mp, int what, int extra) {
		System.out.println("onError what "+ what +" extra "+ extra);
		// Returning true marks the error as handled, so MediaPlayer does not call onCompletion;
		// the player and movieState are left untouched here.
		return true;
	}

	@Override
	public final void onLowMemory() {
		lowMemoryEvent();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onStop() {
		super.onStop();
	}

	public void afterCreate() {
	}

	public native void setTouchSenseFilepath(String path);
}
