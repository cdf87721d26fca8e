/*
 * Click handler for the OK button that reports the press through runOnView with
 * InputOkPressed(false), whereas the IME's Done or Send action passes true.
 */
package app.ui;

import android.view.View;

import ir.dralaren.sa.MainActivity;
import ir.dralaren.sa.VirtualKeyboardHandler;

public final class OkClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        MainActivity.instance.runOnView(new Runnable() {
            @Override
            public void run() {
                VirtualKeyboardHandler.InputOkPressed(false);
            }
        });
    }
}
