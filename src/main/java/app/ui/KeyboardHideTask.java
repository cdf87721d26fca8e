/*
 * Hides the soft input for the active keyboard dialog's edit field and clears its focus. Depending
 * on its flags it then tells the engine, and dismisses the dialog, hides it, or leaves it showing.
 */
package app.ui;

import ir.dralaren.sa.KeyboardDialog;
import ir.dralaren.sa.MainActivity;
import ir.dralaren.sa.VirtualKeyboardHandler;

public final class KeyboardHideTask implements Runnable {
    public final boolean silent;
    public final boolean keepVisible;
    public final boolean dismissDialog;

    public KeyboardHideTask(boolean silent, boolean keepVisible, boolean dismissDialog){
        this.silent = silent;
        this.keepVisible = keepVisible;
        this.dismissDialog = dismissDialog;
    }

    @Override
    public void run(){
        KeyboardDialog kDialog = VirtualKeyboardHandler.activeDialog;
        // Nothing happens if the input method manager is not yet available or the dialog has no
        // edit field.
        if (MainActivity.inputMethodManager != null && kDialog.editText != null) {
            MainActivity.inputMethodManager.hideSoftInputFromWindow(kDialog.editText.getWindowToken(), 0);
            kDialog.editText.clearFocus();
            // The engine is told of the dismissal unless the hide is silent.
            if (!silent) {
                VirtualKeyboardHandler.InputKeyboardDismissed();
            }
            // dismissDialog takes precedence over keepVisible: with both true, the dialog is
            // dismissed.
            if (dismissDialog) {
                kDialog.dismiss();
            } else if (!keepVisible) {
                kDialog.hide();
            }
        }
    }
}
