/*
 * Holds one dialog's builder and its views. The dialog starts null and is read by
 * ButtonValidationListener when the dialog is shown.
 */
package ir.dralaren.sa;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.EditText;
import android.widget.ProgressBar;

public final class DialogHelper
{
    public final Context context;

    public AlertDialog.Builder builder;
    public AlertDialog dialog = null;
    public EditText input = null;
    public ProgressBar progressBar = null;

    public DialogHelper(ContextThemeWrapper context) {
        this.context = context;

        this.builder = new AlertDialog.Builder(context);
    }

    /**
     * Runs on each button click. Returning true lets the dialog close.
     */
    public interface Validator
    { boolean validate(); }
}
