/*
 * Handles PackageInstaller session status broadcasts for an update install. A pending-user-action
 * status launches the system confirmation screen. Failure statuses other than a storage failure,
 * when the activity exists, abandon the session and retry the install. Storage failures, and
 * failures with no activity instance, show an error that includes the installer's status message.
 * The static MainActivity.installRetried flag chooses between the session retry and the
 * intent-based install.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Build;

import ir.dralaren.sa.MainActivity;

public final class InstallSessionReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent != null) {
            if (MainActivity.instance != null) {
                // When the activity exists it replaces the receiver's context, so later calls that
                // need a context use the activity.
                context = MainActivity.instance;
            }
            // A missing status extra is treated as a generic failure.
            int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
            System.out.println("Session api installer received a message with status: " + status);
            switch (status) {
                case PackageInstaller.STATUS_PENDING_USER_ACTION:
                    Intent confirmationIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                    // NEW_TASK is needed because the context may be the receiver's own context and
                    // not an activity.
                    confirmationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(confirmationIntent);
                    break;
                case PackageInstaller.STATUS_FAILURE:
                case PackageInstaller.STATUS_FAILURE_ABORTED:
                case PackageInstaller.STATUS_FAILURE_BLOCKED:
                case PackageInstaller.STATUS_FAILURE_CONFLICT:
                case PackageInstaller.STATUS_FAILURE_INCOMPATIBLE:
                case PackageInstaller.STATUS_FAILURE_INVALID:
                case PackageInstaller.STATUS_FAILURE_STORAGE:
                    if (MainActivity.instance != null && status != PackageInstaller.STATUS_FAILURE_STORAGE) {
                        // Session id 0 is the default for a missing extra, so only a positive id
                        // is looked up and abandoned.
                        int sessionId = intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, 0);
                        if (sessionId > 0) {
                            // Abandoning is best effort; any exception is swallowed so that the
                            // retry below still happens.
                            try {
                                PackageInstaller packageInstaller = context.getPackageManager().getPackageInstaller();
                                PackageInstaller.SessionInfo sessionInfo = packageInstaller.getSessionInfo(sessionId);
                                if (sessionInfo != null) {
                                    packageInstaller.abandonSession(sessionInfo.getSessionId());
                                }
                            } catch (Exception ignored) {
                            }
                        }
                        // On API 31 and later, the first failure sets the flag and retries with
                        // installUpdateApk(true). Later failures, or any failure on older
                        // versions, fall back to installApkWithIntent.
                        if (!MainActivity.installRetried && Build.VERSION.SDK_INT >= 31) {
                            MainActivity.installRetried = true;
                            MainActivity.instance.installUpdateApk(true);
                            break;
                        } else {
                            MainActivity.instance.installApkWithIntent();
                        }
                    } else {
                        MainActivity.showInstallError("\u0645\u062a\u0623\u0633\u0641\u0627\u0646\u0647 \u062f\u0631 \u0646\u0635\u0628 \u0628\u0631\u0648\u0632\u0631\u0633\u0627\u0646\u06cc \u062e\u0637\u0627\u06cc\u06cc \u0631\u062e \u062f\u0627\u062f\u0647.\n\n\u062e\u0637\u0627: " + intent.getExtras().getString(PackageInstaller.EXTRA_STATUS_MESSAGE) + " (" + status + ")", context);
                    }
                    break;
                default:
                    break;
            }
        }

    }
}
