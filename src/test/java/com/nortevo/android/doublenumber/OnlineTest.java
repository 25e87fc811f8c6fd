/*
 * Runs MainActivity's online features for freshly registered devices and checks both the screen
 * and the server's stored status, fetched with App.get. Subscribing, renewing and unsubscribing
 * flip the subscribe and unsubscribe buttons; the switches, the schedule and an invalidated device
 * each send requests whose effect is polled on the server. Schedule tests build ScheduleActivity
 * from the intent MainActivity started and hand its result back, as the test drives both
 * activities itself.
 */
package com.nortevo.android.doublenumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 9-13, 16 and 17: MainActivity's Status, Service Info and About tabs, and Help. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {

    @Before
    public void setUp() throws Exception {
        App.start();
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void subscribeRenewUnsubscribe() throws Exception {
        MainActivity main = App.openMain(App.register("03011111111", "dev-sub"));
        View sub = main.findViewById(R.id.subbutton), unsub = main.findViewById(R.id.unsubbutton);
        assertEquals(View.VISIBLE, sub.getVisibility());
        // Before subscribing, only the subscribe button shows and the switches group is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.switches).getVisibility());

        sub.performClick();
        App.waitFor(() -> unsub.getVisibility() == View.VISIBLE);
        // After subscribing the screen shows a number starting 0345 and the expiry the server
        // stores.
        assertTrue(text(main, R.id.phnum).startsWith("0345"));
        assertTrue(App.get("status?id=dev-sub").contains("\"expiry_date\":\"" + text(main, R.id.expiry) + "\""));
        assertEquals(View.GONE, sub.getVisibility());
        // The service switch is on after subscribing.
        assertTrue(((CompoundButton) main.findViewById(R.id.servicecheckbox)).isChecked());

        String expiry = text(main, R.id.expiry);
        main.findViewById(R.id.renewbutton).performClick();
        App.waitFor(() -> !text(main, R.id.expiry).equals(expiry));
        // Renewal must move the expiry later; the two texts are compared as strings.
        assertTrue(text(main, R.id.expiry).compareTo(expiry) > 0);

        unsub.performClick();
        App.waitFor(() -> sub.getVisibility() == View.VISIBLE);
        // Unsubscribing sets the server's numeric field to 0.
        assertTrue(App.get("status?id=dev-sub").contains("\"numeric\":0"));
    }

    @Test
    public void switchesSendOnOffAndMcn() throws Exception {
        MainActivity main = App.openMain(App.register("03022222222", "dev-sw"));
        main.findViewById(R.id.subbutton).performClick();
        App.waitFor(() -> main.findViewById(R.id.unsubbutton).getVisibility() == View.VISIBLE);
        // mcn starts at 0 once subscribed.
        assertTrue(App.get("status?id=dev-sw").contains("\"mcn\":0"));

        ((CompoundButton) main.findViewById(R.id.servicecheckbox)).setChecked(false);
        // Each switch change is sent on its own; the wait polls the server's status over HTTP
        // until the field changes.
        App.waitFor(() -> App.get("status?id=dev-sw").contains("\"numeric\":0"));
        ((CompoundButton) main.findViewById(R.id.mcncheckbox)).setChecked(true);
        App.waitFor(() -> App.get("status?id=dev-sw").contains("\"mcn\":1"));
        ((CompoundButton) main.findViewById(R.id.servicecheckbox)).setChecked(true);
        App.waitFor(() -> App.get("status?id=dev-sw").contains("\"numeric\":1"));
    }

    static ScheduleActivity openSchedule(MainActivity main) {
        // btnSch starts ScheduleActivity for a result; the test builds that activity from the same
        // intent.
        main.findViewById(R.id.btnSch).performClick();
        return (ScheduleActivity) App.open(shadowOf(main).peekNextStartedActivityForResult().intent);
    }

    static void pick(ScheduleActivity schedule, int button, int hour) {
        schedule.findViewById(button).performClick();
        // The picker the button just opened is the latest alert dialog.
        TimePickerDialog picker = (TimePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Minutes are always set to 0, so only whole hours are picked.
        picker.updateTime(hour, 0);
        App.press(picker, AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void scheduleActivatedWithPickedHours() throws Exception {
        OfflineActivity offline = App.register("03033333333", "dev-sch");
        MainActivity main = App.openMain(offline);
        assertEquals(main.getString(R.string.sch_deactive), text(main, R.id.txtScheduleStatus));
        ScheduleActivity schedule = openSchedule(main);
        ((Spinner) schedule.findViewById(R.id.schSpinner)).setSelection(0);
        // Idles so the spinner's selection takes effect before times are picked.
        shadowOf(Looper.getMainLooper()).idle();
        pick(schedule, R.id.imgTo, 17);
        pick(schedule, R.id.imgFrom, 9);
        // Hours 17 and 9 show in 12-hour form with a leading zero, 05:00 PM and 09:00 AM.
        assertEquals("Your service will be activated from 09:00 AM to 05:00 PM",
                ((TextView) schedule.findViewById(R.id.txtFinal)).getText().toString());

        schedule.findViewById(R.id.btnDone).performClick();
        App.waitFor(schedule::isFinishing);
        // Done finishes ScheduleActivity with result code 1.
        assertEquals(1, shadowOf(schedule).getResultCode());
        // receiveResult delivers that result to MainActivity, which then shows the schedule as
        // active with the picked hours.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, 1, shadowOf(schedule).getResultIntent());
        assertEquals(main.getString(R.string.sch_active), text(main, R.id.txtScheduleStatus));
        assertEquals("From 09:00 AM to 05:00 PM", text(main, R.id.txtFromTo));
        // The server stores the same hours in 24-hour form, 09:00 and 17:00.
        assertTrue(App.get("status?id=dev-sch").contains("\"StartTimeOfDay\":\"09:00\",\"EndTimeOfDay\":\"17:00\""));

        // a later status shows the schedule the server holds
        MainActivity again = App.openMain(offline);
        // Times read back from a fresh status lose the leading zero: 9:00 AM.
        assertEquals("From 9:00 AM to 5:00 PM", text(again, R.id.txtFromTo));

        // opened again from the first screen, only the start changes, to midnight
        ScheduleActivity change = openSchedule(main);
        pick(change, R.id.imgFrom, 0);
        change.findViewById(R.id.btnDone).performClick();
        App.waitFor(change::isFinishing);
        assertTrue(App.get("status?id=dev-sch").contains("\"StartTimeOfDay\":\"00:00\",\"EndTimeOfDay\":\"17:00\""));
        again = App.openMain(offline);
        // Hour 0 is stored as 00:00 and shown as 12:00 AM.
        assertEquals("From 12:00 AM to 5:00 PM", text(again, R.id.txtFromTo));
        ScheduleActivity off = openSchedule(again);
        ((Spinner) off.findViewById(R.id.schSpinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        off.findViewById(R.id.btnDone).performClick();
        App.waitFor(off::isFinishing);
        assertTrue(App.get("status?id=dev-sch").contains("\"StartTimeOfDay\":\"\""));
    }

    @Test
    public void scheduleErrorReplyShowsTheScheduleError() throws Exception {
        MainActivity main = App.openMain(App.register("03044444444", "dev-scherr"));
        ScheduleActivity schedule = openSchedule(main);
        // Registering the number on another device before Done makes the server reject this one,
        // so Done shows the schedule error dialog.
        App.registerElsewhere("03044444444");
        schedule.findViewById(R.id.btnDone).performClick();
        assertEquals(schedule.getString(R.string.sch_error_title), App.title(App.waitForDialog()));

        schedule = openSchedule(main);
        schedule.findViewById(R.id.btnCancel).performClick();
        // Cancel finishes at once, without waiting for any reply.
        assertTrue(schedule.isFinishing());
    }

    @Test
    public void invalidDeviceOkClearsPrefsAndOpensRegistration() throws Exception {
        OfflineActivity offline = App.register("03055555555", "dev-inv");
        // The device is replaced on the server before MainActivity asks for its status.
        App.registerElsewhere("03055555555");
        shadowOf(offline).clickMenuItem(R.id.menu_preferences);
        MainActivity main = App.next(offline, MainActivity.class);
        AlertDialog dialog = App.waitForDialog();
        assertEquals("Invalid Device", App.title(dialog));
        App.press(dialog, AlertDialog.BUTTON_POSITIVE);
        // OK empties the prefs shared preferences and opens RegistrationActivity.
        assertTrue(main.getSharedPreferences("prefs", 0).getAll().isEmpty());
        App.next(main, RegistrationActivity.class);
    }

    @Test
    public void serviceInfoAboutHelpAndUp() throws Exception {
        MainActivity main = App.openMain(App.register("03066666666", "dev-info"));
        View info = App.page(main, 2).getView();
        // Page 2 loads its service info as HTML data into a WebView.
        assertTrue(shadowOf((WebView) info.findViewById(R.id.serviceinfodetail)).getLastLoadDataWithBaseURL().data.contains("Double"));
        info.findViewById(R.id.imageButton).performClick();
        // The image button opens the video dialog.
        assertEquals(main.getString(R.string.video_title), App.title(App.waitForDialog()));
        // Page 3 is the About fragment; its first child shows the about string.
        assertEquals(main.getString(R.string.about), ((TextView) ((ViewGroup) App.page(main, 3).getView()).getChildAt(0)).getText().toString());

        shadowOf(main).clickMenuItem(R.id.menu_help);
        HelpActivity help = App.next(main, HelpActivity.class);
        assertTrue(shadowOf((WebView) help.findViewById(R.id.helpdetail)).getLastLoadDataWithBaseURL().data.contains("Double Number"));
        // Up from both Help and MainActivity starts OfflineActivity.
        shadowOf(help).clickMenuItem(android.R.id.home);
        assertEquals(OfflineActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(android.R.id.home);
        assertEquals(OfflineActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
