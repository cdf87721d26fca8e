/*
 * Masks password text by wrapping the source in a sequence whose length matches the source and
 * whose charAt returns a bullet for every index, so the field shows one dot per UTF-16 unit.
 */
package app.ui;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

public final class PasswordMaskTransformation extends PasswordTransformationMethod {
    @Override
    public final CharSequence getTransformation(CharSequence source, View view) {
        return new MaskedSequence(source);
    }

    /**
     * The wrapper holds the source reference and asks it for its length on each call, so the
     * reported length follows the current source.
     */
    public final class MaskedSequence implements CharSequence {
        public final CharSequence source;

        public MaskedSequence(CharSequence source) {
            this.source = source;
        }

        @Override
        public final int length() {
            return source.length();
        }

        @Override
        public final char charAt(int index) {
            return '•';
        }

        @Override
        public final CharSequence subSequence(int start, int end) {
            return source.subSequence(start, end);
        }
    }
}
