/*
 * Builds and draws the audit list that compares a handheld's counted quantities with recorded site
 * stock. gatherData first folds the count details into one row per AuditView key, converting each
 * count to the product's base unit. It then merges the stock records into the same map, adding
 * stock-only rows where nothing was counted. Finally it computes each row's difference, sets the
 * equal flag, sorts the rows and fills data, which getView reads to fill seven columns and choose
 * a background colour. gatherData must run before the list is drawn or isEqual is read.
 */
package com.torbeno.android.tstock.view;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbeno.android.tstock.AuditFragment;
import com.torbeno.android.tstock.CollectFragment;
import com.torbeno.android.tstock.R;
import com.torbeno.android.tstock.TstockMainMenuActivity;
import com.torbeno.android.tstock.TstockMainMenuFragment;
import com.torbeno.android.tstock.om.Products;
import com.torbeno.android.tstock.om.SiteStock;
import com.torbeno.android.tstock.om.StoreSite;
import com.torbeno.android.tstock.om.TakeStockDetail;
import com.torbeno.core.LikDBAdapter;
import com.torbeno.core.view.BaseDataAdapter;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

public class AuditDataAdapter extends BaseDataAdapter<AuditView> {

	/**
	 * One TextView per column: item number, name, classify, site number, counted, stock and
	 * difference, in that order in the holder array.
	 */
	private static final int COLUMN_SIZE = 7;

	private static class ViewHolder {
		public TextView[] tv = new TextView[COLUMN_SIZE];
	}

	NumberFormat nf2 = NumberFormat.getInstance();

	/**
	 * Set by gatherData: true when every row's difference is zero, and also when there are no
	 * rows; read through isEqual.
	 */
	boolean equal = false;
	String empty;
	TstockMainMenuFragment mmf;
	CollectFragment CF;

	public AuditDataAdapter(TstockMainMenuActivity context, LikDBAdapter DBAdapter) {
		super(context, DBAdapter);
		init(COLUMN_SIZE);
		// The fragment in main_frameLayout1 is cast to both TstockMainMenuFragment and
		// CollectFragment, so it must be a CollectFragment that is also a menu fragment, or
		// construction throws ClassCastException.
		mmf = (TstockMainMenuFragment) context.getFragmentManager().findFragmentById(R.id.main_frameLayout1);
		CF = ((CollectFragment) mmf);
		empty = this.mmf.getResources().getText(R.string.Audit_Message1).toString();
		String Decimal_places = "0";
		int iDecimal_places = 0;
		// The decimal place count is the value getKindMap(5) holds under "6"; a null or
		// non-numeric value makes parseInt throw, and the empty catch then leaves 0 digits.
		Decimal_places = this.mmf.getKindMap(5).get("6");
		try {
			iDecimal_places = Integer.parseInt(Decimal_places);
		} catch (NumberFormatException e) {

		}

		// Setting both the minimum and the maximum fixes the digit count, so with 2 every number
		// shows exactly two fraction digits, rounded if longer.
		nf2.setMaximumFractionDigits(iDecimal_places);
		/* 設定小數點幾位 */
		nf2.setMinimumFractionDigits(iDecimal_places);
	}

	public boolean isEqual() {
		return equal;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A view is inflated and given a holder only when none is passed in; a recycled
		// convertView already carries its holder in the tag.
		if (v == null) {
			v = context.getLayoutInflater().inflate(
					R.layout.audit_row, null);
			ViewHolder vh = new ViewHolder();
			vh.tv[0] = (TextView) v.findViewById(R.id.Audit_row_textView1);
			vh.tv[1] = (TextView) v.findViewById(R.id.Audit_row_textView2);
			vh.tv[2] = (TextView) v.findViewById(R.id.Audit_row_textView3);
			vh.tv[3] = (TextView) v.findViewById(R.id.Audit_row_textView4);
			vh.tv[4] = (TextView) v.findViewById(R.id.Audit_row_textView5);
			vh.tv[5] = (TextView) v.findViewById(R.id.Audit_row_textView6);
			vh.tv[6] = (TextView) v.findViewById(R.id.Audit_row_textView7);
			v.setTag(vh);
		}
		ViewHolder vh = (ViewHolder) v.getTag();
		ViewGroup vg = (ViewGroup) vh.tv[0].getParent();
		// The column views are detached and re-added in the order held in sequences, so a column
		// missing from sequences is not shown for this row.
		vg.removeAllViews();

		for (int i : sequences) {
			vg.addView(vh.tv[i]);
		}
		for (int i : columns.keySet()) {

			// ====設定欄位寬度
			int width = columns.get(i);
			// A width of 0 keeps the layout's own width for that column.
			if (width == 0) {
				continue;
			}
			((LinearLayout.LayoutParams) vh.tv[i].getLayoutParams()).width = width;
		}
		vh.tv[0].setText(data.get(position).getItemNO());
		vh.tv[1].setText(data.get(position).getItemNM());
		vh.tv[2].setText(data.get(position).getClassify());
		// The site number is looked up once by company, warehouse and site, then cached on the
		// row; if the StoreSite is not found (rid below 0), it stays null and the lookup repeats
		// on every bind.
		if (data.get(position).getSiteNO() == null) {
			StoreSite ss = new StoreSite();
			ss.setCompanyID(data.get(position).getCompanyID());
			ss.setWarehouseID(data.get(position).getWareID());
			ss.setSiteID(data.get(position).getSiteID());
			ss.findByKey(DBAdapter);
			if (ss.getRid() >= 0) {
				data.get(position).setSiteNO(ss.getSiteNO());
			}
		}
		vh.tv[3].setText(data.get(position).getSiteNO());
		// When qty is null, 0 is passed with the last argument true; otherwise the counted
		// quantity is passed with false.
		vh.tv[4].setText(CF.getPackUnit(
				data.get(position).getCompanyID(),
				data.get(position).getItemID(),
				data.get(position).getMunit(),
				data.get(position).getQty() == null ? 0 : data.get(position).getQty(),
				data.get(position).getQty() == null));
		// The stock column uses the stock unit, while the count and difference columns use the
		// product's base unit.
		vh.tv[5].setText(CF.getPackUnit(
						data.get(position).getCompanyID(),
						data.get(position).getItemID(),
						data.get(position).getSunit(),
						data.get(position).getSiteQty()));

		vh.tv[6]
				.setText(CF
						.getPackUnit(data.get(position).getCompanyID(),
								data.get(position).getItemID(),
								data.get(position).getMunit(),
								data.get(position).getDiff()));
		// Orange means stock but no count, green-yellow means both, and yellow means a count with
		// zero stock; otherwise the background is cleared, so a recycled view does not keep an
		// earlier row's colour.
		if (data.get(position).getSiteQty() != 0 && data.get(position).getQty() == null) {
			v.setBackgroundResource(R.color.orange);
		} else if (data.get(position).getSiteQty() != 0
				&& data.get(position).getQty() != null) {
			v.setBackgroundResource(R.color.greenyellow);
		} else if (data.get(position).getSiteQty() == 0
				&& data.get(position).getQty() != null) {
			v.setBackgroundResource(R.color.yellow);
		} else {
			v.setBackgroundResource(0);
		}

		return v;
	}

	/**
	 * Parsed from key[4] and key[3] by gatherData; -1 means no filter.
	 */
	int suplID;
	int siteID;

	/**
	 * data 依據itemNO排序
	 * 
	 * @param key
	 *            Parameter array,the key
	 */
	@Override
	public void gatherData(String... key) {
		// Key layout: [0] company, [1] handheld, [2] warehouse, [3] site, [4] supplier, [6] the
		// AuditFragment display type. Any non-numeric entry throws NumberFormatException.
		suplID = Integer.parseInt(key[4]);// 廠商
		siteID = Integer.parseInt(key[3]);// 儲位
		Log.d(TAG, "siteID=" + siteID);

		data = new ArrayList<AuditView>();
		// itemNO 所有的資料,暫時放這裡
		TreeMap<String, AuditView> tm = new TreeMap<String, AuditView>();
		// 由手持所有盤點明細
		TakeStockDetail omTD = new TakeStockDetail();
		omTD.setCompanyID(Integer.parseInt(key[0]));
		omTD.setPdaID(Integer.parseInt(key[1]));
		omTD.setWareID(Integer.parseInt(key[2]));
		// Details are read for the serial ID held by CollectFragment's omQTV.
		omTD.setTakeSerialID(CF.omQTV.getSerialID());
		omTD.setSiteID(siteID);

		List<TakeStockDetail> ltTD = omTD.getTakeStockDetailByTakeStockKey(DBAdapter);
		// 每個盤點明細種類
		for (TakeStockDetail TD : ltTD) {
			// iType 1 為庫存調撥
			if (CF.iType != CollectFragment.TYPE_SUPL) {
				// Outside the supplier type, a site other than -1 drops details that belong to
				// other sites.
				if (siteID != -1) {
					if (siteID != TD.getSiteID()) {
						continue;
					}
				}
			}
			// 以item及siteID合併盤點明細
			AuditView omTV = new AuditView(CF.iType);
			omTV.setCompanyID(TD.getCompanyID());
			omTV.setPdaID(TD.getPdaID());
			omTV.setTakeID(TD.getTakeID());
			omTV.setTakeDate(TD.getTakeDate());
			omTV.setWareID(TD.getWareID());
			omTV.setItemID(TD.getItemID());
			omTV.setSiteID(TD.getSiteID());
			omTV.setUnit1(TD.getUnit1());
			omTV.setUnit2(TD.getUnit2());
			omTV.setUnit3(TD.getUnit3());
			omTV.setQuantity1(TD.getQuantity1());
			omTV.setQuantity2(TD.getQuantity2());
			omTV.setQuantity3(TD.getQuantity3());
			// 只要有將手持存入db,必設為1
			omTV.setKtype(AuditView.KTYPE_Y);
			// 計算盤點單位
			double dQty1, dQty2, dQty3, dMunitQty;
			Products p = new Products();
			p.setCompanyID(omTV.getCompanyID());
			p.setItemID(omTV.getItemID());
			p.findByKey(DBAdapter);

			// When the product is not found, qty, munit and item number stay null, and in the
			// supplier type the supplier filter is skipped, so the detail is still kept.
			if (p.getRid() >= 0) {
				// 庫存調拨需比對供應商
				if (CF.iType == CollectFragment.TYPE_SUPL) {
					if (suplID != -1) {
						if (suplID != p.getSuplID()) {
							continue;
						}
					}
				}
				// Each quantity is scaled by its unit ratio and the three are summed: ratios 12, 1
				// and 0 with quantities 2, 3 and 5 give 24 + 3 + 0 = 27 base units.
				dQty1 = p.getRatio1() * TD.getQuantity1();
				dQty2 = p.getRatio2() * TD.getQuantity2();
				dQty3 = p.getRatio3() * TD.getQuantity3();

				dMunitQty = dQty1 + dQty2 + dQty3;
				omTV.setMunit(p.getUnit());
				omTV.setQty(dMunitQty);
				omTV.setItemNO(p.getItemNO());
				omTV.setItemNM(p.getItemNM());
				omTV.setClassify(p.getClassify());
			}

			// 合併
			AuditView omav = tm.get(omTV.getKey());
			// Details with the same key are summed into the first row stored under that key.
			if (omav != null) {
				Log.d(TAG, "found,key=" + omTV.getKey());
				// qty stays null on both when the product is not found
				if (omTV.getQty() != null) {
					omav.setQty(omav.getQty() + omTV.getQty());
				}
				continue;
			} else {
				Log.d(TAG, "not found,key=" + omTV.getKey() + ",qty=" + omTV.getQty());
				tm.put(omTV.getKey(), omTV);
			}
		}
		Log.d(TAG, "tm.size()=" + tm.size());
		// 資料庫中所有的儲區怕沒盤點,怕沒有盤點到
		List<SiteStock> ltSS = new ArrayList<SiteStock>();

		SiteStock omSS = new SiteStock();
		omSS.setCompanyID(omTD.getCompanyID());
		omSS.setWarehouseID(omTD.getWareID());
		omSS.setSiteID(omTD.getSiteID());
		omSS.setSuplID(suplID);
		// iType 1 為庫存調撥, 0 為盤點
		if (CF.iType == CollectFragment.TYPE_SUPL) {
			ltSS = omSS.getSiteStockBySuplID(DBAdapter);
		} else if (omSS.getSiteID() == -1) {
			ltSS = omSS.getSiteStockByWarehouseID(DBAdapter);
		} else if (CF.iType == CollectFragment.TYPE_SITE) {
			ltSS = omSS.getSiteStockBySiteID(DBAdapter);
		} else {
			ltSS = omSS.getSiteStockBySiteID(DBAdapter);
		}
		Log.d(TAG, "ltSS.size()=" + ltSS.size());
		for (SiteStock SS : ltSS) {
			// Stock rows keep the default ktype KTYPE_N and a null qty unless a counted row with
			// the same key already exists.
			AuditView omTV = new AuditView(CF.iType);
			omTV.setCompanyID(omTD.getCompanyID());
			omTV.setPdaID(omTD.getPdaID());
			omTV.setWareID(omTD.getWareID());
			omTV.setItemID(SS.getItemID());
			omTV.setSiteID(SS.getSiteID());
			omTV.setSunit(SS.getUnit());
			omTV.setSiteQty(SS.getSiteQty());

			// ItemNO
			Products p = new Products();
			p.setCompanyID(omTV.getCompanyID());
			p.setItemID(omTV.getItemID());
			p.findByKey(DBAdapter);

			if (p.getRid() >= 0) {
				omTV.setItemNO(p.getItemNO());
				omTV.setItemNM(p.getItemNM());
				omTV.setClassify(p.getClassify());
				omTV.setMunit(p.getUnit());
			}
			// 合併
			AuditView omav = tm.get(omTV.getKey());
			// A match adds this stock to the existing row and takes this record's unit; several
			// stock records with one key sum their siteQty.
			if (omav != null) {

				omav.setSunit(omTV.getSunit());
				omav.setSiteQty(omav.getSiteQty() + omTV.getSiteQty());
				Log.d(TAG, "found,key=" + omTV.getKey() + ",qty=" + omav.getQty() + ",SiteQty="
						+ omav.getSiteQty());
			} else {
				Log.d(TAG, "not found,key=" + omTV.getKey());
				tm.put(omTV.getKey(), omTV);
			}
		}
		// Sorts by ktype then item number as strings, so counted rows ("1") come before stock-only
		// rows ("2"). Rows equal in both are told apart by their key, so none is dropped.
		TreeSet<AuditView> ts = new TreeSet<AuditView>(new Comparator<AuditView>() {
			@Override
			public int compare(AuditView arg0, AuditView arg1) {
				String s0 = arg0.getKtype() + arg0.getItemNO();
				String s1 = arg1.getKtype() + arg1.getItemNO();
				return s0.equals(s1) ? arg0.getKey().compareTo(arg1.getKey()) : s0.compareTo(s1);// compareTo=>字串比較
			}
		});

		// equal starts true and any non-zero difference clears it, so an empty result leaves it
		// true.
		equal = true;
		for (AuditView omav : tm.values()) {
			// A missing count is treated as 0: stock 30 with a count of 27 gives -3, and with no
			// count gives -30.
			omav.setDiff((omav.getQty() == null ? 0 : omav.getQty()) - omav.getSiteQty());
			// 有差異就不是相等
			if (omav.getDiff() != 0) {
				equal = false;
			}
			Log.d(TAG, "key=" + omav.getKey() + "itemNO=" + omav.getItemNO() + ",omav.getDiff()="
					+ omav.getDiff() + ",omav.getQty()=" + omav.getQty() + ",omav.getSiteQty()="
					+ omav.getSiteQty());
			// 排序後帶出
			ts.add(omav);
		}

		// The differences type leaves out the rows without a difference, unless no row has one.
		for (AuditView omav : ts) {
			// key[6] is read only here, so the key array must hold at least seven entries.
			if (!equal && AuditFragment.DISPLAY_TYPE_DIFF.equals(key[6]) && omav.getDiff() == 0) {
				continue;
			}
			data.add(omav);
		}
	}
}
