/*
 * Lets VirtualKeyboardHandler rewrite each inserted piece of text: the inserted characters and the
 * replaced range go to InputFilterText, and a different result replaces the insertion.
 */
package app.ui;

import android.text.InputFilter;
import android.text.Spanned;

import ir.dralaren.sa.VirtualKeyboardHandler;

public final class InputTextFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dStart, int dEnd) {
        // Deletions have an empty source range; returning null keeps the edit unchanged.
        if (end - start < 1) {
            return null;
        }
        String sourceText = String.valueOf(source.subSequence(start, end));
        String nextText = VirtualKeyboardHandler.InputFilterText(sourceText, dStart, dEnd);
        if (!sourceText.equals(nextText)) {
            return nextText;
        }
        return null;
    }
}
