/*
 * Lists the contacts that are in a visible group and have a phone number, sorted by display name,
 * and opens a call/SMS dialog with a contact's numbers when a row is tapped. onCreateView inflates
 * the layout, fills the list through ReadContacts, then sets the click handler. The handler reads
 * the tapped row's _ID from the adapter's cursor and passes it to getPhoneNumbers, which queries
 * the phone data table for that contact and returns each number cleaned up and prefixed with a
 * type label. ReadContacts must run after m_lvContacts is assigned, because it attaches its
 * adapter to that list.
 */
package com.nortevo.android.doublenumber.fragments;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;
import android.widget.ListView;

import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.nortevo.android.doublenumber.CallSMSDialogFragment;
import com.nortevo.android.doublenumber.R;

import java.util.ArrayList;

public class CallSMSFragment extends RoboSherlockFragment {
	ListView m_lvContacts;
	/**
	 * Cursor behind the list adapter; each ReadContacts call replaces it.
	 */
	Cursor m_curContacts;
	/**
	 * Binds DISPLAY_NAME to the row text; its filter provider runs a separate name-matching query.
	 */
	SimpleCursorAdapter m_slvAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View res = inflater.inflate(R.layout.fragment_callsms,
				container, false);
		m_lvContacts = (ListView)res.findViewById(R.id.listview);
		ReadContacts("");
		m_lvContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					                  int position, long id) {
				// The adapter's item is its cursor moved to this position, so the columns read
				// next belong to the tapped contact.
				Cursor cursor  = (Cursor)m_lvContacts.getItemAtPosition(position);
				String szDisplayName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
				String szId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
				int nId = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
				// The numeric id goes back to text because the phone query takes it as a string
				// selection argument.
				ArrayList<String> numbers = getPhoneNumbers(Integer.toString(nId));
				Log.d("RVILLE", "Item click:"+position+" szId:"+szId+" nId:"+nId+" Data:"+szDisplayName);
				CallSMSDialogFragment dialog = new CallSMSDialogFragment(numbers);
				dialog.show(getFragmentManager(), "callsms");
			}
		});
		
		return res;
	}
	
	/**
	 * Queries contacts and attaches a SimpleCursorAdapter that shows each display name in the
	 * stock one-line row layout.
	 */
	void ReadContacts(String sort)
	{
	Uri uri = ContactsContract.Contacts.CONTENT_URI;
		String[] projection = new String[] {ContactsContract.Contacts._ID,
		                                    ContactsContract.Contacts.DISPLAY_NAME
		                                    };
		// Both flags are compared to '1', so only contacts in a visible group that have at least
		// one number are listed.
		String selection = ContactsContract.Contacts.IN_VISIBLE_GROUP+" = '1' AND "+ContactsContract.Contacts.HAS_PHONE_NUMBER+" = '1'";
		String[] selectionArgs = null;
		
		m_curContacts = getActivity().managedQuery(uri, 
				projection, 
				selection, 
				selectionArgs, 
				ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
		
		String[] uiBindFrom = { ContactsContract.Contacts.DISPLAY_NAME };
		int[] uiBindTo = { android.R.id.text1 };
		
		m_slvAdapter = new SimpleCursorAdapter(getActivity(), 
				android.R.layout.simple_list_item_1, 
				m_curContacts,
				uiBindFrom,
				uiBindTo);
		
		// Filtering the adapter runs this query instead of the initial one, with the same
		// visibility and phone conditions.
		m_slvAdapter.setFilterQueryProvider(new FilterQueryProvider() {
		    @Override
		    public Cursor runQuery(CharSequence constraint) 
		    {
				Log.d("RVILLE", "runQuery constraint:"+constraint);
		    	String selection = ContactsContract.Contacts.IN_VISIBLE_GROUP+" = '1' AND "+ContactsContract.Contacts.DISPLAY_NAME+" LIKE ?"+
		    			" AND "+ContactsContract.Contacts.HAS_PHONE_NUMBER+" = '1'";
		    	// The constraint is wrapped in % for LIKE, so it matches anywhere in the name:
		    	// "an" matches both "Anna" and "Dan".
		    	String[] selectionArgs = new String[] { "%"+constraint+"%" };
				return getActivity().managedQuery(uri, projection, selection, selectionArgs, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
		    }
		});
		
		m_lvContacts.setAdapter(m_slvAdapter);
	}
	
	/**
	 * Returns one label-prefixed string per phone row of the contact with the given id, in query
	 * order; an id with no phone rows gives an empty list.
	 */
	private ArrayList<String> getPhoneNumbers(String id) {
	 
		ArrayList<String> phones = new ArrayList<String>();
		// A null projection fetches every column, so DATA1 and TYPE can both be read below.
		Cursor pCur = getActivity().getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { id },
				null);
	 
		while (pCur.moveToNext()) 
            {
			String phnum = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
			// Removes every "+92" and a leading "0092", then spaces, brackets, dashes and other
			// plus signs. Example: "+92 (300) 123-4567" becomes "3001234567", then gains a leading
			// zero below to give "03001234567".
			phnum = phnum.replace("+92", "");
			phnum = phnum.replaceFirst("^0092", "");
			phnum = phnum.replace(" ", "");
			phnum = phnum.replace("(", "");
			phnum = phnum.replace(")", "");
			phnum = phnum.replace("-", "");
			phnum = phnum.replace("+", "");
			// "0092" in front is the same country code as "+92". After the symbols are removed, a
			// number that still starts with "00" loses one zero, keeping a single leading zero.
			if (phnum.startsWith("00"))
			{
				phnum = phnum.substring(1);
			}
			// A number made only of removed characters is empty here and becomes "0".
			if (!phnum.startsWith("0"))
			{
				phnum ="0"+phnum;
			}
            int type = pCur.getInt(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
            // Known types get their own label; any other type, custom ones included, gets the same
            // "Other" label as TYPE_OTHER.
            switch(type) 
            {
			    case android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_CAR:
					phnum = "Car: "+phnum; 
					break;
			    case android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
					phnum = "Home: "+phnum; 
					break;
			    case android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
					phnum = "Other: "+phnum; 
					break;
			    case android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
					phnum = "Work: "+phnum; 
					break;
			    case android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
					phnum = "Mobile: "+phnum; 
					break;
					default:
					phnum = "Other: "+phnum; 
					break;
            }
			Log.d("RVILLE", "runQuery constraint:"+phnum+":"+phnum);
			phones.add(phnum);
           }
           // This cursor comes straight from the content resolver rather than managedQuery, so it
           // is closed here.
           pCur.close();
	 
		return phones;
	 
	}
}
