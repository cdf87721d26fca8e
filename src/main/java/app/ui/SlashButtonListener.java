/*
 * Slash button handler that, through runOnView, makes the keyboard field's text start with a
 * slash.
 */
package app.ui;

import android.text.Editable;
import android.view.View;

import ir.dralaren.sa.KeyboardDialog;
import ir.dralaren.sa.MainActivity;

public final class SlashButtonListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        MainActivity.instance.runOnView(new InsertSlashRunnable());
    }

    public final class InsertSlashRunnable implements Runnable {
        InsertSlashRunnable() {
        }

        @Override
        public final void run() {
            KeyboardEditText editText = KeyboardDialog.instance.editText;
            Editable textBuffer = editText.getEditableText();
            // The slash is inserted only when the text is empty or lacks a leading slash, so
            // repeated presses add at most one. The cursor then moves just past it: "hi" becomes
            // "/hi" with the cursor at 1.
            if (textBuffer.length() < 1 || textBuffer.charAt(0) != '/') {
                textBuffer.insert(0, "/");
                editText.setSelection(1);
            }
        }
    }
}
