/*
 * Static keyboard state shared with KeyboardDialog and DismissListener, plus native methods that
 * pass input events (text, selection, OK, up/down, dismissal) to native code. The static methods
 * below set shared flags and post UI work to MainActivity's UI thread. activeDialog gates hiding,
 * and keyboardVisible gates size reporting.
 */
package ir.dralaren.sa;

import android.graphics.Rect;

import app.ui.KeyboardVisibilityUpdate;
import app.ui.KeyboardHideTask;
import app.ui.InputTextFilter;
import app.ui.SetTextRunnable;

import java.io.UnsupportedEncodingException;

public class VirtualKeyboardHandler {
    public static KeyboardDialog activeDialog = null;
    public static boolean keyboardVisible = false;
    public static boolean keyboardExtended = false;
    public static boolean dismissOnDone = false;
    public static final InputTextFilter textFilter = new InputTextFilter();


    public static native String InputFilterText(String text, int start, int until);

    public static native void InputKeyboardDismissed();

    public static native void InputOkPressed(boolean cancel);

    public static native void InputSelectionChanged(int start, int end);

    public static native void InputTextChanged(String text, int cursor);

    public static native void InputUpDownPressed(boolean down);

    /**
     * Returns the pixels hidden below the visible frame plus the edit box height, clamped at 0.
     * For example, height 1080, a frame from 0 to 700 and a 100 px box give 380 + 100 = 480. It
     * returns 0 while the keyboard is hidden or no dialog exists.
     */
    public static float getKeyboardSize(int height) {
        if (keyboardVisible && KeyboardDialog.instance != null && KeyboardDialog.instance.editText != null) {
            Rect rect = KeyboardDialog.visibleFrame;
            KeyboardDialog.instance.editText.getWindowVisibleDisplayFrame(rect);
            float size = ((height - (rect.bottom - rect.top)) + KeyboardDialog.instance.editText.getHeight());
            return size < 0.0f ? 0.0f : size;
        }
        return 0;
    }

    public static void hideKeyboard(boolean silent) {
        if (activeDialog != null) {
            MainActivity.instance.runOnUiThread(new KeyboardHideTask(silent, false, false));
        }
        keyboardVisible = false;
    }

    /**
     * Decodes the bytes as UTF-8. A cursor of -1 means the end of the text. Any other cursor
     * counts code points and must not exceed their number; for a, an emoji, b, cursor 2 becomes
     * UTF-16 index 3. With no dialog the text is queued; otherwise it is posted to the UI thread.
     */
    public static void setText(byte[] bytes, int cursor) {
        try {
            String text = new String(bytes, "UTF-8");
            if (KeyboardDialog.instance == null) {
                KeyboardDialog.pendingText = text;
                if (cursor == -1) {
                    KeyboardDialog.pendingCursor = text.length();
                } else {
                    KeyboardDialog.pendingCursor = text.offsetByCodePoints(0, cursor);
                }
            } else if (MainActivity.instance != null) {
                MainActivity.instance.runOnUiThread(new SetTextRunnable(text, cursor));
            }
        } catch (UnsupportedEncodingException ignored) {
        }
    }

    public static void showKeyboard(boolean showSpecial, boolean dismiss) {
        keyboardExtended = showSpecial;
        dismissOnDone = dismiss;
        MainActivity.instance.runOnUiThread(new KeyboardVisibilityUpdate(showSpecial, dismiss));
    }


}
