package com.jalsalio.navneet.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.R;

/**
 * The app's dialog helper. Every dialog is an android.app.AlertDialog (listeners may cast the
 * DialogInterface they get back to it) that only its buttons close.
 */
public class DialogUtil {

    /**
     * Shows title and message with up to three buttons. A null negative or neutral text leaves
     * that button out. The one listener serves every button shown, so it tells them apart by
     * "which" (DialogInterface.BUTTON_POSITIVE, ...). A null listener just closes the dialog.
     */
    public static void showAlert(Context context, String title, String message, String positive,
                                 String negative, String neutral, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppDialogTheme);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(positive, listener);
        if (negative != null) {
            builder.setNegativeButton(negative, listener);
        }
        if (neutral != null) {
            builder.setNeutralButton(neutral, listener);
        }
        builder.show();
    }

    /**
     * A message under the app's name with a single OK button that just closes it.
     */
    public static void showMessage(Context context, String message) {
        showMessage(context, message, null);
    }

    /**
     * A message under the app's name with a single OK button; listener runs when it is tapped.
     */
    public static void showMessage(Context context, String message, DialogInterface.OnClickListener listener) {
        showAlert(context, AppConstants.appDisplayName, message, AppConstants.okLabel, null, null, listener);
    }

    /**
     * An error message with a single OK button that just closes it.
     */
    public static void showErrorDialog(Context context, String message) {
        showAlert(context, "Error", message, AppConstants.okLabel, null, null, null);
    }

    /**
     * Two-button question. Each button gets its own listener; a button whose listener is null
     * gets positiveListener, so one listener can serve both (it reads the tapped button's text or
     * "which"). No neutral text is passed, so no neutral button is shown and neutralListener is
     * not used.
     */
    public static void showConfirmDialog(Context context, String title, String message, String positive, String negative,
                                         DialogInterface.OnClickListener positiveListener,
                                         DialogInterface.OnClickListener negativeListener,
                                         DialogInterface.OnClickListener neutralListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppDialogTheme);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(positive, positiveListener);
        builder.setNegativeButton(negative, negativeListener != null ? negativeListener : positiveListener);
        builder.show();
    }
}
