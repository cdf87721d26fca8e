/*
 * Text field of the keyboard dialog. It reports edits and selection moves to
 * VirtualKeyboardHandler through MainActivity.runOnView, and restyles the active dialog's window
 * each time it gains window focus. suppressTextEvents is set by code that changes the text itself,
 * so that TextChangeWatcher does not report that change back.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import ir.dralaren.sa.KeyboardDialog;
import ir.dralaren.sa.MainActivity;
import ir.dralaren.sa.VirtualKeyboardHandler;

public final class KeyboardEditText extends EditText {
    public boolean suppressTextEvents;

    public KeyboardEditText(Context context) {
        super(context);
        setOnEditorActionListener(new EditorActionListener());
        addTextChangedListener(new TextChangeWatcher(this));
    }

    @Override
    public final void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        String str = getText().toString();
        // Selection offsets are converted from UTF-16 units to code points, so a surrogate-pair
        // emoji counts as one. For example, in "a😀b" with the cursor after the emoji, index 3
        // becomes 2.
        MainActivity.instance.runOnView(new SelectionChangedRunnable(str.codePointCount(0, selStart), str.codePointCount(0, selEnd)));
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (MainActivity.instance != null) {
                KeyboardDialog dialog = VirtualKeyboardHandler.activeDialog;
                if (dialog != null) {
                    Window window = dialog.getWindow();
                    // Removes the dim layer, sets a transparent background and stretches the
                    // window to fill the screen before reapplying the dialog's own flags.
                    window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    window.setBackgroundDrawable(new ColorDrawable());
                    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                    dialog.applyWindowFlags();
                }
            }
        }
    }
}
