package com.torbeno.core;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Vibrator;

import com.torbeno.core.om.Phrase;
import com.torbeno.core.om.SiteIPList;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.TreeMap;

/**
 * A screen of the main menu. Each is created for a menu item, whose ID it keeps as "index".
 */
public class MainMenuFragment extends Fragment {

	protected static final String TAG = "MainMenuFragment";

	/** This device's ID, the name it has on the server. */
	public static String DEVICEID;

	protected LikDBAdapter DBAdapter;
	protected NumberFormat nf;
	protected Vibrator myVibrator;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		DBAdapter = MainMenuActivity.DBAdapter;
		// Quantities are typed back into fields and parsed, so no grouping.
		nf = NumberFormat.getInstance(Locale.US);
		nf.setGroupingUsed(false);
		myVibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
	}

	/** The ID of the menu item this screen was created for. */
	public int getIndex() {
		return getArguments().getInt("index", 0);
	}

	/** Code to value of one kind of the current company's parameters; never null. */
	public TreeMap<String, String> getKindMap(int kind) {
		Phrase phrase = new Phrase();
		phrase.setCompanyID(((MainMenuActivity) getActivity()).currentCompany.getCompanyID());
		phrase.setKind(kind);
		return phrase.getKindMap(DBAdapter);
	}

	/** The server entry of a type ("U": download and upload). */
	protected SiteIPList getSiteIP(String type) {
		return SiteIPList.read(getActivity(), type);
	}
}
