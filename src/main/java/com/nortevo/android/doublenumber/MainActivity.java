/*
 * Hosts the online screens as action-bar tabs over a ViewPager, with one page per entry in the
 * locations string array. Listeners in both directions keep the selected tab and the current page
 * on the same index. The options menu offers Up, Help and a delete action that is visible only on
 * page 1. Delete sends an unbar request for each checked row in the block list, then requests
 * call_filter again. OnRestReceive fills the block ListView from a call_filter result or shows an
 * error dialog.
 */
package com.nortevo.android.doublenumber;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.nortevo.android.doublenumber.fragments.AboutFragment;
import com.nortevo.android.doublenumber.fragments.FilterFragment;
import com.nortevo.android.doublenumber.fragments.ServiceInfoFragment;
import com.nortevo.android.doublenumber.fragments.StatusFragment;
import com.nortevo.android.doublenumber.list.MyStringPair;
import com.nortevo.android.doublenumber.list.MyStringPairAdapter;
import com.nortevo.android.doublenumber.models.BaseModel;
import com.nortevo.android.doublenumber.models.BlockResponse;
import com.nortevo.android.doublenumber.models.DNCompanionSharedPreferences;
import com.nortevo.android.doublenumber.models.ErrorModel;
import com.nortevo.android.doublenumber.models.FilterResponse;
import com.nortevo.android.doublenumber.models.RestendFacade;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class MainActivity extends RoboSherlockFragmentActivity implements
		ActionBar.TabListener, IRestBase {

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
	@InjectView(R.id.pager) ViewPager mViewPager;
	/**
	 * Cached in onCreate and used by configureActionBar and the page listener, so it must be
	 * assigned before either runs.
	 */
	ActionBar actionBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Setting the content view is also when RoboGuice injects mViewPager, which is used right
		// after.
		setContentView(R.layout.activity_main);

		// Create the adapter that will return a fragment for each of the
		// primary sections of the app.
		mSectionsPagerAdapter = new SectionsPagerAdapter(
				getSupportFragmentManager());

		actionBar = getSupportActionBar();

		// Tab navigation mode is set before the tabs are added below.
		configureActionBar();
		// Set up the ViewPager with the sections adapter.
		mViewPager.setAdapter(mSectionsPagerAdapter);
		// A limit of 3 keeps the neighbouring pages' fragments alive. Their views, such as
		// listblock used by delete, are therefore not torn down when the user changes tabs.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager
				.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						// Swiping updates the tab here, and onTabSelected does the reverse, so
						// both stay on the same index.
						actionBar.setSelectedNavigationItem(position);
					}
				});

		// One tab per page, added in page order, so a tab's position equals its page index.
		for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
			actionBar.addTab(actionBar.newTab()
					.setText(mSectionsPagerAdapter.getPageTitle(i))
					.setTabListener(this));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rv = true;

		switch (item.getItemId()) {
		case android.R.id.home:
            // This ID represents the Home or Up button. Use NavUtils to allow
            // users to navigate up one level in the application structure.
            NavUtils.navigateUpFromSameTask(this);
            break;
		case R.id.menu_delete:
			rv = onMenuDeleteSelected();
			break;
		case R.id.menu_help:
			rv = onMenuHelpSelected();
			break;
		default:
			rv = false;
			break;
		}
		return rv;
	}

	private boolean onMenuDeleteSelected() {
		boolean isDeleted = false;
		ListView lv = (ListView) findViewById(R.id.listblock);
		// getCount counts every row of the list, so checked rows scrolled off screen are visited
		// too.
		int cntChoice = lv.getCount();
		MyStringPair pair = null;
		for (int i = 0; i < cntChoice; i++) {
			pair = (MyStringPair) lv.getItemAtPosition(i);
			// A checked row's number and type, shown in column1 and column2, both go into the
			// unbar query.
			if (pair.checked == true) {
				Log.d("RVILLE", "C:"
						+ pair.phone);
				String phnum = pair.phone;
				String type = pair.type;
				// One unbar request per checked row, carrying the stored uuid, the row's type and
				// its number. An ErrorModel from getModel shows the error dialog, but the row is
				// still counted as deleted.
				RestendFacade rs = new RestendFacade(this, this, "unbar", null,
						"id=" + DNCompanionSharedPreferences.uuid + "&type="
								+ Uri.encode(type) + "&target="
								+ Uri.encode(phnum), FilterResponse.class);
				BaseModel bm = rs.getModel();
				if (bm instanceof ErrorModel) {
					DNCompanionSharedPreferences.showErrorDialog(null,
							null, this);
				}
				isDeleted = true;
			}
		}
		// The reload runs only if at least one row was checked. Its request name, call_filter, is
		// the only id OnRestReceive acts on.
		if (isDeleted) {
			// Reload the block list after removing entries
			RestendFacade rs = new RestendFacade(this, this,
					"call_filter", null, "id="
							+ DNCompanionSharedPreferences.uuid,
					FilterResponse.class);
			BaseModel bm = rs.getModel();
			if (bm instanceof ErrorModel) {
				DNCompanionSharedPreferences.showErrorDialog(null,
						null, this);
			}
		}
		// Always returns true, so the menu event counts as handled even when no row was checked.
		return true;
	}

	public boolean onMenuHelpSelected() {
		Intent intentHelp = new Intent(this, HelpActivity.class);
		startActivity(intentHelp);
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Menu item 0 is hidden on every page except index 1. Which item is at position 0 depends
		// on the order in R.menu.activity_main.
		menu.getItem(0).setVisible(false);
		if (mViewPager.getCurrentItem() == 1)
			menu.getItem(0).setVisible(true);
		return true;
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
		/**
		 * Read once when the adapter is constructed, using the outer activity's resources. Its
		 * length sets the number of pages and tabs.
		 */
		String[] locations = getResources().getStringArray(R.array.locations);

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			RoboSherlockFragment fragment = null;
			// Indexes 0 to 2 map to fixed fragment types; every index from 3 up gets an
			// AboutFragment.
			switch (i) {
			case 0:
				fragment = new StatusFragment();
				break;
			case 1:
				fragment = new FilterFragment();
				break;
			case 2:
				fragment = new ServiceInfoFragment();
				break;
			default:
				fragment = new AboutFragment();
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// Show total pages.
			return locations.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {

			// Throws for a position outside the array, so it relies on getCount using the same
			// array.
			return locations[position];
		}
	}

	@Override
	public void OnRestReceive(Object id, Object data) {
		// A list result is reduced to its first element, so only one response object is processed.
		if (data instanceof ArrayList)
			data = ((ArrayList<Object>) data).get(0);
		// id must be a String. Only the call_filter id is acted on; any other id, such as unbar,
		// has no effect here.
		if (((String) id).equalsIgnoreCase("call_filter")) {
			// The status check ignores case. Any status other than OK shows the error dialog
			// instead of touching the list.
			if (((FilterResponse) data).getStatus().equalsIgnoreCase("OK")) {
				BlockResponse[] blocks = ((FilterResponse) data)
						.getCall_filters();
				List<MyStringPair> pairs = new ArrayList<MyStringPair>();
				// Each block becomes an unchecked row holding phone and type. A new adapter then
				// replaces whatever the list showed before.
				for (BlockResponse block : blocks) {
					pairs.add(new MyStringPair(false, block.getPhone(), block
							.getType()));
				}
				ListView view = (ListView) findViewById(R.id.listblock);
				MyStringPairAdapter adapter = new MyStringPairAdapter(this,
						pairs);
				view.setAdapter(adapter);
			} else {
				DNCompanionSharedPreferences.showErrorDialog(null,
						null, this);
			}
		}
	}
	
}
