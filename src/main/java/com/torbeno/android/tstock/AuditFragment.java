/*
 * Shows a stock-take audit list while the collect screen fills the main frame, querying the shared
 * adapter with that screen's stock-take, site and supplier and the chosen display type. It reads
 * CollectFragment fields (omQTV, selectedQSS, sp1b, b2) directly. It therefore works only while
 * that fragment is the one found in main_frameLayout1, and otherwise swaps in the stock-take list.
 * A radio group switches between all rows and differing rows and re-queries. Header cells can be
 * dragged by a long press and widened by a tap, with their widths recorded in the adapter.
 */
package com.torbeno.android.tstock;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torbeno.android.tstock.view.AuditDataAdapter;
import com.torbeno.android.tstock.view.QuerySuppliersView;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

public class AuditFragment extends TstockMainMenuFragment implements
		View.OnLongClickListener, View.OnClickListener {
	private static final String TAG = AuditFragment.class.getCanonicalName();
	/**
	 * Display type codes passed as the last argument of gatherData; the screen starts in DIFF
	 * mode.
	 */
	public static final String DISPLAY_TYPE_ALL = "1";
	public static final String DISPLAY_TYPE_DIFF = "2";

	/**
	 * The collect screen found in the main frame; it is set in queryAudit before any listener
	 * below can fire.
	 */
	CollectFragment CF;
	LinearLayout ll0;
	TextView tv1;
	String displayType = DISPLAY_TYPE_DIFF;

	public static TstockMainMenuFragment newInstance(int index) {
		Log.v(TAG, "in AuditFragment newInstance(" + index + ")");
		AuditFragment f = new AuditFragment();
		// Supply index input as an argument.
		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		return queryAudit(inflater, container, savedInstanceState);
	}

	private View queryAudit(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.main_audit, container, false);
		// The audit view must sit in a different container, because this looks up whatever
		// fragment currently fills main_frameLayout1.
		Fragment collectFrameFragment = getFragmentManager().findFragmentById(
				R.id.main_frameLayout1);
		if (collectFrameFragment instanceof CollectFragment) {
			CF = (CollectFragment) collectFrameFragment;
			// Without a current stock-take there is nothing to audit, so the bare layout is
			// returned with no adapter or listeners.
			if (CF.omQTV == null) {
				return rootView;
			}
		} else {
			// not shown over the collect screen: go back to the stock-take list
			TstockMainMenuFragment f = QueryTstockFragment
					.newInstance(R.id.mainmenu_item32);
			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();
			transaction
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			transaction.replace(R.id.main_frameLayout1, f);
			transaction.commit();
			return rootView;
		}
		final RadioGroup radioGroup = (RadioGroup) rootView
				.findViewById(R.id.Audit_radioGroup1);
		final RadioButton allRadio = (RadioButton) rootView
				.findViewById(R.id.Audit_radio0);
		final RadioButton diffRadio = (RadioButton) rootView
				.findViewById(R.id.Audit_radio1);

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only the button that is now checked sets displayType; the label s is used only
				// for the log line.
				String s;
				switch (checkedId) {
				case R.id.Audit_radio0:
					s = allRadio.getText().toString();
					if (allRadio.isChecked()) {
						displayType = DISPLAY_TYPE_ALL;
					}
					break;
				case R.id.Audit_radio1:
					s = diffRadio.getText().toString();
					if (diffRadio.isChecked()) {
						displayType = DISPLAY_TYPE_DIFF;
					}
					break;
				default:
					return;
				}

				// Same query as the first load below: with no site selected, it sends site ID "-1"
				// and a null site number, and the supplier comes from sp1b's selected item, cast
				// to QuerySuppliersView.
				adapter.gatherData(String.valueOf(myActivity.currentCompany
						.getCompanyID()), String
						.valueOf(CF.omQTV.getPdaID()), String
						.valueOf(CF.omQTV.getWareID()),
						CF.selectedQSS == null ? "-1" : String
						.valueOf(CF.selectedQSS.getSiteID()),
						String.valueOf(((QuerySuppliersView) CF.sp1b
								.getSelectedItem()).getSuplID()),
						CF.selectedQSS == null ? null
								: CF.selectedQSS.getSiteNO(), displayType);
				adapter.notifyDataSetChanged();
				Log.d(TAG, "onCheckedChanged:" + s);
			}
		});

		// A new adapter replaces the shared one; the radio listener reads the field only when it
		// fires, so it queries this adapter.
		adapter = new AuditDataAdapter(myActivity, DBAdapter);
		// add listener
		TextView t0 = (TextView) rootView
				.findViewById(R.id.Audit_header_textView1);
		t0.setOnLongClickListener(this);
		t0.setOnClickListener(this);
		TextView t1 = (TextView) rootView
				.findViewById(R.id.Audit_header_textView2);
		t1.setOnLongClickListener(this);
		t1.setOnClickListener(this);
		TextView t2 = (TextView) rootView
				.findViewById(R.id.Audit_header_textView3);
		t2.setOnLongClickListener(this);
		t2.setOnClickListener(this);
		TextView t3 = (TextView) rootView
				.findViewById(R.id.Audit_header_textView4);
		t3.setOnLongClickListener(this);
		t3.setOnClickListener(this);
		TextView t4 = (TextView) rootView
				.findViewById(R.id.Audit_header_textView5);
		t4.setOnLongClickListener(this);
		t4.setOnClickListener(this);
		TextView t5 = (TextView) rootView
				.findViewById(R.id.Audit_header_textView6);
		t5.setOnLongClickListener(this);
		t5.setOnClickListener(this);
		TextView t6 = (TextView) rootView
				.findViewById(R.id.Audit_header_textView7);
		t6.setOnLongClickListener(this);
		t6.setOnClickListener(this);

		// set Header
		ViewGroup vg = (ViewGroup) t0.getParent();
		vg.removeAllViews();
		for (int sequence : adapter.getSequences()) {
			switch (sequence) {
			case 0:
				vg.addView(t0);
				break;
			case 1:
				vg.addView(t1);
				break;
			case 2:
				vg.addView(t2);
				break;
			case 3:
				vg.addView(t3);
				break;
			case 4:
				vg.addView(t4);
				break;
			case 5:
				vg.addView(t5);
				break;
			case 6:
				vg.addView(t6);
				break;
			default:
				break;
			}
		}
		// set column widths
		TreeMap<Integer, Integer> treeMap = adapter.getColumns();
		Set<Integer> set = treeMap.keySet();
		Iterator<Integer> keyIterator = set.iterator();
		int column;
		while (keyIterator.hasNext()) {
			column = keyIterator.next();
			int columnWidth = treeMap.get(column);
			if (columnWidth == 0) {
				continue;
			}
			LinearLayout.LayoutParams layoutParams = null;
			switch (column) {
			case 0:
				layoutParams = (LinearLayout.LayoutParams) t0.getLayoutParams();
				layoutParams.width = columnWidth;
				break;
			case 1:
				layoutParams = (LinearLayout.LayoutParams) t1.getLayoutParams();
				layoutParams.width = columnWidth;
				break;
			case 2:
				layoutParams = (LinearLayout.LayoutParams) t2.getLayoutParams();
				layoutParams.width = columnWidth;
				break;
			case 3:
				layoutParams = (LinearLayout.LayoutParams) t3.getLayoutParams();
				layoutParams.width = columnWidth;
				break;
			case 4:
				layoutParams = (LinearLayout.LayoutParams) t4.getLayoutParams();
				layoutParams.width = columnWidth;
				break;
			case 5:
				layoutParams = (LinearLayout.LayoutParams) t5.getLayoutParams();
				layoutParams.width = columnWidth;
				break;
			case 6:
				layoutParams = (LinearLayout.LayoutParams) t6.getLayoutParams();
				layoutParams.width = columnWidth;
				break;
			default:
				break;
			}
		}

		adapter.gatherData(
				String.valueOf(myActivity.currentCompany.getCompanyID()),
				String.valueOf(CF.omQTV.getPdaID()),
				String.valueOf(CF.omQTV.getWareID()),
				CF.selectedQSS == null ? "-1" : String
						.valueOf(CF.selectedQSS.getSiteID()),
				String.valueOf(((QuerySuppliersView) CF.sp1b
						.getSelectedItem()).getSuplID()),
				CF.selectedQSS == null ? null
						: CF.selectedQSS.getSiteNO(), displayType);

		((ListView) rootView.findViewById(R.id.Audit_listView1))
				.setAdapter(adapter);
		ll0 = (LinearLayout) rootView
				.findViewById(R.id.Audit_linearLayout0);
		tv1 = (TextView) rootView
				.findViewById(R.id.Audit_textView1);
		// This check runs once, at creation. With no rows, the table is hidden and the text view
		// shows its layout text; when isEqual holds, Message37 is shown instead.
		if (adapter.getCount() == 0) {
			ll0.setVisibility(View.GONE);
			tv1.setVisibility(View.VISIBLE);
		} else if (((AuditDataAdapter) adapter).isEqual()) {
			tv1.setText(R.string.Message37);
			ll0.setVisibility(View.GONE);
			tv1.setVisibility(View.VISIBLE);
		}
		// Reached only on the full path; the early returns above leave CF.b2 as it was.
		CF.b2.setVisibility(View.GONE);
		return rootView;
	}

	@Override
	public boolean onLongClick(View view) {
		TextView target = (TextView) view;
		Log.d("LikSys", "onLongClick index=" + target.getText()
				+ target.getContentDescription() + ",width="
				+ target.getWidth());
		// start drag
		target.setTag(adapter);
		target.startDrag(null, new View.DragShadowBuilder(view), view, 0);
		return true;
	}

	@Override
	public void onClick(View view) {
		TextView target = (TextView) view;
		Log.d("LikSys", "onClick index=" + target.getText()
				+ target.getContentDescription() + ",width="
				+ target.getWidth());
		// widen the column by 10 pixels
		int width = target.getWidth() + 10;
		adapter.setColumnWidth(
				Integer.parseInt(target.getContentDescription().toString()),
				width);
		target.setLayoutParams(new LinearLayout.LayoutParams(width, target
				.getHeight()));
	}
}
