/*
 * Builds the list of classification choices for adding products. It puts up to two entries passed
 * in by the caller first, then the default classifications from resources, then each
 * classification stored for the company. gatherData fills the list in that order, and getView
 * shows only the classification text of each entry.
 */
package com.torbeno.android.tstock.view;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbeno.android.tstock.R;
import com.torbeno.android.tstock.TstockMainMenuActivity;
import com.torbeno.android.tstock.om.Products;
import com.torbeno.core.LikDBAdapter;
import com.torbeno.core.view.BaseDataAdapter;

import java.util.ArrayList;
import java.util.List;

public class SubProductsAddCalssifyDataAdapter extends BaseDataAdapter<SubProductsAddCalssifyView> {
	
	protected static final String TAG = SubProductsAddCalssifyDataAdapter.class.getName();
	
	private static final int COLUMN_SIZE = 1;

	public SubProductsAddCalssifyDataAdapter(TstockMainMenuActivity context, LikDBAdapter DBAdapter) {
		super(context, DBAdapter);
	}

	/**
	 * Holds the one text cell, kept as the view's tag for reuse.
	 */
	private static class ViewHolder {
		public TextView[] tv = new TextView[COLUMN_SIZE];
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		ViewHolder viewHolder;

		if (view == null) {
			LayoutInflater inflator = context.getLayoutInflater();
			view = inflator.inflate(R.layout.sub_productsadd_querykind, null);

			viewHolder = new ViewHolder();
			viewHolder.tv[0] = (TextView) view.findViewById(R.id.sub_productsadd_querykind_textView1);
			view.setTag(viewHolder);

		} else {

			viewHolder = (ViewHolder) view.getTag();
		}

		viewHolder.tv[0].setText(data.get(position).getClassify());

		return view;
	}

	@Override
	public void gatherData(String... arguments) {

		this.data = new ArrayList<SubProductsAddCalssifyView>();

		// 追加傳入參數所描述的頂端區域分類資訊
		if (arguments.length > 1 && arguments[1] != null) {
			// arguments[1] has the form "id,classify": "12,Drinks" gives an entry with id 12, type
			// 1 and classification "Drinks"; a value without a comma makes strLItem[1] throw, and
			// a non-numeric id makes parseInt throw.
			String[] strLItem = arguments[1].split(",");
			
			SubProductsAddCalssifyView omSPAV = new SubProductsAddCalssifyView();
			omSPAV.setId(Integer.parseInt(strLItem[0]));
			
			omSPAV.setType(1);
			
			omSPAV.setClassify(strLItem[1]);
			
			this.data.add(omSPAV);
		}
		if (arguments.length > 2 && arguments[2] != null) {
			// arguments[2] is parsed the same way but marked with type 2, so it follows the type 1
			// entry.
			String[] strLItem = arguments[2].split(",");
			
			SubProductsAddCalssifyView omSPAV = new SubProductsAddCalssifyView();
			omSPAV.setId(Integer.parseInt(strLItem[0]));
			
			omSPAV.setType(2);
			
			omSPAV.setClassify(strLItem[1]);
			
			this.data.add(omSPAV);
		}
		
		// 產生預設的選項
		String[] strLDefault = context.getResources().getStringArray(R.array.AddProducts_DefaultClassify);
		for (int i = 0; i < strLDefault.length; i++) {
			SubProductsAddCalssifyView omSPAV = new SubProductsAddCalssifyView();
			
			// Default and stored classifications get id -1 and leave type unset, which keeps them
			// apart from the caller's entries.
			omSPAV.setId(-1);
			omSPAV.setClassify(strLDefault[i]);
			
			this.data.add(omSPAV);
		}
		
		// 追加商品分類資料
		Products omP = new Products();
		// arguments[0] is the company ID and must be present; it is read only after the optional
		// entries are added.
		omP.setCompanyID(Integer.parseInt(arguments[0]));
		List<String> ltP = omP.queryClassifyByCompanyID(DBAdapter);
		Log.d(TAG, "ltP size=" + ltP.size());
		for (String classify : ltP) {
			SubProductsAddCalssifyView omSPAV = new SubProductsAddCalssifyView();
			omSPAV.setId(-1);
			omSPAV.setClassify(classify);
			this.data.add(omSPAV);
		}
	}

}
