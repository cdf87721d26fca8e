/*
 * Sends changed text and its cursor to VirtualKeyboardHandler, converting the UTF-16 cursor to
 * code points. In expanded mode it then refreshes the dialog buttons according to whether the text
 * is empty.
 */
package app.ui;

import ir.dralaren.sa.KeyboardDialog;
import ir.dralaren.sa.VirtualKeyboardHandler;

public final class TextChangedNotifier implements Runnable {
    public final String text;
    public final int cursor;

    public TextChangedNotifier(String text, int cursor){
        this.text = text;
        this.cursor = cursor;
    }

    @Override
    public void run(){
        // For "😀" with the cursor at 2, the handler receives 1.
        VirtualKeyboardHandler.InputTextChanged(text, text.codePointCount(0, cursor));
        if (KeyboardDialog.instance.extendedMode) {
            if (text.isEmpty()) {
                KeyboardDialog.updateButtonState(true, false);
            } else {
                KeyboardDialog.updateButtonState(false, false);
            }
        }
    }
}
