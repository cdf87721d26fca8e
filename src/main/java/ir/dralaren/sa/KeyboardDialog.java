/*
 * A full-screen, undimmed dialog holds a single-line edit box pinned to the bottom of the screen,
 * with optional up, down, slash and enter buttons drawn over it. The constructor stores itself in
 * the static instance field, and the static setters and VirtualKeyboardHandler reach the live
 * dialog through that field. Settings kept in static fields before creation (input type, password
 * mode, pending text and cursor) are applied when onCreate runs on first show. extendedMode and
 * sendMode must be set before then, because onCreate reads them to pick the IME action, the
 * padding, the enter icon and which buttons are visible. After creation, updateButtonState and
 * fadeOut show, hide or fade the slash button and its divider.
 */
package ir.dralaren.sa;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import app.ui.PasswordMaskTransformation;
import app.ui.KeyAwareLayout;
import app.ui.OkClickListener;
import app.ui.KeyboardEditText;
import app.ui.OutsideTouchListener;
import app.ui.FontLoadTask;
import app.ui.SlashButtonListener;
import app.ui.UpDownClickListener;

import com.nvidia.devtech.NvAPKFileHelper;

import ir.dralaren.agsdk.ASLHelper;

public class KeyboardDialog extends Dialog {
    /**
     * Most recently constructed dialog, assigned in the constructor. The static methods here and
     * VirtualKeyboardHandler read it, so updateButtonState needs it to be non-null.
     */
    public static KeyboardDialog instance;
    /**
     * Input type and password flag are kept in static fields, so a dialog created after a setter
     * call still picks them up in onCreate.
     */
    public static int inputType = InputType.TYPE_CLASS_TEXT;
    /**
     * Text and cursor that VirtualKeyboardHandler.setText queues while no dialog exists. The
     * cursor is already a UTF-16 index, and onCreate consumes the text once and then clears it.
     */
    public static String pendingText;
    public static int pendingCursor;
    public static boolean passwordMode;
    public final ImageButton downButton;
    public final MainActivity activity;
    /**
     * True while a hide of the slash button is running or after an instant hide. It blocks
     * repeated hides until fadeOut's end callback or a show call clears it.
     */
    public boolean animating = false;
    /**
     * Read in onCreate to choose the send IME action, the wider start padding and whether the up,
     * down and divider views are visible.
     */
    public boolean extendedMode;
    public final KeyboardEditText editText;
    public final View leftDivider;
    /**
     * Display width in pixels, captured at construction and used as the edit box width.
     */
    public final int screenWidth;
    /**
     * When onCreate runs, this picks the send icon over the tick icon for the enter button. Both
     * drawables are kept in fields so the choice can be swapped later.
     */
    public boolean sendMode;
    public Drawable sendIcon;
    public final Button slashButton;
    public Drawable tickIcon;
    public final ImageButton upButton;
    public final KeyAwareLayout rootLayout;
    /**
     * Scratch rectangle shared by every VirtualKeyboardHandler.getKeyboardSize call to receive the
     * visible display frame.
     */
    public static final Rect visibleFrame = new Rect();
    public final ImageButton enterButton;
    public final View rightDivider;

    public KeyboardDialog(MainActivity mainActivity) {
        super(mainActivity, MainActivity.getResourceId("KeyboardDialog", "style"));
        this.activity = mainActivity;
        // Must come before setContentView in onCreate, because window features have to be
        // requested before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.editText = new KeyboardEditText(mainActivity);
        this.upButton = new ImageButton(mainActivity);
        this.downButton = new ImageButton(mainActivity);
        this.slashButton = new Button(mainActivity);
        this.enterButton = new ImageButton(mainActivity);
        this.rootLayout = new KeyAwareLayout(mainActivity);
        this.leftDivider = new View(mainActivity);
        this.rightDivider = new View(mainActivity);
        Point point = new Point();
        // Context.getDisplay exists only from API 30; older releases fall back to the activity
        // window manager's default display.
        Display display = Build.VERSION.SDK_INT >= 30
                ? NvAPKFileHelper.getInstance().getContext().getDisplay()
                : MainActivity.instance.getWindowManager().getDefaultDisplay();
        display.getSize(point);
        this.screenWidth = point.x;
        // Publishing the dialog here lets static calls reach it before it is shown. At that point
        // its views already exist, but onCreate has not yet configured them.
        instance = this;
        this.sendMode = false;
        this.extendedMode = false;
        // Dismissal goes through DismissListener, which posts a hide task and clears
        // VirtualKeyboardHandler.keyboardVisible.
        setOnDismissListener(new DismissListener());
    }

    /**
     * Fades the view to full transparency over 500 ms, then sets it GONE and clears the dialog's
     * animating flag. Views that are already GONE, or that carry a view Animation, are left alone.
     * Alpha stays at 0 afterwards, so showing the view again needs alpha reset, which
     * updateButtonState does.
     */
    public static void fadeOut(final View view) {
        if (view.getVisibility() == View.GONE) return;
        if (view.getAnimation() != null) return;
        view.animate().alpha(0.0f).setDuration(500L).setListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animator) {
                view.setVisibility(View.GONE);
                if (instance != null)
                    instance.animating = false;
            }
        });
    }

    /**
     * Shows or hides the slash button and the right divider. Showing cancels any running fade and
     * restores full alpha and visibility at once. Hiding runs only while animating is false, and
     * then either sets both views GONE immediately or fades them out.
     */
    public static void updateButtonState(boolean show, boolean instant) {
        if (show) {
            // The listener is detached before cancel so that the fade's end callback cannot set
            // the view GONE after it has been shown again.
            instance.slashButton.animate().setListener(null).cancel();
            instance.slashButton.clearAnimation();
            instance.rightDivider.animate().setListener(null).cancel();
            instance.rightDivider.clearAnimation();
            instance.animating = false;
            instance.slashButton.setAlpha(1f);
            instance.rightDivider.setAlpha(1f);
            if (instance.slashButton.getVisibility() == View.GONE) {
                instance.slashButton.setVisibility(View.VISIBLE);
            }
            if (instance.rightDivider.getVisibility() == View.GONE) {
                instance.rightDivider.setVisibility(View.VISIBLE);
            }
            return;
        }
        if (!instance.animating) {
            // Set before either path is taken. On the instant path only a later show call clears
            // it, so any hide requested in between is ignored.
            instance.animating = true;
            if (instant) {
                instance.slashButton.setVisibility(View.GONE);
                instance.rightDivider.setVisibility(View.GONE);

            } else {
                fadeOut(instance.slashButton);
                fadeOut(instance.rightDivider);
            }
        }

    }

    /**
     * Stores the type and clears password mode straight away, then, on the UI thread, applies the
     * type and removes any transformation if a dialog exists. If no dialog exists yet, onCreate
     * applies the stored type later.
     */
    public static void setInputType(final int inputEnum) {
        passwordMode = false;
        inputType = inputEnum;
        MainActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                if (instance != null && instance.editText != null) {
                    instance.editText.setInputType(inputEnum);
                    instance.editText.setTransformationMethod(null);
                }
            }
        });
    }

    /**
     * The runnable posted by setInputType clears the transformation first, then this one sets the
     * mask. Both go through runOnUiThread in that order.
     */
    public static void setInputTypeToPassword() {
        // setInputType clears passwordMode, and it is set again right after, so these two
        // statements must stay in this order.
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordMode = true;
        MainActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                if (instance != null && instance.editText != null) {
                    // A dialog created later gets PasswordMaskTransformation in onCreate instead,
                    // through the passwordMode flag.
                    instance.editText.setTransformationMethod(new PasswordTransformationMethod());
                }
            }
        });
    }

    public static void setInputTypeToEmailAddress() {
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }

    public static void setInputTypeToNumber() {
        // The decimal flag lets the number keyboard accept a decimal point.
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    public static void setInputTypeToPhoneNumber() {
        setInputType(InputType.TYPE_CLASS_PHONE);
    }

    public static void setInputTypeToText() {
        setInputType(InputType.TYPE_CLASS_TEXT);
    }

    /**
     * Makes the dialog window fullscreen, lets content extend under the status and navigation
     * bars, and then colours the navigation bar.
     */
    public final void applyWindowFlags() {
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
        WindowManager.LayoutParams attributes = window.getAttributes();
        // This edits the window's live attributes object, and the next setFlags call pushes the
        // change to the window.
        attributes.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        // The navigation bar colour takes effect only when the window draws system bar
        // backgrounds.
        window.setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(-2135350744);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.editText.setFocusable(true);
        this.editText.setSingleLine();
        this.rootLayout.setOnTouchListener(new OutsideTouchListener(this));
        // The ids must exist before the layout rules below, which refer to views through getId.
        this.editText.setId(View.generateViewId());
        this.enterButton.setId(View.generateViewId());
        this.upButton.setId(View.generateViewId());
        this.downButton.setId(View.generateViewId());
        this.slashButton.setId(View.generateViewId());
        this.leftDivider.setId(View.generateViewId());
        this.rightDivider.setId(View.generateViewId());
        this.upButton.setOnClickListener(new UpDownClickListener(false));
        this.downButton.setOnClickListener(new UpDownClickListener(true));
        this.slashButton.setOnClickListener(new SlashButtonListener());
        this.enterButton.setOnClickListener(new OkClickListener());

        RelativeLayout.LayoutParams keyboardLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.rootLayout.addView(this.editText);
        this.rootLayout.addView(this.upButton);
        this.rootLayout.addView(this.downButton);
        this.rootLayout.addView(this.slashButton);
        this.rootLayout.addView(this.enterButton);
        this.rootLayout.addView(this.leftDivider);
        this.rootLayout.addView(this.rightDivider);
        this.rootLayout.setFitsSystemWindows(true);
        // Content fills the whole dialog window, which is stretched to the full screen further
        // down.
        setContentView(this.rootLayout, keyboardLayoutParams);
        // Applies settings that the static setters stored before this dialog was created; setters
        // called after creation use their own UI-thread runnables instead.
        this.editText.setInputType(inputType);
        if (passwordMode)
            this.editText.setTransformationMethod(new PasswordMaskTransformation());
        // kept for the button visibility below, after the pending text is consumed
        String text = pendingText;
        if (text != null) {
            // setSelection expects a UTF-16 index within the text, and
            // VirtualKeyboardHandler.setText has already converted the caller's code-point cursor
            // to one.
            this.editText.setText(text);
            this.editText.setSelection(pendingCursor);
            // Cleared so the queued text is applied only once.
            pendingText = null;
        }

        // Installed after the pending text is set, so that text skips textFilter while every later
        // edit passes through it.
        this.editText.setFilters(new InputFilter[]{VirtualKeyboardHandler.textFilter});
        // Both variants keep the IME from switching to its fullscreen extract view, for example in
        // landscape. Only the action key differs: Done normally, Send in extended mode.
        this.editText.setImeOptions(!extendedMode
                ? EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE
                : EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_SEND);

        Window window = getWindow();
        // Removes dimming, gives the window a transparent background and stretches it over the
        // whole screen, so whatever lies behind the dialog stays visible around the edit box.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setBackgroundDrawable(new ColorDrawable());
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        applyWindowFlags();

        this.editText.setBackground(ASLHelper.context.getResources().getDrawable(MainActivity.getResourceId("edit_text_style_dark", "drawable"), null));
        // The single-argument setTextAppearance exists only from API 23; older releases need the
        // overload that takes a context.
        if (Build.VERSION.SDK_INT >= 23) {
            this.editText.setTextAppearance(MainActivity.getResourceId("largeEdittextTextDark", "style"));
        } else {
            this.editText.setTextAppearance(ASLHelper.context, MainActivity.getResourceId("largeEdittextTextDark", "style"));
        }
        this.editText.setWidth(screenWidth);
        // Start padding is 96 dp in extended mode, leaving room for the up and down buttons, and
        // 10 dp otherwise. The 48 dp end padding keeps text clear of the enter button.
        this.editText.setPaddingRelative(MainActivity.dpToPx(!extendedMode ? 10 : 96),
                MainActivity.dpToPx(6), MainActivity.dpToPx(48),
                MainActivity.dpToPx(6));

        activity.runOnView(new FontLoadTask(this));

        this.leftDivider.setBackgroundColor(-922746881);
        this.rightDivider.setBackgroundColor(-922746881);
        Drawable chevronDown = ASLHelper.context.getResources().getDrawable(MainActivity.getResourceId("chevron_down", "drawable"));
        Drawable chevronUp = ASLHelper.context.getResources().getDrawable(MainActivity.getResourceId("chevron_up", "drawable"));
        this.sendIcon = ASLHelper.context.getResources().getDrawable(MainActivity.getResourceId("send", "drawable"));
        this.tickIcon = ASLHelper.context.getResources().getDrawable(MainActivity.getResourceId("tick", "drawable"));
        // SRC_IN keeps each icon's shape but replaces its colour with the filter colour, so all
        // four icons share one tint, which the slash text also uses.
        chevronDown.setColorFilter(new PorterDuffColorFilter(-4644312, PorterDuff.Mode.SRC_IN));
        chevronUp.setColorFilter(new PorterDuffColorFilter(-4644312, PorterDuff.Mode.SRC_IN));
        this.sendIcon.setColorFilter(new PorterDuffColorFilter(-4644312, PorterDuff.Mode.SRC_IN));
        this.tickIcon.setColorFilter(new PorterDuffColorFilter(-4644312, PorterDuff.Mode.SRC_IN));

        // All four buttons get the same 14 dp horizontal inset and no vertical padding, because
        // their height follows the edit box.
        int iconInset = MainActivity.dpToPx(14);
        this.upButton.setPadding(iconInset, 0, iconInset, 0);
        this.downButton.setPadding(iconInset, 0, iconInset, 0);
        this.enterButton.setPadding(iconInset, 0, iconInset, 0);
        this.slashButton.setPadding(iconInset, 0, iconInset, 0);

        this.upButton.setBackground(null);
        this.upButton.setImageDrawable(chevronUp);
        this.downButton.setBackground(null);
        this.downButton.setImageDrawable(chevronDown);
        this.slashButton.setBackground(null);
        this.slashButton.setText("/");
        this.slashButton.setTextColor(-4644312);
        this.enterButton.setBackground(null);
        this.enterButton.setImageDrawable(this.sendMode ? this.sendIcon : this.tickIcon);
        // Every button and divider aligns its top and bottom to the edit box, so it matches the
        // box's height and sits over it. The edit box itself only sticks to the bottom of the
        // parent.
        RelativeLayout.LayoutParams upButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        upButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        upButtonParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        upButtonParams.addRule(RelativeLayout.ALIGN_TOP, this.editText.getId());
        upButtonParams.addRule(RelativeLayout.ALIGN_BOTTOM, this.editText.getId());
        upButtonParams.addRule(RelativeLayout.ALIGN_LEFT, this.editText.getId());

        RelativeLayout.LayoutParams downButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        downButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        downButtonParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        downButtonParams.addRule(RelativeLayout.ALIGN_TOP, this.editText.getId());
        downButtonParams.addRule(RelativeLayout.ALIGN_BOTTOM, this.editText.getId());
        // Placed after the up button, with a further 48 dp left margin.
        downButtonParams.addRule(RelativeLayout.END_OF, this.upButton.getId());
        downButtonParams.setMargins(MainActivity.dpToPx(48), 0, 0, 0);

        RelativeLayout.LayoutParams editTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        editTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        RelativeLayout.LayoutParams enterButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        enterButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        enterButtonParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        enterButtonParams.addRule(RelativeLayout.ALIGN_TOP, this.editText.getId());
        enterButtonParams.addRule(RelativeLayout.ALIGN_BOTTOM, this.editText.getId());
        enterButtonParams.addRule(RelativeLayout.ALIGN_RIGHT, this.editText.getId());

        RelativeLayout.LayoutParams slashButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        slashButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        slashButtonParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        slashButtonParams.addRule(RelativeLayout.ALIGN_TOP, this.editText.getId());
        slashButtonParams.addRule(RelativeLayout.ALIGN_BOTTOM, this.editText.getId());
        // Sits just before the enter button and is pushed 48 dp further toward the start by its
        // right margin.
        slashButtonParams.addRule(RelativeLayout.START_OF, this.enterButton.getId());
        slashButtonParams.setMargins(0, 0, MainActivity.dpToPx(48), 0);

        // Dividers are 1 dp wide and inset 7 dp at top and bottom. Each copies the horizontal
        // rules of a neighbouring button, the left one the down button's and the right one the
        // slash button's, so it lines up with that button's edge.
        RelativeLayout.LayoutParams leftDividerParams = new RelativeLayout.LayoutParams(MainActivity.dpToPx(1), RelativeLayout.LayoutParams.MATCH_PARENT);
        leftDividerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        leftDividerParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        leftDividerParams.addRule(RelativeLayout.ALIGN_TOP, this.editText.getId());
        leftDividerParams.addRule(RelativeLayout.ALIGN_BOTTOM, this.editText.getId());
        leftDividerParams.addRule(RelativeLayout.END_OF, this.upButton.getId());
        leftDividerParams.setMargins(MainActivity.dpToPx(48), MainActivity.dpToPx(7), 0, MainActivity.dpToPx(7));

        RelativeLayout.LayoutParams rightDividerParams = new RelativeLayout.LayoutParams(MainActivity.dpToPx(1), RelativeLayout.LayoutParams.MATCH_PARENT);
        rightDividerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rightDividerParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        rightDividerParams.addRule(RelativeLayout.ALIGN_TOP, this.editText.getId());
        rightDividerParams.addRule(RelativeLayout.ALIGN_BOTTOM, this.editText.getId());
        rightDividerParams.addRule(RelativeLayout.START_OF, this.enterButton.getId());
        rightDividerParams.setMargins(0, MainActivity.dpToPx(7), MainActivity.dpToPx(48), MainActivity.dpToPx(7));

        this.upButton.setLayoutParams(upButtonParams);
        this.downButton.setLayoutParams(downButtonParams);
        this.slashButton.setLayoutParams(slashButtonParams);
        this.enterButton.setLayoutParams(enterButtonParams);
        this.editText.setLayoutParams(editTextParams);
        this.leftDivider.setLayoutParams(leftDividerParams);
        this.rightDivider.setLayoutParams(rightDividerParams);
        // Extended mode shows the up button, the down button and the left divider. The slash
        // button and its divider appear only when the dialog opens with no text, for example with
        // no pending text or an empty one. Normal mode hides all five views.
        if (this.extendedMode) {
            this.upButton.setVisibility(View.VISIBLE);
            this.downButton.setVisibility(View.VISIBLE);
            if (text == null || text.isEmpty()) {
                this.slashButton.setVisibility(View.VISIBLE);
                this.rightDivider.setVisibility(View.VISIBLE);
            } else {
                this.slashButton.setVisibility(View.GONE);
                this.rightDivider.setVisibility(View.GONE);
            }
            this.leftDivider.setVisibility(View.VISIBLE);
        } else {
            this.upButton.setVisibility(View.GONE);
            this.downButton.setVisibility(View.GONE);
            this.slashButton.setVisibility(View.GONE);
            this.leftDivider.setVisibility(View.GONE);
            this.rightDivider.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onStop() {
        // Dropping pendingText here keeps text queued for one session from being applied by a
        // later onCreate.
        super.onStop();
        pendingText = null;
    }
}
