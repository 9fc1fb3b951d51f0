/* Stand-in for the Persian material date picker (stubs/), which no registry serves. */
package com.mohamadamin.persianmaterialdatetimepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/** Year, month and day pickers; the month handed to the listener counts from 0. */
public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth);
    }

    private OnDateSetListener listener;
    private int year, month, day;

    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog d = new DatePickerDialog();
        d.listener = listener;
        d.year = year;
        d.month = monthOfYear;
        d.day = dayOfMonth;
        return d;
    }

    @Override
    public Dialog onCreateDialog(Bundle state) {
        LinearLayout row = new LinearLayout(getActivity());
        // Days run from 1 to 31 whatever the month, so a date such as month 12, day 31 can be
        // picked, where the library's calendar offers only the month's real days.
        NumberPicker y = picker(year - 5, year + 5, year), m = picker(1, 12, month + 1), d = picker(1, 31, day);
        row.addView(y);
        row.addView(m);
        row.addView(d);
        return new AlertDialog.Builder(getActivity()).setView(row)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> listener.onDateSet(this, y.getValue(), m.getValue() - 1, d.getValue()))
                .create();
    }

    private NumberPicker picker(int min, int max, int value) {
        NumberPicker p = new NumberPicker(getActivity());
        p.setMinValue(min);
        p.setMaxValue(max);
        p.setValue(value);
        return p;
    }
}
