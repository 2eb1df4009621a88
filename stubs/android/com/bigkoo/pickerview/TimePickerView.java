// Stand-in for com.bigkoo.pickerview.TimePickerView (not served): a dialog with a DatePicker limited
// to the year range; confirming reports the picked day (at midnight) as a Date.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {

    public enum Type {
        YEAR_MONTH_DAY
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private final Context context;
    private int startYear = 1900;
    private int endYear = 2100;
    private Date time;
    private String title;
    private boolean cancelable = true;
    private OnTimeSelectListener listener;

    /**
     * The type argument is ignored and Type has only YEAR_MONTH_DAY, so the dialog always picks a
     * day with a DatePicker, while the library's Type also offers layouts with hours and minutes.
     */
    public TimePickerView(Context context, Type type) {
        this.context = context;
    }

    public void setRange(int startYear, int endYear) {
        this.startYear = startYear;
        this.endYear = endYear;
    }

    public void setTime(Date date) {
        time = date;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** DatePicker has no wrapping wheel setting; the picker never wraps. */
    public void setCyclic(boolean cyclic) {
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        final DatePicker picker = new DatePicker(context);
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(startYear, Calendar.JANUARY, 1);
        long min = c.getTimeInMillis();
        c.set(endYear, Calendar.DECEMBER, 31);
        long max = c.getTimeInMillis();
        picker.setMinDate(min);
        picker.setMaxDate(max);
        long initial = time != null ? time.getTime() : System.currentTimeMillis();
        c.setTimeInMillis(Math.max(min, Math.min(max, initial)));
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(picker)
                .setCancelable(cancelable)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Calendar picked = Calendar.getInstance();
                        picked.clear();
                        picked.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                        time = picked.getTime();
                        if (listener != null) {
                            listener.onTimeSelect(time);
                        }
                    }
                })
                .show();
    }
}
