/*
 * Hides the keyboard when a touch lands above the edit field, comparing the touch's raw screen Y
 * with the field's top from getLocationOnScreen.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

import ir.dralaren.sa.KeyboardDialog;
import ir.dralaren.sa.VirtualKeyboardHandler;

public final class OutsideTouchListener implements View.OnTouchListener {
    public final KeyboardDialog dialog;

    public OutsideTouchListener(KeyboardDialog dialog){
        this.dialog = dialog;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent motionEvent) {
        int[] location = new int[2];
        dialog.editText.getLocationOnScreen(location);
        if (motionEvent.getRawY() < location[1]) {
            VirtualKeyboardHandler.hideKeyboard(false);
        }
        // Every touch is consumed, including those at or below the field.
        return true;
    }
}
