/*
 * Launch screen that sends the user to the right place. It reads the saved phone number and device
 * id from preferences, copies them into the DNCompanionSharedPreferences statics and clears
 * intentCall. After 2000 ms it opens OfflineActivity if both values are non-empty; otherwise it
 * opens RegistrationActivity if the network is online, or shows the shared error dialog if it is
 * not. The public key constants are also used by PinActivity and RegistrationActivity.
 */
package com.nortevo.android.doublenumber;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.nortevo.android.doublenumber.models.DNCompanionSharedPreferences;
import com.nortevo.android.doublenumber.models.NetworkStateManager;

public class SplashActivity extends Activity {
    
    /**
     * PREFS_NAME names the preferences file and also serves as the intent extra name for the
     * registration Bundle.
     */
    public static String PREFS_NAME="prefs";
    public static String UUID_KEY="uuid";
    public static String PHNUM_KEY="phnum";
    public static String PIN_KEY="pin";
    
    private String phNum;
    private String uuid;
    private NetworkStateManager networkStateManager = new NetworkStateManager();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        
        // Restore preferences
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // The empty-string defaults let the length checks below treat a device with no saved
        // registration as unregistered.
        phNum = settings.getString(PHNUM_KEY, "");
        uuid = settings.getString(UUID_KEY, "");
        
        DNCompanionSharedPreferences.phnum = this.phNum;
        DNCompanionSharedPreferences.uuid = this.uuid;
        DNCompanionSharedPreferences.intentCall = null;
      
        // show the splash screen for two seconds before moving on
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
              
            @Override
            public void run() {
                // If the activity is already finishing when the delayed task fires, no screen is
                // started.
                if(isFinishing()) return;
                // Both values must be non-empty; PinActivity saves them together once a PIN
                // matches.
                if(phNum.length() > 0 && uuid.length() > 0){
                    finish();
                    Intent offlineIntent = new Intent(SplashActivity.this, OfflineActivity.class);
                    startActivity(offlineIntent);
                }
                else if(networkStateManager.isOnline(SplashActivity.this)){
                    finish();
                    Intent regIntent = new Intent(SplashActivity.this, RegistrationActivity.class);
                    startActivity(regIntent);
                }
                else{
                    // The splash screen stays open here, because the dialog is shown without
                    // finishing the activity.
                    DNCompanionSharedPreferences.showErrorDialog(null, null, SplashActivity.this, true);
                }
            }
          }, 2000);
    }
}
