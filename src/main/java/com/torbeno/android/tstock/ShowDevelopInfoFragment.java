/*
 * Inflates a fixed information layout and puts the installed package's version name into one of
 * its text views.
 */
package com.torbeno.android.tstock;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbeno.core.MainMenuFragment;

/**
 * Shows who made the app, how to call them and the app's version.
 */
public class ShowDevelopInfoFragment extends TstockMainMenuFragment {

	public static MainMenuFragment newInstance(int index) {
		ShowDevelopInfoFragment fragment = new ShowDevelopInfoFragment();
		Bundle arguments = new Bundle();
		arguments.putInt("index", index);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.main_show_develop_info, container, false);
		// Flag 0 asks the package manager for the basic package information only, and versionName
		// comes from the app's manifest.
		try {
			((TextView) view.findViewById(R.id.main_show_develop_info_textView52)).setText(
					myActivity.getPackageManager().getPackageInfo(myActivity.getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// the layout's version text stays
		}
		return view;
	}
}
