/*
 * Checks the values WarMedia returns for device, memory, screen, locale, file and network queries
 * in the launched and unpacked app. Also checks how it handles wake locks, the keyboard, links,
 * screen broadcasts, low memory, permission answers and long back presses. Each test starts the
 * app through AppHost.start, then changes Robolectric shadow state so that a query can be checked
 * both ways. Engine notifications are checked as the lines AppHost captures from System.out. Tests
 * reset that capture before the step they check.
 */
package ir.dralaren.sa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.WindowInsetsController;

import com.alsara.utils.CpuCoreFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.util.Locale;

/**
 * Device, file, locale and lifecycle services that the engine calls on WarMedia, in the started app.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    @Test
    public void deviceQueries() {
        MainActivity a = AppHost.start();
        assertEquals(Build.MANUFACTURER, a.GetAndroidBuildinfo(0));
        assertEquals(Build.HARDWARE, a.GetAndroidBuildinfo(3));
        assertEquals("UNKNOWN", a.GetAndroidBuildinfo(4));
        int cores = a.GetDeviceInfo(0);
        // The expected core count is the number of cpuN entries under /sys on the machine running
        // the test, so only cores >= 1 is fixed.
        assertEquals(new File("/sys/devices/system/cpu/").listFiles(new CpuCoreFilter()).length, cores);
        assertTrue(cores >= 1);
        assertEquals(1, a.GetDeviceInfo(1));
        assertEquals(-1, a.GetDeviceInfo(2));
        assertEquals("ir.dralaren.sa", a.GetAppId());
        // The package name comparison ignores case, so a mixed-case form of the app's own id
        // counts as installed.
        assertTrue(a.IsAppInstalled("IR.dralaren.SA"));
        assertFalse(a.IsAppInstalled("ir.dralaren.none"));
        // Only the lower-case 8-4-4-4-12 hex shape is checked, not a fixed value.
        assertTrue(a.OBFU_GetDeviceID().matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
        assertTrue(a.isNetworkAvailable());
        // With no active network, isNetworkAvailable must turn false.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(a.isNetworkAvailable());
        ((WifiManager) a.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        assertFalse(a.isWiFiAvailable());
        assertFalse(a.isTV());
        // A television UI mode is enough to make isTV true.
        shadowOf((UiModeManager) a.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        assertTrue(a.isTV());
    }

    @Test
    public void cpuCoreFilterTakesNumberedCoresOnly() {
        CpuCoreFilter filter = new CpuCoreFilter();
        assertTrue(filter.accept(new File("cpu0")));
        assertTrue(filter.accept(new File("cpu15")));
        // The whole name must be cpu plus one or more digits: bare cpu lacks digits, while cpufreq
        // and cpu1a fail on their letters.
        assertFalse(filter.accept(new File("cpu")));
        assertFalse(filter.accept(new File("cpufreq")));
        assertFalse(filter.accept(new File("cpu1a")));
    }

    @Test
    public void memoryAndDeviceTypeSum() {
        MainActivity a = AppHost.start();
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // Sizes are written in MiB shifted left by 20 into bytes; 1500L << 20 is 1572864000 bytes,
        // which GetAvailableMemory reports back as 1500.
        info.availMem = 1500L << 20;
        info.totalMem = 4096L << 20;
        info.threshold = 200L << 20;
        shadowOf((ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        assertEquals(1500, a.GetAvailableMemory());
        assertEquals(4096, a.GetTotalMemory());
        // The threshold comes back as 200 << 10 = 204800, a unit 1024 times finer than the MiB of
        // the two sums above.
        assertEquals(200 << 10, a.GetLowThreshhold());
        a.glVendor = "NVIDIA Corporation";
        // Expected type is 2, plus 4 per core, plus 64 per available MiB, plus 1, with the vendor
        // string set just before; with 8 cores that is 2 + 32 + 96000 + 1 = 96035.
        assertEquals(2 + a.GetDeviceInfo(0) * 4 + 1500 * 64 + 1, a.GetDeviceType());
    }

    @Test
    public void smallScreenWidthIsClampedUpTo3AndAHalfInches() {
        // Exact equality shows that the default screen's width was raised to the 3.5-inch floor.
        assertEquals(3.5f, AppHost.start().GetScreenWidthInches(), 0f);
    }

    @Test
    @Config(qualifiers = "xlarge-mdpi")
    public void largeScreenWidthIsClampedUpTo6Inches() {
        // With the xlarge-mdpi qualifiers the width must come out as exactly 6 inches.
        assertEquals(6f, AppHost.start().GetScreenWidthInches(), 0f);
    }

    @Test
    public void localeIndexesMapBothWaysAndPersist() {
        MainActivity a = AppHost.start();
        Locale before = Locale.getDefault();
        // The default locale is process-wide, so the finally block restores it for later tests.
        try {
            // Each index from 1 to 8, once set and applied, must read back as itself.
            for (int i = 1; i <= 8; i++) {
                a.SetLocale(i);
                a.refreshLocale();
                assertEquals(i, a.GetDeviceLocale());
            }
            // The last index written, 8, is kept in the activity's preferences as the code no.
            assertEquals("no", a.getPreferences(0).getString("currentLanguage", ""));
            // Both nn and no read back as 8, so the mapping is many-to-one in that direction.
            a.language = "nn";
            assertEquals(8, a.GetDeviceLocale());
            a.language = "ru";
            assertEquals(9, a.GetDeviceLocale());
            // ru reads back as 9, yet setting index 9 gives English as the default locale.
            a.SetLocale(9);
            assertEquals("en", Locale.getDefault().getLanguage());
            Locale.setDefault(new Locale("en", "GB"));
            // An English default keeps its country, such as en-GB, but a non-English default such
            // as fr-FR gives en-US.
            a.SetLocale("en");
            assertEquals(new Locale("en", "GB"), Locale.getDefault());
            Locale.setDefault(new Locale("fr", "FR"));
            a.SetLocale("en");
            assertEquals(new Locale("en", "US"), Locale.getDefault());
            // Other languages are set without a country, and their code is saved in preferences.
            a.SetLocale("de");
            assertEquals(new Locale("de"), Locale.getDefault());
            assertEquals("de", a.getPreferences(0).getString("currentLanguage", ""));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void filesUnderTheStorageRoot() throws Exception {
        MainActivity a = AppHost.start();
        // The engine calls take backslash paths relative to storageRoot, while the test builds the
        // files with forward slashes.
        new File(a.storageRoot + "saves").mkdirs();
        new File(a.storageRoot + "saves/slot1.b").createNewFile();
        assertTrue(a.FileRename("saves\\slot1.b", "saves\\slot2.b", 0));
        assertTrue(new File(a.storageRoot + "saves/slot2.b").exists());
        assertTrue(a.DeleteFile("saves\\slot2.b"));
        assertFalse(new File(a.storageRoot + "saves/slot2.b").exists());
        // Deleting a file that is already gone returns false rather than throwing.
        assertFalse(a.DeleteFile("saves\\slot2.b"));
        // With no archive, index 0 and index 3 both give an empty name.
        assertEquals("", a.FileGetArchiveName(0));
        assertEquals("", a.FileGetArchiveName(3));
    }

    @Test
    public void wakeLockKeyboardLinkAndFullScreen() {
        MainActivity a = AppHost.start();
        a.ScreenSetWakeLock(true);
        // Enabling twice and disabling once must still leave the latest lock released.
        a.ScreenSetWakeLock(true);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        a.ScreenSetWakeLock(false);
        assertFalse(lock.isHeld());

        a.ShowKeyboard(1);
        assertTrue(a.IsKeyboardShown());
        a.ShowKeyboard(0);
        assertFalse(a.IsKeyboardShown());
        // Once a hardware keyboard is reported, ShowKeyboard(1) leaves the soft keyboard hidden.
        a.getResources().getConfiguration().hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_NO;
        a.ShowKeyboard(1);
        assertFalse(a.IsKeyboardShown());

        // OpenLink must start a VIEW intent that carries the URL unchanged.
        a.OpenLink("https://example.org/news");
        Intent link = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.org/news", link.getDataString());

        WindowInsetsController controller = a.getWindow().getDecorView().getWindowInsetsController();
        // The behavior is reset first, so the assertion proves that onWindowFocusChanged(true)
        // applied the swipe setting.
        controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_DEFAULT);
        a.onWindowFocusChanged(true);
        assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, controller.getSystemBarsBehavior());
    }

    @Test
    public void screenBroadcastsDeferTheResumeUntilUnlocked() {
        MainActivity a = AppHost.start();
        // A pause followed by screen off makes the next resume wait: screenOn turns false, and
        // resume only sets pendingResume.
        AppHost.controller.pause();
        a.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppHost.idle(0);
        assertFalse(a.screenOn);
        AppHost.controller.resume();
        assertTrue(a.pendingResume);

        AppHost.output.reset();
        // Screen on while the keyguard restricts input does not count, so nothing reaches the
        // engine yet.
        shadowOf((KeyguardManager) a.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        a.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        AppHost.idle(0);
        assertFalse(a.screenOn);
        assertEquals("", AppHost.engineLines());

        shadowOf((KeyguardManager) a.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(false);
        // USER_PRESENT with unrestricted input sends the deferred resume once and clears
        // pendingResume.
        a.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        AppHost.idle(0);
        assertTrue(a.screenOn);
        assertFalse(a.pendingResume);
        assertEquals("engine: resumeEvent()\n", AppHost.engineLines().replace("\r", ""));

        AppHost.output.reset();
        // With the screen on, a plain pause and resume sends the resume straight away.
        AppHost.controller.pause().resume();
        assertEquals("engine: resumeEvent()\n", AppHost.engineLines().replace("\r", ""));
    }

    @Test
    public void engineNotificationsAndPermissionAnswer() {
        MainActivity a = AppHost.start();
        AppHost.output.reset();
        a.onLowMemory();
        a.ShowKeyboard(1);
        Configuration qwerty = new Configuration(a.getResources().getConfiguration());
        qwerty.keyboard = Configuration.KEYBOARD_QWERTY;
        qwerty.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_NO;
        a.onConfigurationChanged(qwerty);
        assertFalse(a.IsKeyboardShown());
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        a.onRequestPermissionsResult(8000, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        a.onRequestPermissionsResult(8001, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        // Expected lines in order: low memory, keyboard closed by the hardware keyboard
        // configuration, then a single resume from the two granted answers.
        assertEquals("engine: lowMemoryEvent()\nengine: imeClosed()\nengine: resumeEvent()\n", AppHost.engineLines().replace("\r", ""));
        assertFalse(a.isFinishing());
        // A denied 8001 answer finishes the activity.
        a.onRequestPermissionsResult(8001, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(a.isFinishing());
    }

    @Test
    public void longBackPressRunsTheBackAction() {
        MainActivity a = AppHost.start();
        // A back key-down flagged as a long press, with repeat count 1.
        KeyEvent longPress = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1, 0, 0, 0, KeyEvent.FLAG_LONG_PRESS);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, longPress);
        // Without allowBackLongpress, the long press leaves backLongpressState at 0.
        assertEquals(0, a.backLongpressState);
        a.allowBackLongpress = true;
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, longPress));
        assertEquals(1, a.backLongpressState);
        // The looper runs once more before the test checks that the back action finished the
        // activity.
        AppHost.idle(0);
        assertTrue(a.isFinishing());
    }
}
