package com.nortevo.android.doublenumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 2, 3 and 18: registration and PIN against the stand-in server, and the reply cache. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    @Before
    public void setUp() throws Exception {
        App.start();
    }

    @Test
    public void numberAndRightPinStoreTheNumberAndOpenOffline() throws Exception {
        App.register("03001234567", "dev-reg");
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0);
        assertEquals("03001234567", prefs.getString("phnum", ""));
        assertEquals("dev-reg", prefs.getString("uuid", ""));
        assertTrue(App.get("status?id=dev-reg").contains("\"telconum\":\"03001234567\""));
        // job 18: the reply landed in the SQLite cache
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("cache.db").getPath(), null, 0);
        Cursor c = db.rawQuery("SELECT request, response, model FROM rrtable WHERE request LIKE 'register%'", null);
        assertTrue(c.moveToFirst());
        assertEquals(200, c.getInt(1));
        assertTrue(c.getBlob(2).length > 0);
    }

    @Test
    public void deviceWithoutIdsRegistersUnderItsAndroidId() throws Exception {
        App.register("03001230000", null);
        assertEquals(App.ANDROID_ID, RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0).getString("uuid", ""));
    }

    @Test
    public void refusedNumberShowsRegistrationError() throws Exception {
        Activity reg = App.launch();
        reg.findViewById(R.id.btncontinue).performClick();
        assertEquals("Registration Error", App.title(App.waitForDialog()));
    }

    @Test
    public void wrongPinShowsPinError() throws Exception {
        Activity reg = App.launch();
        ((EditText) reg.findViewById(R.id.txtphnum)).setText("03007654321");
        reg.findViewById(R.id.btncontinue).performClick();
        App.waitFor(() -> shadowOf(reg).peekNextStartedActivity() != null);
        PinActivity pin = App.next(reg, PinActivity.class);
        pin.txtPin.setText("x" + pin.pin);
        pin.btnVerify.performClick();
        assertEquals("PIN Error", App.title(App.waitForDialog()));
        assertEquals(null, shadowOf(pin).getNextStartedActivity());
    }

    @Test
    public void serverNotRunningShowsTheErrorDialog() throws Exception {
        App.stopServer();
        Activity reg = App.launch();
        ((EditText) reg.findViewById(R.id.txtphnum)).setText("03001112222");
        reg.findViewById(R.id.btncontinue).performClick();
        assertEquals(reg.getString(R.string.error), App.title(App.waitForDialog()));
    }
}
