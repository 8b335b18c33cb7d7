/*
 * Feeds warehouse rows to a list as two text columns, warehouse number then name. gatherData must
 * run first: it queries Warehouse by the filter and copies each result into an AddTakeStockView
 * held in data. getView then renders those rows, reusing row views through a ViewHolder stored in
 * each view's tag.
 */
package com.torbeno.android.tstock.view;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbeno.android.tstock.R;
import com.torbeno.android.tstock.TstockMainMenuActivity;
import com.torbeno.android.tstock.om.Warehouse;
import com.torbeno.core.LikDBAdapter;
import com.torbeno.core.view.BaseDataAdapter;

import java.util.ArrayList;
import java.util.List;

public class AddTakeStockDataAdapter extends BaseDataAdapter<AddTakeStockView> {

	private static class ViewHolder {

		public TextView[] tv;

		public ViewHolder() {
			tv = new TextView[COLUMN_SIZE];
		}

	}

	/**
	 * Number of text columns per row; it sizes the ViewHolder array and the activation loops and
	 * is passed to init.
	 */
	private static final int COLUMN_SIZE = 2;

	protected static final String TAG = AddTakeStockDataAdapter.class.getName();
	
	public AddTakeStockDataAdapter(TstockMainMenuActivity context,
			LikDBAdapter DBAdapter) {
		super(context, DBAdapter);
		init(COLUMN_SIZE);
	}
	
	public AddTakeStockDataAdapter(TstockMainMenuActivity context, List<AddTakeStockView> data) {
		super(context, data);
		init(COLUMN_SIZE);
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder vv;
		if (view == null) {
			final LayoutInflater li = context.getLayoutInflater();
			view = li.inflate(
					R.layout.addtakestock_row,
					null);
			vv = new ViewHolder();
			vv.tv[0] = (TextView) view.findViewById(R.id.addTakeStock_row_textView1);
			vv.tv[1] = (TextView) view.findViewById(R.id.addTakeStock_row_textView2);
	
			view.setTag(vv);
		} else {
			vv = (ViewHolder) view.getTag();
		}
		// re-add the columns in the configured order
		final ViewGroup vg = (ViewGroup) vv.tv[0].getParent();
		vg.removeAllViews();
		for (int col : sequences) {
			vg.addView(vv.tv[col]);
		}
		// A width of 0 keeps the layout's own width for that column; any other value replaces it.
		for (int col : columns.keySet()) {
			int width = columns.get(col);
			if (width == 0) {
				continue;
			}
			final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) vv.tv[col]
					.getLayoutParams();
			lp.width = width;
		}
		
		vv.tv[0].setText(data.get(position).getWarehouseNO());
		vv.tv[1].setText(data.get(position).getWarehouseName());
		// The activated state is set on every call, so a recycled view never keeps the highlight
		// of the row it showed before.
		if (data.get(position).isActivated()) {
			for (int i = 0; i < COLUMN_SIZE; i++) {
				vv.tv[i].setActivated(true);
			}
		} else {
			for (int i = 0; i < COLUMN_SIZE; i++) {
				vv.tv[i].setActivated(false);
			}
		}
		
		return view;
	}
	
	
	/**
	 * filter must hold at least one element: filter[0] is the company ID, and the argument count
	 * picks the query. One lists every warehouse by WarehouseOrder, two matches filter[1] against
	 * the number, and three matches filter[2] against the name and ignores filter[1]. Any other
	 * count leaves data empty. For example, gatherData("5", "", "North") lists the company 5
	 * warehouses whose name contains North.
	 */
	@Override
	public void gatherData(final String ... filter) {
		data = new ArrayList<AddTakeStockView>();
		List<Warehouse> list;
		Warehouse bo = new Warehouse();
		bo.setCompanyID(Integer.parseInt(filter[0]));
		switch (filter.length) {
		case 1:
			list = bo.queryByCompanyID(DBAdapter);
			Log.d(TAG, "case 1 called!" + list.size());
			break;
		case 2:
			bo.setWarehouseNO(filter[1]);
			list = bo.queryByKeyWord(DBAdapter);
			Log.d(TAG, "case 2 called!" + list.size());
			break;
		case 3:
			bo.setWarehouseName(filter[2]);
			list = bo.queryByKeyWord(DBAdapter);
			Log.d(TAG, "case 3 called!" + list.size());
			break;
			default:
				return;
		}
		
		// IsSize is not copied, and every row starts unactivated.
		for (Warehouse warehouse : list) {
			final AddTakeStockView row = new AddTakeStockView();
			row.setSerialID(warehouse.getSerialID());
			row.setCompanyID(warehouse.getCompanyID());
			row.setWarehouseID(warehouse.getWarehouseID());
			row.setWarehouseNO(warehouse.getWarehouseNO());
			row.setWarehouseName(warehouse.getWarehouseName());
			row.setWarehouseOrder(warehouse.getWarehouseOrder());
			data.add(row);
		}
	}


}
