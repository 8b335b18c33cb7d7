/*
 * Maps a storage site record (company, site ID, site number text, warehouse) to SQLite, following
 * the same pattern as SiteStock: writes and lookups report through rid, with 0 or a positive count
 * for success and -1 for no match. A site can be found from its numeric key with findByKey, or
 * from its site number with findBySiteNO, which fills in the SiteID. processDownload uses
 * findByKey to pick insert or update for each downloaded record. The list queries build new
 * StoreSite objects for a warehouse, optionally narrowed by a site number prefix set through
 * setConstraint.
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


public class StoreSite extends BaseStoreSite implements ProcessDownloadInterface {

	private static final long serialVersionUID = -8483262983297281872L;

	/**
	 * Binds from index 2, leaving the first column unbound, so these four binds must follow the
	 * table's column order after it. rid becomes 0 only on a successful insert and is otherwise
	 * left unchanged.
	 */
	@Override
	public StoreSite doInsert(LikDBAdapter mDbHelper) {
		getdb(mDbHelper);
		DatabaseUtils.InsertHelper ih = mDbHelper.getInsertHelper(getTableName());
		int intColumn;

		ih.prepareForInsert();

		intColumn = 2;
		ih.bind(intColumn++, getCompanyID());
		ih.bind(intColumn++, getSiteID());
		ih.bind(intColumn++, getSiteNO());
		ih.bind(intColumn++, getWarehouseID());
		
		long id = ih.execute();
		if(id != -1){
			setRid(0L);
		}

		return this;
	}

	/**
	 * Rewrites all four columns of the row matching SerialID; a change count of 0 is turned into
	 * -1.
	 */
	@Override
	public StoreSite doUpdate(LikDBAdapter mDbHelper) {
		SQLiteDatabase db = getdb(mDbHelper);
		ContentValues cv = new ContentValues();
		cv.put("CompanyID", getCompanyID());
		cv.put("SiteID", getSiteID());
		cv.put("SiteNO", getSiteNO());
		cv.put("WarehouseID", getWarehouseID());
		

		long rid = db.update(getTableName(), cv, "SerialID=?", new String[]{ String.valueOf(getSerialID())});
		
		setRid(rid);
		if(rid==0){
			setRid(-1L);
		}

		closedb(mDbHelper);
		return this;
	}

	/**
	 * Deletes by SerialID; rid is the number of rows removed, or -1 when none matched.
	 */
	@Override
	public StoreSite doDelete(LikDBAdapter mDbHelper) {
		SQLiteDatabase db = getdb(mDbHelper);
		String constraint = "SerialID="+getSerialID();
		if(isDebug) Log.d(TAG, constraint);
		int rid = db.delete(getTableName(), constraint, null);
		setRid(rid);
		if(rid==0){
			setRid(-1L);
		}
		closedb(mDbHelper);
		return this;
	}

	/**
	 * The key is CompanyID, SiteID and WarehouseID. A match fills SerialID and SiteNO and sets rid
	 * to 0; no match sets rid to -1.
	 */
	@Override
	public StoreSite findByKey(LikDBAdapter mDbHelper) {
		SQLiteDatabase db = getdb(mDbHelper);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(getTableName());
		qb.setProjectionMap(projectionMap);
		qb.appendWhere("CompanyID=" + getCompanyID());
		qb.appendWhere(" and SiteID=" + getSiteID());
		qb.appendWhere(" and WarehouseID=" + getWarehouseID());
		
		
		
		Cursor c =  qb.query(db, READ_STORESITE_PROJECTION, null,null,null,null,null);
		if (c == null) {
			setRid(-1L);
			return this;
		}
		if (c.moveToFirst()) {
			setSerialID(c.getInt(READ_STORESITE_SERIALID_INDEX));
			setSiteNO(c.getString(READ_STORESITE_SITENO_INDEX));
			
			setRid(0L);
		}else{
			setRid(-1L);
		}
		c.close();
		closedb(mDbHelper);
		return this;
	}
	
	
	/**
	 * Reverse lookup: given CompanyID, WarehouseID and the site number text, fills SerialID and
	 * SiteID. String.valueOf turns a null site number into the text null, so the query then looks
	 * for that literal string.
	 */
	public StoreSite findBySiteNO(LikDBAdapter mDbHelper) {
		SQLiteDatabase db = getdb(mDbHelper);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(getTableName());
		qb.setProjectionMap(projectionMap);
		qb.appendWhere("CompanyID=" + getCompanyID());
		// quotes are doubled so the site number stays inside the SQL literal
		qb.appendWhere(" and SiteNO='" + String.valueOf(getSiteNO()).replace("'", "''") + "'");
		qb.appendWhere(" and WarehouseID=" + getWarehouseID());
		
		Cursor c =  qb.query(db, READ_STORESITE_PROJECTION, null,null,null,null,null);
		if (c == null) {
			setRid(-1L);
			return this;
		}
		
		if(c.moveToFirst()){
			setSerialID(c.getInt(READ_STORESITE_SERIALID_INDEX));
			setSiteID(c.getInt(READ_STORESITE_SITEID_INDEX));
			setRid(0L);
		}else{
			setRid(-1L);
		}
		c.close();
		closedb(mDbHelper);
		return this;
	}

	@Override
	public StoreSite queryBySerialID(LikDBAdapter mDbHelper) {
		SQLiteDatabase db = getdb(mDbHelper);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(getTableName());
		qb.setProjectionMap(projectionMap);
		qb.appendWhere("SerialID=" + getSerialID());
		
		Cursor c =  qb.query(db, READ_STORESITE_PROJECTION, null,null,null,null,null);
		if (c == null) {
			setRid(-1L);
			return this;
		}
		if (c.moveToFirst()) {
			setSerialID(c.getInt(READ_STORESITE_SERIALID_INDEX));
			setCompanyID(c.getInt(READ_STORESITE_COMPANYID_INDEX));
			setSiteID(c.getInt(READ_STORESITE_SITEID_INDEX));
			setSiteNO(c.getString(READ_STORESITE_SITENO_INDEX));
			setWarehouseID(c.getInt(READ_STORESITE_WAREHOUSEID_INDEX));
			
			setRid(0L);
		}else{
			setRid(-1L);
		}
		c.close();
		closedb(mDbHelper);
		return this;
	}

	/**
	 * Parses the three numeric key fields first. On later batches it then calls findByKey to get
	 * SerialID and rid before the downloaded SiteNO overwrites the stored one. A rid below 0 leads
	 * to an insert; otherwise the row is updated by SerialID. Returns true when rid ends at 0 or
	 * above.
	 */
	@Override
	public boolean processDownload(LikDBAdapter db, Map<String, String> map, boolean isFirst) {

		setCompanyID(Integer.parseInt(map.get("CompanyID")));
		setSiteID(Integer.parseInt(map.get("SiteID")));
		setWarehouseID(Integer.parseInt(map.get("WarehouseID")));
		
		if(!isFirst){
			findByKey(db);
		}
		
		setSiteNO(map.get("SiteNO"));


		
		if(isFirst){
			this.doInsert(db);
		}else{
			if(getRid()<0){
				this.doInsert(db);
			}else{
				this.doUpdate(db);
			}
		}
		return getRid()>=0;
	}
	/**
	 * Lists every site of this company and warehouse as new objects, or returns an empty list when
	 * there are none.
	 */
	public List<StoreSite> getStoreSiteByWarehouseID(LikDBAdapter mDbHelper) {
		List<StoreSite> list= new ArrayList<StoreSite>(); 
		SQLiteDatabase db = getdb(mDbHelper);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(getTableName());
		qb.setProjectionMap(projectionMap);
		qb.appendWhere("CompanyID=" + getCompanyID());
		qb.appendWhere(" and WarehouseID=" + getWarehouseID());
		
		Cursor c =  qb.query(db, READ_STORESITE_PROJECTION, null,null,null,null,null);
		if (c.moveToFirst()) {
			do{
				StoreSite store = new StoreSite();
				store.setSerialID(c.getInt(READ_STORESITE_SERIALID_INDEX));
				store.setCompanyID(c.getInt(READ_STORESITE_COMPANYID_INDEX));
				store.setSiteID(c.getInt(READ_STORESITE_SITEID_INDEX));
				store.setSiteNO(c.getString(READ_STORESITE_SITENO_INDEX));
				store.setWarehouseID(c.getInt(READ_STORESITE_WAREHOUSEID_INDEX));
				list.add(store);
			}while(c.moveToNext());
		}
		c.close();
		closedb(mDbHelper);
		return list;
	}
	
	
	/**
	 * Optional site number prefix for getStoreSiteByWarehouseIDWithConstraint; null means no
	 * prefix filter.
	 */
	private String constraint;

	public String getConstraint() {
		return constraint;
	}

	public void setConstraint(String constraint) {
		this.constraint = constraint;
	}
	
	/**
	 * Works like getStoreSiteByWarehouseID with an extra prefix match on SiteNO. Only quotes are
	 * escaped, so % and _ in the constraint still act as LIKE wildcards, and SQLite's LIKE ignores
	 * ASCII letter case by default; for example, a constraint of a1 matches A12 and a1-B.
	 */
	public List<StoreSite> getStoreSiteByWarehouseIDWithConstraint(LikDBAdapter mDbHelper) {
		List<StoreSite> list= new ArrayList<StoreSite>(); 
		SQLiteDatabase db = getdb(mDbHelper);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(getTableName());
		qb.setProjectionMap(projectionMap);
		qb.appendWhere("CompanyID=" + getCompanyID());
		qb.appendWhere(" and WarehouseID=" + getWarehouseID());
		
		if(constraint!= null){
			// prefix match on the site number; quotes are doubled for the SQL literal
			qb.appendWhere(" and SiteNO like '" + constraint.replace("'", "''") + "%'");
		}  
		
		Cursor c =  qb.query(db, READ_STORESITE_PROJECTION, null,null,null,null,null);
		if (c.moveToFirst()) {
			do{
				StoreSite store = new StoreSite();
				store.setSerialID(c.getInt(READ_STORESITE_SERIALID_INDEX));
				store.setCompanyID(c.getInt(READ_STORESITE_COMPANYID_INDEX));
				store.setSiteID(c.getInt(READ_STORESITE_SITEID_INDEX));
				store.setSiteNO(c.getString(READ_STORESITE_SITENO_INDEX));
				store.setWarehouseID(c.getInt(READ_STORESITE_WAREHOUSEID_INDEX));
				list.add(store);
			}while(c.moveToNext());
		}
		c.close();
		closedb(mDbHelper);
		return list;
	}

}
