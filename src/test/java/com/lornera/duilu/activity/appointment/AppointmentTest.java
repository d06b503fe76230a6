/*
 * Drives the appointment booking dialog end to end under Robolectric, against a Backend that is
 * started once for the class. Before each test the Backend's store is reloaded and user 102 is
 * signed in. Helpers fill in city and time by building the picker activities the dialog starts for
 * result, clicking submit and feeding each picker's result intent back. waitFor pumps the main
 * looper until a condition holds. One test books and then checks both the stored appointments row
 * and the row shown by AppointmentActivity; the other checks the validation toasts in the order
 * the dialog raises them.
 */
package com.lornera.duilu.activity.appointment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSONObject;
import com.lornera.duilu.R;
import com.lornera.duilu.activity.product.AppiontmentDialogActivity;
import com.lornera.duilu.activity.product.DateAndTimePickerDialogActivity;
import com.lornera.duilu.activity.product.SettingAddrsessActivity;
import com.lornera.duilu.base.AccountsManager;
import com.lornera.duilu.model.UserBean;
import com.lornera.duilu.server.Backend;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.Callable;

/**
 * Meeting appointments: the booking dialog with its city and time pickers against the
 * backend stand-in, and my appointments. Signed in as investor 102.
 */
@RunWith(RobolectricTestRunner.class)
public class AppointmentTest {

    /**
     * Shared by every test in the class and started once in startBackend; its data is reset in
     * signIn, not by restarting it.
     */
    private static Backend backend;

    @BeforeClass
    public static void startBackend() {
        backend = Backend.start();
    }

    @Before
    public void signIn() {
        // Reloading before each test keeps appointments from an earlier test out of
        // list("appointments").get(0) and out of the size checked as 0.
        backend.store.load();
        UserBean user = new UserBean();
        user.setUserId("102");
        user.setUserName("王强");
        user.setUserRole("1");
        user.setImageUrl("");
        // The token is issued by the store for user 102, so requests the activities make are
        // accepted as that user.
        user.setToken(backend.store.issueToken("102"));
        // Saving the user before any activity is built means the booking dialog and the list
        // screen both start signed in.
        AccountsManager.getInstance().saveUser(user);
    }

    /**
     * Polls for up to 20 seconds. Each round idles the main looper so callbacks posted by network
     * replies run, checks the condition, then sleeps 10 ms. On timeout it throws AssertionError
     * naming what was awaited, so a stuck test fails instead of hanging.
     */
    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    private static AppiontmentDialogActivity openBooking() {
        // Product id "1" travels in the Params extra; the stored appointment later shows under
        // that product's title in my appointments.
        Intent intent = new Intent().putExtra("params", new AppiontmentDialogActivity.Params("1"));
        return Robolectric.buildActivity(AppiontmentDialogActivity.class, intent).setup().get();
    }

    /** Picks the city wheel's first entry (北京 北京市) and hands it back to the booking dialog. */
    private static void pickCity(AppiontmentDialogActivity booking) {
        booking.findViewById(R.id.text_city).performClick();
        // Taking the next activity started for result both checks that it is the city picker and
        // supplies the request intent to reuse below.
        Intent started = shadowOf(booking).getNextStartedActivityForResult().intent;
        assertEquals(SettingAddrsessActivity.class.getName(), started.getComponent().getClassName());
        SettingAddrsessActivity picker = Robolectric.buildActivity(SettingAddrsessActivity.class, started)
                .setup().get();
        // Submitting without moving the wheel takes its first entry, which the tests expect to be
        // 北京 北京市 with codes 110000 and 110100.
        picker.findViewById(R.id.submit).performClick();
        // receiveResult delivers the picker's result intent to the booking dialog under the same
        // request, as if the picker had finished.
        shadowOf(booking).receiveResult(started, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    /** Picks the given time in the date and time picker and hands it back. */
    private static void pickTime(AppiontmentDialogActivity booking, Calendar time) {
        booking.findViewById(R.id.text_time).performClick();
        Intent started = shadowOf(booking).getNextStartedActivityForResult().intent;
        DateAndTimePickerDialogActivity picker = Robolectric
                .buildActivity(DateAndTimePickerDialogActivity.class, started).setup().get();
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(time.get(Calendar.YEAR),
                time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH));
        // DatePicker months are zero-based like Calendar.MONTH, so the value passes through
        // unchanged; the hour is the 24-hour field.
        TimePicker timePicker = (TimePicker) picker.findViewById(R.id.timePicker);
        timePicker.setCurrentHour(time.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(time.get(Calendar.MINUTE));
        picker.findViewById(R.id.submit).performClick();
        shadowOf(booking).receiveResult(started, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    @Test
    public void aBookingIsStoredAndAppearsInMyAppointments() throws Exception {
        final AppiontmentDialogActivity booking = openBooking();
        pickCity(booking);
        assertEquals("北京 北京市", ((TextView) booking.findViewById(R.id.text_city)).getText().toString());
        Calendar time = Calendar.getInstance();
        // Three days ahead at 15:30 is far past the dialog's two-hour minimum, so this booking is
        // accepted.
        time.add(Calendar.DAY_OF_MONTH, 3);
        time.set(Calendar.HOUR_OF_DAY, 15);
        time.set(Calendar.MINUTE, 30);
        pickTime(booking, time);
        ((TextView) booking.findViewById(R.id.address_edittext)).setText("朝阳区建国路88号");
        booking.findViewById(R.id.invest_btn).performClick();
        // The dialog finishes itself once the server accepts the booking, so isFinishing marks
        // that the request completed.
        waitFor("the booking", booking::isFinishing);

        // Only this test adds an appointment after the reload, so the first row is this booking.
        JSONObject stored = (JSONObject) backend.store.list("appointments").get(0);
        assertEquals("102", stored.getString("user_id"));
        assertEquals("110000", stored.getString("province_code"));
        assertEquals("110100", stored.getString("city_code"));
        // Calendar.MONTH is zero-based, so one is added for the stored text; a date in January has
        // month field 0, written "01".
        String expectedTime = String.format("%04d-%02d-%02d 15:30:00", time.get(Calendar.YEAR),
                time.get(Calendar.MONTH) + 1, time.get(Calendar.DAY_OF_MONTH));
        assertEquals(expectedTime, stored.getString("appointment_time"));

        AppointmentActivity mine = Robolectric.buildActivity(AppointmentActivity.class).setup().get();
        final ListView list = (ListView) mine.findViewById(R.id.lv_product);
        // The list may carry header and footer views, so its count must exceed their total before
        // any data row exists.
        waitFor("my appointments", () -> list.getAdapter() != null
                && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // Asks the adapter for the first row after the headers directly, rather than relying on
        // laid-out children.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("绿源智能灌溉", ((TextView) row.findViewById(R.id.product_title_tv)).getText().toString());
        assertEquals(expectedTime, ((TextView) row.findViewById(R.id.appointment_time_tv)).getText().toString());
        // The place line joins the picked city text and the typed address with a space.
        assertEquals("北京 北京市 朝阳区建国路88号",
                ((TextView) row.findViewById(R.id.appointment_place_tv)).getText().toString());
    }

    @Test
    public void aBookingWithoutCityTimeOrAddressIsRefusedWithTheDialogsMessage() throws Exception {
        AppiontmentDialogActivity booking = openBooking();
        // The dialog checks one thing per click, in the order city, time, address and then how
        // soon the time is; the toasts follow that order.
        booking.findViewById(R.id.invest_btn).performClick();
        assertEquals("请输入约见城市", ShadowToast.getTextOfLatestToast());

        pickCity(booking);
        booking.findViewById(R.id.invest_btn).performClick();
        assertEquals("请输入约见时间", ShadowToast.getTextOfLatestToast());

        Calendar soon = Calendar.getInstance();
        // One hour ahead fills in a time but falls inside the two-hour window, so only the final
        // check refuses it.
        soon.add(Calendar.HOUR_OF_DAY, 1);
        pickTime(booking, soon);
        booking.findViewById(R.id.invest_btn).performClick();
        assertEquals("请输入约见详细地址", ShadowToast.getTextOfLatestToast());

        // Within two hours from now is too soon.
        ((TextView) booking.findViewById(R.id.address_edittext)).setText("朝阳区建国路88号");
        booking.findViewById(R.id.invest_btn).performClick();
        assertEquals("您最早的约见时间是2小时之后哦", ShadowToast.getTextOfLatestToast());
        // None of the refused clicks reached the store.
        assertEquals(0, backend.store.list("appointments").size());
    }
}
