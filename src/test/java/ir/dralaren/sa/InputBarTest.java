/*
 * Drives the in-game input bar through VirtualKeyboardHandler's static calls and through the views
 * of the KeyboardDialog it shows, then checks those views and the lines the engine receives, read
 * with AppHost.engineLines after AppHost.output.reset. Every test calls AppHost.start first,
 * except the one that sets text before any dialog exists. The show and setText helpers run
 * AppHost.idle after each call, so the assertions see its result. Text goes to the handler as
 * UTF-8 bytes and cursors are counted in code points, so the tests use an emoji, which takes two
 * UTF-16 chars, to tell the two counts apart.
 */
package ir.dralaren.sa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.os.SystemClock;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import app.ui.FontLoadTask;
import ir.dralaren.agsdk.ASLHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * The in-game input bar as the engine drives it through VirtualKeyboardHandler, and as the user
 * types into it, in the started app.
 */
@RunWith(RobolectricTestRunner.class)
public class InputBarTest {
    /**
     * Returns the handler's activeDialog as it stands after the 300 ms idle that follows
     * showKeyboard, so the caller gets the bar in its shown state.
     */
    static KeyboardDialog show(boolean showSpecial, boolean extended) {
        VirtualKeyboardHandler.showKeyboard(showSpecial, extended);
        AppHost.idle(300);
        return VirtualKeyboardHandler.activeDialog;
    }

    static void setText(String text, int cursor) {
        // The handler takes the text as UTF-8 bytes and the cursor in code points; the "xyz" case
        // below shows that a cursor of -1 puts the caret at the end of the text.
        VirtualKeyboardHandler.setText(text.getBytes(StandardCharsets.UTF_8), cursor);
        AppHost.idle(0);
    }

    @Test
    public void showKeyboardShowsTheBarCollapsedThenExtended() {
        AppHost.start();
        // Collapsed, with no special keys and not extended: the up arrow and the slash are gone
        // and the enter key shows the tick icon.
        KeyboardDialog dialog = show(false, false);
        assertTrue(dialog.isShowing());
        assertTrue(VirtualKeyboardHandler.keyboardVisible);
        assertTrue(dialog.editText.hasFocus());
        assertEquals(View.GONE, dialog.upButton.getVisibility());
        assertEquals(View.GONE, dialog.slashButton.getVisibility());
        assertSame(dialog.tickIcon, dialog.enterButton.getDrawable());

        // The assertions below still read the first dialog, so showing again must update that same
        // bar in place; extended with special keys shows both arrows, both dividers and the slash,
        // and turns enter into send both on the button and as the IME action.
        show(true, true);
        assertEquals(View.VISIBLE, dialog.upButton.getVisibility());
        assertEquals(View.VISIBLE, dialog.downButton.getVisibility());
        assertEquals(View.VISIBLE, dialog.leftDivider.getVisibility());
        assertEquals(View.VISIBLE, dialog.slashButton.getVisibility());
        assertEquals(View.VISIBLE, dialog.rightDivider.getVisibility());
        assertSame(dialog.sendIcon, dialog.enterButton.getDrawable());
        assertEquals(EditorInfo.IME_ACTION_SEND, dialog.editText.getImeOptions() & EditorInfo.IME_MASK_ACTION);

        // Going back to collapsed must undo both the slash and the send icon.
        show(false, false);
        assertEquals(View.GONE, dialog.slashButton.getVisibility());
        assertSame(dialog.tickIcon, dialog.enterButton.getDrawable());
    }

    @Test
    public void textSetBeforeTheDialogIsCreatedIsConsumedInOnCreate() {
        // With no dialog instance, text from the engine is held in the static pending fields;
        // cursor 2 counts two code points, the a and the emoji, which is UTF-16 index 3.
        KeyboardDialog.instance = null;
        setText("a\uD83D\uDE00b", 2);
        assertEquals("a\uD83D\uDE00b", KeyboardDialog.pendingText);
        assertEquals(3, KeyboardDialog.pendingCursor);
        AppHost.start();
        // onCreate moves the pending text and cursor into the edit text and clears pendingText;
        // with non-empty text the slash stays gone even on an extended bar.
        KeyboardDialog dialog = show(false, true);
        assertEquals("a\uD83D\uDE00b", dialog.editText.getText().toString());
        assertEquals(3, dialog.editText.getSelectionStart());
        assertNull(KeyboardDialog.pendingText);
        assertEquals(View.GONE, dialog.slashButton.getVisibility());
    }

    @Test
    public void textSetOnALiveDialogIsNotSentBackAndFollowsTheButtons() {
        AppHost.start();
        KeyboardDialog dialog = show(false, true);
        AppHost.output.reset();
        // Cursor 1 lands after the emoji, at UTF-16 index 2.
        setText("\uD83D\uDE00a", 1);
        assertEquals(2, dialog.editText.getSelectionStart());
        setText("xyz", -1);
        assertEquals("xyz", dialog.editText.getText().toString());
        assertEquals(3, dialog.editText.getSelectionEnd());
        // Text the engine itself sets must not come back to it as InputTextChanged.
        assertFalse(AppHost.engineLines().contains("InputTextChanged"));
        // After non-empty text the dialog is animating; emptying the text leaves the slash visible
        // again at full alpha.
        assertTrue(dialog.animating);
        setText("", -1);
        assertEquals(View.VISIBLE, dialog.slashButton.getVisibility());
        assertEquals(1f, dialog.slashButton.getAlpha(), 0f);
    }

    @Test
    public void typingReachesTheEngineInCodePoints() {
        AppHost.start();
        KeyboardDialog dialog = show(false, true);
        AppHost.output.reset();
        // Appending the emoji and an a adds three UTF-16 chars but two code points, so the engine
        // is told length 2 and a caret at 2, not 3.
        dialog.editText.getText().append("\uD83D\uDE00a");
        AppHost.idle(0);
        String lines = AppHost.engineLines();
        assertTrue(lines, lines.contains("engine: InputFilterText(\uD83D\uDE00a, 0, 0)"));
        assertTrue(lines, lines.contains("engine: InputTextChanged(\uD83D\uDE00a, 2)"));
        assertTrue(lines, lines.contains("engine: InputSelectionChanged(2, 2)"));
        // After 600 ms the slash is fully hidden behind the typed text.
        AppHost.idle(600);
        assertEquals(View.GONE, dialog.slashButton.getVisibility());
        AppHost.output.reset();
        // Deleting chars 0 to 2 removes the whole emoji; a deletion sends no InputFilterText, only
        // the new text with length 1.
        dialog.editText.getText().delete(0, 2);
        AppHost.idle(0);
        assertFalse(AppHost.engineLines().contains("InputFilterText"));
        assertTrue(AppHost.engineLines(), AppHost.engineLines().contains("engine: InputTextChanged(a, 1)"));
    }

    @Test
    public void buttonsAndEditorActionReachTheEngine() {
        AppHost.start();
        KeyboardDialog dialog = show(false, true);
        AppHost.output.reset();
        // Expected mapping, in order: enter gives InputOkPressed(false), up gives
        // InputUpDownPressed(false), down gives InputUpDownPressed(true), the IME's DONE gives
        // InputOkPressed(true) and NEXT sends nothing, as the exact comparison below allows no
        // fifth line.
        dialog.enterButton.performClick();
        dialog.upButton.performClick();
        dialog.downButton.performClick();
        dialog.editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        dialog.editText.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        AppHost.idle(0);
        // Carriage returns are dropped so the comparison holds with either line ending.
        assertEquals("engine: InputOkPressed(false)\nengine: InputUpDownPressed(false)\n"
                + "engine: InputUpDownPressed(true)\nengine: InputOkPressed(true)\n", AppHost.engineLines().replace("\r", ""));
    }

    @Test
    public void slashButtonInsertsOneSlash() {
        AppHost.start();
        KeyboardDialog dialog = show(false, true);
        // Two clicks with idles between must leave a single slash with the caret after it: once
        // the text holds the first slash, the second click adds nothing.
        dialog.slashButton.performClick();
        AppHost.idle(0);
        dialog.slashButton.performClick();
        AppHost.idle(0);
        assertEquals("/", dialog.editText.getText().toString());
        assertEquals(1, dialog.editText.getSelectionStart());
    }

    @Test
    public void backKeyTouchAboveAndDismissHideTheBar() {
        AppHost.start();
        KeyboardDialog dialog = show(false, false);
        AppHost.output.reset();
        // A back key release seen before the IME closes the dialog, clears keyboardVisible and
        // tells the engine the keyboard was dismissed.
        dialog.rootLayout.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppHost.idle(0);
        assertFalse(dialog.isShowing());
        assertFalse(VirtualKeyboardHandler.keyboardVisible);
        assertTrue(AppHost.engineLines().contains("engine: InputKeyboardDismissed()"));

        show(false, false);
        long now = SystemClock.uptimeMillis();
        // A touch at y = -1, just above the bar's root layout, also closes it.
        dialog.rootLayout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, -1, 0));
        AppHost.idle(0);
        assertFalse(dialog.isShowing());

        show(false, false);
        AppHost.output.reset();
        // Calling dismiss directly must clear the flag and report to the engine just as the back
        // key does.
        dialog.dismiss();
        AppHost.idle(0);
        assertFalse(VirtualKeyboardHandler.keyboardVisible);
        assertTrue(AppHost.engineLines().contains("engine: InputKeyboardDismissed()"));
    }

    @Test
    public void keyboardSizeCoversTheBarWhileShownOnly() {
        AppHost.start();
        KeyboardDialog dialog = show(false, false);
        int height = dialog.editText.getRootView().getHeight();
        // While shown, passing the root view's height gives the edit text's height, and a height
        // of -100000 gives 0 rather than a negative size.
        assertEquals(dialog.editText.getHeight(), VirtualKeyboardHandler.getKeyboardSize(height), 0f);
        assertEquals(0f, VirtualKeyboardHandler.getKeyboardSize(-100000), 0f);
        // hideKeyboard changes the reported size at once, before any idle, while the dialog itself
        // closes only after the idle.
        VirtualKeyboardHandler.hideKeyboard(false);
        assertEquals(0f, VirtualKeyboardHandler.getKeyboardSize(height), 0f);
        AppHost.idle(0);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void inputTypesAndPasswordMasking() {
        AppHost.start();
        KeyboardDialog dialog = show(false, false);
        // Password mode sets input type 129 with a password transformation; number mode after it
        // sets 8194, removes the masking and clears passwordMode.
        KeyboardDialog.setInputTypeToPassword();
        AppHost.idle(0);
        assertEquals(129, dialog.editText.getInputType());
        assertTrue(dialog.editText.getTransformationMethod() instanceof PasswordTransformationMethod);
        KeyboardDialog.setInputTypeToNumber();
        AppHost.idle(0);
        assertEquals(8194, dialog.editText.getInputType());
        assertNull(dialog.editText.getTransformationMethod());
        assertFalse(KeyboardDialog.passwordMode);
        KeyboardDialog.setInputTypeToText();
        AppHost.idle(0);
    }

    @Test
    public void theBarUsesTheUnpackedFonts() {
        AppHost.start();
        KeyboardDialog dialog = show(false, false);
        // The bar's font is not the default one and is shared with the slash button.
        Typeface typeface = dialog.editText.getTypeface();
        assertNotEquals(Typeface.DEFAULT, typeface);
        assertSame(typeface, dialog.slashButton.getTypeface());

        // With OpenSans.ttf deleted, running FontLoadTask again must keep the typeface already set
        // rather than fall back to the default.
        new File(ASLHelper.GetAPKFilesDir() + "/AGSAMP/OpenSans.ttf").delete();
        new FontLoadTask(dialog).run();
        AppHost.idle(0);
        assertSame(typeface, dialog.editText.getTypeface());
    }
}
