/*
 * Holds process-wide static values and a shared error dialog helper used by the screens and the
 * network code. The static fields are plain globals that other code sets and reads.
 * showErrorDialog builds an alert that can also send the app back to registration.
 */
package com.nortevo.android.doublenumber.models;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.actionbarsherlock.R;
import com.nortevo.android.doublenumber.RegistrationActivity;
import com.nortevo.android.doublenumber.SplashActivity;

public class DNCompanionSharedPreferences {

    /**
     * Device identifier that StatusFragment's requests send as the id query parameter.
     */
    public static String uuid;
    public static String intentCall;

    public static String phnum;

    /**
     * Private constructor, so the class is used only through its static members.
     */
    private DNCompanionSharedPreferences() {

    }


    public static void showErrorDialog(String title, String message, Activity context) {
        showErrorDialog(title, message, context, false);
    }

    /**
     * A null title or message falls back to the generic error and network error strings. With
     * bExit true, pressing OK wipes the preferences file named by SplashActivity.PREFS_NAME, opens
     * RegistrationActivity and finishes the calling activity. With bExit false, OK just closes the
     * dialog.
     */
    public static void showErrorDialog(String title, String message, Activity context, boolean bExit) {
        final Activity ctx = context;
        final boolean bInternalExit = bExit;
        if (title == null) {
            title = ctx.getString(R.string.error);
        }
        if (message == null) {
            message = ctx.getString(R.string.net_error);
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(title)
                .setMessage(message)
                .setPositiveButton(ctx.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (bInternalExit) {
                            SharedPreferences settings = ctx.getSharedPreferences(SplashActivity.PREFS_NAME, Activity.MODE_PRIVATE);
                            settings.edit().clear().apply();
                            ctx.startActivity(new Intent(ctx, RegistrationActivity.class));
                            ctx.finish();
                        }
                    }
                });
        dialog.show();
    }

}
