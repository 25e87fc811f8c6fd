/*
 * Shows a fixed service description in a WebView and a button that opens an informational dialog.
 * onCreateView inflates the layout and loads the inline HTML. It then sets a WebViewClient that
 * shows a progress dialog while a page loads and hides it when loading finishes or fails. The
 * button's dialog takes its title and text from string resources, and its OK button closes it.
 */
package com.nortevo.android.doublenumber.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.nortevo.android.doublenumber.R;

public class ServiceInfoFragment extends RoboSherlockFragment 
   {
    WebView mWebView;
    ImageButton mVideo;
	
	public ServiceInfoFragment()
      {
	   }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	   {
		final View v = inflater.inflate(R.layout.fragment_serviceinfo, container, false);
		// The apostrophes and ampersands in this text are written as numeric HTML entities.
		String customHtml = "<html><body><p>There is so much to manage in life already that having to manage different mobiles or SIMs for work or personal use or any other reason is not something that you really look forward to. For the first time in Pakistan, Ufone has come up with a breakthrough technology of Double Number service. Finally you do not need to carry two mobiles or SIMs with this service you will get a virtual number on your original number. Meaning two numbers on one SIM. With Double Number you can switch off your business number while keeping your other number open for family and friends or simply operate two businesses with one SIM. Charges Rs.30 + Tax / Month for Post pay and Rs.7+t/week for prepaid users.</p>\n\t<p>Ufone introduces a special feature of Double Number called MyTunes. Now with Double Number&#39;s MyTunes, U can set the caller tune yourself instead of listening to the tunes set by the person U call. U can set different tunes for different numbers, different tune for a specific time or set a default tune. Daily subscription charges are Rs. 1+Tax/Day and weekly charges for downloading content are Rs. 1.25+Tax/Week.</p>\n\t<p>With Double Number Ufone also gives you Missed Call Notification Alerts specifically for your Double Number, so that calls to your Double Number during its off time are notified separately and not to be confused with the same for your primary number. Moreover, this service is provided for free.</p>\n\t<p>Service Charges:<br />Subscription Charges: Rs.30+Tax/Mon for Post pay users &#38; Re.7+Tax/Week for Prepaid users<br />Call Charges (On-Net/ Off-Net): Rs. 1.30+Tax per Minute<br />SMS Charges (On-Net/ Off-Net): Rs.0.50+tax/SMS<br />660 IVR Charges: Re. 1+Tax/Minute<br />MyTunes Charges: subscription charges are Rs. 1+Tax/Day and content is charged at Rs. 1.25+Tax/Week</p>\nTerms and Conditions:\n\t<ul>\n\t<li>Service will be available for both pre-paid and post-pay users.</li>\n\t\t<li>Users can get a Double number through an SMS/IVR &#38; USSD.</li>\n\t\t<li>Only one Double number can be mapped against one primary number.</li>\n\t\t<li>Double Number will be provided to Ufone customers from an inventory, which is specifically reserved for this service.</li>\n\t\t<li>Billing will be done on Primary number only. Service is not designed for Incoming/Outgoing international roamers.</li>\n\t\t<li>International calls &#38; SMS from double number will not be allowed.</li>\n\t\t<li>Double Number will be assigned against the primary number. Assigned MSISDNs will not be available for anyone else.</li>\n\t\t<li>Since Double number will be attached with active primary number hence customer&#39;s record will also be available in Customer Care System. Customer&#39;s CNIC or Passport Number is not required for the activation. Customer does not need to visit any Ufone service centre or franchise to obtain the DN.</li>\n\t\t<li>Balance transfer is not possible through Double number, as it will only be used for CLI purpose.</li>\n\t\t<li>Users can&#39;t avail SMS and voice buckets on Double Number.</li>\n\t\t<li>Users having SMS buckets will be charged Rs.0.50/SMS for each sms they will send to Double Number.</li>\n\t\t<li>Users cannot port-out their Double number.</li>\n\t\t<li>Double number will automatically become idle after 6 months once the primary number port-out.</li>\n\t\t<li>If user has voice &#38; SMS bucket &#38; makes call or send SMS from DN then will be charged as per DN charges.</li>\n\t\t<li>Other prefix based VAS services cannot be used through DN.</li>\n\t</ul>\n</body></html>";
		mWebView = (WebView) v.findViewById(R.id.serviceinfodetail);
		// loadDataWithBaseURL takes the markup inline, with no URL encoding, so the '#' of each
		// entity stays in the page and no network request is made for this content.
		mWebView.loadDataWithBaseURL(null, customHtml, "text/html", "UTF-8", null);
		// The client holds one progress dialog at a time in _dialog. onPageStarted creates it, and
		// onPageFinished or onReceivedError dismisses it.
		mWebView.setWebViewClient(new WebViewClient() {
			// Shared by the three callbacks below; it refers to the dialog from the most recent
			// onPageStarted.
			ProgressDialog _dialog;
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// ProgressDialog.show displays the dialog at once, with an empty title and a wait
				// message.
				_dialog = ProgressDialog.show(getActivity(), "",
						"Please wait...");
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Closes the dialog that onPageStarted opened for this load.
				_dialog.dismiss();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// The dismissal is wrapped so that an exception is printed rather than thrown out
				// of the error callback.
				try {
					_dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
		
		mVideo = (ImageButton) v.findViewById(R.id.imageButton);
		mVideo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Built on the host activity, since an alert dialog needs an activity context.
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(R.string.video_message)
						.setTitle(R.string.video_title)
						.setPositiveButton(R.string.ok, null);
				AlertDialog dialog = builder.create();
				dialog.show();			
			}
		});
		
		return v;
	   }
   }
