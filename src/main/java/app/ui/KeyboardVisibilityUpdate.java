/*
 * Shows the keyboard dialog and brings up the soft input, first reshaping the dialog when its mode
 * changes. expanded selects the wide layout (up and down buttons, a divider, larger start padding
 * and a Send IME action) or the compact layout (those views hidden and a Done action). enabled
 * picks the send or tick icon for the enter button. Both values are compared with state stored on
 * the dialog, so the views are touched only when something changes.
 */
package app.ui;

import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import ir.dralaren.sa.KeyboardDialog;
import ir.dralaren.sa.MainActivity;
import ir.dralaren.sa.VirtualKeyboardHandler;

public final class KeyboardVisibilityUpdate implements Runnable {
    public final boolean enabled;
    public final boolean expanded;

    public KeyboardVisibilityUpdate(boolean enabled, boolean expanded){
        this.enabled = enabled;
        this.expanded = expanded;
    }

    @Override
    public void run(){
        // The visible flag is set before the dialog is reshaped or shown.
        VirtualKeyboardHandler.keyboardVisible = true;
        final KeyboardDialog kDialog = VirtualKeyboardHandler.activeDialog;
        if (kDialog.extendedMode != expanded) {
            kDialog.extendedMode = expanded;
            int padPixels = MainActivity.dpToPx(6);
            KeyboardEditText editText = kDialog.editText;
            View leftDivider = kDialog.leftDivider;
            View downButton = kDialog.downButton;
            int padStart;
            int imeOptions;
            View upButton = kDialog.upButton;
            if (expanded) {
                padStart = MainActivity.dpToPx(96);
                upButton.setVisibility(View.VISIBLE);
                downButton.setVisibility(View.VISIBLE);
                if (!editText.getText().toString().isEmpty()) {
                    // The first argument is true only when the field is empty; the second is true
                    // here, unlike the text-change paths, which pass false.
                    KeyboardDialog.updateButtonState(false, true);
                } else {
                    KeyboardDialog.updateButtonState(true, true);
                }
                leftDivider.setVisibility(View.VISIBLE);
                imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_SEND;
            } else {
                padStart = MainActivity.dpToPx(10);
                upButton.setVisibility(View.GONE);
                downButton.setVisibility(View.GONE);
                kDialog.slashButton.setVisibility(View.GONE);
                leftDivider.setVisibility(View.GONE);
                kDialog.rightDivider.setVisibility(View.GONE);
                imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE;
            }
            editText.setImeOptions(imeOptions);
            // Only the start padding differs between modes, 96dp expanded against 10dp compact;
            // the end padding is 48dp and top and bottom are 6dp in both.
            editText.setPaddingRelative(padStart, padPixels, MainActivity.dpToPx(48), padPixels);
        }
        if (kDialog.sendMode != enabled) {
            kDialog.sendMode = enabled;
            kDialog.enterButton.setImageDrawable(enabled ? kDialog.sendIcon : kDialog.tickIcon);
        }
        kDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        kDialog.show();
        if (kDialog.getWindow().getDecorView() != null) {
            kDialog.getWindow().getDecorView().setVisibility(View.VISIBLE);
        }
        kDialog.editText.setFocusableInTouchMode(true);
        kDialog.editText.setFocusable(true);
        kDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // Focus and showSoftInput are posted 250 ms later on the edit field, giving the newly
        // shown dialog time to attach its window; SHOW_IMPLICIT marks the request as not
        // explicitly made by the user.
        kDialog.editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                kDialog.editText.requestFocus();
                MainActivity.inputMethodManager.showSoftInput(kDialog.editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 250);
    }
}
