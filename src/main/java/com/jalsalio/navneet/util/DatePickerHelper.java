/*
 * Shows a date picker dialog preset to the current date and reports the result through a callback
 * held in one static field. The three static listeners are shared by every dialog. Each one fires
 * the stored callback at most once and then clears it, so whichever of date-set, cancel or dismiss
 * arrives first decides the outcome. Only one pending request is tracked: calling showDatePicker
 * again replaces the earlier callback.
 */
package com.jalsalio.navneet.util;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.DatePicker;

import com.jalsalio.navneet.NavneetApp;
import com.jalsalio.navneet.R;

public class DatePickerHelper {

    public interface DateSelectionCallback {
        void onDateSelected(String date_selected);
        void onCancel();
    }
    private static DateSelectionCallback callback = null;

    private static DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker datepicker,
                              int selectedYear, int selectedMonth, int selectedDay) {
            Log.e("", "mDateSetListener > year : " + selectedYear + ", month : " + selectedMonth + ", day : " + selectedDay);

            // The month is the picker's zero-based value, passed to formatDate unchanged.
            String date_selected = NavneetApp.formatDate(selectedDay, selectedMonth, selectedYear);
            Log.e("", "mDateSetListener > date_selected : " + date_selected);
            if(callback != null) {
                callback.onDateSelected(date_selected);
                // Clearing here stops the dismiss that follows the date pick from also reporting a
                // cancel.
                callback = null;
            }
        }
    };

    private static DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            if(callback != null) {
                callback.onCancel();
                callback = null;
            }
        }
    };

    private static DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // A dismiss with no earlier pick or cancel still reports onCancel, so the caller hears
            // back once.
            if(callback != null) {
                callback.onCancel();
                callback = null;
            }
        }
    };
    
    public static void showDatePicker(Context context, DateSelectionCallback callback) {
        DatePickerHelper.callback = callback;
        DatePickerDialog dialog = new DatePickerDialog(context,  R.style.AppDialogTheme, mDateSetListener, NavneetApp.getCurrentYear(), NavneetApp.getCurrentMonth(), NavneetApp.getCurrentDay());
        dialog.setOnCancelListener(cancelListener);
        dialog.setOnDismissListener(dismissListener);
        dialog.show();
    }

}
