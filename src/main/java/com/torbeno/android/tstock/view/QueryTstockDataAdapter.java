/*
 * Lists take-stock records that are not yet uploaded and lets the user pick a note for a row from
 * a fixed list. Each row shows a running number, warehouse number, warehouse name and note.
 * gatherData loads the rows from the database and joins each one to its warehouse, and getView
 * binds them into recycled row views. Tapping the note cell opens the dialog from
 * getAlertDialogForInput, which saves the chosen note only when the record has no detail rows,
 * then refreshes the list.
 */
package com.torbeno.android.tstock.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbeno.android.tstock.R;
import com.torbeno.android.tstock.TstockMainMenuActivity;
import com.torbeno.android.tstock.TstockMainMenuFragment;
import com.torbeno.android.tstock.om.TakeStock;
import com.torbeno.android.tstock.om.TakeStockDetail;
import com.torbeno.android.tstock.om.Warehouse;
import com.torbeno.core.Constant;
import com.torbeno.core.LikDBAdapter;
import com.torbeno.core.view.BaseDataAdapter;

import java.util.ArrayList;
import java.util.List;

public class QueryTstockDataAdapter extends BaseDataAdapter<QueryTstockView> {
	
	private String dateFormat;
	private static final int COLUMN_SIZE = 4;
	
	/**
	 * Fragment found in main_frameLayout1 when the adapter is built; it shows the message when a
	 * note cannot be changed.
	 */
	TstockMainMenuFragment mmf;

	public QueryTstockDataAdapter(TstockMainMenuActivity context, LikDBAdapter DBAdapter) {
		super(context, DBAdapter);
		mmf = (TstockMainMenuFragment) context.getFragmentManager().findFragmentById(R.id.main_frameLayout1);
		this.dateFormat = context.currentCompany.getDateFormat();
		init(COLUMN_SIZE);
	}

	/**
	 * Holds the four cells of one row and the data position the row now shows, so a recycled view
	 * can be rebound without new findViewById calls.
	 */
	private static class ViewHolder {
		public TextView[] tv = new TextView[COLUMN_SIZE];
		public int position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		final ViewHolder viewHolder;

		if (view == null) {
			LayoutInflater inflator = context.getLayoutInflater();
			view = inflator.inflate(R.layout.querytstock_row, null);

			viewHolder = new ViewHolder();
			viewHolder.tv[0] = (TextView) view.findViewById(R.id.QueryTstock_row_textView1);
			viewHolder.tv[1] = (TextView) view.findViewById(R.id.QueryTstock_row_textView2);
			viewHolder.tv[2] = (TextView) view.findViewById(R.id.QueryTstock_row_textView3);
			viewHolder.tv[3] = (TextView) view.findViewById(R.id.QueryTstock_row_textView4);
			view.setTag(viewHolder);

		} else {


			viewHolder = (ViewHolder) view.getTag();
		}

		// The cells are detached and re-added in the order given by sequences, so column order
		// follows that list; every index in it must lie within 0 to 3.
		ViewGroup vg = (ViewGroup) viewHolder.tv[0].getParent();

		vg.removeAllViews();
		for (int index : sequences) {
			vg.addView(viewHolder.tv[index]);
		}

		for (int index : columns.keySet()) {

			int width = columns.get(index);

			// A width of 0 leaves the cell's layout width as inflated.
			if (width == 0)
				continue;

			LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) viewHolder.tv[index]
					.getLayoutParams();
			layout.width = width;
		}

		// Row numbers are one-based: position 0 shows "1".
		viewHolder.tv[0].setText(String.valueOf(position + 1));
		viewHolder.tv[1].setText(data.get(position).getWarehouseNO());
		viewHolder.tv[2].setText(data.get(position).getWarehouseName());
		// An empty note shows a placeholder string resource instead.
		if (Constant.isEmpty(data.get(position).getNote()))
			viewHolder.tv[3].setText(R.string.QueryTstock_Message1);
		else
			viewHolder.tv[3].setText(data.get(position).getNote());
		// The listener reads viewHolder.position when clicked rather than capturing position, so
		// after the view is recycled it acts on the row now shown; that field is set at the end of
		// this method.
		viewHolder.tv[3].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final View tmpView = v;
				final String tmpTitle = context.getResources().getString(R.string.Message34);
				final String tmpHeaderTextView = context.getResources().getString(R.string.QueryTstock_headerTextView4);
				final AlertDialog ad = getAlertDialogForInput(tmpTitle, tmpHeaderTextView, tmpView, 
						viewHolder.position);
				ad.show();
			}
		});

		// Activation is set on every cell in both branches, since a recycled view may carry the
		// previous row's state.
		if (data.get(position).isActivated()) {
			for (int i = 0; i < COLUMN_SIZE; i++) {
				viewHolder.tv[i].setActivated(true);
			}
		} else {
			for (int i = 0; i < COLUMN_SIZE; i++) {
				viewHolder.tv[i].setActivated(false);
			}
		}
		
		viewHolder.position = position;

		return view;
	}

	@Override
	public void gatherData(String... arguments) {

		// A fresh list replaces the previous data on each call.
		this.data = new ArrayList<QueryTstockView>();

		TakeStock omTS = new TakeStock();
		// arguments holds the company ID, user number and PDA ID, in that order; a non-numeric
		// first or third argument makes parseInt throw.
		omTS.setCompanyID(Integer.parseInt(arguments[0]));
		omTS.setUserNo(arguments[1]);
		omTS.setPdaID(Integer.parseInt(arguments[2]));
		// Only records whose upload flag is UPLOADFLAG_N are requested.
		omTS.setUploadFlag(TakeStock.UPLOADFLAG_N);

		List<TakeStock> ltTS = omTS.getTakeStockList(DBAdapter);

		for (TakeStock takeStock : ltTS) {
			QueryTstockView omSPV = new QueryTstockView();
			omSPV.setSerialID(takeStock.getSerialID());
			omSPV.setCompanyID(takeStock.getCompanyID());
			omSPV.setPdaID(takeStock.getPdaID());
			omSPV.setWareID(takeStock.getWareID());
			omSPV.setUserNo(takeStock.getUserNo());
			omSPV.setUploadFlag(takeStock.getUploadFlag());
			omSPV.setNote(takeStock.getNote());

			Warehouse omW = new Warehouse();
			omW.setCompanyID(takeStock.getCompanyID());
			omW.setWarehouseID(takeStock.getWareID());
			omW.findByKey(DBAdapter);
			// The warehouse number and name are copied only when the lookup leaves a non-negative
			// rid; otherwise they stay unset.
			if (omW.getRid() >= 0) {
				omSPV.setWarehouseNO(omW.getWarehouseNO());
				omSPV.setWarehouseName(omW.getWarehouseName());
			}

			this.data.add(omSPV);

		}

	}
	
	/**
	 * Builds a dialog whose items come from the QueryTstock_method string array; index is the data
	 * position of the tapped row.
	 */
	private AlertDialog getAlertDialogForInput(String tmpTitle, String tmpHeaderTextView, View tmpView, final int index) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		builder.setTitle(tmpTitle);

		final String[] method = context.getResources().getStringArray(
				R.array.QueryTstock_method);

		builder.setItems(method, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int item) {
				final String tmpMethod = method[item];
				Log.d(TAG, tmpMethod + " selected!");
				
				TakeStock omTS = new TakeStock();
				omTS.setSerialID(data.get(index).getSerialID());
				// The record is read again by serial ID, so the check and update work on its
				// stored state rather than on the cached row.
				omTS.queryBySerialID(DBAdapter);
				
				if (omTS.getRid() >= 0) {
					// 檢查TakeStockDetail中是否有對應的資料, 若不存在才可以update TakeStock
					TakeStockDetail omTSD = new TakeStockDetail();
					omTSD.setCompanyID(omTS.getCompanyID());
					omTSD.setPdaID(omTS.getPdaID());
					omTSD.setWareID(omTS.getWareID());
					omTSD.setTakeSerialID(omTS.getSerialID());
					List<TakeStockDetail> ltTSD_2 = omTSD.getTakeStockDetailByTakeStockKey(DBAdapter); 
					// Any detail row for this record blocks the change, and a message dialog is
					// shown instead.
					if (ltTSD_2.size() > 0) {
						Log.d(TAG, "can not update TakeStock, serialID=" + omTS.getSerialID());
						String title = context.getResources().getString(
								R.string.Message34a);
						String msg = context.getResources().getString(
								R.string.QueryTstock_DialogMessage4);
						mmf.getAlertDialogForMessage(title, msg).show();
					}
					else {
						Log.d(TAG, "ready to update TakeStock, serialID=" + omTS.getSerialID());
						omTS.setNote(tmpMethod);
						omTS.doUpdate(DBAdapter);
						
						// The cached row's note changes and the list redraws only if the update
						// leaves a non-negative rid.
						if (omTS.getRid() >= 0) {
							data.get(index).setNote(tmpMethod);
							Log.d(TAG, "update TakeStock success!, serialID=" + omTS.getSerialID());
							QueryTstockDataAdapter.this.notifyDataSetChanged();
						}
					}
				}
				// The dialog is dismissed whichever branch ran.
				dialog.dismiss();
			}
		});

		// The negative button's listener is empty; pressing it just closes the dialog.
		builder.setNegativeButton(
				context.getResources().getString(
						R.string.QueryTstock_Choice2),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});

		return builder.create();
	}

}
