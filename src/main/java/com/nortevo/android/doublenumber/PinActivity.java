/*
 * Checks the PIN that the registration step received against what the user types. It reads the
 * device id, phone number and expected PIN from a Bundle that RegistrationActivity stores as an
 * intent extra under SplashActivity.PREFS_NAME. On a case-insensitive match it saves the id and
 * number to the shared preferences file that SplashActivity reads at launch, and copies them into
 * the DNCompanionSharedPreferences statics. It then replaces itself with OfflineActivity. On a
 * mismatch it shows an alert and stays open for another try.
 */
package com.nortevo.android.doublenumber;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;
import com.nortevo.android.doublenumber.models.DNCompanionSharedPreferences;

import roboguice.inject.InjectView;

public class PinActivity extends RoboSherlockFragmentActivity {
	
	public String uuid;
	public String phnum;
	public String pin;
	@InjectView(R.id.txtpin) EditText txtPin;
	@InjectView(R.id.btnverify) Button btnVerify;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pin);
		
		// The extra name and the Bundle keys must match the ones RegistrationActivity uses when it
		// builds the intent.
		Bundle b = getIntent().getBundleExtra(SplashActivity.PREFS_NAME);
		uuid = b.getString(SplashActivity.UUID_KEY);
		phnum = b.getString(SplashActivity.PHNUM_KEY);
		pin = b.getString(SplashActivity.PIN_KEY);
		
		btnVerify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// equalsIgnoreCase means letter case in the typed PIN is ignored, so "ab12"
				// matches "AB12".
				if(pin.equalsIgnoreCase(txtPin.getText().toString())){
					SharedPreferences settings = getSharedPreferences(SplashActivity.PREFS_NAME, MODE_PRIVATE);
				    SharedPreferences.Editor editor = settings.edit();
				    editor.putString(SplashActivity.UUID_KEY, uuid);
				    editor.putString(SplashActivity.PHNUM_KEY, phnum);
				    // commit() writes synchronously, so the saved id and number are on disk before
				    // this screen closes. The PIN itself is never saved.
				    editor.commit();
				    
				    // SplashActivity loads these statics only at startup, so they are set here for
				    // screens used during this session.
				    DNCompanionSharedPreferences.phnum = phnum;
                    DNCompanionSharedPreferences.uuid = uuid;
					// finish() runs before startActivity so that Back from OfflineActivity does
					// not return to the PIN screen.
					finish();
					Intent offlineIntent = new Intent(PinActivity.this, OfflineActivity.class);
                    startActivity(offlineIntent);
				}
				else{
					AlertDialog alertDialog = new AlertDialog.Builder(
                            PinActivity.this).create();
                        alertDialog.setTitle("PIN Error");
                        alertDialog.setMessage(PinActivity.this.getResources().getString(R.string.pinerr));
                        
                        // Setting OK Button
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                // The listener is empty, so OK only dismisses the dialog and the
                                // user can edit the PIN.
                                public void onClick(DialogInterface dialog, int which) {
                                }
                        });
                                           
                        alertDialog.setIcon(R.drawable.ic_launcher);
                         
                        // Showing Alert Message
                        alertDialog.show();
				}
				
			}
		});
	}
}
