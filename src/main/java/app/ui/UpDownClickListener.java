/*
 * Click handler shared by the up and down buttons. isUp, fixed at construction, tells
 * VirtualKeyboardHandler.InputUpDownPressed which button was pressed, and the call is queued
 * through runOnView.
 */
package app.ui;

import android.view.View;

import ir.dralaren.sa.MainActivity;
import ir.dralaren.sa.VirtualKeyboardHandler;

public final class UpDownClickListener implements View.OnClickListener {

    public final boolean isUp;

    public UpDownClickListener(boolean isUp){
        this.isUp = isUp;
    }

    @Override
    public void onClick(View view){
        MainActivity.instance.runOnView(new Runnable() {
            @Override
            public void run() {
                VirtualKeyboardHandler.InputUpDownPressed(isUp);
            }
        });
    }
}
