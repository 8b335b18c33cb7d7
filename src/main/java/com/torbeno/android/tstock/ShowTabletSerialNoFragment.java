/*
 * Shows the inherited DEVICEID in a single text view; the download screen sends the same value to
 * the server as siteName.
 */
package com.torbeno.android.tstock;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbeno.core.MainMenuFragment;

/**
 * Shows this tablet's device ID, the name it has on the ERP server.
 */
public class ShowTabletSerialNoFragment extends TstockMainMenuFragment {

	public static MainMenuFragment newInstance(int index) {
		ShowTabletSerialNoFragment fragment = new ShowTabletSerialNoFragment();
		Bundle arguments = new Bundle();
		arguments.putInt("index", index);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.main_show_tablet_serail_no, container, false);
		((TextView) view.findViewById(R.id.main_show_tablet_serail_no_textView1)).setText(DEVICEID);
		return view;
	}
}
