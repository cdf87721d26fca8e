/*
 * Sets install session parameters so that the installer does not require user confirmation where
 * the platform allows it.
 */
package app.ui;

import android.content.pm.PackageInstaller;

public final class SessionParamsHelper{
    public static void setNoUserAction(PackageInstaller.SessionParams params){
        params.setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED);
    }
}
