/*
 * Edits the user's birth date. onCreate seeds a DatePicker from the cached user's birthday, or
 * from today. The submit click formats the picked date as a year-month-day string, and
 * submitBirthday posts it as birth_date. On success the same string is stored in the cached
 * UserBean and the screen closes with RESULT_OK.
 */
package com.lornera.duilu.activity.setting.personal;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.loopj.android.http.RequestParams;
import com.lornera.duilu.R;
import com.lornera.duilu.activity.base.BaseActivity;
import com.lornera.duilu.api.ApiClient;
import com.lornera.duilu.network.ResponseCallback;
import com.lornera.duilu.base.AccountsManager;
import com.lornera.duilu.model.HttpResponse;
import com.lornera.duilu.model.UserBean;

import java.util.Calendar;

public class PersonSettingBirthdayActivity extends BaseActivity {
    DatePicker datePicker;
    Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_setting_birthday);

        datePicker = (DatePicker) findViewById(R.id.datePicker);
        submitButton = (Button) findViewById(R.id.submit);

        // Today's date is the fallback when no usable birthday is stored.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        String birthday = AccountsManager.getInstance().getUser().getBirthday();

        if (!TextUtils.isEmpty(birthday)) {
            String strs[] = birthday.split("-");
            // Only a value with exactly three dash-separated parts overrides today; the month is
            // stored 1-based but DatePicker wants 0-11, so "1990-05-07" becomes year 1990, month
            // 4, day 7.
            if (strs != null && strs.length == 3) {
                year = Integer.parseInt(strs[0]);
                month = Integer.parseInt(strs[1]) - 1;
                day = Integer.parseInt(strs[2]);
            }
        }

        // A null listener means date changes are only read back when submit is pressed.
        datePicker.init(year, month, day, null);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int year = datePicker.getYear();
                int month = datePicker.getMonth() + 1;
                int day = datePicker.getDayOfMonth();
                // Parts are joined without zero padding, so May 7, 1990 is sent as "1990-5-7"; the
                // parser above still reads it back because it only splits on dashes.
                String content = year + "-" + month + "-" + day;
                submitBirthday(content);
            }
        });

    }

    private void submitBirthday(final String content) {
        RequestParams params = new RequestParams();
        params.add("birth_date", content);

        ApiClient.post(params, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, HttpResponse response) {
                if (response != null) {
                    UserBean user = AccountsManager.getInstance().getUser();
                    user.setBirthday(content);

                    AccountsManager.getInstance().saveUser(user);
                }
                showToast("修改成功");
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String msg) {
                showToast("修改失败");
            }
        });

    }

}
