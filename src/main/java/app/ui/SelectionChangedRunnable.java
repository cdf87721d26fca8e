/*
 * Carries a selection range, in code points as computed by KeyboardEditText, to
 * VirtualKeyboardHandler.InputSelectionChanged when run.
 */
package app.ui;

import ir.dralaren.sa.VirtualKeyboardHandler;

public final class SelectionChangedRunnable implements Runnable {
    public final int start;
    public final int end;

    public SelectionChangedRunnable(int start, int end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public void run() {
        VirtualKeyboardHandler.InputSelectionChanged(this.start, this.end);
    }
}
