/*
 * Forwards the soft keyboard's Done or Send action to VirtualKeyboardHandler.InputOkPressed(true)
 * through MainActivity.runOnView and ignores every other action.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import ir.dralaren.sa.MainActivity;
import ir.dralaren.sa.VirtualKeyboardHandler;

public final class EditorActionListener implements TextView.OnEditorActionListener {
    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Both paths return false, so the action is never reported as consumed and the default
        // handling still runs.
        if (actionId != EditorInfo.IME_ACTION_DONE && actionId != EditorInfo.IME_ACTION_SEND) {
            return false;
        }
        MainActivity.instance.runOnView(new Runnable() {
            @Override
            public void run() {
                VirtualKeyboardHandler.InputOkPressed(true);
            }
        });
        return false;
    }
}
