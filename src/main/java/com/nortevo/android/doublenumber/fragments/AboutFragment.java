/*
 * Shows the About page, a view inflated from the fragment_about layout with no state or listeners.
 */
package com.nortevo.android.doublenumber.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.nortevo.android.doublenumber.R;

/**
 * Tells what the application is.
 */
public class AboutFragment extends RoboSherlockFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Passing false leaves adding the view to the container to the framework, which does it
		// itself.
		return inflater.inflate(R.layout.fragment_about, container, false);
	}
}
