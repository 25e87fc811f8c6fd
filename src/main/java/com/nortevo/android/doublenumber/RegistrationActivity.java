/*
 * Registers the device and the phone number the user enters. It works out a device id, sends a
 * "register" request through RestendFacade, and handles the reply asynchronously in OnRestReceive,
 * which the IRestBase interface requires. When the reply has status OK it passes the id, the
 * number and the server's PIN code to PinActivity, then finishes. A non-OK status shows a
 * registration alert. Any other kind of reply shows the shared error dialog.
 */
package com.nortevo.android.doublenumber;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;
import com.nortevo.android.doublenumber.models.DNCompanionSharedPreferences;
import com.nortevo.android.doublenumber.models.RegisterResponse;
import com.nortevo.android.doublenumber.models.RestendFacade;
import com.nortevo.android.doublenumber.models.SubscriberInfo;

import java.util.ArrayList;

import roboguice.inject.InjectView;

public class RegistrationActivity extends RoboSherlockFragmentActivity
		implements IRestBase {

	@InjectView(R.id.txtphnum) EditText txtPhNum;
	@InjectView(R.id.btncontinue) Button btnContinue;
	
	/**
	 * These fields are kept on the activity because OnRestReceive needs them later, after the
	 * request completes, to build the PinActivity bundle.
	 */
	public String uuid;
    public String phnum;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		
		// The id is tried from three sources in turn: first the telephony device id, then the
		// subscriber id, then Settings.Secure ANDROID_ID. A source is skipped when it gives null
		// or only whitespace.
		TelephonyManager tMgr =(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		uuid = tMgr.getDeviceId();
		if(uuid == null || uuid.trim().length() < 1)
		    uuid = tMgr.getSubscriberId();
		if(uuid == null || uuid.trim().length() < 1)
		    uuid = Secure.getString(getContentResolver(), Secure.ANDROID_ID);
		if(uuid.equalsIgnoreCase("000000000000000")){
		    uuid = "123456789012345";
		}
		
		btnContinue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The number is read at click time and stored in phnum, so a reply carries
				// whatever was typed when Continue was last pressed.
				phnum = txtPhNum.getText().toString();
				SubscriberInfo sInfo = new SubscriberInfo();
				
				sInfo.setSubscriber(phnum);
				sInfo.setUuid(uuid);
				
				// "register" is the request id. It comes back as the id argument of OnRestReceive,
				// which is how the reply is told apart from others.
				new RestendFacade(RegistrationActivity.this, RegistrationActivity.this, 
						"register", sInfo, "", RegisterResponse.class).getModel();
			}
		});
		
	}

	@Override
	public void OnRestReceive(Object id,Object data) {
        // A reply may arrive as a list; the first element is taken. Because the same step is
        // repeated below, a list nested inside a list is unwrapped too.
        if(data instanceof ArrayList<?>){
            data = ((ArrayList<Object>)data).get(0);
        }
		
		System.out.println("DATA");
		if(data instanceof ArrayList<?>){
            data= ((ArrayList<Object>)data).get(0);
        }
		// id is assumed to be a String. Replies with any id other than "register" (ignoring case)
		// fall through with no action.
		String str=(String)id;
		if(str.equalsIgnoreCase("register")){
			if(data instanceof RegisterResponse){
				if(((RegisterResponse)data).getStatus().equalsIgnoreCase("OK")){
					Log.d("pin", "pin received");
					Intent pinIntent = new Intent(RegistrationActivity.this, PinActivity.class);
					Bundle b = new Bundle();
					b.putString(SplashActivity.UUID_KEY, uuid);
					b.putString(SplashActivity.PHNUM_KEY, phnum);
					// The PIN travels to PinActivity inside the intent, and the comparison is done
					// there on the device.
					b.putString(SplashActivity.PIN_KEY, ((RegisterResponse)data).getPin_code());
					pinIntent.putExtra(SplashActivity.PREFS_NAME, b);		
					// Finishing first keeps the registration screen off the back stack.
					finish();
			        startActivity(pinIntent);
				}
				 else {
					 AlertDialog alertDialog = new AlertDialog.Builder(
		                        RegistrationActivity.this).create();
		                    alertDialog.setTitle("Registration Error");
		                    alertDialog.setMessage(RegistrationActivity.this.getResources().getString(R.string.regerr));
		                    
		                    // Setting OK Button
		                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
		                            public void onClick(DialogInterface dialog, int which) {
		                            }
		                    });
		                                       
		                    alertDialog.setIcon(R.drawable.ic_launcher);
		                     
		                    // Showing Alert Message
		                    alertDialog.show();
			     }		
			}
			else{
				// Any reply that is not a RegisterResponse, such as an error object, ends up here.
				DNCompanionSharedPreferences.showErrorDialog(null, null, this);
			}
		}
	}
}
