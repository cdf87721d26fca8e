/*
 * Watches the keyboard field and queues a TextChangedNotifier with the new text and selection end.
 * This happens whenever an edit changes the content and the field is not suppressing events.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

import ir.dralaren.sa.MainActivity;

public final class TextChangeWatcher implements TextWatcher {
    public final KeyboardEditText editText;
    /**
     * Snapshot taken in beforeTextChanged; an edit that leaves the text identical, such as
     * replacing "a" with "a", is not reported.
     */
    public String previousText = "";

    public TextChangeWatcher(KeyboardEditText editText){
        this.editText = editText;
    }

    @Override
    public final void afterTextChanged(final Editable editable) {
        String str = editable.toString();
        if (!str.equals(previousText) && !editText.suppressTextEvents) {
            MainActivity.instance.runOnView(new TextChangedNotifier(str, editText.getSelectionEnd()));
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        previousText = s.toString();
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

}
