/*
 * Shows a fixed page of help questions and answers in a WebView, with an Up button in the action
 * bar. The HTML is built in code and given to loadDataWithBaseURL. A WebViewClient shows a progress dialog
 * when a page starts loading and dismisses it when the page finishes or reports an error. The
 * WebView field is injected by RoboGuice, so it can only be used after setContentView.
 */
package com.nortevo.android.doublenumber;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.view.MenuItem;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockActivity;

import roboguice.inject.InjectView;

public class HelpActivity extends RoboSherlockActivity {
	/**
	 * Filled by RoboGuice from R.id.helpdetail when the content view is set.
	 */
	@InjectView(R.id.helpdetail)
	WebView mHelpView;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Must run before any use of mHelpView, because the injection happens at this point.
		setContentView(R.layout.activity_help);
        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Each paragraph holds one question and its answer. Hyphens and question marks are written
		// as numeric HTML character references. Any edit must keep the string valid HTML, since it
		// goes straight to loadDataWithBaseURL with no further processing.
		String customHtml = "<p>&#45; Why does the application asks to register&#63;<br />The application requires your verified phone number to operate, this is used as a safety measure. You get a PIN as an SMS on the entered number, if you own the number, you will get it. If you made a mistake you can always start over.</p>\n"
        +"<p>&#45; How do I get a Double Number&#63;<br />You get an automatic double number by subscribing from within the application on Status tab or by dialing *660# from your phone.</p>\n"
        +"<p>&#45; How do I renew my subscription&#63;<br />The Status tab shows expiry date of your current subscription, an automatic renewal attempt is made on the day of expiry and you would only need to manually renew if there was low balance at the day of subscription expiry.</p>\n"
        +"<p>&#45; Do I need to renew my subscription&#63;<br />You only need to renew your double number subscription if the automatic renewal failed due to low balance.</p>\n"
        +"<p>&#45; How do I unsubscribe from the service&#63;<br />Use the unsubscribe button on the Status tab. Please note that any billing will cease immediately but any left over days will not be refunded. Also subscribing to the service again within 3 months of last activity will give you the same double number again.</p>\n"
        +"<p>&#45; Why do I get the same Double Number upon re&#45;subscribing to the service&#63;<br />As per Ufone&#39;s policies under the PTA, subscribers can not get a different double number every time, and the number is retained for at least three months from last activity.</p>\n"
        +"<p>&#45; How do I switch on/off my Double Number&#63;<br />Use the Power switch on the Status tab.</p>\n"
        +"<p>&#45; How can I schedule the timings for my Double Number to be switched on&#63;<br />Use the Change Schedule button on the Status tab under the power switch.</p>\n"
        +"<p>&#45; How do I switch on/off Missed Call Notifications&#63;<br />Use the MCN Alerts switch on the Status tab.</p>\n"
        +"<p>&#45; How do I make a call&#63;<br />Use the Call/SMS tab and dial any of your contacts, Line1 is your original number and Line2 is your Double Number.</p>\n"
        +"<p>&#45; How do I send an SMS&#63;<br />Use the Call/SMS tab and select SMS icon for the contact, Line1 is your original number and Line2 is your Double Number.</p>\n"
        +"<p>&#45; How do I bar a number&#63;<br />Use the Block tab to configure barring options.</p>\n"
        +"<p>&#45; How do I unblock a number&#63;<br />Use the Edit button on the Block tab to remove and barring options added previously.</p>\n"
        +"<p>&#45; What about MyTunes for Double Number&#63;<br />This option requires a lot of media files and hence is available only via IVR, please dial 660 from your phone to configure MyTunes.</p>";
		
		mHelpView.loadDataWithBaseURL(null, customHtml, "text/html", "UTF-8", null);
		mHelpView.setWebViewClient(new WebViewClient() {
			// Shared by the three callbacks below: created in onPageStarted, then dismissed in
			// onPageFinished or onReceivedError.
			ProgressDialog _dialog;
			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				// A new dialog is created on every page start, replacing whatever reference
				// _dialog held before.
				_dialog = ProgressDialog.show(HelpActivity.this, "", "Please wait...");
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				_dialog.dismiss();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				try{
					// The dismissal is wrapped so an exception from it, such as when no dialog has
					// been created yet, is printed instead of propagating out of the callback.
					_dialog.dismiss();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

		});

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// rv is never reassigned, so this always returns false, even after handling the Up button.
    	boolean rv = false;
    	switch (item.getItemId()) {
        case android.R.id.home:
            // This ID represents the Home or Up button. Use NavUtils to allow
            // users to navigate up one level in the application structure.
            NavUtils.navigateUpFromSameTask(this);
            break;
		}
	    return rv;
    }
}
