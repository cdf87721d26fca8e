/*
 * Replaces the keyboard field's text and cursor. If the dialog or its field does not exist yet, it
 * stores both as pending on KeyboardDialog instead.
 */
package app.ui;

import ir.dralaren.sa.KeyboardDialog;

public final class SetTextRunnable implements Runnable {
    public final String text;
    public final int cursor;

    public SetTextRunnable(String text, int cursor){
        this.text = text;
        // The cursor arrives in code points and is converted to a UTF-16 offset, with -1 meaning
        // the end; for "😀a" with cursor 1, the offset is 2.
        if (cursor == -1) {
            this.cursor = text.length();
        }
        else {
            this.cursor = text.offsetByCodePoints(0, cursor);
        }
    }

    @Override
    public void run() {
        KeyboardDialog dialog = KeyboardDialog.instance;
        KeyboardEditText editText;
        if (dialog == null || (editText = dialog.editText) == null) {
            KeyboardDialog.pendingText = text;
            KeyboardDialog.pendingCursor = cursor;
            return;
        }
        // Suppression keeps TextChangeWatcher from reporting this change back to the engine.
        editText.suppressTextEvents = true;
        editText.setText(text);
        // An exception from an out-of-range selection is swallowed, so suppression is still
        // cleared below.
        try {
            editText.setSelection(cursor);
        }
        catch (Exception e) {
        }
        editText.suppressTextEvents = false;
        if (KeyboardDialog.instance.extendedMode) {
            if (text.isEmpty()) {
                KeyboardDialog.updateButtonState(true, false);
            } else {
                KeyboardDialog.updateButtonState(false, false);
            }
        }
    }
}
