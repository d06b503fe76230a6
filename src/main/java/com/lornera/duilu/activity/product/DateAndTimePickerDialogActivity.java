/*
 * Shows a date picker and a 24-hour time picker, narrows their inner number wheels, and on submit
 * returns the chosen moment to the caller as two strings. onCreate binds both pickers and styles
 * them through styleNumberPickers, which uses findNumberPickers to collect the wheels and
 * setPickerLayout to size each one. The submit listener reads the fields and pads them with
 * formatTwoDigits. It puts a Chinese-style text under "time" and a machine-style timestamp under
 * "timeFormat", sets RESULT_OK and finishes.
 */
package com.lornera.duilu.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.lornera.duilu.R;
import com.lornera.duilu.activity.base.BaseActivity;
import com.lornera.duilu.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class DateAndTimePickerDialogActivity extends BaseActivity {
    DatePicker datePicker;
    TimePicker timePicker;

    Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_and_time_picker_dialog);
        datePicker = (DatePicker) findViewById(R.id.datePicker);
        timePicker = (TimePicker) findViewById(R.id.timePicker);

        // will enforce a 24 hour picker
        timePicker.setIs24HourView(true);
        // Both pickers are passed in as FrameLayouts, and their wheels are found by walking their
        // child views.
        styleNumberPickers(datePicker);
        styleNumberPickers(timePicker);

        submitButton = (Button) findViewById(R.id.submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int year = datePicker.getYear();
                // DatePicker months count from 0, so March comes back as 2 and is stored as 3.
                int month = datePicker.getMonth() + 1;
                int day = datePicker.getDayOfMonth();
                // In 24-hour mode the hour ranges from 0 to 23, so 9 PM gives 21.
                int hour = timePicker.getCurrentHour();
                int minute = timePicker.getCurrentMinute();
                String monthStr = formatTwoDigits(month);
                String dayStr = formatTwoDigits(day);
                String hourStr = formatTwoDigits(hour);
                String minuteStr = formatTwoDigits(minute);
                String time = year + "年" + monthStr + "月" + dayStr + "日" + hourStr + "时" + minuteStr + "分";
                // Seconds are always "00". For month 3, day 7 and 9:05 this gives year-03-07
                // 09:05:00, while time reads year年03月07日09时05分.
                String timeFormat = year + "-" + monthStr + "-" + dayStr + " " + hourStr + ":" + minuteStr + ":" + "00";
                Intent intent = new Intent();
                intent.putExtra("time", time);
                intent.putExtra("timeFormat", timeFormat);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Pads values below 10 with one leading zero: 5 becomes "05" and 12 stays "12".
     */
    private String formatTwoDigits(int data) {
        if (data < 10) {
            return "0" + data;
        }
        return "" + data;
    }

    private void styleNumberPickers(FrameLayout layout) {
        List<NumberPicker> npList = findNumberPickers((ViewGroup) layout);
        for (NumberPicker np : npList) {
            setPickerLayout(np);
        }

    }

    private void setPickerLayout(NumberPicker np) {
        // Each wheel is set to 45dp wide with wrap-content height and 2dp margins on the left and
        // right; dpToPx converts against this activity.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtils.dpToPx(this, 45.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(AppUtils.dpToPx(this, 2.0F), 0, AppUtils.dpToPx(this, 2.0F), 0);
        np.setLayoutParams(params);
    }

    // Returns the NumberPickers found directly in this group, or the first non-empty result of a nested LinearLayout
    private List<NumberPicker> findNumberPickers(ViewGroup viewGroup) {
        List<NumberPicker> npList = new ArrayList();
        if (viewGroup != null) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                if (child instanceof NumberPicker) {
                    npList.add((NumberPicker) child);
                } else if (child instanceof LinearLayout) {
                    List<NumberPicker> result = findNumberPickers((ViewGroup) child);
                    if (result.size() > 0) {
                        // Returning here means pickers held by later siblings of this group are
                        // not collected; a null group, or one with no match, yields an empty list.
                        return result;
                    }
                }
            }
        }
        return npList;
    }

}
