/*
 * Builds a dialog listing a contact's numbers as radio buttons, and on Call or Message starts an
 * ACTION_CALL or ACTION_SENDTO intent for the chosen number. The list given to the constructor is
 * kept in the fragment's arguments, so the system can recreate the fragment, and read in
 * onCreateDialog. Each button handler reads the checked radio buttons back from the dialog's own
 * views, cuts off the label up to the first space, and puts 66 in front when the line_dn option is
 * checked.
 */
package com.nortevo.android.doublenumber;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;

import roboguice.fragment.RoboDialogFragment;

public class CallSMSDialogFragment extends RoboDialogFragment {

	/**
	 * Labelled numbers. Each must contain a space after its label, because both handlers keep only
	 * the text from the first space onward.
	 */
	private ArrayList<String> phoneNumbers;

	public CallSMSDialogFragment() {
	}

	public CallSMSDialogFragment(ArrayList<String> _phoneNumbers) {
		phoneNumbers = _phoneNumbers;
		Bundle args = new Bundle();
		args.putStringArrayList("phoneNumbers", _phoneNumbers);
		setArguments(args);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		phoneNumbers = getArguments().getStringArrayList("phoneNumbers");
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();

		// Makes sure only the first number added becomes the checked button, so a number is
		// already selected when the dialog opens.
		boolean bDefault = true;
		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		final View v = inflater.inflate(R.layout.dialog_callsms, null);
		RadioGroup rgPhone = (RadioGroup) v.findViewById(R.id.number_selector);
		for (String num : phoneNumbers) {
			RadioButton rb1 = new RadioButton(getActivity());
			rb1.setText(num);
			rgPhone.addView(rb1);
			if (bDefault) {
				// RadioGroup gives a generated id to a child added without one. That is why
				// check() runs after addView, once getId() returns a usable id.
				rgPhone.check(rb1.getId());
				bDefault = false;
			}
		}

		builder.setView(v);
		builder
				.setMessage(R.string.callsms)
				.setPositiveButton(R.string.call,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// Views are looked up through the dialog passed in, not the
								// captured v. The line choice comes from line_selector in the same
								// layout.
								RadioGroup rgPhone = (RadioGroup) ((AlertDialog) dialog)
										.findViewById(R.id.number_selector);
								int selectedIntegerId = rgPhone
										.getCheckedRadioButtonId();

								RadioButton phone = (RadioButton) ((AlertDialog) dialog)
										.findViewById(selectedIntegerId);
								// Example: "Mobile: 0123" has its first space at index 7, so
								// substring gives " 0123", and trim() leaves "0123".
								String phoneNum = phone.getText().toString();
								// Strip the "Type: " label in front of the number
								phoneNum = phoneNum.substring(phoneNum
										.indexOf(" ")).trim();
								Log.d("RVILLE", phoneNum);

								RadioGroup rgLine = (RadioGroup) ((AlertDialog) dialog)
										.findViewById(R.id.line_selector);
								int selectedIntegerIdLine = rgLine
										.getCheckedRadioButtonId();
								// Only when line_dn is checked is "66" prepended to the stripped
								// number. Any other line choice leaves the number unchanged.
								if (selectedIntegerIdLine == R.id.line_dn) {
									Log.d("RVILLE", "DOUBLE");
									phoneNum = "66" + phoneNum;
								} else {
									Log.d("RVILLE", "NORMAL");
								}
								String uri = "tel:" + phoneNum.trim();
								Intent intent = new Intent(Intent.ACTION_CALL);
								intent.setData(Uri.parse(uri));
								startActivity(intent);
							}
						})
				.setNeutralButton(R.string.message,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// Same selection, label-stripping and prefix steps as the Call
								// handler, but the result goes into an smsto: URI for
								// ACTION_SENDTO.
								RadioGroup rgPhone = (RadioGroup) ((AlertDialog) dialog)
										.findViewById(R.id.number_selector);
								int selectedIntegerId = rgPhone
										.getCheckedRadioButtonId();

								RadioButton phone = (RadioButton) ((AlertDialog) dialog)
										.findViewById(selectedIntegerId);
								String phoneNum = phone.getText().toString();
								phoneNum = phoneNum.substring(phoneNum
										.indexOf(" ")).trim();
								Log.d("RVILLE", phoneNum);

								RadioGroup rgLine = (RadioGroup) ((AlertDialog) dialog)
										.findViewById(R.id.line_selector);
								int selectedIntegerIdLine = rgLine
										.getCheckedRadioButtonId();
								if (selectedIntegerIdLine == R.id.line_dn) {
									Log.d("RVILLE", "DOUBLE");
									phoneNum = "66" + phoneNum;
								} else {
									Log.d("RVILLE", "NORMAL");
								}
								Uri smsUri = Uri.parse("smsto:" + phoneNum);
								Intent intent = new Intent(
										Intent.ACTION_SENDTO, smsUri);
								startActivity(intent);
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							// AlertDialog dismisses itself after any button is pressed, so nothing
							// else is needed here.
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// User cancelled the dialog
							}
						});
		// Create the AlertDialog object and return it
		return builder.create();
	}

}
