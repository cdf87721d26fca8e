/*
 * Checks the start-up services in the started app: the EGL probe, run against the EGLImpl the app
 * loads, whose offered depth sizes the tests set by reflection; the fatal error dialog; the crash
 * log written by the uncaught-exception handler; the loading music; and the update install through
 * PackageInstaller sessions and InstallSessionReceiver. Static state is shared between tests, so
 * offerAllDepths restores the depth list after each test, and installRetried is set before any
 * test relies on it.
 */
package ir.dralaren.sa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.media.MediaPlayer;
import android.os.Environment;

import app.ui.InstallSessionReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageInstaller;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import javax.microedition.khronos.egl.EGLContext;

/**
 * Start-up services: the EGL probe, the fatal error, the crash log, the loading music and the
 * update install, in the started app.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    /** The driver stand-in that the app loads is outside the sandbox: its list is set through the app's own EGL. */
    static void offerDepths(int... sizes) throws Exception {
        // getField finds depthSizes because it is public, and set takes a null target because the
        // field is static.
        EGLContext.getEGL().getClass().getField("depthSizes").set(null, sizes);
    }

    @After
    public void offerAllDepths() throws Exception {
        offerDepths(16, 24);
    }

    @Test
    public void eglProbeTakesTheRequestedDepthThenShowsTheAssetScreen() {
        MainActivity activity = AppHost.start();
        // Index 7 of the attribute list holds the requested depth; with 16 and 24 offered, the
        // first request, 24, succeeds.
        assertEquals(24, activity.eglConfigAttribs[7]);
        assertNotNull(activity.eglContext);
        // The GL from EGLContextImpl answers every string query with an empty string, hence no
        // extensions.
        assertEquals("", activity.glExtensions);
        assertNotNull(activity.findViewById(R.id.progress));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void eglProbeRetriesWith16DepthBits() throws Exception {
        // Only 16 is offered and eglChooseConfig skips any size below the requested depth, so the
        // request for 24 fails and the probe retries with 16.
        offerDepths(16);
        MainActivity activity = AppHost.start();
        assertEquals(16, activity.eglConfigAttribs[7]);
        assertNotNull(activity.gl);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void eglProbeFailureShowsAFatalErrorWhoseOkClosesTheApp() throws Exception {
        // With no depths every choose fails and EGL_BAD_MATCH is recorded, which is the 12297 in
        // the message.
        offerDepths();
        MainActivity activity = AppHost.launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("EGL initialization failed with error: 12297", shadowOf(dialog).getMessage().toString());
        // After 500 ms the asset screen is still laid out behind the dialog; pressing OK closes
        // the dialog and finishes the activity.
        AppHost.idle(500);
        assertNotNull(activity.findViewById(R.id.progress));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unavailableStorageShowsTheMessage() {
        // Built directly rather than through AppHost, with external storage removed: the app shows
        // the toast and leaves storageRoot empty.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // Gives every data source a 60000 ms duration and a 10 ms preparation delay, so the shadow
        // player can prepare any media the activity opens.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 10));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        AppHost.idle(0);
        assertEquals("External storage is not available.", ShadowToast.getTextOfLatestToast());
        assertEquals("", activity.storageRoot);
    }

    @Test
    public void uncaughtExceptionIsLoggedThenHandedOn() throws Exception {
        Throwable[] handedOn = new Throwable[1];
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // The recorder is installed before launch, so it is the handler in place when the app sets
        // up its own; the app's handler writes the trace to AGSAMP/crashes/jcrash.acrjd and then
        // passes the exception on to it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn[0] = e);
        try {
            MainActivity activity = AppHost.launch();
            Thread thread = new Thread(() -> {
                throw new IllegalStateException("engine thread failed");
            });
            thread.start();
            thread.join();
            String log = new String(Files.readAllBytes(new File(activity.storageRoot + "AGSAMP/crashes/jcrash.acrjd").toPath()));
            assertTrue(log.startsWith("java.lang.IllegalStateException: engine thread failed"));
            assertEquals("engine thread failed", handedOn[0].getMessage());
        } finally {
            // Restores the JVM-wide handler so later tests run with the usual one.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void loadingMusicIsReleasedWhenItCompletes() {
        MainActivity activity = AppHost.launch();
        MediaPlayer music = activity.loadingMusic;
        assertTrue(music.isPlaying());
        // Completion releases the player, leaving its shadow in state END, and clears
        // loadingMusic.
        shadowOf(music).invokeCompletionListener();
        assertNull(activity.loadingMusic);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
    }

    @Test
    public void loadingMusicFadesOutInFourTicksAfterTheUnpacking() {
        MainActivity activity = AppHost.start();
        MediaPlayer music = activity.loadingMusic;
        // The first non-zero volume seen is 0.75, a quarter below full; the fade ends at 0 with
        // the player released and the field cleared.
        AppHost.until(() -> shadowOf(music).getLeftVolume() > 0);
        assertEquals(0.75f, shadowOf(music).getLeftVolume(), 0f);
        AppHost.until(() -> activity.loadingMusic == null);
        assertNull(activity.loadingMusic);
        assertEquals(0f, shadowOf(music).getLeftVolume(), 0f);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
    }

    @Test
    public void updateInstallCommitsASessionRetriesOnceThenHandsTheFileToTheInstaller() throws Exception {
        MainActivity activity = AppHost.start();
        // installRetried is static, so it is reset before the first failure is expected to trigger
        // the retry.
        MainActivity.installRetried = false;
        File apk = new File(activity.storageRoot + "AGSAMP/update.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[1000]);
        }
        PackageInstaller installer = activity.getPackageManager().getPackageInstaller();
        ShadowPackageInstaller shadow = shadowOf(installer);
        // The install commits one session; failing it makes the app retry once with a second
        // session, and failing that too hands the APK to a viewer through ACTION_VIEW with the
        // file's path as data.
        activity.installUpdateApk(false);
        PackageInstaller.SessionInfo first = installer.getAllSessions().get(0);
        shadow.setSessionFails(first.getSessionId());
        AppHost.idle(0);
        assertTrue(MainActivity.installRetried);
        assertEquals(2, installer.getAllSessions().size());
        PackageInstaller.SessionInfo retry = installer.getAllSessions().get(1);
        shadow.setSessionFails(retry.getSessionId());
        AppHost.idle(0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(apk.getAbsolutePath(), started.getData().getPath());
    }

    @Test
    public void installReceiverConfirmsAndReportsFailures() throws Exception {
        MainActivity activity = AppHost.start();
        InstallSessionReceiver receiver = new InstallSessionReceiver();
        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        // On pending user action the receiver starts the confirmation intent it carries, with
        // FLAG_ACTIVITY_NEW_TASK added.
        receiver.onReceive(activity, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                .putExtra(Intent.EXTRA_INTENT, confirm));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(confirm.getAction(), started.getAction());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // A storage failure toasts the message followed by the status code in brackets, 6 for
        // STATUS_FAILURE_STORAGE, and starts nothing.
        receiver.onReceive(activity, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE_STORAGE)
                .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "no space"));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("no space (6)"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With the retry already used, a conflict abandons the session, so its info is gone, and
        // falls back to ACTION_VIEW.
        MainActivity.installRetried = true;
        PackageInstaller installer = activity.getPackageManager().getPackageInstaller();
        int session = installer.createSession(new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
        receiver.onReceive(activity, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE_CONFLICT)
                .putExtra(PackageInstaller.EXTRA_SESSION_ID, session));
        assertNull(installer.getSessionInfo(session));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        // With no MainActivity instance and only the application context, a failure still toasts
        // message and code, 1 for STATUS_FAILURE; instance is then put back for later tests.
        MainActivity.instance = null;
        receiver.onReceive(activity.getApplicationContext(), new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
                .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "failed"));
        MainActivity.instance = activity;
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("failed (1)"));
        assertSame(activity, MainActivity.instance);
    }
}
