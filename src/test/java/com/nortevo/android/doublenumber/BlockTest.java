/*
 * Drives MainActivity's Block tab against the local REST server: adding numbers with a block type,
 * checking rows singly or all at once, deleting through the menu, showing earlier data when
 * offline, and closing the activity before its requests run. Each test registers its own device
 * id, so its block list starts empty. The helpers share the activity, tab and list fields that
 * open sets, and take a replaced list adapter as the sign that a reply has been shown.
 */
package com.nortevo.android.doublenumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** Jobs 14 and 15: MainActivity's Block tab and its Delete menu item. */
@RunWith(RobolectricTestRunner.class)
public class BlockTest {
    MainActivity main;
    View tab;
    ListView list;

    @Before
    public void setUp() throws Exception {
        App.start();
    }

    void open(String number, String deviceId) throws Exception {
        main = App.openMain(App.register(number, deviceId));
        tab = App.page(main, 1).getView();
        list = (ListView) tab.findViewById(R.id.listblock);
        // A non-null adapter marks that the first list reply has arrived, so row counts can be
        // trusted.
        App.waitFor(() -> list.getAdapter() != null);
    }

    void add(String number, int type) throws Exception {
        // The adapter before the click; a different object afterwards means the list was rebuilt.
        Object before = list.getAdapter();
        ((EditText) tab.findViewById(R.id.textblockphnum)).setText(number);
        ((Spinner) tab.findViewById(R.id.spnblocktype)).setSelection(type);
        tab.findViewById(R.id.btnadd).performClick();
        App.waitFor(() -> list.getAdapter() != before);
        // Rows exist as child views only after measure and layout, which row and box rely on.
        layout(800);
    }

    void layout(int height) {
        // Fixed 480 px width and the given height; a tiny height keeps later rows off screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, height);
        shadowOf(Looper.getMainLooper()).idle();
    }

    String row(int i) {
        View row = list.getChildAt(i);
        // Joins phone and type with a space, e.g. "03001112233 Call".
        return ((TextView) row.findViewById(R.id.column1)).getText() + " " + ((TextView) row.findViewById(R.id.column2)).getText();
    }

    CheckBox box(int i) {
        return (CheckBox) list.getChildAt(i).findViewById(R.id.chkdel);
    }

    @Test
    public void addTwoCheckAllDeleteOne() throws Exception {
        open("03077777777", "dev-block");
        assertEquals(0, list.getCount());
        // Spinner index 0 shows as Call and index 1 as SMS, as the row assertions below show.
        add("03001112233", 0);
        add("03004445566", 1);
        assertEquals(2, list.getCount());
        assertEquals("03001112233 Call", row(0));
        assertEquals("03004445566 SMS", row(1));
        // A successful add empties the number field.
        assertEquals("", ((EditText) tab.findViewById(R.id.textblockphnum)).getText().toString());

        CheckBox all = (CheckBox) tab.findViewById(R.id.chkall);
        all.setChecked(true);
        assertTrue(box(0).isChecked() && box(1).isChecked());
        all.setChecked(false);
        assertFalse(box(0).isChecked() || box(1).isChecked());

        box(0).setChecked(true);
        Object before = list.getAdapter();
        // Only the checked first row is deleted; the server then holds just the SMS entry.
        shadowOf(main).clickMenuItem(R.id.menu_delete);
        App.waitFor(() -> list.getAdapter() != before);
        layout(800);
        assertEquals(1, list.getCount());
        assertEquals("03004445566 SMS", row(0));
        assertEquals("{\"status\":\"OK\",\"call_filters\":[{\"phone\":\"03004445566\",\"type\":\"SMS\"}]}", App.get("blockedNumbers?id=dev-block"));

        // a code typed on the phone keypad; its row is checked, then scrolled off screen
        add("*660#", 0);
        assertEquals("*660# Call", row(1));
        box(1).setChecked(true);
        // Height 1 leaves only row 0 on screen, so checked row 1 has no view; the count and the
        // server list show it is still deleted.
        layout(1);
        Object shown = list.getAdapter();
        shadowOf(main).clickMenuItem(R.id.menu_delete);
        App.waitFor(() -> list.getAdapter() != shown);
        assertEquals(1, list.getCount());
        assertEquals("{\"status\":\"OK\",\"call_filters\":[{\"phone\":\"03004445566\",\"type\":\"SMS\"}]}", App.get("blockedNumbers?id=dev-block"));
    }

    @Test
    public void offlineTheListComesFromTheLastGoodReply() throws Exception {
        open("03013131313", "dev-cache");
        add("03001112233", 0);
        // With the server stopped the next add fails and the error dialog opens.
        App.stopServer();
        ((EditText) tab.findViewById(R.id.textblockphnum)).setText("03004445566");
        tab.findViewById(R.id.btnadd).performClick();
        App.waitForReplies();
        assertEquals(main.getString(R.string.error), App.title(App.waitForDialog()));
        // With no active network the list shown is still the one from the last successful reply,
        // holding only the first number.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        add("03004445566", 0);
        assertEquals(1, list.getCount());
        assertEquals("03001112233 Call", row(0));
    }

    @Test
    public void leavingBeforeTheRepliesArriveDoesNotCrash() throws Exception {
        App.register("03014141414", "dev-leave");
        List<Runnable> requests = new ArrayList<Runnable>();
        // Queues each AsyncTask instead of running it, so the activity is destroyed before any
        // request runs.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        // Creating MainActivity queues exactly two requests; running them after destroy must not
        // throw.
        assertEquals(2, requests.size());
        requests.forEach(Runnable::run);
        App.waitForReplies();
    }

    @Test
    public void numberWithLettersShowsTheErrorAndSendsNothing() throws Exception {
        open("03088888888", "dev-letters");
        ((EditText) tab.findViewById(R.id.textblockphnum)).setText("0300abc");
        tab.findViewById(R.id.btnadd).performClick();
        assertEquals(main.getString(R.string.error), App.title(App.waitForDialog()));
        // Letters are refused before any request, so the server's list stays empty.
        assertEquals("{\"status\":\"OK\",\"call_filters\":[]}", App.get("blockedNumbers?id=dev-letters"));
    }
}
