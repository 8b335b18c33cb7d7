/*
 * Loads a company's suppliers into a single-column list of supplier names. gatherData parses the
 * company from key[0] and puts an entry with suplID -1, a blank number and the Message34 text
 * first. It then adds each supplier that queryAllSuppliers returns, in that order. getView shows
 * each row's name.
 */
package com.torbeno.android.tstock.view;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbeno.android.tstock.CollectFragment;
import com.torbeno.android.tstock.R;
import com.torbeno.android.tstock.TstockMainMenuActivity;
import com.torbeno.android.tstock.om.Suppliers;
import com.torbeno.core.LikDBAdapter;
import com.torbeno.core.view.BaseDataAdapter;

import java.util.ArrayList;
import java.util.List;

public class QuerySuppliersDataAdapter extends BaseDataAdapter<QuerySuppliersView> {

	
	CollectFragment CF;

	private static final int COLUMN_SIZE = 1;

	private static class ViewHolder {
		public TextView[] tv = new TextView[COLUMN_SIZE];
	}	
	
	public QuerySuppliersDataAdapter(TstockMainMenuActivity context,
			LikDBAdapter DBAdapter) {
		super(context, DBAdapter);
		// The fragment in main_frameLayout1 must be a CollectFragment, or the cast throws
		// ClassCastException.
		this.CF = (CollectFragment) context.getFragmentManager()
				.findFragmentById(R.id.main_frameLayout1);
	}
	
	/**
	 * Returns the held list itself, so list position i matches row i of the view.
	 */
	public List<QuerySuppliersView> getData() {
		return this.data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = context.getLayoutInflater().inflate(
					R.layout.querysuppliers, null);
			ViewHolder vh = new ViewHolder();
			vh.tv[0] = (TextView) v.findViewById(R.id.querysuppliers_textView1);
			v.setTag(vh);
		}
		ViewHolder vh = (ViewHolder) v.getTag();
		vh.tv[0].setText(this.data.get(position).getSuplNM());
		return v;
	}

	/**
	 * 載入所有廠商
	 */
	@Override
	public void gatherData(String...key) {
		
			this.data = new ArrayList<QuerySuppliersView>();
			QuerySuppliersView omQS = new QuerySuppliersView();
			//全部
			if (key[0] != null) {
				omQS.setSuplID(-1);
				omQS.setSuplNO(" ");
				omQS.setSuplNM(this.context.getResources().getString(R.string.Message34));
				this.data.add(omQS);				
			}
			Suppliers S = new Suppliers();
			S.setCompanyID(Integer.parseInt(key[0]));
			List<Suppliers> ltS = S.queryAllSuppliers(DBAdapter);
			Log.d(TAG,"ltS size="+ltS.size());
			for (Suppliers om : ltS) {
				omQS = new QuerySuppliersView();
				omQS.setSuplID(om.getSuplID());
				omQS.setSuplNO(om.getSuplNO());
				omQS.setSuplNM(om.getSuplNM());
				this.data.add(omQS);
			}		
	}

}
