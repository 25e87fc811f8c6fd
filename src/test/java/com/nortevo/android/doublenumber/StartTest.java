package com.nortevo.android.doublenumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the routes out of SplashActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        App.start();
    }

    @Test
    public void freshInstallOnlineOpensRegistration() {
        Activity next = App.launch();
        assertTrue(next instanceof RegistrationActivity);
        assertEquals("Continue", ((RegistrationActivity) next).btnContinue.getText().toString());
    }

    @Test
    public void storedNumberAndUuidOpenOffline() {
        context.getSharedPreferences("prefs", 0).edit().putString("phnum", "03001234567").putString("uuid", "dev-1").commit();
        assertTrue(App.launch() instanceof OfflineActivity);
    }

    @Test
    public void offlineShowsErrorWhoseOkClearsPrefsAndOpensRegistration() throws Exception {
        SharedPreferences prefs = context.getSharedPreferences("prefs", 0);
        prefs.edit().putString("phnum", "03001234567").commit();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity splash = App.launch();
        AlertDialog dialog = App.waitForDialog();
        assertEquals(context.getString(R.string.net_error), shadowOf(dialog).getMessage().toString());
        App.press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(prefs.getAll().isEmpty());
        App.next(splash, RegistrationActivity.class);
    }
}
