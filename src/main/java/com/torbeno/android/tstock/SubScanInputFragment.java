/*
 * Lists the scanned stock-take rows of the current collect session and ties each row to the input
 * widgets of the CollectFragment in the main frame. The view is filled only when that frame holds
 * a CollectFragment with a take header (omQTV) set; otherwise a QueryTstockFragment is swapped in,
 * or a bare layout is returned. Clicking a row activates it and, through setTopProductInfo, copies
 * its product, site, supplier, stock summary and quantities into the CollectFragment. A long click
 * offers deleting the row or the whole take. The selected list position goes to activity
 * preferences in onStop and is read back on the next onCreateView, so the selection outlives the
 * view.
 */
package com.torbeno.android.tstock;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torbeno.android.tstock.om.Products;
import com.torbeno.android.tstock.om.SiteStock;
import com.torbeno.android.tstock.om.TakeStockDetail;
import com.torbeno.android.tstock.om.Varydims;
import com.torbeno.android.tstock.view.QueryStoreSiteView;
import com.torbeno.android.tstock.view.QuerySuppliersView;
import com.torbeno.android.tstock.view.SubScanInputDataAdapter;
import com.torbeno.android.tstock.view.SubScanInputView;

import java.util.List;
import java.util.TreeMap;

public class SubScanInputFragment extends TstockMainMenuFragment {
	private static final String TAG =
			SubScanInputFragment.class.getName();
	/**
	 * Static, so one value is shared by every instance; it is written only in onActivityCreated,
	 * from saved state.
	 */
	static int index;
	/**
	 * Key under which the selected list position is kept in the activity's private preferences.
	 */
	public static final String LAST_SELECTED_LVPOSITION_KEY = "SubScanInputFragment.LastSelectedLVPositionKey";
	
	/**
	 * -1 means no row selected. A restored position can exceed the size of a freshly gathered
	 * list, so every use first compares it with adapter.getCount().
	 */
	protected int lastSelectedLVposition = -1;
	ListView lv;
	CollectFragment CF;

	/**
	 * Stores the index in the argument bundle under "index", the same key onActivityCreated reads
	 * back from saved state.
	 */
	public static TstockMainMenuFragment newInstance(int index) {
		Log.v(TAG, "in SubScanInputFragment newInstance("+index+")");
		SubScanInputFragment f = new SubScanInputFragment();

		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.i(TAG, "onActivityCreated start!");
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, "savedInstanceState=" + savedInstanceState);
		if (savedInstanceState != null) {
			// Missing key defaults to 0.
			index = savedInstanceState.getInt("index", 0);
			Log.i(TAG, "index="+index);
		}
	}
	
	@Override
	public void onStop() {
		Log.d(TAG, "onStop start!");
		super.onStop();
		// The position is saved even when it is -1, which clears any earlier selection for the
		// next visit.
		SharedPreferences prefs = myActivity.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(LAST_SELECTED_LVPOSITION_KEY, lastSelectedLVposition);
		editor.commit();
		// Deactivates the remembered row so the adapter item is not left marked when the fragment
		// returns. The bounds check covers a list that shrank after the position was stored.
		if (adapter != null && lastSelectedLVposition != -1 &&
				lastSelectedLVposition < adapter.getCount()) {
			SubScanInputView v = (SubScanInputView) adapter.getItem(lastSelectedLVposition);
			v.setActivated(false);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Log.d(TAG, "onCreateView enter");
		
        
        return queryScanInput(inflater, container, savedInstanceState);
	}
	
	private View queryScanInput(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View subscaninput = inflater.inflate(R.layout.sub_scaninput, container, false);
		
		// The collect screen must already occupy the main frame, because all rows and top widgets
		// are read from or written to it.
		Fragment F = getFragmentManager().findFragmentById(R.id.main_frameLayout1);
		if (F instanceof CollectFragment) {
			CF = (CollectFragment) F;
		}
		else {
			// Without a CollectFragment the frame is replaced by the query screen, and the
			// inflated layout goes back with no adapter, listeners or data.
			Fragment f = QueryTstockFragment.newInstance(R.id.mainmenu_item32);
			FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fragmentTransaction.replace(R.id.main_frameLayout1, f);
			fragmentTransaction.commit();
			return subscaninput;
		}
		
		// No take header selected yet, so there is nothing to gather; the empty layout is
		// returned.
		if (CF.omQTV == null) {
			return subscaninput;
		}
		
		// Minimum and maximum fraction digits are pinned to the same count, so quantities shown
		// later in setTopProductInfo always carry exactly inputAllowDigit decimals.
		nf.setMinimumFractionDigits(CF.inputAllowDigit);
		nf.setMaximumFractionDigits(CF.inputAllowDigit);

		SharedPreferences prefs = myActivity.getPreferences(Context.MODE_PRIVATE);
		lastSelectedLVposition = prefs.getInt(LAST_SELECTED_LVPOSITION_KEY, -1);
		// A new adapter is built on each view creation; the dialogs and onStop use this same
		// instance.
		adapter = new SubScanInputDataAdapter(myActivity, DBAdapter);
		
		
		
		// All nine headers send clicks and long clicks to this fragment's own listeners.
		TextView header1 = (TextView) subscaninput.findViewById(R.id.ScanInput_header_textView1);
		header1.setOnLongClickListener(this);
		header1.setOnClickListener(this);
		TextView header2 = (TextView) subscaninput.findViewById(R.id.ScanInput_header_textView2);
		header2.setOnLongClickListener(this);
		header2.setOnClickListener(this);
		TextView header3 = (TextView) subscaninput.findViewById(R.id.ScanInput_header_textView3);
		header3.setOnLongClickListener(this);
		header3.setOnClickListener(this);
		TextView header4 = (TextView) subscaninput.findViewById(R.id.ScanInput_header_textView4);
		header4.setOnLongClickListener(this);
		header4.setOnClickListener(this);
		TextView header5 = (TextView) subscaninput.findViewById(R.id.ScanInput_header_textView5);
		header5.setOnLongClickListener(this);
		header5.setOnClickListener(this);
		TextView header6 = (TextView) subscaninput.findViewById(R.id.ScanInput_header_textView6);
		header6.setOnLongClickListener(this);
		header6.setOnClickListener(this);
		TextView header7 = (TextView) subscaninput.findViewById(R.id.ScanInput_header_textView7);
		header7.setOnLongClickListener(this);
		header7.setOnClickListener(this);
		TextView header8 = (TextView) subscaninput.findViewById(R.id.ScanInput_header_textView8);
		header8.setOnLongClickListener(this);
		header8.setOnClickListener(this);
		TextView header9 = (TextView) subscaninput.findViewById(R.id.ScanInput_header_textView9);
		header9.setOnLongClickListener(this);
		header9.setOnClickListener(this);
		
		// The row is emptied and rebuilt in the order given by adapter.getSequences(): value 0
		// adds header1, 8 adds header9. For example sequences 2, 0, 1 give header3, header1,
		// header2; a header whose number is absent is left out of the row.
		ViewGroup headerRow = (ViewGroup) header1.getParent();
		headerRow.removeAllViews();
		for (Integer seq : adapter.getSequences()) {
			switch (seq) {
			case 0:		headerRow.addView(header1);		break;
			case 1:		headerRow.addView(header2);		break;
			case 2:		headerRow.addView(header3);		break;
			case 3:		headerRow.addView(header4);		break;
			case 4:		headerRow.addView(header5);		break;
			case 5:		headerRow.addView(header6);		break;
			case 6:		headerRow.addView(header7);		break;
			case 7:		headerRow.addView(header8);		break;
			case 8:		headerRow.addView(header9);		break;
			}
		}

		// Column widths come keyed by header number; a width of 0 leaves that header's layout
		// width as it is.
		TreeMap<Integer, Integer> columns = adapter.getColumns();
		for (Integer f : columns.keySet()) {
			int w = columns.get(f);
			if (w == 0)		continue;
			switch (f) {
			case 0:
				LinearLayout.LayoutParams layoutParam1 = (LinearLayout.LayoutParams) header1.getLayoutParams();
				layoutParam1.width = w;
				break;
			case 1:
				LinearLayout.LayoutParams layoutParam2 = (LinearLayout.LayoutParams) header2.getLayoutParams();
				layoutParam2.width = w;
				break;
			case 2:
				LinearLayout.LayoutParams layoutParam3 = (LinearLayout.LayoutParams) header3.getLayoutParams();
				layoutParam3.width = w;
				break;
			case 3:
				LinearLayout.LayoutParams layoutParam4 = (LinearLayout.LayoutParams) header4.getLayoutParams();
				layoutParam4.width = w;
				break;
			case 4:
				LinearLayout.LayoutParams layoutParam5 = (LinearLayout.LayoutParams) header5.getLayoutParams();
				layoutParam5.width = w;
				break;
			case 5:
				LinearLayout.LayoutParams layoutParam6 = (LinearLayout.LayoutParams) header6.getLayoutParams();
				layoutParam6.width = w;
				break;
			case 6:
				LinearLayout.LayoutParams layoutParam7 = (LinearLayout.LayoutParams) header7.getLayoutParams();
				layoutParam7.width = w;
				break;
			case 7:
				LinearLayout.LayoutParams layoutParam8 = (LinearLayout.LayoutParams) header8.getLayoutParams();
				layoutParam8.width = w;
				break;
			case 8:
				LinearLayout.LayoutParams layoutParam9 = (LinearLayout.LayoutParams) header9.getLayoutParams();
				layoutParam9.width = w;
				break;
			}
		}
		
		lv = (ListView) subscaninput.findViewById(R.id.ScanInput_listView1);
		// Rows are filtered by company, PDA, warehouse, site and supplier. With no site selected
		// the site filter is passed as "-1", and the supplier is whatever item the spinner sp1b
		// currently shows.
		adapter.gatherData(String.valueOf(CF.omQTV.getCompanyID()),
				String.valueOf(CF.omQTV.getPdaID()),
				String.valueOf(CF.omQTV.getWareID()),
				CF.selectedQSS == null ? "-1" : String.valueOf(CF.selectedQSS.getSiteID()),
				String.valueOf(((QuerySuppliersView) CF.sp1b.getSelectedItem()).getSuplID())
			);
		lv.setAdapter(adapter);
		// With no remembered selection the top product area is cleared and the collect screen
		// returns to scan mode.
		if (lastSelectedLVposition == -1) {
			CF.clearTopProductsInfo();
			CF.resetToScanMode();
		}
		
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Log.d(TAG, "onItemClick index="+position);
				// Both trigger IDs are set to the list's id before setTopProductInfo changes the
				// site text and supplier spinner below.
				CF.triggerIDsp1a = lv.getId();
				CF.triggerIDsp1b = lv.getId();
				// Deactivates the previously selected row first, so only one row is shown
				// activated.
				if (lastSelectedLVposition != -1 &&
						lastSelectedLVposition < adapter.getCount()) {
					((SubScanInputView) adapter.getItem(lastSelectedLVposition)).setActivated(false);
				}
				lastSelectedLVposition = position;
				CF.viewQSIV = (SubScanInputView) adapter.getItem(position);
				CF.viewQSIV.setActivated(true);
				// Redraws the list so the changed activation states become visible.
				adapter.notifyDataSetChanged();
				setTopProductInfo();
			}
			
		});
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				Log.d(TAG, "onItemLongClick index="+position);
				// The row view or its parent is used, so the click handler can be reused to select
				// the row before the dialog opens.
				ViewGroup vg = null;
				if (v instanceof ViewGroup) {
					vg = (ViewGroup) v;
				}
				else {
					vg = (ViewGroup) v.getParent();
				}
				if (vg != null)
					lv.getOnItemClickListener().onItemClick(null, vg, position, adapter.getItemId(position));
				CF.viewQSIV = (SubScanInputView) adapter.getItem(position);
				
				// The site filter is set to this row's site; a delete in the dialog then regathers
				// the list for that site only.
				CF.selectedQSS = new QueryStoreSiteView();
				CF.selectedQSS.setSiteID(CF.viewQSIV.getSiteID());
				CF.selectedQSS.setSiteNO(CF.viewQSIV.getSiteNO());
				// Title only; the dialog body is the list of delete choices.
				AlertDialog dialog = getAlertDialogForDeleteMove(
						getResources().getString(R.string.Message34), null, position);
				dialog.show();
				return true;
			}
			
		});
		
		// Restores the remembered selection. Here the trigger IDs take the fragment's id, not the
		// list's, and the row's item name is refreshed from Products.
		if (lastSelectedLVposition != -1 &&
				lastSelectedLVposition < adapter.getCount()) {
			CF.triggerIDsp1a = getId();
			CF.triggerIDsp1b = getId();
			lv.smoothScrollToPosition(lastSelectedLVposition);
			SubScanInputView v = (SubScanInputView) adapter.getItem(lastSelectedLVposition);
			v.setActivated(true);
			adapter.notifyDataSetChanged();
			CF.viewQSIV = v;
			Products p = new Products();
			p.setCompanyID(myActivity.currentCompany.getCompanyID());
			p.setItemID(v.getItemID());
			p.findByKey(DBAdapter);
			// A negative rid means the product was not found, so the row keeps its existing name.
			if (p.getRid() >= 0) {
				v.setItemNM(p.getItemNM());
			}
			setTopProductInfo();
		}
		
		if (CF.b2 != null)
			CF.b2.setVisibility(View.VISIBLE);
		
		return subscaninput;
	}

	/**
	 * Builds a choice dialog for one row. Choice 0 deletes that row's TakeStockDetail by serial
	 * ID; choice 1 opens the delete-all confirmation. The negative button just closes the dialog.
	 */
	private AlertDialog getAlertDialogForDeleteMove(String title, String message, int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
		builder.setTitle(title);
		final SubScanInputView v = (SubScanInputView) adapter.getItem(position);

		if (message != null)
			builder.setMessage(message);
		
		final String[] delete_move  = getResources().getStringArray(R.array.ScanInput_delete_move);
		// The first choice label is suffixed with the row's item name, so it names what will be
		// deleted.
		delete_move[0] += "  " + v.getItemNM();
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String selected = delete_move[which];
				Log.d(TAG, selected + " selected!");
				switch (which) {
				case 0:
					TakeStockDetail takeStockDetail = new TakeStockDetail();
					takeStockDetail.setSerialID(v.getSerialID());
					// A rid of 0 or more after the lookup means the detail exists; the same test
					// after doDelete is used as the success check.
					takeStockDetail.queryBySerialID(DBAdapter);
					if (takeStockDetail.getRid() >= 0) {
						takeStockDetail.doDelete(DBAdapter);
						if (takeStockDetail.getRid() >= 0) {
							Log.i(TAG, "BuyDetail deleted successfully!");
							Toast.makeText(myActivity, 
									getResources().getString(R.string.ScanInput_dialogMessage1), 
									Toast.LENGTH_LONG).show();
							// Regathers with CF.selectedQSS, which the long click set to this
							// row's site. For example, a row on site 5 reloads the list for site
							// "5".
							adapter.gatherData(String.valueOf(CF.omQTV.getCompanyID()),
									String.valueOf(CF.omQTV.getPdaID()),
									String.valueOf(CF.omQTV.getWareID()),
									String.valueOf(CF.selectedQSS.getSiteID()),
									String.valueOf(((QuerySuppliersView) CF.sp1b.getSelectedItem()).getSuplID())
								);
							adapter.notifyDataSetChanged();
							CF.clearTopProductsInfo();
							CF.resetToScanMode();
							// notify() must be called while holding the activity's monitor, or it
							// throws IllegalMonitorStateException; the flag is set in the same
							// block so a waiter sees it when woken.
							synchronized (myActivity) {
								myActivity.setNeedBackup(true);
								myActivity.notify();
							}
						}
					}
					
					break;
				case 1:
					String dialogTitle = getString(R.string.ScanInput_dialogMessage3);
					String dialogMessage = getString(R.string.ScanInput_dialogMessage4);
					AlertDialog deleteAllDialog = getAlertDialogForDeleteAll(dialogTitle, dialogMessage);
					deleteAllDialog.show();
					break;
				default:
					break;
				}
				// The choice dialog closes after either choice; for choice 1 the confirmation
				// dialog is already showing.
				dialog.dismiss();
			}
		};
		builder.setItems(delete_move, listener);
		builder.setNegativeButton(getResources().getString(R.string.Button2), null);
		return builder.create();
	}

	/**
	 * Confirmation dialog; the positive button deletes every detail of the take identified by
	 * company, PDA, warehouse and take serial ID.
	 */
	private AlertDialog getAlertDialogForDeleteAll(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
		builder.setTitle(title);
		if (message != null)
			builder.setMessage(message);
		builder.setPositiveButton(
				getResources().getString(R.string.Button1), 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
	        			TakeStockDetail s = new TakeStockDetail();
	    				s.setCompanyID(CF.omQTV.getCompanyID());
	    				s.setPdaID(CF.omQTV.getPdaID());
	    				s.setWareID(CF.omQTV.getWareID());
	    				s.setTakeSerialID(CF.omQTV.getSerialID());
	    				s.deleteByTakeStockKey(DBAdapter);
	    				// Refresh, reset and backup signalling run only when the delete reports a
	    				// rid of 0 or more; either way the dialog is dismissed.
	    				if (s.getRid() >= 0) {
	    					Log.i(TAG, "OrderDetail deleted!");
	    					adapter.gatherData(String.valueOf(CF.omQTV.getCompanyID()),
									String.valueOf(CF.omQTV.getPdaID()),
									String.valueOf(CF.omQTV.getWareID()),
									String.valueOf(CF.selectedQSS.getSiteID()),
									String.valueOf(((QuerySuppliersView) CF.sp1b.getSelectedItem()).getSuplID())
								);
	    					adapter.notifyDataSetChanged();
	    					CF.clearTopProductsInfo();
	    					CF.resetToScanMode();
	    					synchronized (myActivity) {
								myActivity.setNeedBackup(true);
								myActivity.notify();
							}
	    				}
	                    dialog.dismiss();
	                }
	            });

		builder.setNegativeButton(
				getResources().getString(R.string.Button2), 
				new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                    dialog.dismiss();
	                }
	            });
		return builder.create();
	}

	/**
	 * Fills the CollectFragment's top area from CF.viewQSIV, which callers must set first. It also
	 * looks up the product by company and item to get its units and flag.
	 */
	private void setTopProductInfo() {
		Products p = new Products();
		p.setCompanyID(myActivity.currentCompany.getCompanyID());
		p.setItemID(CF.viewQSIV.getItemID());
		Log.d(TAG, p.getCompanyID()+":"+p.getItemID());
		p.findByKey(DBAdapter);
		CF.tv2.setText(CF.viewQSIV.getItemNM()+" ["+CF.getDimension(p)+"]");
		// Products with isStrade equal to 1 are shown in red in both top text views; all others in
		// black.
		if (p.getIsStrade() == 1) {
			CF.tv2.setTextColor(getResources().getColor(R.color.red));
			CF.tv3.setTextColor(getResources().getColor(R.color.red));
		}
		else {
			CF.tv2.setTextColor(getResources().getColor(R.color.black));
			CF.tv3.setTextColor(getResources().getColor(R.color.black));
		}
		// The site field is disabled while a row is shown. Its adapter is detached while the text
		// is replaced and then reattached, and this happens only when the site number actually
		// differs.
		CF.act1a.setEnabled(false);
		Log.d(TAG, "CF.viewQSIV.getSiteID()=" + CF.viewQSIV.getSiteID());
		Log.d(TAG, "CF.viewQSIV.getSiteNO()=" + CF.viewQSIV.getSiteNO());
		if (!CF.viewQSIV.getSiteNO().equals(CF.act1a.getText().toString())) {
			CF.act1a.setAdapter(null);
			CF.act1a.setText(CF.viewQSIV.getSiteNO());
			CF.act1a.setAdapter(CF.storeSiteAdapter);
		}
		CF.selectedQSS = new QueryStoreSiteView();
		CF.selectedQSS.setSiteID(CF.viewQSIV.getSiteID());
		CF.selectedQSS.setSiteNO(CF.viewQSIV.getSiteNO());
		// Linear search for the row's supplier in the spinner adapter. When none matches, pos
		// stays 0 and the first supplier is selected.
		int pos = 0;
		for (int i = 0; i < CF.suplAdapter.getCount(); ++i)
		{
			QuerySuppliersView m = (QuerySuppliersView) CF.suplAdapter.getItem(i);
			if (m.getSuplID() == CF.viewQSIV.getSuplID())
			{
				pos = i;
				break;
			}
		}
		Log.d(TAG, "supl pos="+pos);
		CF.sp1b.setSelection(pos);
		// In supplier mode the supplier spinner is locked to the row's supplier.
		if (CF.iType == CollectFragment.TYPE_SUPL)
			CF.sp1b.setEnabled(false);
    	StringBuffer sb = new StringBuffer().
			append(getString(R.string.Collect_textView2));
		// Stock on hand is looked up by company, warehouse, site and item. When found, its three
		// unit quantities are summarised after the Collect_textView2 label; otherwise tv3 is
		// cleared.
		SiteStock s = new SiteStock();
		s.setCompanyID(myActivity.currentCompany.getCompanyID());
		s.setWarehouseID(CF.omQTV.getWareID());
		s.setSiteID(CF.viewQSIV.getSiteID());
		s.setItemID(CF.viewQSIV.getItemID());
		s.findByKey(DBAdapter);
		if (s.getRid() >= 0) {
			sb.append(
					CF.getSummary(s.getUnit1Qty(), s.getUnit2Qty(), s.getUnit3Qty(),
							s.getUnit1(), s.getUnit2(), s.getUnit3()));
			CF.tv3.setText(sb.toString());
		}
		else
			CF.tv3.setText("");
		// The status button switches to edit, since a saved row is now being shown.
		CF.b2.setText(R.string.Collect_status_edit);
		CF.b2.setVisibility(View.VISIBLE);
		// Each quantity field is enabled only when the product defines that unit, with the unit
		// name as hint. A negative stored quantity is shown blank; a missing unit empties and
		// disables the field. Units 2 and 3 below follow the same rule.
		if (p.getUnit1() != null) {
			CF.et1.setEnabled(true);
			CF.et1.setHint(p.getUnit1());
			if (CF.viewQSIV.getQuantity1() >= 0) {
				String s1 = nf.format(CF.viewQSIV.getQuantity1());
				CF.et1.setText(s1);
			}
			else
				CF.et1.setText("");

		}
		else {
			CF.et1.setText("");
			CF.et1.setHint("");
			CF.et1.setEnabled(false);
		}
		if (p.getUnit2() != null) {
			CF.et2.setEnabled(true);
			CF.et2.setHint(p.getUnit2());
			if (CF.viewQSIV.getQuantity2() >= 0) {
				String s2 = nf.format(CF.viewQSIV.getQuantity2());
				CF.et2.setText(s2);
			}
			else
				CF.et2.setText("");
			
		}
		else {
			CF.et2.setText("");
			CF.et2.setHint("");
			CF.et2.setEnabled(false);
		}
		if (p.getUnit3() != null) {
			CF.et3.setEnabled(true);
			CF.et3.setHint(p.getUnit3());
			if (CF.viewQSIV.getQuantity3() >= 0) {
				String s3 = nf.format(CF.viewQSIV.getQuantity3());
				CF.et3.setText(s3);
			}
			else
				CF.et3.setText("");
			
		}
		else {
			CF.et3.setText("");
			CF.et3.setHint("");
			CF.et3.setEnabled(false);
		}
		// Lot selection applies only when varydims is "1" and isSize is "Y".
		if (CF.varydims != null && CF.varydims.equals("1") && CF.isSize.equals("Y")) {
			Varydims lotQuery = new Varydims();
			lotQuery.setCompanyID(myActivity.currentCompany.getCompanyID());
			lotQuery.setItemID(CF.viewQSIV.getItemID());
			List<Varydims> lots = lotQuery.queryVarydimsByItemID(DBAdapter);
			// Index 0 holds the Message34 placeholder and the lots follow from index 1. For
			// example, two lots give an array of length 3 with the lots at 1 and 2.
			String[] lotNOs = new String[lots.size() + 1];
			lotNOs[0] = getResources().getString(R.string.Message34);
			int i = 0;
			for(Varydims vary : lots) {
				lotNOs[++i] = vary.getLotNO();
			}
			ArrayAdapter<String> adlotNO = new ArrayAdapter<String>(getActivity(), R.layout.collect_varydims_select, lotNOs);
			CF.spov1.setAdapter(adlotNO);
			final Varydims rowLot = new Varydims();
			rowLot.setCompanyID(CF.viewQSIV.getCompanyID());
			rowLot.setItemID(CF.viewQSIV.getItemID());
			rowLot.setLotNO(CF.viewQSIV.getLotNO());
			rowLot.queryByLotNO(DBAdapter);
			// When the row's lot exists, the spinner entry with the same lot number is selected;
			// if no entry matches, the selection is left unchanged.
			if(rowLot.getRid() >= 0){
				for(int j = 0; j < CF.spov1.getCount(); j++){
					if(CF.spov1.getItemAtPosition(j).toString().equals(CF.viewQSIV.getLotNO())) {
						CF.spov1.setSelection(j);
						break;
					}
				}
			}else{
				// An unknown lot falls back to the placeholder and clears the two lot detail
				// texts.
				CF.spov1.setSelection(0);
				CF.tvov3.setText("");
				CF.tvov5.setText("");
			}
		}
	}

}
