package com.torbeno.android.tstock.view;

import java.util.Date;

/**
 * 產生盤點單資料的資料表
 * 
 */
public class AuditView {

	
	/**
	 * "1" marks rows built from handheld detail, and "2" is the default for stock-only rows. The
	 * adapter's sort key starts with this string.
	 */
	public final static String KTYPE_Y="1";
	public final static String KTYPE_N="2";
	// 公司代碼
	private int companyID;
	// 手持機器代碼
	private int pdaID;
	// 盤點單號
	private int takeID;
	// 盤點日期
	private Date takeDate;
	// 庫別代號
	private int wareID;
	// 商品代碼
	private int itemID;
	// 儲位代號
	private int siteID;
	// 儲位編碼
	private String siteNO;
	// 盤點單位1
	private String unit1;
	// 盤點單位2
	private String unit2;
	// 盤點單位3
	private String unit3;
	// 盤點數量1
	private double quantity1;
	// 盤點數量2
	private double quantity2;
	// 盤點數量3
	private double quantity3;
	// 盤點單位基準
	private String munit;
	// 盤點單位1 x 盤點數量1 + 盤點單位2 x 盤點數量2 + 盤點單位3 x 盤點數量3
	private Double qty;
	// 商品編號
	private String itemNO;
	// 商品名稱
	private String itemNM;
	// 商品分類
	private String classify;
	// 庫存單位
	private String sunit;
	// 庫存數量
	private double siteQty;
	// 差異數量
	private double diff;	
	// 盤點或庫存調撥
	private int itype = 0;
	// 庫存調撥時用的供應商
	private int suplID;
	// 盤點單是否有檢查過
	private String ktype = KTYPE_N;

	/**
	 * Default Constructor
	 */
	public AuditView() {
		
	}
	/**
	 * itype decides which field getKey uses. 1 means stock transfer and merges by supplier.
	 */
	public AuditView(int itype) {
		this.itype = itype;
	}

	/**
	 * 公司代碼
	 * 
	 * @return
	 */
	public int getCompanyID() {
		return companyID;
	}

	/**
	 * 公司代碼
	 * 
	 * @param companyID
	 */
	public void setCompanyID(int companyID) {
		this.companyID = companyID;
	}

	/**
	 * 手持機器代碼
	 * 
	 * @return
	 */
	public int getPdaID() {
		return pdaID;
	}

	/**
	 * 手持機器代碼
	 * 
	 * @param pdaID
	 */
	public void setPdaID(int pdaID) {
		this.pdaID = pdaID;
	}

	/**
	 * 盤點單號
	 * 
	 * @return
	 */
	public int getTakeID() {
		return takeID;
	}

	/**
	 * 盤點單號
	 * 
	 * @param takeID
	 */
	public void setTakeID(int takeID) {
		this.takeID = takeID;
	}

	/**
	 * 盤點日期
	 * 
	 * @return
	 */
	public Date getTakeDate() {
		return takeDate;
	}

	/**
	 * 盤點日期
	 * 
	 * @param takeDate
	 */
	public void setTakeDate(Date takeDate) {
		this.takeDate = takeDate;
	}

	/**
	 * 庫別代碼
	 * 
	 * @return
	 */
	public int getWareID() {
		return wareID;
	}

	/**
	 * 庫別代碼
	 * 
	 * @param wareID
	 */
	public void setWareID(int wareID) {
		this.wareID = wareID;
	}

	/**
	 * 商品代碼
	 * 
	 * @return
	 */
	public int getItemID() {
		return itemID;
	}

	/**
	 * 商品代碼
	 * 
	 * @param itemID
	 */
	public void setItemID(int itemID) {
		this.itemID = itemID;
	}

	/**
	 * 儲位代碼
	 * 
	 * @return
	 */
	public int getSiteID() {
		return siteID;
	}

	/**
	 * 儲位代碼
	 * 
	 * @param siteID
	 */
	public void setSiteID(int siteID) {
		this.siteID = siteID;
	}
	
	public String getSiteNO() {
		return siteNO;
	}
	public void setSiteNO(String siteNO) {
		this.siteNO = siteNO;
	}
	
	/**
	 * 商品包裝單位1
	 * 
	 * @return
	 */
	public String getUnit1() {
		return unit1;
	}

	/**
	 * 商品包裝單位1
	 * 
	 * @param unit1
	 */
	public void setUnit1(String unit1) {
		this.unit1 = unit1;
	}

	/**
	 * 商品包裝單位2
	 * 
	 * @return
	 */
	public String getUnit2() {
		return unit2;
	}

	/**
	 * 商品包裝單位2
	 * 
	 * @param unit2
	 */
	public void setUnit2(String unit2) {
		this.unit2 = unit2;
	}

	/**
	 * 商品包裝單位3
	 * 
	 * @return
	 */
	public String getUnit3() {
		return unit3;
	}

	/**
	 * 商品包裝單位3
	 * 
	 * @param unit3
	 */
	public void setUnit3(String unit3) {
		this.unit3 = unit3;
	}

	/**
	 * 商品包裝數量1
	 * 
	 * @return
	 */
	public double getQuantity1() {
		return quantity1;
	}

	/**
	 * 商品包裝數量1
	 * 
	 * @param quantity1
	 */
	public void setQuantity1(double quantity1) {
		this.quantity1 = quantity1;
	}

	/**
	 * 商品包裝數量2
	 * 
	 * @return
	 */
	public double getQuantity2() {
		return quantity2;
	}

	/**
	 * 商品包裝數量2
	 * 
	 * @param quantity2
	 */
	public void setQuantity2(double quantity2) {
		this.quantity2 = quantity2;
	}

	/**
	 * 商品包裝數量3
	 * 
	 * @return
	 */
	public double getQuantity3() {
		return quantity3;
	}

	/**
	 * 商品包裝數量3
	 * 
	 * @param quantity3
	 */
	public void setQuantity3(double quantity3) {
		this.quantity3 = quantity3;
	}
	
	/**
	 * 主要計量單位
	 * 
	 * @return
	 */
	public String getMunit() {
		return munit;
	}

	/**
	 * 主要計量單位
	 * 
	 * @param munit
	 */
	public void setMunit(String munit) {
		this.munit = munit;
	}

	/**
	 * 商品總數量 (以商品主檔基本單位計算)
	 * 
	 * @return
	 */
	public Double getQty() {
		return qty;
	}

	/**
	 * 商品總數量 (以商品主檔基本單位計算)
	 * 
	 * @param qty
	 */
	public void setQty(Double qty) {
		this.qty = qty;
	}

	
	public String getItemNO() {
		return itemNO;
	}
	public void setItemNO(String itemNO) {
		this.itemNO = itemNO;
	}
	
	public String getItemNM() {
		return itemNM;
	}
	public void setItemNM(String itemNM) {
		this.itemNM = itemNM;
	}
	
	public String getClassify() {
		return classify;
	}
	public void setClassify(String classify) {
		this.classify = classify;
	}
	
	
	public String getSunit() {
		return sunit;
	}
	public void setSunit(String sunit) {
		this.sunit = sunit;
	}
	
	/**
	 * 庫存數量
	 * 
	 * @return
	 */
	public double getSiteQty() {
		return siteQty;
	}

	/**
	 * 庫存數量
	 * 
	 * @param siteQty
	 */
	public void setSiteQty(double siteQty) {
		this.siteQty = siteQty;
	}
	
	/**
	 * 差異化
	 * 
	 * @return
	 */
	public double getDiff() {
		return diff;
	}

	/**
	 * 差異化
	 * 
	 * @param diff
	 */
	public void setDiff(double diff) {
		// The adapter sets this to counted quantity minus stock quantity, treating an uncounted
		// row as 0.
		this.diff = diff;
	}
	
	/**
	 * 盤點或庫存調撥
	 * 
	 * @return
	 */	
	public int getItype() {
		return itype;
	}
	public void setItype(int itype) {
		this.itype = itype;
	}
	
	public int getSuplID() {
		return suplID;
	}
	public void setSuplID(int suplID) {
		this.suplID = suplID;
	}
	
	/**
	 * 盤點單是否有檢查過
	 * 
	 * @return
	 */
	public String getKtype() {
		return ktype;
	}

	/**
	 * 盤點單是否有檢查過
	 * 
	 * @param ktype
	 */
	public void setKtype(String ktype) {
		this.ktype = ktype;
	}

	/**
	 * The fields are joined in a fixed order, each followed by a comma. Company 1, handheld 2,
	 * warehouse 3, item 45 and site 6 give "1,2,3,45,6".
	 */
	public String getKey() {
		StringBuffer sb = new StringBuffer();
		sb.append(companyID).append(',');
		sb.append(pdaID).append(',');
		sb.append(wareID).append(',');
		sb.append(itemID).append(',');
		// 庫存調撥 (itype 1) 以供應商合併, 其餘以儲位合併
		if (itype == 1) {
			// Using suplID instead of siteID lets one item's rows from several sites merge into
			// one transfer row.
			sb.append(this.suplID);
		} else {
			sb.append(siteID);
		}
		return sb.toString();
	}
}
