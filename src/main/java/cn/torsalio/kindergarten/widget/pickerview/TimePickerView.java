/*
 * Builds a title-less Dialog holding year, month and day NumberPickers. A year or month change
 * recomputes how many days the day wheel offers, and OK turns the three wheel values into a Date
 * at local midnight for the listener. Callers set the year range before setDate, because
 * NumberPicker does not keep a value outside its range. Cancel and OK both dismiss the dialog;
 * only OK reports a date.
 */
package cn.torsalio.kindergarten.widget.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;

import cn.torsalio.kindergarten.R;

import java.util.Calendar;
import java.util.Date;

/**
 * A dialog with year, month and day wheels. OK hands the chosen day (at midnight) to the
 * OnTimeSelectListener and closes the dialog.
 */
public class TimePickerView {

    public enum Type {
        YEAR_MONTH_DAY
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private final Dialog dialog;
    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;
    private OnTimeSelectListener onTimeSelectListener;

    public TimePickerView(Context context, Type type) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.widget_time_picker);
        yearPicker = (NumberPicker) dialog.findViewById(R.id.np_year);
        monthPicker = (NumberPicker) dialog.findViewById(R.id.np_month);
        dayPicker = (NumberPicker) dialog.findViewById(R.id.np_day);
        // The wheel shows months 1 to 12 while Calendar counts them from 0, hence the -1 and +1
        // below.
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        // The day maximum is set by updateDayRange once year and month are known.
        dayPicker.setMinValue(1);
        // One listener serves both wheels: any change of year or month resets the day maximum,
        // e.g. moving from March to February 2023 lowers it from 31 to 28.
        NumberPicker.OnValueChangeListener dayRange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
            }
        };
        yearPicker.setOnValueChangedListener(dayRange);
        monthPicker.setOnValueChangedListener(dayRange);
        dialog.findViewById(R.id.btn_time_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_time_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first, and it closes even when no listener is set.
                dialog.dismiss();
                if (onTimeSelectListener != null) {
                    Calendar calendar = Calendar.getInstance();
                    // clear() zeroes every field, so the Date is 00:00:00.000 in the default time
                    // zone rather than the current time of day.
                    calendar.clear();
                    calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, dayPicker.getValue());
                    onTimeSelectListener.onTimeSelect(calendar.getTime());
                }
            }
        });
    }

    /**
     * Uses day 1 of the chosen month so setting the calendar can never roll into the next month;
     * getActualMaximum then gives the month's length, e.g. 29 for February 2024, and NumberPicker
     * lowers the day value if it is now above that maximum.
     */
    private void updateDayRange() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    public void setYearRange(int startYear, int endYear) {
        yearPicker.setMinValue(startYear);
        yearPicker.setMaxValue(endYear);
        // Changing the range can move the year value without firing the change listener, so the
        // day maximum is recomputed here.
        updateDayRange();
    }

    public void setDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        yearPicker.setValue(calendar.get(Calendar.YEAR));
        monthPicker.setValue(calendar.get(Calendar.MONTH) + 1);
        // The day maximum has to match the new month before the day is set, or a 31st could be cut
        // down to the previous month's length.
        updateDayRange();
        dayPicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));
    }

    /** Whether the wheels wrap around from their last value to their first. */
    public void setCyclic(boolean cyclic) {
        // All three wheels follow the one flag.
        yearPicker.setWrapSelectorWheel(cyclic);
        monthPicker.setWrapSelectorWheel(cyclic);
        dayPicker.setWrapSelectorWheel(cyclic);
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        onTimeSelectListener = listener;
    }

    public void show() {
        dialog.show();
    }
}
