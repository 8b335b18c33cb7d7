/*
 * Lists the storage sites of one warehouse as single-column rows of site numbers and narrows them
 * by typed text. gatherData fills data from key[0] (company) and key[1] (warehouse), puts an entry
 * with siteID -1 first, and saves the company and warehouse. The filter uses those saved fields to
 * query matching sites off the UI thread and swaps in the whole list in publishResults, so
 * gatherData must run before any filtering.
 */
package com.torbeno.android.tstock.view;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.torbeno.android.tstock.R;
import com.torbeno.android.tstock.TstockMainMenuActivity;
import com.torbeno.android.tstock.om.StoreSite;
import com.torbeno.core.LikDBAdapter;
import com.torbeno.core.view.BaseDataAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 查詢儲區
 * 
 */
public class QueryStoreSiteDataAdapter extends BaseDataAdapter<QueryStoreSiteView> implements Filterable {


	private static final int COLUMN_SIZE = 1;
	private static class ViewHolder {
		public TextView[] tv = new TextView[COLUMN_SIZE];
	}
	
	/**
	 * Saved by gatherData and read by the filter; they stay 0 until gatherData has run.
	 */
	private int companyID;
	
	private int warehouseID;
	
	public QueryStoreSiteDataAdapter(TstockMainMenuActivity context, LikDBAdapter DBAdapter) {		
		super(context, DBAdapter);
	}
	
	/**
	 * Returns the list currently held, not a copy; publishResults may later replace it with a new
	 * list.
	 */
	public List<QueryStoreSiteView> getData() {
		return this.data;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;		
		if (v == null) {
			v = context.getLayoutInflater().inflate(R.layout.querysuppliers, null);
			ViewHolder vh = new ViewHolder();
			vh.tv[0] = (TextView) v.findViewById(R.id.querysuppliers_textView1);
			v.setTag(vh);
		} 
		ViewHolder vh = (ViewHolder) v.getTag();
		// Only the site number is shown, which is also what QueryStoreSiteView.toString returns.
		vh.tv[0].setText(this.data.get(position).getSiteNO());
		
		return v;
	}
	@Override
	public void gatherData(String...key) {
		this.data = new ArrayList<QueryStoreSiteView>();
		QueryStoreSiteView omSS = new QueryStoreSiteView();
		//全部
		if (key[1] != null) {
			omSS.setSiteID(-1);
			omSS.setSiteNO(this.context.getResources().getString(R.string.Message34));
			this.data.add(omSS);
		}
		StoreSite omS = new StoreSite();
		omS.setCompanyID(Integer.parseInt(key[0]));
		omS.setWarehouseID(Integer.parseInt(key[1]));
		List<StoreSite> ltS = omS.getStoreSiteByWarehouseID(DBAdapter);
		this.companyID = omS.getCompanyID();
		this.warehouseID = omS.getWarehouseID();
		
		Log.d(TAG,"ltS size="+ltS.size());
		for (StoreSite om : ltS) {
			omSS = new QueryStoreSiteView();
			omSS.setSiteID(om.getSiteID());
			omSS.setSiteNO(om.getSiteNO());
			this.data.add(omSS);
		}		
	}
	
	@Override
	public Filter getFilter() {

		Filter filter = new Filter() {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				FilterResults result = new FilterResults();
				// A null constraint returns empty results with count 0, so publishResults keeps
				// the current data but invalidates the list.
				if (constraint != null) {
					Log.d(TAG, "constraint="+constraint);

					// The matches are gathered here, off the UI thread, and replace the whole list in
					// publishResults. The "all" entry is not re-added.
					List<QueryStoreSiteView> matches = new ArrayList<QueryStoreSiteView>();
					StoreSite omS = new StoreSite();
					omS.setCompanyID(companyID);
					omS.setWarehouseID(warehouseID);
					omS.setConstraint(constraint.toString());			
					List<StoreSite> ltS = omS.getStoreSiteByWarehouseIDWithConstraint(DBAdapter);
					companyID = omS.getCompanyID();
					warehouseID = omS.getWarehouseID();
					Log.d(TAG,"ltS size="+ltS.size());
					for (StoreSite om : ltS) {
						QueryStoreSiteView omSS = new QueryStoreSiteView();
						omSS.setSiteID(om.getSiteID());
						omSS.setSiteNO(om.getSiteNO());
						matches.add(omSS);
					}
					result.values = matches;
					result.count = matches.size();
				}
				return result;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {						
				if (results != null && results.values != null) {
					QueryStoreSiteDataAdapter.this.data = (List<QueryStoreSiteView>) results.values;
				}
				// No match leaves an empty list, which invalidates the one shown.
				if ( results != null && results.count > 0) {
					QueryStoreSiteDataAdapter.this.notifyDataSetChanged();
				} else {
					QueryStoreSiteDataAdapter.this.notifyDataSetInvalidated();
				}
			}
			
		};	
		return filter;
		
	}
}
