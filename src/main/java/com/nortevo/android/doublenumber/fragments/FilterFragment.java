/*
 * Shows the user's call filter list and lets them add an entry, using RestendFacade requests.
 * onCreateView builds the screen, sets up the select-all box and the add button, and requests the
 * "call_filter" list keyed by DNCompanionSharedPreferences.uuid. Adding an entry sends a "bar"
 * request with the type and number, then requests "call_filter" again. OnRestReceive compares its
 * id with these request names: it rebuilds the list adapter from a successful "call_filter" reply
 * and shows the error dialog on failures. The select-all box and the adapter share the
 * MyStringPair items, whose checked flag holds each row's state.
 */
package com.nortevo.android.doublenumber.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.nortevo.android.doublenumber.IRestBase;
import com.nortevo.android.doublenumber.R;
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

public class FilterFragment extends RoboSherlockFragment 
                            implements IRestBase
   {
   public FilterFragment()
      {
      }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	   {
		setHasOptionsMenu(true);
		final View res = inflater.inflate(R.layout.fragment_filter, container, false);
		
        TextView columnHeader1 = (TextView) res.findViewById(R.id.column_header1);
        TextView columnHeader2 = (TextView) res.findViewById(R.id.column_header2);
        // Header labels follow the order of the row pair: phone first, then type.
        columnHeader1.setText("Phone");
        columnHeader2.setText("Type");
        
        ListView listBlock =  (ListView) res.findViewById(R.id.listblock);
        final EditText txtPhnum =  (EditText) res.findViewById(R.id.textblockphnum);
        final Spinner spnType =  (Spinner) res.findViewById(R.id.spnblocktype);
        CheckBox checkAll = (CheckBox)res.findViewById(R.id.chkall);
        checkAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
           {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) 
			   {
				// The row views that currently exist are toggled, and every row's pair takes the
				// same state, so rows scrolled out of view show it when laid out again.
				ListView listBlock =  (ListView) res.findViewById(R.id.listblock);
				int count = listBlock.getChildCount();
				for (int i=0;i<count;++i)
				   {
					CheckBox delBox =(CheckBox)listBlock.getChildAt(i).findViewById(R.id.chkdel);
					delBox.setChecked(b);
				   }
				for (int i=0;i<listBlock.getCount();++i)
				   {
					((MyStringPair)listBlock.getItemAtPosition(i)).checked = b;
				   }
			   }
           });
        
        Button addButton = (Button) res.findViewById(R.id.btnadd);
        addButton.setOnClickListener(new View.OnClickListener() 
           {
           @Override
           public void onClick(View v) 
              {
        	   String phnum = txtPhnum.getText().toString();
        	   // The text of the spinner's selected entry is sent as the filter type.
        	   String type = spnType.getSelectedItem().toString();
        	   // reject input containing letters
        	   if (!phnum.toLowerCase().equals(phnum.toUpperCase()))
        	      {
                 // Any cased letter makes the two case forms differ: "0300abc" is rejected, while
                 // "0300-123" passes. Only letters are caught here; digits and symbols go on to
                 // the request.
                 DNCompanionSharedPreferences.showErrorDialog(null, null, getActivity());
        	      }
        	   else
        		  {
                 // Type and number are URL-encoded because they are joined into a query string. An
                 // ErrorModel here shows the dialog, and the list request below still runs.
                 BaseModel bm = new RestendFacade(FilterFragment.this, getActivity(), "bar", null, "id="+DNCompanionSharedPreferences.uuid+"&type="+Uri.encode(type)+"&target="+Uri.encode(phnum), FilterResponse.class).getModel();
                 if( bm instanceof ErrorModel )
                    {
                    DNCompanionSharedPreferences.showErrorDialog(null, null, getActivity());
                    }
                 // Requests the full list again so the new entry shows once OnRestReceive handles
                 // the reply.
                 bm = new RestendFacade(FilterFragment.this, getActivity(), "call_filter", null, "id="+DNCompanionSharedPreferences.uuid, FilterResponse.class).getModel();
                 if( bm instanceof ErrorModel )
                    {
                    DNCompanionSharedPreferences.showErrorDialog(null, null, getActivity());
                    }
                 // The inputs reset to the first type and an empty number after both requests,
                 // whether or not they failed.
                 spnType.setSelection(0);
                 txtPhnum.setText("");
        		  }
              }
           });

        // Initial load; only an ErrorModel result is checked here, and the rows are built in
        // OnRestReceive.
        BaseModel bm = new RestendFacade(FilterFragment.this, getActivity(), "call_filter", null, "id="+DNCompanionSharedPreferences.uuid, FilterResponse.class).getModel();
        if( bm instanceof ErrorModel )
           {
           DNCompanionSharedPreferences.showErrorDialog(null, null, getActivity());
           }
        return res;
	   }

	@Override
	public void OnRestReceive(Object id, Object data)
	   {
	  	// A response arriving after the view has been destroyed has nothing left to show.
	  	if (getView() == null)
	  	  {
	  	   return;
	  	  }
	  	// A list-valued response is reduced to its first element, so single objects and
	  	// one-element lists are handled the same way below.
	  	if (data instanceof ArrayList)
		  {
	  	   data = ((ArrayList) data).get(0);
		  }
		// A failed "bar" add call shows the error dialog; only "call_filter" responses update the
		// screen.
		if (((String)id).equalsIgnoreCase("bar") && !(data instanceof FilterResponse && ((FilterResponse)data).getStatus().equalsIgnoreCase("OK")))
		    {
		    DNCompanionSharedPreferences.showErrorDialog(null, null, getActivity());
		    }
		if (((String)id).equalsIgnoreCase("call_filter"))
		    {
			// A reply to call_filter that is not a FilterResponse shows the error dialog. A
			// FilterResponse whose status is not OK leaves the current list unchanged.
			if (data instanceof FilterResponse)
			   {
				if (((FilterResponse)data).getStatus().equalsIgnoreCase("OK"))
				   {
					BlockResponse[] blocks = ((FilterResponse)data).getCall_filters();
					List<MyStringPair> pairs = new ArrayList<MyStringPair>();
					for(BlockResponse block : blocks)
					   {
						// Every rebuilt row starts unchecked, whatever the select-all box shows.
						pairs.add(new MyStringPair(false, block.getPhone(), block.getType()));
				      }
			        ListView view = (ListView)getView().findViewById(R.id.listblock);
			        MyStringPairAdapter adapter = new MyStringPairAdapter(getActivity(), pairs);
			        // A new adapter replaces the old one, so any checks the user had made are
			        // dropped.
			        view.setAdapter(adapter);
				   }
			   }
			else
			   {
	           DNCompanionSharedPreferences.showErrorDialog(null, null, getActivity());
			   }
		    }
	   }
	}
