/*
 * Replaces an AlertDialog's button click handling once the dialog is shown, so that pressing a
 * button closes the dialog only when its validator returns true. The listener takes the dialog
 * from the helper's dialog field, so that field must hold the shown dialog before onShow runs.
 */
package ir.dralaren.sa;

import android.content.DialogInterface;
import android.view.View;

public final class ButtonValidationListener
        implements DialogInterface.OnShowListener {

    public final DialogHelper helper;
    public final DialogHelper.Validator positiveValidator;
    public final DialogHelper.Validator negativeValidator;
    public final String positiveText;
    public final String negativeText;

    /**
     * A button is handled here only when its text is non-empty. A null validator leaves that
     * button unable to close the dialog.
     */
    public ButtonValidationListener(DialogHelper helper,
                             String positiveText,
                             DialogHelper.Validator positiveValidator,
                             String negativeText,
                             DialogHelper.Validator negativeValidator) {
        this.helper = helper;
        this.positiveText = positiveText;
        this.positiveValidator = positiveValidator;
        this.negativeText = negativeText;
        this.negativeValidator = negativeValidator;
    }

    @Override
    public final void onShow(DialogInterface d) {
        // Replace the default click handling so the dialog only closes when the validator accepts
        if (positiveText != null && !positiveText.isEmpty()) {
            helper.dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setOnClickListener((View v) -> {
                        // A false result leaves the dialog open, for example to show an error and
                        // let the user retry.
                        if (positiveValidator != null
                                && positiveValidator.validate()) {
                            helper.dialog.dismiss();
                        }
                    });
        }

        // Same rule for the negative button. A null or empty negativeText keeps the builder's
        // normal behaviour, which closes the dialog on click.
        if (negativeText != null && !negativeText.isEmpty()) {
            helper.dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setOnClickListener((View v) -> {
                        if (negativeValidator != null
                                && negativeValidator.validate()) {
                            helper.dialog.dismiss();
                        }
                    });
        }
    }
}
