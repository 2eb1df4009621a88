package com.cylarel.gch.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.DatePicker;

/**
 * A date picker for a year and a month only: the day field is hidden and the listener gets the
 * first of the chosen month.
 */
public class CustomerDatePickerDialog extends DatePickerDialog {

    public CustomerDatePickerDialog(Context context, OnDateSetListener listener, int year, int monthOfYear) {
        super(context, android.R.style.Theme_Holo_Light_Dialog, listener, year, monthOfYear, 1);
        DatePicker picker = getDatePicker();
        picker.setCalendarViewShown(false);
        View day = picker.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
        if (day != null) day.setVisibility(View.GONE);
        setTitle(year + "年" + (monthOfYear + 1) + "月");
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int dayOfMonth) {
        super.onDateChanged(view, year, month, dayOfMonth);
        setTitle(year + "年" + (month + 1) + "月");
    }
}
