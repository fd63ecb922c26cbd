package com.jalsalio.navneet.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The app's modal "please wait" spinner. Callers set the message and cancelable flag and show,
 * dismiss or cancel it as any ProgressDialog.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        setIndeterminate(true);
    }
}
