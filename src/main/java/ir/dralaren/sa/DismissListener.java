/*
 * On dialog dismissal, posts a KeyboardHideTask to the UI thread if VirtualKeyboardHandler still
 * holds an active dialog, then clears the keyboard-visible flag in every case.
 */
package ir.dralaren.sa;

import android.content.DialogInterface;

import app.ui.KeyboardHideTask;

public final class DismissListener implements DialogInterface.OnDismissListener {

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        if (VirtualKeyboardHandler.activeDialog != null) {
            MainActivity.instance.runOnUiThread(new KeyboardHideTask(false, true, false));
        }
        VirtualKeyboardHandler.keyboardVisible = false;
    }
}
