/*
 * Extends LikDBAdapter only by forwarding its three constructor forms to the base class and by
 * overriding getUpDownTables. The override returns a new instance of each of twelve object-model
 * classes, from ItemSite to VrdmUnits.
 */
package com.torbeno.android.tstock;

import android.content.Context;

import com.torbeno.android.tstock.om.ItemSite;
import com.torbeno.android.tstock.om.PrdtUnits;
import com.torbeno.android.tstock.om.Products;
import com.torbeno.android.tstock.om.SiteStock;
import com.torbeno.android.tstock.om.StoreSite;
import com.torbeno.android.tstock.om.Suppliers;
import com.torbeno.android.tstock.om.TakeStock;
import com.torbeno.android.tstock.om.TakeStockDetail;
import com.torbeno.android.tstock.om.Varydims;
import com.torbeno.android.tstock.om.VrdmUnits;
import com.torbeno.android.tstock.om.Warehouse;
import com.torbeno.core.LikDBAdapter;
import com.torbeno.core.om.BaseOM;
import com.torbeno.core.om.Phrase;

public class TstockDBAdapter extends LikDBAdapter {

	public TstockDBAdapter(Context context) {
		super(context);
	}
	public TstockDBAdapter(Context context, boolean isReadOnly) {
		super(context, isReadOnly);
	}
	public TstockDBAdapter(Context context, boolean isReadOnly, int companyID) {
		super(context, isReadOnly, companyID);
	}
	@Override
	public BaseOM<?>[] getUpDownTables() {
		return new BaseOM<?>[]{
				new ItemSite(),
				new TakeStock(),
				new TakeStockDetail(),
				new Phrase(),
				new Warehouse(),
				new PrdtUnits(),
				new Products(),
				new SiteStock(),
				new StoreSite(),
				new Suppliers(),
				new Varydims(),
				new VrdmUnits()
		};
	}
}
