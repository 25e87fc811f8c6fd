/*
 * Hosts the offline screens: a Contacts tab and a DialPad tab over a ViewPager, with the action
 * bar and the pager kept in step in both directions. When started with a data URI, it jumps to the
 * DialPad tab and saves the number from the intent in DNCompanionSharedPreferences.intentCall. The
 * menu opens help, or opens MainActivity when NetworkStateManager reports the device online and
 * shows an error dialog otherwise. Helper methods query contacts that have phone numbers into a
 * filterable list, and turn one contact's numbers into labelled strings in local format.
 */
package com.nortevo.android.doublenumber;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.widget.FilterQueryProvider;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.nortevo.android.doublenumber.fragments.AboutFragment;
import com.nortevo.android.doublenumber.fragments.CallSMSFragment;
import com.nortevo.android.doublenumber.fragments.DialpadFragment;
import com.nortevo.android.doublenumber.models.DNCompanionSharedPreferences;
import com.nortevo.android.doublenumber.models.NetworkStateManager;

import java.util.ArrayList;

import roboguice.inject.InjectView;

public class OfflineActivity extends RoboSherlockFragmentActivity implements
		ActionBar.TabListener {

	ActionBar actionBar;

	/**
	 * The {@link android.support.v4.view.PagerAdapter} that will provide
	 * fragments for each of the sections. We use a {@link FragmentPagerAdapter}
	 * derivative, which will keep every loaded fragment in memory. If this
	 * becomes too memory intensive, it may be best to switch to a
	 * {@link android.support.v4.app.FragmentStatePagerAdapter}.
	 */
	SectionsPagerAdapter mSectionsPagerAdapter;

	/**
	 * The {@link ViewPager} that will host the section contents.
	 */
	@InjectView(R.id.pager)
	ViewPager mViewPager;

	/* *****************Contacts Variables ************************ */
	ListView m_lvContacts;
	/**
	 * Set by ReadContacts. The cursor comes from managedQuery, so the activity manages it along
	 * with its own lifecycle.
	 */
	SimpleCursorAdapter m_slvAdapter;
	Cursor m_curContacts;

	/* **************Networkstate Variables ***************** */
	private NetworkStateManager networkStateManager = new NetworkStateManager();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Create the adapter that will return a fragment for each of the
		// primary sections of the app.
		mSectionsPagerAdapter = new SectionsPagerAdapter(
				getSupportFragmentManager());

		actionBar = getSupportActionBar();

		configureActionBar();
		// Set up the ViewPager with the sections adapter.
		mViewPager.setAdapter(mSectionsPagerAdapter);
		// With only two pages, a limit of 3 keeps both fragments alive at all times.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager
				.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						actionBar.setSelectedNavigationItem(position);
					}
				});
		// After the loop this holds the last tab created, which is the tab selectTab uses below.
		ActionBar.Tab tab = null;
		for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
			tab = actionBar.newTab().setText(
					mSectionsPagerAdapter.getPageTitle(i)).setTabListener(this);
			actionBar.addTab(tab);
		}

		// Opened with a number: switch to the last tab and remember the number
		final Intent intent = getIntent();
		// Any intent that carries a data URI selects the last tab, which is DialPad at index 1.
		if (intent.getData() != null) 
		{
			actionBar.selectTab(tab);
			String phoneNumber = PhoneNumberUtils.getNumberFromIntent(intent, this);
			// Stored in a static field reached through the class, so the value is shared
			// process-wide rather than handed to a fragment.
			DNCompanionSharedPreferences.intentCall = phoneNumber;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays false for any item other than help and preferences, so those menu events are
		// reported as not handled.
		boolean rv = false;

		switch (item.getItemId()) {
		case R.id.menu_help:
			rv = onMenuHelpSelected();
			break;
		case R.id.menu_preferences:
			rv = onMenuPreferencesSelected();
			break;
		}
		return rv;
	}

	private boolean onMenuPreferencesSelected() {
		// Opens MainActivity only when online; otherwise it shows the shared error dialog. Either
		// way the method returns true.
		if (networkStateManager.isOnline(this))
			startActivity(new Intent(this, MainActivity.class));
		else
			DNCompanionSharedPreferences.showErrorDialog(null, null, this);
		return true;
	}

	public boolean onMenuHelpSelected() {
		Intent intentHelp = new Intent(this, HelpActivity.class);
		startActivity(intentHelp);
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_offline, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * m_lvContacts must already refer to a ListView, because this method only sets its adapter.
	 */
	void ReadContacts(String filter) {
		final Uri allContacts = Contacts.CONTENT_URI;
		final String[] projection = new String[] { Phone._ID, Contacts.DISPLAY_NAME };
		// Lists only contacts in a visible group that have at least one phone number, sorted by
		// display name using the locale's collation.
		String selectionClause = "in_visible_group = '1' AND has_phone_number = '1'";
		String[] selectionArgs = null;
		m_curContacts = managedQuery(allContacts, projection, selectionClause,
				selectionArgs, Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

		String[] columns = new String[] { Contacts.DISPLAY_NAME };
		m_slvAdapter = new SimpleCursorAdapter(this,
				android.R.layout.simple_list_item_1, m_curContacts, columns,
				new int[] { android.R.id.text1 });
		// Filtering re-queries with display_name LIKE %constraint%, with the constraint bound as a
		// selection argument. For example, "ann" matches "Joanna". The returned cursor replaces
		// the adapter's current one.
		m_slvAdapter.setFilterQueryProvider(new FilterQueryProvider() {
			@Override
			public Cursor runQuery(CharSequence constraint) {
				Log.d("RVILLE", "runQuery constraint:" + constraint);
				String selectionClause = "in_visible_group = '1' AND display_name LIKE ? AND has_phone_number = '1'";
				String[] selectionArgs = new String[] { "%" + constraint + "%" };
				return managedQuery(allContacts, projection, selectionClause,
						selectionArgs, Contacts.DISPLAY_NAME
								+ " COLLATE LOCALIZED ASC");
			}
		});
		m_lvContacts.setAdapter(m_slvAdapter);
	}

	private void configureActionBar() {
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
		// When the given tab is selected, switch to the corresponding page in
		// the ViewPager.
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
	}

	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {
		String[] locations = getResources().getStringArray(R.array.locations);

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			RoboSherlockFragment fragment = null;
			switch (i) {
			case 0:
				fragment = new CallSMSFragment();
				break;
			case 1:
				fragment = new DialpadFragment();
				break;
			default:
				fragment = new AboutFragment();
			}
			return fragment;
		}

		/**
		 * Fixed at 2, so only the Contacts and DialPad pages exist and the default branch in
		 * getItem is never reached through the pager.
		 */
		@Override
		public int getCount() {
			// Show total pages.
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Any position other than 0 or 1 gets an empty title.
			String s = "";
			switch (position) {
			case 0:
				s = "Contacts";
				break;
			case 1:
				s = "DialPad";
				break;
			}
			return s;
		}
	}

	/**
	 * Returns every number stored for one contact id, each normalised and prefixed with a type
	 * label, in the order the provider returns them. The cursor is closed before returning.
	 */
	private ArrayList<String> getPhoneNumbers(String contactId) {
		ArrayList<String> phones = new ArrayList<String>();
		Cursor pCur = getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID
				+ " = ?", new String[] { contactId }, null);
		while (pCur.moveToNext()) {
			String sNumber = pCur.getString(pCur
					.getColumnIndex(Phone.NUMBER));
			// Normalize to a local number without country code or formatting
			sNumber = sNumber.replace("+92", "");
			sNumber = sNumber.replace(" ", "");
			sNumber = sNumber.replace("(", "");
			sNumber = sNumber.replace(")", "");
			sNumber = sNumber.replace("-", "");
			// Any remaining plus sign is removed only after "+92" has already been taken out as a
			// whole.
			sNumber = sNumber.replace("+", "");

			// Example: "+92 (21) 555-0100" loses "+92", the spaces, the brackets and the hyphen,
			// leaving "215550100". A 0 is then added in front, giving "0215550100".
			if (!sNumber.startsWith("0")) {
				sNumber = "0" + sNumber;
			}
			int typeINT = pCur
					.getInt(pCur.getColumnIndex(Phone.TYPE));
			// Phone types other than the five listed keep this default label.
			String type = "Other: ";
			switch (typeINT) {
			case Phone.TYPE_CAR:
				type = "Car: ";
				break;

			case Phone.TYPE_HOME:
				type = "Home: ";
				break;

			case Phone.TYPE_MOBILE:
				type = "Mobile: ";
				break;
			case Phone.TYPE_WORK:
				type = "Work: ";
				break;
			case Phone.TYPE_OTHER:
				type = "Other: ";
				break;
			}

			// The label ends in a space, as in "Mobile: 0215550100". That matches
			// CallSMSDialogFragment, which keeps only the text from the first space onward.
			sNumber = type + sNumber;
			Log.d("RVILLE", "runQuery constraint:" + sNumber + ":" + sNumber);
			phones.add(sNumber);
		}
		pCur.close();
		return phones;
	}

}
