package com.nortevo.android.doublenumber.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.nortevo.android.doublenumber.CallSMSDialogFragment;
import com.nortevo.android.doublenumber.R;
import com.nortevo.android.doublenumber.models.DNCompanionSharedPreferences;

import java.util.ArrayList;

/**
 * A dial pad: the keys write a number, which then goes to the call/SMS dialog on either line.
 * A number the application was opened with (DNCompanionSharedPreferences.intentCall) is shown
 * first.
 */
public class DialpadFragment extends RoboSherlockFragment {
	EditText m_txtNumber;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View res = inflater.inflate(R.layout.fragment_dialpad,
				container, false);
		m_txtNumber = (EditText)res.findViewById(R.id.txtdialnum);
		if (DNCompanionSharedPreferences.intentCall != null)
		{
			m_txtNumber.setText(DNCompanionSharedPreferences.intentCall);
		}
		// Each digit key writes its own text: 0-9, * and #.
		View.OnClickListener keyListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				m_txtNumber.append(((Button)view).getText());
			}
		};
		int[] keys = { R.id.dial0, R.id.dial1, R.id.dial2, R.id.dial3, R.id.dial4, R.id.dial5,
				R.id.dial6, R.id.dial7, R.id.dial8, R.id.dial9, R.id.dialstar, R.id.dialhash };
		for (int key : keys)
		{
			res.findViewById(key).setOnClickListener(keyListener);
		}
		res.findViewById(R.id.dialdel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String number = m_txtNumber.getText().toString();
				if (number.length() > 0)
				{
					m_txtNumber.setText(number.substring(0, number.length() - 1));
				}
			}
		});
		res.findViewById(R.id.dialcall).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String number = m_txtNumber.getText().toString().trim();
				if (number.length() == 0)
				{
					return;
				}
				// Labelled like a contact's numbers, as CallSMSDialogFragment strips the label
				// before the first space.
				ArrayList<String> numbers = new ArrayList<String>();
				numbers.add("Number: " + number);
				CallSMSDialogFragment dialog = new CallSMSDialogFragment(numbers);
				dialog.show(getFragmentManager(), "callsms");
			}
		});
		return res;
	}
}
