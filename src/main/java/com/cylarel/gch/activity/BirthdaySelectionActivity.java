/*
 * A helper, not an Activity subclass, that wraps a year-month-day wheel picker. The constructor
 * sets the year range, the starting date, the title and the cancel behaviour, and passes the
 * user's confirmed date to the caller's listener. The caller then calls show() to display it.
 */
package com.cylarel.gch.activity;

import android.app.Activity;

import com.bigkoo.pickerview.TimePickerView;
import com.cylarel.gch.utils.DateTimeUtil;

import java.util.Calendar;
import java.util.Date;

public class BirthdaySelectionActivity {

    Activity context;
    TimePickerView timePickerView;

    public BirthdaySelectionActivity(Activity context, String title, Date selectedDate, CallbackListener listener) {

        this.context = context;
        timePickerView = new TimePickerView(context, TimePickerView.Type.YEAR_MONTH_DAY);
        // The year range comes from the current year. In year Y the wheel offers Y-70 through Y.
        Calendar calendar = Calendar.getInstance();
        // 控制时间范围
        timePickerView.setRange(calendar.get(Calendar.YEAR) - 70, calendar.get(Calendar.YEAR));
        if (selectedDate != null) {
            timePickerView.setTime(selectedDate);
        } else {
            // With no date given, the wheel opens at a fixed default date, not at today.
            timePickerView.setTime(DateTimeUtil.parse("1990-01-01", "yyyy-MM-dd"));
        }
        timePickerView.setTitle(title);
        timePickerView.setCyclic(false);
        timePickerView.setCancelable(true);
        timePickerView.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // This runs only when the user confirms a date. The listener is the constructor
                // argument captured here, so it must not be null.
                listener.onSelected(date);
            }
        });
    }

    public interface CallbackListener {
        void onSelected(Date date);
    }

    public void show() {
        timePickerView.show();
    }

}
