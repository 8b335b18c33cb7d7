/*
 * Builds the rows of a take-stock scan list and draws them. gatherData loads the detail records
 * for one key, drops those outside the current site or supplier, and joins each one with product,
 * unit, site and lot data into SubScanInputView objects held in data. getView renders one of those
 * objects into a nine-cell row. The constructor must find the CollectFragment in the main frame
 * layout first, because both methods call through CF for the current type, the serial ID and the
 * quantity and unit summaries.
 */
package com.torbeno.android.tstock.view;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbeno.android.tstock.CollectFragment;
import com.torbeno.android.tstock.R;
import com.torbeno.android.tstock.TstockMainMenuActivity;
import com.torbeno.android.tstock.TstockMainMenuFragment;
import com.torbeno.android.tstock.om.PrdtUnits;
import com.torbeno.android.tstock.om.Products;
import com.torbeno.android.tstock.om.StoreSite;
import com.torbeno.android.tstock.om.TakeStockDetail;
import com.torbeno.android.tstock.om.Varydims;
import com.torbeno.core.Constant;
import com.torbeno.core.LikDBAdapter;
import com.torbeno.core.view.BaseDataAdapter;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class SubScanInputDataAdapter extends BaseDataAdapter<SubScanInputView> {
	
	/**
	 * The fragment in R.id.main_frameLayout1, cast to CollectFragment; if that fragment is another
	 * kind, the cast throws ClassCastException while the adapter is being built.
	 */
	CollectFragment CF;
	/**
	 * Filters taken from parameter[4] and parameter[3] on each gatherData call; -1 turns the
	 * matching filter off.
	 */
	int suplID;
	int siteID;
	
	/**
	 * The constructor sets the minimum and maximum fraction digits to the same value, so the
	 * number of decimals is fixed; a setting of 2 gives 2 decimals and 0 gives whole numbers.
	 */
	NumberFormat nf2 = NumberFormat.getInstance();
	private static final int COLUMN_SIZE = 9;
	
	/**
	 * Reads the decimal count from entry "6" of kind map 5 on the fragment. A missing entry or a
	 * non-integer value leaves sumDecimals at 0.
	 */
	public SubScanInputDataAdapter(TstockMainMenuActivity activity,LikDBAdapter DB) {
		super(activity,DB);
    	init(COLUMN_SIZE);
    	int sumDecimals=0;
		TstockMainMenuFragment TMF =  (TstockMainMenuFragment) activity.getFragmentManager().findFragmentById(R.id.main_frameLayout1);
     	CF = (CollectFragment) TMF;
		String value = TMF.getKindMap(5).get("6");
		if (value!=null){
			try{
				sumDecimals = Integer.parseInt(value);			
			}catch(NumberFormatException nfe){
				sumDecimals =0;
			}	
		}
     	nf2.setMaximumFractionDigits(sumDecimals);
		nf2.setMinimumFractionDigits(sumDecimals);
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
        	convertView = context.getLayoutInflater().inflate(R.layout.sub_scaninput_row, null);
        	holder = new ViewHolder();
        	holder.tv[0] = (TextView) convertView.findViewById(R.id.ScanInput_row_textView1);
        	holder.tv[1] = (TextView) convertView.findViewById(R.id.ScanInput_row_textView2);
        	holder.tv[2] = (TextView) convertView.findViewById(R.id.ScanInput_row_textView3);
        	holder.tv[3] = (TextView) convertView.findViewById(R.id.ScanInput_row_textView4);
        	holder.tv[4] = (TextView) convertView.findViewById(R.id.ScanInput_row_textView5);
        	holder.tv[5] = (TextView) convertView.findViewById(R.id.ScanInput_row_textView6);
        	holder.tv[6] = (TextView) convertView.findViewById(R.id.ScanInput_row_textView7);
        	holder.tv[7] = (TextView) convertView.findViewById(R.id.ScanInput_row_textView8);
        	holder.tv[8] = (TextView) convertView.findViewById(R.id.ScanInput_row_textView9);
			convertView.setTag(holder);
        } else {
		holder = (ViewHolder) convertView.getTag();
        }
        // All nine cells share one parent. Removing them and re-adding them in sequences order
        // applies the configured column order, even on a recycled row; a column that is not in
        // sequences stays detached.
        ViewGroup topRow = (ViewGroup)holder.tv[0].getParent();
        topRow.removeAllViews();
        for (int index:sequences) {
        	topRow.addView(holder.tv[index]);
        }
        for (int index:columns.keySet()) {
        	int width = columns.get(index);
        	// A width of 0 keeps the layout's own width for that cell; any other value overrides
        	// it.
        	if (width==0) continue;
	        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)holder.tv[index].getLayoutParams();
	        p.width = width;
        }
        // set data for each row.
        holder.tv[0].setText(data.get(position).getItemNO());
        holder.tv[1].setText(data.get(position).getItemNM());
        holder.tv[2].setText(data.get(position).getSiteNO());
        
        // CF builds the quantity text from all three quantities and all three units of the row.
        holder.tv[3].setText(CF.getQtySummary(data.get(position).getQuantity1(), 
        									  data.get(position).getQuantity2(), 
        									  data.get(position).getQuantity3(), 
        									  data.get(position).getUnit1(), 
        									  data.get(position).getUnit2(), 
        									  data.get(position).getUnit3()));
        
        holder.tv[4].setText(CF.getUnitSummary(data.get(position).getUnit1(), data.get(position).getUnit2(), data.get(position).getUnit3()));
        holder.tv[5].setText(data.get(position).getBarCode());
        holder.tv[6].setText(data.get(position).getLotNO());
        // A null date gives an empty cell instead of being formatted. This also clears text left
        // over in a recycled view.
        if (data.get(position).getAvlidDT()!=null)
	        holder.tv[7].setText(Constant.getDateFormat(data.get(position).getAvlidDT(),"2"));
        else
     	    holder.tv[7].setText("");
        if (data.get(position).getManufactureDT()!=null)
            holder.tv[8].setText(Constant.getDateFormat(data.get(position).getManufactureDT(),"2"));
        else
        	holder.tv[8].setText("");
        // Both branches set all nine cells, so a recycled view never keeps the previous row's
        // activated state.
        if (data.get(position).isActivated())
        	for (int i=0;i<COLUMN_SIZE;i++) holder.tv[i].setActivated(true);
        else
        	for (int i=0;i<COLUMN_SIZE;i++) holder.tv[i].setActivated(false);
        return convertView;
	}

	private static class ViewHolder {
		public TextView[] tv = new TextView[COLUMN_SIZE]; 
	}

	@Override
	public void gatherData(String... parameter) {
		suplID = Integer.parseInt(parameter[4]);
		siteID = Integer.parseInt(parameter[3]);
		TakeStockDetail om;
		SubScanInputView omView;
		List<TakeStockDetail> ltTD;
		this.data = new ArrayList<SubScanInputView>();
		
		om = new TakeStockDetail();
		om.setCompanyID(Integer.parseInt(parameter[0]));
		om.setPdaID(Integer.parseInt(parameter[1]));
		om.setWareID(Integer.parseInt(parameter[2]));
		om.setTakeSerialID(CF.omQTV.getSerialID());//將serial_id當作qtyView的take_serial_id
		Log.d(TAG,"CF.iType="+CF.iType+",CompanyID="+om.getCompanyID()+",PdaID="+om.getPdaID()+",WareID="+om.getWareID());
		ltTD = om.getTakeStockDetailByTakeStockKey(DBAdapter);
		Log.d(TAG,"ltTD size="+ltTD.size());
		for(TakeStockDetail om1:ltTD){
			Log.d(TAG,"om.getCompanyID()="+om1.getCompanyID()+",om.getItemID()="+om1.getItemID()); 
			// The site filter applies only outside supplier mode. For example, with siteID 3 a
			// detail with site 5 is skipped.
			if(CF.iType != CollectFragment.TYPE_SUPL && siteID != -1){
				if(siteID != om1.getSiteID())
					continue;
			}
			omView = new SubScanInputView();//產生SubScanInputView
			omView.setSerialID(om1.getSerialID());
			omView.setCompanyID(om1.getCompanyID());
			omView.setPdaID(om1.getPdaID());
			omView.setTakeID(om1.getTakeID());
			omView.setTakeDate(om1.getTakeDate());
			omView.setWareID(om1.getWareID());
			omView.setTakeSerialID(om1.getTakeSerialID());
			omView.setTakeFlag(om1.getTakeFlag());
			omView.setSiteID(om1.getSiteID());
			omView.setItemID(om1.getItemID());
			omView.setUnit1(om1.getUnit1());
			omView.setUnit2(om1.getUnit2());
			omView.setUnit3(om1.getUnit3());
			omView.setQuantity1(om1.getQuantity1());
			omView.setQuantity2(om1.getQuantity2());
			omView.setQuantity3(om1.getQuantity3());
			
			Products product = new Products();//取得品號資料
			product.setCompanyID(om1.getCompanyID());
			product.setItemID(om1.getItemID());
			product.findByKey(DBAdapter);
			// A rid of 0 or more means the lookup found a record. If no product is found, the row
			// is still added but has no item number, name or barcode, and the supplier filter is
			// not applied to it.
			if (product.getRid()>=0){
           		if (CF.iType==CollectFragment.TYPE_SUPL && suplID != -1){//判斷是否為盤點供應商商品
           			if(suplID != product.getSuplID())
           				continue;
           		}
				
				omView.setItemNO(product.getItemNO());
				omView.setItemNM(product.getItemNM());
				omView.setSuplID(product.getSuplID());
				
				PrdtUnits PU = new PrdtUnits();//取得條碼
				PU.setCompanyID(om1.getCompanyID());
				PU.setItemID(om1.getItemID());
				// The barcode is looked up for the product's own unit, not for any of the detail's
				// three units.
				PU.setUnit(product.getUnit());
				PU.findByKey(DBAdapter);
				if (PU.getRid()>=0){
	           	    omView.setBarCode(PU.getBarCode());
				}				
			}
						
			StoreSite storeSite = new StoreSite();//取盤點儲區
			storeSite.setCompanyID(omView.getCompanyID());
			storeSite.setWarehouseID(omView.getWareID());
			storeSite.setSiteID(omView.getSiteID());
			storeSite.findByKey(DBAdapter);
			// If no site record is found, siteNO stays null.
			if (storeSite.getRid()>=0){
				omView.setSiteNO(storeSite.getSiteNO());
			}
			
			omView.setVarydimsID(om1.getVarydimsID());//取批號、有效日期、製造日期
			Varydims varydims = new Varydims();
			varydims.setCompanyID(om1.getCompanyID());
			varydims.setItemID(om1.getItemID());
			varydims.setVarydimsID(om1.getVarydimsID());
			varydims.findByKey(DBAdapter);
			// If no varydims record is found, the lot and both dates stay null and getView shows
			// them blank.
			if (varydims.getRid()>=0){
				omView.setLotNO(varydims.getLotNO());
				omView.setAvlidDT(varydims.getAvlidDT());
				omView.setManufactureDT(varydims.getManufactureDT());
			}
			this.data.add(omView);
		}		
	}
}
