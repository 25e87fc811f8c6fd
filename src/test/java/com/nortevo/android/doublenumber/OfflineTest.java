/*
 * Checks OfflineActivity's Contacts and DialPad tabs and its menu, using contacts inserted into
 * the registered contacts provider. Each test starts from a registered device, then adds contacts,
 * taps rows or keys, and reads the call or SMS intent that the callsms dialog starts on the chosen
 * line. The expected numbers show the conversions: +92 becomes a leading 0, separators go, and the
 * DN line puts 66 in front.
 */
package com.nortevo.android.doublenumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.DialogFragment;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Jobs 4-8: OfflineActivity's Contacts and DialPad tabs, the call/SMS dialog, its menu. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {
    OfflineActivity offline;

    @Before
    public void setUp() throws Exception {
        App.start();
        // Every test begins registered, so App.launch lands on OfflineActivity rather than
        // registration.
        offline = App.register("03099999999", "dev-offline");
    }

    /**
     * phones alternates number and Phone type, so it must have even length; HAS_PHONE_NUMBER is 1
     * only when at least one pair is given.
     */
    void contact(long id, String name, int visible, Object... phones) {
        ContentValues c = new ContentValues();
        c.put(Contacts._ID, id);
        c.put(Contacts.DISPLAY_NAME, name);
        c.put(Contacts.IN_VISIBLE_GROUP, visible);
        c.put(Contacts.HAS_PHONE_NUMBER, phones.length > 0 ? 1 : 0);
        offline.getContentResolver().insert(Contacts.CONTENT_URI, c);
        for (int i = 0; i < phones.length; i += 2) {
            ContentValues p = new ContentValues();
            p.put(Phone.CONTACT_ID, id);
            p.put(Phone.NUMBER, (String) phones[i]);
            p.put(Phone.TYPE, (Integer) phones[i + 1]);
            offline.getContentResolver().insert(Phone.CONTENT_URI, p);
        }
    }

    AlertDialog callSmsDialog(OfflineActivity activity) {
        // Finds the dialog through the callsms tag under which the dial pad shows it.
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("callsms")).getDialog();
    }

    /** Presses Call or Message on a line, and returns the number the started intent carries. */
    String send(OfflineActivity activity, int line, int button, String action) {
        AlertDialog dialog = callSmsDialog(activity);
        ((RadioGroup) dialog.findViewById(R.id.line_selector)).check(line);
        App.press(dialog, button);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        // Separators are stripped so the result compares as plain digits, e.g. tel:03001234567.
        return intent.getData().getScheme() + ":" + PhoneNumberUtils.stripSeparators(intent.getData().getSchemeSpecificPart());
    }

    @Test
    public void contactsListTapAndCallOrMessageOnEitherLine() throws Exception {
        contact(1, "Zara", 1, "+92 300 1234567", Phone.TYPE_MOBILE, "(021) 555-0100", Phone.TYPE_HOME);
        contact(2, "Alina", 1, "+923211234567", Phone.TYPE_WORK);
        contact(3, "Hidden", 0, "03330000000", Phone.TYPE_MOBILE);
        contact(4, "Nobody", 1);
        OfflineActivity activity = (OfflineActivity) App.launch();
        ListView list = (ListView) activity.findViewById(R.id.listview);
        // Hidden (not in a visible group) and Nobody (no phone) are left out; the other two sort
        // by name.
        assertEquals(2, list.getCount());
        assertEquals("Alina", text(list, 0));
        assertEquals("Zara", text(list, 1));

        // Position 1 is Zara, id 1.
        list.performItemClick(null, 1, 1);
        App.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("callsms") != null);
        RadioGroup numbers = (RadioGroup) callSmsDialog(activity).findViewById(R.id.number_selector);
        // Each number is labelled with its type and rewritten: "+92 300 1234567" becomes
        // 03001234567 and "(021) 555-0100" becomes 0215550100.
        assertEquals("Mobile: 03001234567", ((TextView) numbers.getChildAt(0)).getText().toString());
        assertEquals("Home: 0215550100", ((TextView) numbers.getChildAt(1)).getText().toString());
        // The positive button on the own line starts ACTION_CALL with the converted number
        // unchanged.
        assertEquals("tel:03001234567", send(activity, R.id.line_own, AlertDialog.BUTTON_POSITIVE, Intent.ACTION_CALL));

        list.performItemClick(null, 0, 2);
        App.waitFor(() -> callSmsDialog(activity) != null && callSmsDialog(activity).isShowing());
        // "+923211234567" on the DN line becomes 6603211234567, the own-line form with 66 in
        // front.
        assertEquals("tel:6603211234567", send(activity, R.id.line_dn, AlertDialog.BUTTON_POSITIVE, Intent.ACTION_CALL));
        list.performItemClick(null, 0, 2);
        App.waitFor(() -> callSmsDialog(activity) != null && callSmsDialog(activity).isShowing());
        // The neutral button starts ACTION_SENDTO with an smsto URI to the same number.
        assertEquals("smsto:6603211234567", send(activity, R.id.line_dn, AlertDialog.BUTTON_NEUTRAL, Intent.ACTION_SENDTO));

        contact(5, "Khalid", 1, "03111111111", Phone.TYPE_MOBILE);
        contact(6, "Zubair", 1, "03222222222", Phone.TYPE_MOBILE);
        // "ali" matches inside names as well as at their start: Alina and Khalid pass, Zara and
        // Zubair do not.
        list.setFilterText("ali");
        // Filtering runs asynchronously, so the test waits for Khalid to appear.
        App.waitFor(() -> "Khalid".equals(text(list, 1)));
        assertEquals(2, list.getCount());
        assertEquals("Alina", text(list, 0));
        assertEquals("Khalid", text(list, 1));

        // a number stored as the bare country code
        contact(7, "Salim", 1, "+92", Phone.TYPE_MOBILE);
        list.setFilterText("salim");
        App.waitFor(() -> list.getCount() == 1);
        list.performItemClick(null, 0, 7);
        // Only checks that tapping a contact whose number is just +92 still opens the dialog.
        App.waitFor(() -> callSmsDialog(activity) != null && callSmsDialog(activity).isShowing());
    }

    static String text(ListView list, int position) {
        // Column 1 of the contacts cursor holds the display name, as the assertions show.
        return ((android.database.Cursor) list.getItemAtPosition(position)).getString(1);
    }

    @Test
    public void dialPadKeysDeleteAndCall() throws Exception {
        View pad = App.page(offline, 1).getView();
        // Call on an empty pad opens no dialog; waitFor with a true condition just idles the
        // looper once.
        pad.findViewById(R.id.dialcall).performClick();
        App.waitFor(() -> true);
        assertNull(offline.getSupportFragmentManager().findFragmentByTag("callsms"));
        // Trace: 03009, a delete gives 0300, then 1, * and # give 03001*#, and two deletes leave
        // 03001.
        for (int key : new int[] { R.id.dial0, R.id.dial3, R.id.dial0, R.id.dial0, R.id.dial9, R.id.dialdel, R.id.dial1, R.id.dialstar, R.id.dialhash, R.id.dialdel, R.id.dialdel }) {
            pad.findViewById(key).performClick();
        }
        assertEquals("03001", ((EditText) pad.findViewById(R.id.txtdialnum)).getText().toString());
        pad.findViewById(R.id.dialcall).performClick();
        App.waitFor(() -> offline.getSupportFragmentManager().findFragmentByTag("callsms") != null);
        assertEquals("tel:03001", send(offline, R.id.line_own, AlertDialog.BUTTON_POSITIVE, Intent.ACTION_CALL));
    }

    @Test
    public void openedWithANumberShowsItOnTheDialPad() throws Exception {
        ActivityController<OfflineActivity> controller = Robolectric.buildActivity(OfflineActivity.class,
                new Intent(Intent.ACTION_DIAL, Uri.parse("tel:03005556666"))).setup();
        OfflineActivity opened = controller.get();
        assertEquals(1, opened.mViewPager.getCurrentItem());
        View pad = App.page(opened, 1).getView();
        assertEquals("03005556666", ((EditText) pad.findViewById(R.id.txtdialnum)).getText().toString());
        pad.findViewById(R.id.dialcall).performClick();
        App.waitFor(() -> opened.getSupportFragmentManager().findFragmentByTag("callsms") != null);
        // the dialog outlives a rotation
        OfflineActivity rotated = controller.recreate().get();
        App.waitFor(() -> callSmsDialog(rotated) != null && callSmsDialog(rotated).isShowing());
        assertEquals("tel:6603005556666", send(rotated, R.id.line_dn, AlertDialog.BUTTON_POSITIVE, Intent.ACTION_CALL));
    }

    @Test
    public void menuHelpAndOfflineSettings() throws Exception {
        shadowOf(offline).clickMenuItem(R.id.menu_help);
        App.next(offline, HelpActivity.class);
        // Help opens regardless; without an active network, Preferences shows the error dialog and
        // starts no activity.
        shadowOf((ConnectivityManager) offline.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(offline).clickMenuItem(R.id.menu_preferences);
        assertEquals(offline.getString(R.string.error), App.title(App.waitForDialog()));
        assertNull(shadowOf(offline).getNextStartedActivity());
    }
}
