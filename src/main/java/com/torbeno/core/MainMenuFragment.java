package com.torbeno.core;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbeno.core.om.Phrase;
import com.torbeno.core.om.SiteIPList;
import com.torbeno.core.view.BaseDataAdapter;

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

	/** A list's header cells take the header dragged onto them. */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setColumnDropTargets(view);
	}

	/** Header cells are the text views whose contentDescription is their column index. */
	private void setColumnDropTargets(View view) {
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				setColumnDropTargets(group.getChildAt(i));
			}
		} else if (view instanceof TextView && view.getContentDescription() != null
				&& TextUtils.isDigitsOnly(view.getContentDescription())) {
			view.setOnDragListener(COLUMN_DROP);
		}
	}

	/**
	 * A header dropped on another of the same header takes its place, and the adapter (the
	 * dragged header's tag) shows its columns in the new order.
	 */
	private static final View.OnDragListener COLUMN_DROP = new View.OnDragListener() {
		@Override
		public boolean onDrag(View target, DragEvent event) {
			View dragged = (View) event.getLocalState();
			if (event.getAction() == DragEvent.ACTION_DROP && dragged.getParent() == target.getParent()) {
				ViewGroup header = (ViewGroup) target.getParent();
				int from = header.indexOfChild(dragged);
				int to = header.indexOfChild(target);
				header.removeView(dragged);
				header.addView(dragged, to);
				((BaseDataAdapter<?>) dragged.getTag()).moveColumn(from, to);
			}
			return true;
		}
	};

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
