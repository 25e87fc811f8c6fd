package com.nortevo.android.doublenumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import contacts.ContactsProvider;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.RestendServer;

/** Runs the app as a user does: from SplashActivity, against the stand-in server from stubs/. */
public class App {
    static final String URL = System.getProperty("restend.url");
    static final String ANDROID_ID = "3f1c2a9be4d07a65";
    static HttpServer server;

    /** Starts the stand-in server (once), registers the stand-in contacts provider, gives the device its id. */
    static void start() throws Exception {
        if (server == null) {
            server = RestendServer.start(new URL(URL).getPort());
        }
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
    }

    static void stopServer() {
        server.stop(0);
        server = null;
    }

    /** SplashActivity after its 2 s, and the activity it opened. */
    static Activity launch() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next == null ? splash : open(next);
    }

    static Activity open(Intent intent) {
        try {
            Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(c, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The activity that `from` started, opened. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return expected.cast(open(intent));
    }

    /** Idles the main looper until the condition holds: REST replies come from a real thread. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }

    /** Idles until every REST request made so far has had its reply (its progress dialog is gone). */
    static void waitForReplies() throws Exception {
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    static AlertDialog waitForDialog() throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a dialog button; its listener runs through the main looper. */
    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    /** A new device registers `number` through the app and reaches OfflineActivity. */
    static OfflineActivity register(String number, String deviceId) throws Exception {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId(deviceId);
        Activity reg = launch();
        ((EditText) reg.findViewById(R.id.txtphnum)).setText(number);
        reg.findViewById(R.id.btncontinue).performClick();
        waitFor(() -> shadowOf(reg).peekNextStartedActivity() != null);
        PinActivity pin = next(reg, PinActivity.class);
        pin.txtPin.setText(pin.pin);
        pin.btnVerify.performClick();
        return next(pin, OfflineActivity.class);
    }

    /** Another device registers `number`: the server forgets the earlier device. */
    static void registerElsewhere(String number) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL(URL + "register").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("{\"subscriber\":\"" + number + "\",\"uuid\":\"elsewhere\"}").getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());
    }

    /** The registered device opens MainActivity from the offline menu; its Status tab has loaded. */
    static MainActivity openMain(OfflineActivity offline) throws Exception {
        shadowOf(offline).clickMenuItem(R.id.menu_preferences);
        MainActivity main = next(offline, MainActivity.class);
        waitFor(() -> main.findViewById(R.id.subbutton).getVisibility() != main.findViewById(R.id.unsubbutton).getVisibility());
        return main;
    }

    static android.support.v4.app.Fragment page(android.support.v4.app.FragmentActivity activity, int index) {
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + index);
    }

    /** A GET from the stand-in server, e.g. a device's status. */
    static String get(String path) throws Exception {
        try (InputStream in = new URL(URL + path).openStream()) {
            return new Scanner(in).useDelimiter("\\A").next();
        }
    }
}
