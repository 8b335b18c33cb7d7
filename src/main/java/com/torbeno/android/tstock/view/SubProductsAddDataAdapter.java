/*
 * Finds products for a warehouse by one of several searches and lists them with item number, name,
 * dimension and storage site number. gatherData reads a search version from arguments[2]: "v1"
 * searches by classification, site or supplier, or restores the rows shown before, while "v2"
 * searches by item number, name or barcode. Each product found is copied into a row and given a
 * site ID and site number from the warehouse, falling back to the site numbered SITENO_0.
 * Restoring saved rows also clears and resets the collect fragment, and getView draws rows in the
 * base class's column order and widths.
 */
package com.torbeno.android.tstock.view;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbeno.android.tstock.CollectFragment;
import com.torbeno.android.tstock.R;
import com.torbeno.android.tstock.TstockMainMenuActivity;
import com.torbeno.android.tstock.TstockMainMenuFragment;
import com.torbeno.android.tstock.om.ItemSite;
import com.torbeno.android.tstock.om.PrdtUnits;
import com.torbeno.android.tstock.om.Products;
import com.torbeno.android.tstock.om.StoreSite;
import com.torbeno.core.LikDBAdapter;
import com.torbeno.core.view.BaseDataAdapter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

public class SubProductsAddDataAdapter extends
		BaseDataAdapter<SubProductsAddView> {

	protected static final String TAG = SubProductsAddDataAdapter.class
			.getName();

	private static final int COLUMN_SIZE = 4;

	/**
	 * Warehouse ID taken from arguments[1] on each gatherData call and used for every site lookup.
	 */
	int wareID;

	/**
	 * 儲存原先已顯示的資料
	 */
	private List<SubProductsAddView> savedData = new ArrayList<SubProductsAddView>();
	
	/**
	 * The fragment in main_frameLayout1, cast to CollectFragment in both constructors; any other
	 * fragment there makes the cast throw.
	 */
	CollectFragment CF;

	public SubProductsAddDataAdapter(TstockMainMenuActivity context,
			List<SubProductsAddView> data) {
		super(context, data);
		init(COLUMN_SIZE);
		
		TstockMainMenuFragment mmf = (TstockMainMenuFragment) context.getFragmentManager().findFragmentById(R.id.main_frameLayout1);
		this.CF =  (CollectFragment) mmf;
		
	}

	public SubProductsAddDataAdapter(TstockMainMenuActivity context,
			LikDBAdapter DBAdapter) {
		super(context, DBAdapter);
		init(COLUMN_SIZE);
		
		TstockMainMenuFragment mmf = (TstockMainMenuFragment) context.getFragmentManager().findFragmentById(R.id.main_frameLayout1);
		this.CF =  (CollectFragment) mmf;
	}

	/**
	 * Replaces the rows outright without calling notifyDataSetChanged.
	 */
	public void setData(List<SubProductsAddView> data) {
		this.data = data;
	}

	/**
	 * 動作:取得原先已顯示的資料
	 */
	public List<SubProductsAddView> getSavedData() {
		// Returns the same list object that the restore branch of gatherData installs as data, so
		// changes made through it are what a restore shows.
		return savedData;
	}

	private static class ViewHolder {
		public TextView[] tv = new TextView[COLUMN_SIZE];
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		ViewHolder viewHolder;

		if (view == null) {

			LayoutInflater inflator = context.getLayoutInflater();
			view = inflator.inflate(R.layout.sub_productsadd_row, null);

			viewHolder = new ViewHolder();
			viewHolder.tv[0] = (TextView) view
					.findViewById(R.id.sub_productsadd_row_textView1);
			viewHolder.tv[1] = (TextView) view
					.findViewById(R.id.sub_productsadd_row_textView2);
			viewHolder.tv[2] = (TextView) view
					.findViewById(R.id.sub_productsadd_row_textView3);
			viewHolder.tv[3] = (TextView) view
					.findViewById(R.id.sub_productsadd_row_textView4);
			view.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		ViewGroup vg = (ViewGroup) viewHolder.tv[0].getParent();

		// Cells are re-added in the order in sequences; indices other than 0 to 3 match no case
		// and are skipped.
		vg.removeAllViews();
		for (int index : sequences) {

			switch (index) {
			case 0:
				vg.addView(viewHolder.tv[index]);
				break;

			case 1:
				vg.addView(viewHolder.tv[index]);
				break;

			case 2:
				vg.addView(viewHolder.tv[index]);
				break;

			case 3:
				vg.addView(viewHolder.tv[index]);
				break;
			}
		}

		for (int index : columns.keySet()) {

			int width = columns.get(index);

			// A zero width keeps the cell's inflated width.
			if (width == 0)
				continue;

			switch (index) {
			case 0:
				LinearLayout.LayoutParams layout0 = (LinearLayout.LayoutParams) viewHolder.tv[index]
						.getLayoutParams();
				layout0.width = width;

				break;
			case 1:
				LinearLayout.LayoutParams layout1 = (LinearLayout.LayoutParams) viewHolder.tv[index]
						.getLayoutParams();
				layout1.width = width;

				break;

			case 2:
				LinearLayout.LayoutParams layout2 = (LinearLayout.LayoutParams) viewHolder.tv[index]
						.getLayoutParams();
				layout2.width = width;

				break;

			case 3:
				LinearLayout.LayoutParams layout3 = (LinearLayout.LayoutParams) viewHolder.tv[index]
						.getLayoutParams();
				layout3.width = width;

				break;
			}
		}

		viewHolder.tv[0].setText(data.get(position).getItemNO());
		viewHolder.tv[1].setText(data.get(position).getItemNM());
		viewHolder.tv[2].setText(data.get(position).getDimension());
		viewHolder.tv[3].setText(data.get(position).getSiteNO());

		// Activation is set on all four cells either way, clearing state left by a recycled row.
		if (data.get(position).isActivated()) {
			for (int i = 0; i < COLUMN_SIZE; i++) {
				viewHolder.tv[i].setActivated(true);
			}
		} else {
			for (int i = 0; i < COLUMN_SIZE; i++) {
				viewHolder.tv[i].setActivated(false);
			}
		}

		return view;
	}

	@Override
	public void gatherData(String... arguments) {

		// 取得倉庫ID
		wareID = Integer.parseInt(arguments[1]);

		this.data = new ArrayList<SubProductsAddView>();

		String[] strLDefault = context.getResources().getStringArray(
				R.array.AddProducts_DefaultClassify);
		String[] strSearchMth = context.getResources().getStringArray(
				R.array.AddProducts__search_method);

		List<Products> ltP = new ArrayList<Products>();
		Products omP = new Products();
		omP.setCompanyID(Integer.parseInt(arguments[0]));

		// Any version other than "v1" or "v2" leaves ltP empty, so data ends up empty.
		if (arguments[2].equals("v1")) {
			Log.d(TAG, "1");
			// Choosing the first default classification restores savedData; ltP stays empty, so
			// the loop below adds nothing and the saved rows are shown as they are.
			if (arguments[3].equals(strLDefault[0])) { // 匯入暫存
				// 清空top products info
				CF.clearTopProductsInfo();
				CF.resetToScanMode();
				
				data = savedData;

			} else if (arguments.length > 7 && arguments[7] != null) {
				Log.d(TAG, "2,args[4]=" + arguments[4]);

				// searchType 1 lists the products stored at site arguments[6] in the warehouse,
				// and 2 lists the products of supplier arguments[4]; any other value or a missing
				// argument leaves the result empty.
				int searchType = Integer.parseInt(arguments[7]);

				if (searchType == 1 && arguments.length > 6 && arguments[6] != null) { // 依庫存位置搜尋
					Log.d(TAG, "3,args[6]=" + arguments[6]);
					int siteID = Integer.parseInt(arguments[6]);
					ItemSite omIS = new ItemSite();
					omIS.setCompanyID(Integer.parseInt(arguments[0]));
					omIS.setWarehouseID(Integer.parseInt(arguments[1]));
					omIS.setSiteID(siteID);
					List<Integer> _intLItemID = omIS.getItemIDBySite(DBAdapter);
					ltP = omP.getProductsByItemIDs(DBAdapter, _intLItemID);
					Log.d(TAG, "ltP.size()=" + ltP.size());

				} else if (searchType == 2 && arguments.length > 4
						&& arguments[4] != null) { // 依廠商號碼搜尋

					Log.d(TAG, "4");

					omP.setSuplID(Integer.parseInt(arguments[4]));
					ltP = omP.queryProductsByClassifySuppliers(DBAdapter);
					Log.d(TAG, "queryProductsByClassifySuppliers size="
							+ ltP.size());

				}

			} else {
				Log.d(TAG, "5");

				// query by classify
				omP.setClassify(arguments[3]);
				// The supplier filter is added only when arguments[4] is present.
				if (arguments.length > 4 && arguments[4] != null)
					omP.setSuplID(Integer.parseInt(arguments[4]));
				ltP = omP.queryProductsByClassifySuppliers(DBAdapter);

			}
		} else if (arguments[2].equals("v2")){

			// arguments[5] is compared with the search method strings: the third means barcode,
			// the first item number, the second name.
			if (arguments[5].equals(strSearchMth[2])) { // 以條碼搜尋

				PrdtUnits omPU = new PrdtUnits();
				omPU.setCompanyID(Integer.parseInt(arguments[0]));
				omPU.setBarCode(arguments[4]);
				List<PrdtUnits> ltPU = omPU.getProductsByBarCodeLike(DBAdapter);

				// The set is ordered by item number and treats products with equal item numbers as
				// one, so several matching barcodes of one product yield a single row, and rows
				// come out sorted by item number.
				TreeSet<Products> ts = new TreeSet<Products>(
						new Comparator<Products>() {
							@Override
							public int compare(Products lhs, Products rhs) {
								return (lhs.getItemNO().compareTo(
										rhs.getItemNO()));
							}
						});

				for (PrdtUnits omPU_2 : ltPU) {
					Products omP_2 = new Products();
					omP_2.setCompanyID(Integer.parseInt(arguments[0]));
					omP_2.setItemID(omPU_2.getItemID());
					omP_2.findByKey(DBAdapter);
					// Units whose product cannot be found are skipped.
					if (omP_2.getRid() >= 0) {
						ts.add(omP_2);
					}
				}

				for (Products omP_2 : ts) {
					ltP.add(omP_2);
				}

			} else {

				// If arguments[5] matches neither the first nor the second method, no search text
				// is set before the query.
				if (arguments[5].equals(strSearchMth[0])) { // 以貨號搜尋
					omP.setItemNO(arguments[4]);
				}
				if (arguments[5].equals(strSearchMth[1])) { // 以名稱搜尋
					omP.setItemNM(arguments[4]);
				}

				ltP = omP.getProductsByKeyWord(DBAdapter);

			}

		}

		// 存放到data
		for (Products omP_2 : ltP) {
			// Each product becomes a new row carrying its identity, units, ratios, classification
			// and supplier.
			SubProductsAddView omSPAV = new SubProductsAddView();

			omSPAV.setSerialID(omP_2.getSerialID());
			omSPAV.setCompanyID(omP_2.getCompanyID());
			omSPAV.setItemID(omP_2.getItemID());
			omSPAV.setItemNO(omP_2.getItemNO());
			omSPAV.setItemNM(omP_2.getItemNM());
			omSPAV.setDimension(omP_2.getDimension());

			omSPAV.setUnit(omP_2.getUnit());
			omSPAV.setUnit1(omP_2.getUnit1());
			omSPAV.setUnit2(omP_2.getUnit2());
			omSPAV.setUnit3(omP_2.getUnit3());
			omSPAV.setPiece(omP_2.getPiece());
			omSPAV.setRatio1(omP_2.getRatio1());
			omSPAV.setRatio2(omP_2.getRatio2());
			omSPAV.setRatio3(omP_2.getRatio3());

			omSPAV.setClassify(omP_2.getClassify());
			omSPAV.setSuplID(omP_2.getSuplID());

			Log.d(TAG, "omSPV.getItemID()=" + omSPAV.getItemID());

			// 存貨號碼
			ItemSite omIS = new ItemSite();
			omIS.setCompanyID(omSPAV.getCompanyID());
			omIS.setWarehouseID(wareID);
			omIS.setItemID(omSPAV.getItemID());
			omIS.findByKey(DBAdapter);

			// When the product has an item site in this warehouse, its site ID is used and the
			// site number is looked up; if that lookup fails, the row keeps the site ID but gets
			// no site number.
			if (omIS.getRid() >= 0) {
				omSPAV.setSiteID(omIS.getSiteID());
				// 存貨位置
				StoreSite omSS = new StoreSite();
				omSS.setCompanyID(omSPAV.getCompanyID());
				omSS.setWarehouseID(wareID);
				omSS.setSiteID(omIS.getSiteID());
				omSS.findByKey(DBAdapter);

				if (omSS.getRid() >= 0) {
					omSPAV.setSiteNO(omSS.getSiteNO());
				}

			} else {

				// 以siteNO = '0'讀取siteID
				StoreSite omSS = new StoreSite();
				// Without an item site, the warehouse's site numbered SITENO_0 supplies both site
				// ID and number; if that site is missing too, both stay unset.
				omSS.setCompanyID(omSPAV.getCompanyID());
				omSS.setWarehouseID(wareID);
				omSS.setSiteNO(StoreSite.SITENO_0);
				omSS.findBySiteNO(DBAdapter);
				if (omSS.getRid() >= 0) {
					omSPAV.setSiteNO(omSS.getSiteNO());
					omSPAV.setSiteID(omSS.getSiteID());
				}
				Log.d(TAG, "use siteNO=0,siteID=" + omSPAV.getSiteID());
			}
			
			data.add(omSPAV);

		}
	}
}
