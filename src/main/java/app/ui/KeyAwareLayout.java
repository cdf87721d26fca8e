/*
 * Root layout that sees the Back key before the input method does and hides the virtual keyboard
 * on release, while still passing the event on.
 */
package app.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import ir.dralaren.sa.VirtualKeyboardHandler;

public final class KeyAwareLayout extends RelativeLayout {
    @Override
    public final boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Acting only on ACTION_UP means one press triggers one hide, not two.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            VirtualKeyboardHandler.hideKeyboard(false);
        }
        return super.dispatchKeyEventPreIme(event);
    }

    public KeyAwareLayout(Context context) {
        super(context);
    }

}
