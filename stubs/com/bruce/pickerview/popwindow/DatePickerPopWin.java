// Stand-in for brucetoo PickView's DatePickerPopWin (com.bruce.pickerview, not served by any
// registry). Only the members the app calls: the Builder chain, showPopWin and OnDatePickedListener.
// The picker is shown as the platform's DatePickerDialog.
package com.bruce.pickerview.popwindow;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Locale;

public class DatePickerPopWin {

    public interface OnDatePickedListener {
        void onDatePickCompleted(int year, int month, int day, String dateDesc);
    }

    private final Builder builder;

    private DatePickerPopWin(Builder builder) {
        this.builder = builder;
    }

    public void showPopWin(Activity activity) {
        int year = 1990, month = 1, day = 1;
        if (builder.dateChose != null) {
            String[] parts = builder.dateChose.split("-");
            try {
                year = Integer.parseInt(parts[0]);
                month = Integer.parseInt(parts[1]);
                day = Integer.parseInt(parts[2]);
            } catch (RuntimeException ignored) {
            }
        }
        DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int y, int m, int d) {
                builder.listener.onDatePickCompleted(y, m + 1, d, String.format(Locale.US, "%04d-%02d-%02d", y, m + 1, d));
            }
        }, year, month - 1, day);
        Calendar min = Calendar.getInstance();
        min.set(builder.minYear, Calendar.JANUARY, 1);
        Calendar max = Calendar.getInstance();
        max.set(builder.maxYear, Calendar.DECEMBER, 31);
        dialog.getDatePicker().setMinDate(min.getTimeInMillis());
        dialog.getDatePicker().setMaxDate(max.getTimeInMillis());
        if (builder.textConfirm != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, builder.textConfirm, dialog);
        }
        if (builder.textCancel != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, builder.textCancel, (DialogInterface.OnClickListener) null);
        }
        dialog.show();
    }

    public static class Builder {
        private final OnDatePickedListener listener;
        private String textConfirm;
        private String textCancel;
        private int minYear = 1900;
        private int maxYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
        private String dateChose;

        public Builder(Context context, OnDatePickedListener listener) {
            this.listener = listener;
        }

        public Builder textConfirm(String text) {
            textConfirm = text;
            return this;
        }

        public Builder textCancel(String text) {
            textCancel = text;
            return this;
        }

        /**
         * This stub ignores these styling calls and keeps the platform dialog's look. PickView's
         * own builder stores them to style its popup.
         */
        public Builder btnTextSize(int size) {
            return this;
        }

        public Builder viewTextSize(int size) {
            return this;
        }

        public Builder colorCancel(int color) {
            return this;
        }

        public Builder colorConfirm(int color) {
            return this;
        }

        public Builder minYear(int year) {
            minYear = year;
            return this;
        }

        public Builder maxYear(int year) {
            maxYear = year;
            return this;
        }

        public Builder showDayMonthYear(boolean show) {
            return this;
        }

        public Builder dateChose(String date) {
            dateChose = date;
            return this;
        }

        public DatePickerPopWin build() {
            return new DatePickerPopWin(this);
        }
    }
}
