/*
 * Static helpers that build dialogs for a given context. The no-title confirm overload passes a
 * null title to the titled one, which builds through getConfirmAlertDialog and shows the result.
 * That builder adds only the buttons whose title and listener are both present and makes the
 * dialog non-cancelable. showAlertDialog builds and shows a positive/negative dialog in one step.
 */
package com.cyvirel.eawebview.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Dialog弹窗
 */

public class DialogUtil {
    public static ProgressDialog getProgressDialog(Context context) {
        // Returns a new dialog that is neither configured nor shown; the caller sets its message
        // and shows it.
        return new ProgressDialog(context);
    }

    public static void showConfirmAlertDialog(Context context, String message, String negativeButtonTitle, DialogInterface.OnClickListener negativeButtonOnClickListener,
                                              String neutralButtonTitle,
                                              final DialogInterface.OnClickListener neutralButtonOnClickListener) {
        showConfirmAlertDialog(context, null, message, negativeButtonTitle, negativeButtonOnClickListener, neutralButtonTitle, neutralButtonOnClickListener);
    }
    public static void showConfirmAlertDialog(Context context, String title, String message, String negativeButtonTitle, DialogInterface.OnClickListener negativeButtonOnClickListener,
                                              String neutralButtonTitle,
                                              final DialogInterface.OnClickListener neutralButtonOnClickListener) {
        AlertDialog alertDialog = getConfirmAlertDialog(context, title, message, negativeButtonTitle, negativeButtonOnClickListener, neutralButtonTitle, neutralButtonOnClickListener);
        alertDialog.show();
    }

    public static AlertDialog getConfirmAlertDialog(Context context, String title, String message, String negativeButtonTitle, DialogInterface.OnClickListener negativeButtonOnClickListener,
                                                    String neutralButtonTitle,
                                                    final DialogInterface.OnClickListener neutralButtonOnClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setTitle(title);
        // A button is added only when both its title and its listener are non-null; with neither,
        // the dialog has no buttons, and since back presses and outside taps are disabled below,
        // only code can dismiss it.
        if (negativeButtonTitle != null && negativeButtonOnClickListener != null) {
            builder.setNegativeButton(negativeButtonTitle, negativeButtonOnClickListener);
        }
        if (neutralButtonTitle != null && neutralButtonOnClickListener != null) {
            builder.setNeutralButton(neutralButtonTitle, neutralButtonOnClickListener);
        }
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        return alertDialog;
    }

    public static void showAlertDialog(Context context, String title, String message, String positiveButtonTitle,
                                       final String cancelBtnTitle,
                                       final DialogInterface.OnClickListener positiveButtonOnClickListener,
                                       final DialogInterface.OnClickListener cancelOnClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        // Unlike the confirm dialog, both buttons are set with whatever values are given, and the
        // dialog keeps its default cancelable behaviour.
        builder.setPositiveButton(positiveButtonTitle, positiveButtonOnClickListener);
        builder.setNegativeButton(cancelBtnTitle, cancelOnClickListener);
        builder.create().show();
    }
}
