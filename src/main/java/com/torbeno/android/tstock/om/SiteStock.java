/*
 * Maps one row of per-site item stock (company, warehouse, site, item, a quantity and up to three
 * unit/quantity pairs) to SQLite and back, using the table name, projection and column indexes
 * from its supertypes. Each write or lookup reports its outcome through rid rather than an
 * exception: 0 or a positive row count means success, and -1 means no row matched or was written.
 * processDownload ties the pieces together. It parses a downloaded record, calls findByKey to
 * learn whether the row exists and its SerialID, then chooses doInsert or doUpdate. The list
 * queries return fresh SiteStock objects and only read this instance's fields.
 */
package com.torbeno.android.tstock.om;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.torbeno.core.LikDBAdapter;
import com.torbeno.core.om.ProcessDownloadInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SiteStock extends BaseSiteStock implements ProcessDownloadInterface {

	private static final long serialVersionUID = -8483262983297281872L;
	/**
	 * SiteID starts at -1 until a setter or query fills it in, and the key lookups put this value
	 * into their WHERE clause as is.
	 */
	public SiteStock(){
		setSiteID(-1);
	}
	/**
	 * Adds a row through the adapter's InsertHelper. Bind indexes are 1-based, so starting at 2
	 * leaves the first column unbound, and the twelve binds below must follow the table's column
	 * order from the second column on. rid becomes 0 only when execute returns a row id other than
	 * -1; on failure rid keeps whatever value it had before.
	 */
	@Override
	public SiteStock doInsert(LikDBAdapter mDbHelper) {
		getdb(mDbHelper);
		DatabaseUtils.InsertHelper ih = mDbHelper.getInsertHelper(getTableName());
		int intColumn;

		ih.prepareForInsert();

		intColumn = 2;
		ih.bind(intColumn++, getCompanyID());
		ih.bind(intColumn++, getWarehouseID());
		ih.bind(intColumn++, getSiteID());
		ih.bind(intColumn++, getItemID());
	
		ih.bind(intColumn++, getSiteQty());
		ih.bind(intColumn++, getUnit());
		ih.bind(intColumn++, getUnit1());
		ih.bind(intColumn++, getUnit1Qty());
		ih.bind(intColumn++, getUnit2());
		ih.bind(intColumn++, getUnit2Qty());
		ih.bind(intColumn++, getUnit3());
		ih.bind(intColumn++, getUnit3Qty());
		
		long id = ih.execute();
		if(id != -1){
			setRid(0);
		}

		return this;
	}

	/**
	 * Overwrites every column of the row whose SerialID equals this object's, so SerialID must
	 * already be set, as findByKey or queryBySerialID do. rid holds the number of rows changed,
	 * and zero becomes -1, so a SerialID with no matching row reads as failure.
	 */
	@Override
	public SiteStock doUpdate(LikDBAdapter mDbHelper) {
		SQLiteDatabase db = getdb(mDbHelper);
		ContentValues cv = new ContentValues();
		cv.put("CompanyID", getCompanyID());
		cv.put("WarehouseID", getWarehouseID());
		cv.put("SiteID", getSiteID());
		cv.put("ItemID", getItemID());
		cv.put("SiteQty", getSiteQty());
		cv.put("Unit", getUnit());
		cv.put("Unit1", getUnit1());
		cv.put("Unit1Qty", getUnit1Qty());
		cv.put("Unit2", getUnit2());
		cv.put("Unit2Qty", getUnit2Qty());
		cv.put("Unit3", getUnit3());
		cv.put("Unit3Qty", getUnit3Qty());

		

		long rid = db.update(getTableName(), cv, "SerialID=?",  new String[]{ String.valueOf(getSerialID())});
		
		setRid(rid);
		if(rid==0){
			setRid(-1);
		}

		closedb(mDbHelper);
		return this;
	}

	/**
	 * Removes the row with this SerialID and sets rid to the deleted-row count, with 0 mapped to
	 * -1; for example, deleting a row that is already gone yields -1.
	 */
	@Override
	public SiteStock doDelete(LikDBAdapter mDbHelper) {
		SQLiteDatabase db = getdb(mDbHelper);
		String constraint = "SerialID="+getSerialID();
		if(isDebug) Log.d(TAG, constraint);
		int rid = db.delete(getTableName(), constraint, null);
		setRid(rid);
		if(rid==0){
			setRid(-1);
		}
		closedb(mDbHelper);
		return this;
	}

	/**
	 * Looks up the row by the four-part key CompanyID, WarehouseID, SiteID and ItemID, which must
	 * all be set first. The first matching row supplies SerialID and the quantity and unit fields,
	 * while the key fields stay as they were. Sets rid to 0 when a row is found and -1 otherwise,
	 * which processDownload uses to choose between insert and update.
	 */
	@Override
	public SiteStock findByKey(LikDBAdapter mDbHelper) {
		SQLiteDatabase db = getdb(mDbHelper);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(getTableName());
		qb.setProjectionMap(projectionMap);
		qb.appendWhere("CompanyID=" + getCompanyID());
		qb.appendWhere(" and WarehouseID=" + getWarehouseID());
		qb.appendWhere(" and SiteID=" + getSiteID());
		qb.appendWhere(" and ItemID=" + getItemID());
		
		
		
		Cursor c =  qb.query(db, READ_SITESTOCK_PROJECTION, null,null,null,null,null);
		// A null cursor returns early with rid -1, before closedb is reached.
		if (c == null) {
			setRid(-1);
			return this;
		}
		if (c.moveToFirst()) {
			setSerialID(c.getInt(READ_SITESTOCK_SERIALID_INDEX));
			setSiteQty(c.getDouble(READ_SITESTOCK_SITEQTY_INDEX));
			setUnit(c.getString(READ_SITESTOCK_UNIT_INDEX));
			setUnit1(c.getString(READ_SITESTOCK_UNIT1_INDEX));
			setUnit1Qty(c.getDouble(READ_SITESTOCK_UNIT1QTY_INDEX));
			setUnit2(c.getString(READ_SITESTOCK_UNIT2_INDEX));
			setUnit2Qty(c.getDouble(READ_SITESTOCK_UNIT2QTY_INDEX));
			setUnit3(c.getString(READ_SITESTOCK_UNIT3_INDEX));
			setUnit3Qty(c.getDouble(READ_SITESTOCK_UNIT3QTY_INDEX));
			
			

			setRid(0L);
		}else{
			setRid(-1);
		}
		c.close();
		closedb(mDbHelper);
		return this;
	}

	/**
	 * Loads every column, including the key fields, from the row whose SerialID is already set on
	 * this object; rid reports found (0) or not found (-1) as in findByKey.
	 */
	@Override
	public SiteStock queryBySerialID(LikDBAdapter mDbHelper) {
		SQLiteDatabase db = getdb(mDbHelper);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(getTableName());
		qb.setProjectionMap(projectionMap);
		qb.appendWhere("SerialID=" + getSerialID());
		
		Cursor c =  qb.query(db, READ_SITESTOCK_PROJECTION, null,null,null,null,null);
		if (c == null) {
			setRid(-1);
			return this;
		}
		if (c.moveToFirst()) {
			setSerialID(c.getInt(READ_SITESTOCK_SERIALID_INDEX));
			setCompanyID(c.getInt(READ_SITESTOCK_COMPANYID_INDEX));
			setWarehouseID(c.getInt(READ_SITESTOCK_WAREHOUSEID_INDEX));
			setSiteID(c.getInt(READ_SITESTOCK_SITEID_INDEX));
			setItemID(c.getInt(READ_SITESTOCK_ITEMID_INDEX));
			setSiteQty(c.getDouble(READ_SITESTOCK_SITEQTY_INDEX));
			setUnit(c.getString(READ_SITESTOCK_UNIT_INDEX));
			setUnit1(c.getString(READ_SITESTOCK_UNIT1_INDEX));
			setUnit1Qty(c.getDouble(READ_SITESTOCK_UNIT1QTY_INDEX));
			setUnit2(c.getString(READ_SITESTOCK_UNIT2_INDEX));
			setUnit2Qty(c.getDouble(READ_SITESTOCK_UNIT2QTY_INDEX));
			setUnit3(c.getString(READ_SITESTOCK_UNIT3_INDEX));
			setUnit3Qty(c.getDouble(READ_SITESTOCK_UNIT3QTY_INDEX));
			
			setRid(0L);
		}else{
			setRid(-1);
		}
		c.close();
		closedb(mDbHelper);
		return this;
	}

	/**
	 * Applies one downloaded record held as column-name to text pairs. Integer.parseInt and
	 * Double.parseDouble throw NumberFormatException on a missing or non-numeric value, so each
	 * numeric key must be present. When isFirst is true the lookup is skipped and every record is
	 * inserted; otherwise findByKey decides. Returns true when the final write left rid at 0 or
	 * above.
	 */
	@Override
	public boolean processDownload(LikDBAdapter db, Map<String, String> map, boolean isFirst) {

		setCompanyID(Integer.parseInt(map.get("CompanyID")) );
		setWarehouseID(Integer.parseInt(map.get("WarehouseID")) );
		setSiteID(Integer.parseInt(map.get("SiteID")) );
		setItemID(Integer.parseInt(map.get("ItemID")) );
		
		
		
		// The lookup runs after the key is set but before the quantities, because findByKey
		// overwrites the quantity and unit fields with the stored values, and the downloaded
		// values assigned next must replace them.
		if(!isFirst){
			findByKey(db);
		}
		
		setSiteQty(Double.parseDouble(map.get("SiteQty")));
		setUnit(map.get("Unit"));
		setUnit1(map.get("Unit1"));
		setUnit1Qty(Double.parseDouble(map.get("Unit1Qty")));
		setUnit2(map.get("Unit2"));
		setUnit2Qty(Double.parseDouble(map.get("Unit2Qty")));
		setUnit3(map.get("Unit3"));
		setUnit3Qty(Double.parseDouble(map.get("Unit3Qty")));
		

		
		if(isFirst){
			this.doInsert(db);
		}else{
			// Example: if findByKey found nothing, rid is -1 and the record is inserted; if it
			// found SerialID 7, rid is 0 and doUpdate rewrites row 7.
			if(getRid()<0){
				this.doInsert(db);
			}else{
				this.doUpdate(db);
			}
		}
		return getRid()>=0;
	}
	/**
	 * Returns all rows for this CompanyID and WarehouseID as new objects, across every site and
	 * item; an empty result gives an empty list.
	 */
	public List<SiteStock> getSiteStockByWarehouseID(LikDBAdapter mDbHelper) {
		List<SiteStock> list= new ArrayList<SiteStock>(); 
		SQLiteDatabase db = getdb(mDbHelper);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(getTableName());
		qb.setProjectionMap(projectionMap);
		qb.appendWhere("CompanyID=" + getCompanyID());
		qb.appendWhere(" and WarehouseID=" + getWarehouseID());
		
		Cursor c =  qb.query(db, READ_SITESTOCK_PROJECTION, null,null,null,null,null);
		if (c != null && c.moveToFirst()) {
			do{
				SiteStock store = new SiteStock();
				store.setSerialID(c.getInt(READ_SITESTOCK_SERIALID_INDEX));
				store.setCompanyID(c.getInt(READ_SITESTOCK_COMPANYID_INDEX));
				store.setWarehouseID(c.getInt(READ_SITESTOCK_WAREHOUSEID_INDEX));
				store.setSiteID(c.getInt(READ_SITESTOCK_SITEID_INDEX));
				store.setItemID(c.getInt(READ_SITESTOCK_ITEMID_INDEX));
				store.setSiteQty(c.getDouble(READ_SITESTOCK_SITEQTY_INDEX));
				store.setUnit(c.getString(READ_SITESTOCK_UNIT_INDEX));
				store.setUnit1(c.getString(READ_SITESTOCK_UNIT1_INDEX));
				store.setUnit1Qty(c.getDouble(READ_SITESTOCK_UNIT1QTY_INDEX));
				store.setUnit2(c.getString(READ_SITESTOCK_UNIT2_INDEX));
				store.setUnit2Qty(c.getDouble(READ_SITESTOCK_UNIT2QTY_INDEX));
				store.setUnit3(c.getString(READ_SITESTOCK_UNIT3_INDEX));
				store.setUnit3Qty(c.getDouble(READ_SITESTOCK_UNIT3QTY_INDEX));
				list.add(store);
			}while(c.moveToNext());
		}
		c.close();
		closedb(mDbHelper);
		return list;
	}
	/**
	 * Works like getSiteStockByWarehouseID but also filters on SiteID, so SiteID must be set; with
	 * the constructor's -1 it matches only rows stored with SiteID -1.
	 */
	public List<SiteStock> getSiteStockBySiteID(LikDBAdapter mDbHelper) {
		List<SiteStock> list= new ArrayList<SiteStock>(); 
		SQLiteDatabase db = getdb(mDbHelper);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(getTableName());
		qb.setProjectionMap(projectionMap);
		qb.appendWhere("CompanyID=" + getCompanyID());
		qb.appendWhere(" and WarehouseID=" + getWarehouseID());
		qb.appendWhere(" and SiteID=" + getSiteID());
		
		Cursor c =  qb.query(db, READ_SITESTOCK_PROJECTION, null,null,null,null,null);
		if (c != null && c.moveToFirst()) {
			do{
				SiteStock store = new SiteStock();
				store.setSerialID(c.getInt(READ_SITESTOCK_SERIALID_INDEX));
				store.setCompanyID(c.getInt(READ_SITESTOCK_COMPANYID_INDEX));
				store.setWarehouseID(c.getInt(READ_SITESTOCK_WAREHOUSEID_INDEX));
				store.setSiteID(c.getInt(READ_SITESTOCK_SITEID_INDEX));
				store.setItemID(c.getInt(READ_SITESTOCK_ITEMID_INDEX));
				store.setSiteQty(c.getDouble(READ_SITESTOCK_SITEQTY_INDEX));
				store.setUnit(c.getString(READ_SITESTOCK_UNIT_INDEX));
				store.setUnit1(c.getString(READ_SITESTOCK_UNIT1_INDEX));
				store.setUnit1Qty(c.getDouble(READ_SITESTOCK_UNIT1QTY_INDEX));
				store.setUnit2(c.getString(READ_SITESTOCK_UNIT2_INDEX));
				store.setUnit2Qty(c.getDouble(READ_SITESTOCK_UNIT2QTY_INDEX));
				store.setUnit3(c.getString(READ_SITESTOCK_UNIT3_INDEX));
				store.setUnit3Qty(c.getDouble(READ_SITESTOCK_UNIT3QTY_INDEX));
				list.add(store);
			}while(c.moveToNext());
		}
		c.close();
		closedb(mDbHelper);
		return list;
	}

	
	/**
	 * Supplier filter read only by getSiteStockBySuplID; doInsert and doUpdate never write it.
	 */
	private int suplID;


	public int getSuplID() {
		return suplID;
	}


	public void setSuplID(int suplID) {
		this.suplID = suplID;
	}
	/**
	 * Returns this company and warehouse's stock rows for the items whose ItemID appears in the
	 * Products table with the given SuplID, using a raw SQL subquery. The Products instance is
	 * given this object's table company ID before its table name is placed into the SQL.
	 */
	public List<SiteStock> getSiteStockBySuplID(LikDBAdapter mDbHelper) {
		List<SiteStock> list= new ArrayList<SiteStock>(); 
		SQLiteDatabase db = getdb(mDbHelper);
		Products pro = new Products();
		pro.setTableCompanyID(this.getTableCompanyID());
		String sql = "select * from " +  getTableName() +" where ItemID in (select ItemID from " + pro.getTableName()+ " where SuplID="+this.suplID+") and CompanyID=" + getCompanyID() + " and WarehouseID=" + getWarehouseID();
		Log.d(TAG, "sql="+sql);
		Cursor c =  db.rawQuery(sql, null);
		if (c != null && c.moveToFirst()) {
			do{
				SiteStock store = new SiteStock();
				// Columns are read by position from select *, so indexes 0 to 12 rely on the
				// table's physical column order being SerialID, CompanyID, WarehouseID, SiteID,
				// ItemID, SiteQty, then the unit fields as bound in doInsert.
				store.setSerialID(c.getInt(0));
				store.setCompanyID(c.getInt(1));
				store.setWarehouseID(c.getInt(2));
				store.setSiteID(c.getInt(3));
				store.setItemID(c.getInt(4));
				store.setSiteQty(c.getDouble(5));
				store.setUnit(c.getString(6));
				store.setUnit1(c.getString(7));
				store.setUnit1Qty(c.getDouble(8));
				store.setUnit2(c.getString(9));
				store.setUnit2Qty(c.getDouble(10));
				store.setUnit3(c.getString(11));
				store.setUnit3Qty(c.getDouble(12));
				list.add(store);
			}while(c.moveToNext());
		}
		c.close();
		closedb(mDbHelper);
		return list;
	}

}
