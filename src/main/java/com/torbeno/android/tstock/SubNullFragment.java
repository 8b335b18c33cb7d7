package com.torbeno.android.tstock;

import android.os.Bundle;

/**
 * The hidden, empty tab of the collect screen. Selecting it first makes the switch to the real
 * first tab a change that the tab host reports.
 */
public class SubNullFragment extends TstockMainMenuFragment {

	public static TstockMainMenuFragment newInstance(int index) {
		SubNullFragment fragment = new SubNullFragment();
		Bundle arguments = new Bundle();
		arguments.putInt("index", index);
		fragment.setArguments(arguments);
		return fragment;
	}
}
