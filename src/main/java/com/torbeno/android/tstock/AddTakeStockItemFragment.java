/*
 * Lets the user pick a warehouse from a searchable list and create a new stock-take record for it,
 * then return to the stock-take list. A search button re-queries the shared data adapter according
 * to the spinner choice. A row tap marks one adapter item activated and stores its index in
 * lastSelectedPosition, and the confirm button reads that index to build and insert the record.
 * Headers are reordered and sized from the adapter's sequence and width settings, and a warehouse
 * passed in the arguments starts out selected.
 */
package com.torbeno.android.tstock;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torbeno.android.tstock.om.TakeStock;
import com.torbeno.android.tstock.view.AddTakeStockDataAdapter;
import com.torbeno.android.tstock.view.AddTakeStockView;
import com.torbeno.android.tstock.view.QueryTstockView;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class AddTakeStockItemFragment extends TstockMainMenuFragment {
	private final static String TAG = AddTakeStockItemFragment.class.getCanonicalName();
	ListView lv;
	QueryTstockView omQTV;
	/**
	 * Adapter index of the chosen warehouse row, or -1 when none is chosen; a search resets it,
	 * and confirm refuses to proceed while it is -1.
	 */
	protected int lastSelectedPosition = -1;

	/**
	 * Only "index" goes into the arguments here; onCreateView also reads a stock-take under
	 * QueryTstockFragment.TAKESTOCK_BUNDLE_KEY, which the caller must add, and when it is absent
	 * getSerializable yields null and nothing is preselected.
	 */
	public static TstockMainMenuFragment newInstance(int index) {
		Log.v(TAG, "in BulletinFragment newInstance(" + index + ")");
		TstockMainMenuFragment f = new AddTakeStockItemFragment();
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
		return TakeStockItem(inflater, container, savedInstanceState);
	}

	private View TakeStockItem(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.main_addtakestock, container,
				false);
		omQTV = (QueryTstockView) getArguments().getSerializable(
				QueryTstockFragment.TAKESTOCK_BUNDLE_KEY);
		final Spinner searchMethodSpinner = (Spinner) rootView
				.findViewById(R.id.addTakeStock_spinner1);
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(
				myActivity, R.layout.addtakestock_search_method,
				getResources().getStringArray(R.array.AddTakeStock_search_method));
		searchMethodSpinner.setAdapter(spinnerAdapter);
		final EditText editText = (EditText) rootView
				.findViewById(R.id.addTakeStock_editText1);
		lv = (ListView) rootView.findViewById(R.id.addTakeStock_listView1);
		((Button) rootView.findViewById(R.id.addTakeStock_button1))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Log.d(TAG, "search key word:" + editText.getText().toString());
						Log.d(TAG, "search by" + searchMethodSpinner.getSelectedItem().toString());
						// The spinner position picks the gatherData overload: position 0 passes
						// null second and the keyword third, position 1 passes the keyword second;
						// any other position returns without touching the list or the selection.
						int selectIndex = searchMethodSpinner.getSelectedItemPosition();
						switch (selectIndex) {
						case 0: // supplier id
							adapter.gatherData(String.valueOf(myActivity.currentCompany.getCompanyID()),
									null, editText.getText().toString());
							break;
						case 1: // ware sku
							adapter.gatherData(String.valueOf(myActivity.currentCompany.getCompanyID()),
									editText.getText().toString());
							break;
						default:
							return;
						}
						// Once the data is regathered, the old index no longer points at the same
						// row, so it is cleared before the list redraws.
						lastSelectedPosition = -1;
						adapter.notifyDataSetChanged();
					}
				});
		// buttonConfirm
		((Button) rootView.findViewById(R.id.addTakeStock_button2))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// No row has been tapped yet, or a search has run since, so an alert is
						// shown and no record is built.
						if (lastSelectedPosition == -1) {
							getAlertDialogForMessage(
									getResources().getString(R.string.Message34a),
									getResources().getString(R.string.AddTakeStock_Message1)).show();
							return;
						}
						TakeStock takeStock = new TakeStock();
						takeStock.setCompanyID(myActivity.currentCompany.getCompanyID());
						takeStock.setPdaID(myActivity.omCurrentSysProfile.getPdaId());
						takeStock.setWareID(((AddTakeStockView) adapter
								.getItem(lastSelectedPosition)).getWarehouseID());
						takeStock.setUserNo(myActivity.omCurrentAccount.getAccountNo());
						takeStock.setUploadFlag(TakeStock.UPLOADFLAG_N);
						// check order exist
						boolean isExist = false;
						List<TakeStock> list = takeStock.getTakeStockList(DBAdapter);
						for (TakeStock t : list) {
							if (takeStock.getWareID() == t.getWareID()) {
								isExist = true;
								break;
							}
						}
						if (isExist) {
							getAlertDialogForMessage(
									getResources().getString(R.string.Message34a),
									getResources().getString(R.string.AddTakeStock_Message2)).show();
							return;
						}
						// insert order
						takeStock.doInsert(DBAdapter);
						// A non-negative rid is taken as a successful insert; otherwise the click
						// ends with the screen unchanged.
						if (takeStock.getRid() >= 0) {
							Toast toast = Toast.makeText(myActivity, "TakeStock created!",
									Toast.LENGTH_LONG);
							toast.show();

							// Flags that a backup is needed and wakes any thread waiting on the
							// activity's monitor; notify must be called while holding that
							// monitor, hence the synchronized block.
							synchronized (myActivity) {
								myActivity.setNeedBackup(true);
								myActivity.notify();
							}

							Log.d(TAG, "Orders created! CompanyID:UserNO:PdaID:WareID->"
									+ takeStock.getCompanyID() + ":" + takeStock.getUserNo() + ":"
									+ takeStock.getPdaID() + ":" + takeStock.getWareID());
							// clear last collect fragment shared preference
							// this will start from empty
							SharedPreferences sp = myActivity.getPreferences(Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							editor.remove(CollectFragment.LAST_SELECTED_SITE_KEY);
							editor.remove(CollectFragment.LAST_SELECTED_SUPL_KEY);
							editor.remove(CollectFragment.LAST_SELECTED_TAB_KEY);
							editor.commit();
							// go back to the stock-take list
							TstockMainMenuFragment f = QueryTstockFragment
									.newInstance(R.id.mainmenu_item32);
							myActivity.showMainMenuFragment(f);
							synchronized (myActivity) {
								myActivity.setNeedBackup(true);
								myActivity.notify();
							}
						}
					}
				});
		// buttonCancel
		((Button) rootView.findViewById(R.id.addTakeStock_button3))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						TstockMainMenuFragment f = QueryTstockFragment
								.newInstance(R.id.mainmenu_item32);
						myActivity.showMainMenuFragment(f);
					}
				});
		// buttonClear
		((Button) rootView.findViewById(R.id.addTakeStock_button4))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						editText.setText("");
					}
				});
		// The first load filters by company only; it must run before setAdapter and
		// initSetToPreSelected, which walks the loaded rows.
		adapter = new AddTakeStockDataAdapter(myActivity, DBAdapter);
		adapter.gatherData(String.valueOf(myActivity.currentCompany.getCompanyID()));
		lv.setAdapter(adapter);
		initSetToPreSelected();
		TextView t0 = (TextView) rootView.findViewById(R.id.addTakeStock_header_textView1);
		t0.setOnClickListener(this);
		t0.setOnLongClickListener(this);
		TextView t1 = (TextView) rootView.findViewById(R.id.addTakeStock_header_textView2);
		t1.setOnClickListener(this);
		t1.setOnLongClickListener(this);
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
			default:
				break;
			}
		}
		// set column widths
		TreeMap<Integer, Integer> treeMap = adapter.getColumns();
		Set<Integer> set = treeMap.keySet();
		Iterator<Integer> keyIterator = set.iterator();
		int column;
		LinearLayout.LayoutParams layoutParams = null;
		while (keyIterator.hasNext()) {
			column = keyIterator.next();
			int columnWidth = treeMap.get(column);
			if (columnWidth == 0) {
				continue;
			}
			switch (column) {
			case 0:
				layoutParams = (LinearLayout.LayoutParams) t0.getLayoutParams();
				layoutParams.width = columnWidth;
				break;
			case 1:
				layoutParams = (LinearLayout.LayoutParams) t1.getLayoutParams();
				layoutParams.width = columnWidth;
				break;
			default:
				break;
			}
		}

		Log.d(TAG, "getHeaderViewsCount=" + lv.getHeaderViewsCount());
		// Captured once to turn a tapped list position into an adapter index; with no header
		// views, tapping position 3 selects adapter item 3.
		final int headerViewsCount = lv.getHeaderViewsCount();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int index, long id) {
				Log.d( TAG, "onItemClick index="+index );
				// The earlier row is deactivated first so only one row shows as activated; the
				// bound check guards against an index beyond the current data.
				if (lastSelectedPosition != -1 && lastSelectedPosition < adapter.getCount()){
					((AddTakeStockView) adapter.getItem(lastSelectedPosition)).setActivated(false);
				} 
				lastSelectedPosition = index - headerViewsCount;
				((AddTakeStockView) adapter.getItem(lastSelectedPosition)).setActivated(true);
				adapter.notifyDataSetChanged();
			}
		});
		return rootView;
	}
	
	/**
	 * automatically select the ware when enter the fragment
	 */
	private void initSetToPreSelected() {
		// Takes the first row whose warehouse ID equals the passed stock-take's, marks it
		// activated and scrolls to it; with no match, or no stock-take, the index stays -1.
		if (omQTV != null) {
			int position = -1;
			for (int i = 0; i < adapter.getCount(); i++) {
				AddTakeStockView atsv = (AddTakeStockView) adapter.getItem(i);
				if (atsv.getWarehouseID() == omQTV.getWareID()) {
					position = i;
					atsv.setActivated(true);
					break;
				}
			}
			if (position != -1) {
				// scroll to the selected position
				lastSelectedPosition = position;
				lv.smoothScrollToPosition(position);
			}
		}
	}
}
