/*
 * Maps stock-take detail lines, each holding an ItemID, a SiteID and three Unit and Quantity
 * pairs, between SQLite and this object. Lines are found by SerialID, by a composite key of
 * CompanyID, PdaID, TakeID, WareID and TakeSerialID, or as the group that shares CompanyID, PdaID,
 * WareID and TakeSerialID. TakeDate is stored as text formatted by sdf and parsed back with the
 * same sdf on every read, so writes and reads must keep one pattern. Single-row methods report
 * through Rid: 0 or a row count on success, -1 when nothing matched. deleteByTakeStockKey clears a
 * group, optionally narrowed to one site or to one supplier's items.
 */
package com.torbeno.android.tstock.om;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.torbeno.core.LikDBAdapter;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class TakeStockDetail extends BaseTakeStockDetail {

    private static final long serialVersionUID = -128015109119960586L;
    /**
     * Used only as the filter in deleteByTakeStockKey; no method here stores it in or loads it
     * from the database. A value of 0 means no supplier filter.
     */
    private int suplID;

    @Override
    public TakeStockDetail doInsert(LikDBAdapter pdapter) {
        this.getdb(pdapter);
        DatabaseUtils.InsertHelper ih = pdapter.getInsertHelper(getTableName());
        ih.prepareForInsert();
        ih.bind(2, this.getCompanyID());
        ih.bind(3, this.getPdaID());
        ih.bind(4, this.getWareID());
        ih.bind(5, this.getTakeSerialID());
        ih.bind(6, this.getTakeID());

        // TakeDate goes in as text in sdf's pattern, which is the form the read methods parse.
        ih.bind(7, sdf.format(this.getTakeDate()));

        ih.bind(8, this.getTakeFlag());
        ih.bind(9, this.getSiteID());
        ih.bind(10, this.getItemID());
        ih.bind(11, this.getUnit1());
        ih.bind(12, this.getUnit2());
        ih.bind(13, this.getUnit3());
        ih.bind(14, this.getQuantity1());
        ih.bind(15, this.getQuantity2());
        ih.bind(16, this.getQuantity3());
        ih.bind(17, this.getVarydimsID());
        final long affectRow = ih.execute();
        if (affectRow != -1)
            this.setRid(0);

        return this;
    }

    @Override
    public TakeStockDetail doUpdate(LikDBAdapter pdapter) {
        SQLiteDatabase db = this.getdb(pdapter);
        ContentValues initialValues = new ContentValues();
        initialValues.put("CompanyID", this.getCompanyID());
        initialValues.put("PdaID", this.getPdaID());
        initialValues.put("TakeID", this.getTakeID());

        initialValues.put("TakeDate", sdf.format(this.getTakeDate()));

        initialValues.put("WareID", this.getWareID());
        initialValues.put("TakeSerialID", this.getTakeSerialID());
        initialValues.put("TakeFlag", this.getTakeFlag());
        initialValues.put("SiteID", this.getSiteID());
        initialValues.put("ItemID", this.getItemID());
        initialValues.put("Unit1", this.getUnit1());
        initialValues.put("Unit2", this.getUnit2());
        initialValues.put("Unit3", this.getUnit3());
        initialValues.put("Quantity1", this.getQuantity1());
        initialValues.put("Quantity2", this.getQuantity2());
        initialValues.put("Quantity3", this.getQuantity3());
        initialValues.put("VarydimsID", this.getVarydimsID());
        String[] whereArgs = { String.valueOf(this.getSerialID()) };
        long affect_RowNo = db.update(getTableName(), initialValues, "SerialID=?", whereArgs);
        this.setRid(affect_RowNo);
        if (affect_RowNo == 0)
            this.setRid(-1);
        this.closedb(pdapter);
        return this;
    }

    @Override
    public TakeStockDetail doDelete(LikDBAdapter pdapter) {
        SQLiteDatabase db = this.getdb(pdapter);
        StringBuilder where = new StringBuilder();
        where.append("SerialID").append("=").append(this.getSerialID());
        if (isDebug)
            Log.d(TAG, where.toString());
        int affect_RowNo = db.delete(getTableName(), where.toString(), null);
        this.setRid(affect_RowNo);
        if (affect_RowNo == 0)
            this.setRid(-1);

        this.closedb(pdapter);
        return this;
    }

    @Override
    public TakeStockDetail findByKey(LikDBAdapter pdapter) {
        SQLiteDatabase db = this.getdb(pdapter);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(getTableName());
        qb.setProjectionMap(projectionMap);

        StringBuilder sbWhere = new StringBuilder();
        sbWhere.append("CompanyID").append("=").append(this.getCompanyID());
        sbWhere.append(" and PdaID").append("=").append(this.getPdaID());
        sbWhere.append(" and TakeID").append("=").append(this.getTakeID());
        sbWhere.append(" and WareID").append("=").append(this.getWareID());
        sbWhere.append(" and TakeSerialID").append("=").append(this.getTakeSerialID());
        qb.appendWhere(sbWhere.toString());
        Cursor c = qb.query(db, READ_TAKESTOCKDETAIL_PROJECTION, null, null, null, null, null);
        if (c == null) {
            setRid(-1);
            return this;
        }
        if (c.moveToFirst()) {
            this.setSerialID(c.getInt(READ_TAKESTOCKDETAIL_SERIALID_INDEX));
            this.setTakeFlag(c.getInt(READ_TAKESTOCKDETAIL_TAKEFLAG_INDEX));
            this.setSiteID(c.getInt(READ_TAKESTOCKDETAIL_SITEID_INDEX));
            // A NULL TakeDate column leaves the current TakeDate as it was. Text that sdf cannot
            // parse sets TakeDate to null instead of failing the lookup.
            try {
                if (c.getString(READ_TAKESTOCKDETAIL_TAKEDATE_INDEX) != null)
                    this.setTakeDate(sdf.parse(c.getString(READ_TAKESTOCKDETAIL_TAKEDATE_INDEX)));
            } catch (ParseException e) {
                this.setTakeDate(null);
            }
            this.setItemID(c.getInt(READ_TAKESTOCKDETAIL_ITEMID_INDEX));
            this.setUnit1(c.getString(READ_TAKESTOCKDETAIL_UNIT1_INDEX));
            this.setUnit2(c.getString(READ_TAKESTOCKDETAIL_UNIT2_INDEX));
            this.setUnit3(c.getString(READ_TAKESTOCKDETAIL_UNIT3_INDEX));
            this.setQuantity1(c.getDouble(READ_TAKESTOCKDETAIL_QUANTITY1_INDEX));
            this.setQuantity2(c.getDouble(READ_TAKESTOCKDETAIL_QUANTITY2_INDEX));
            this.setQuantity3(c.getDouble(READ_TAKESTOCKDETAIL_QUANTITY3_INDEX));
            this.setVarydimsID(c.getInt(READ_TAKESTOCKDETAIL_VARYDIMSID_INDEX));
            this.setRid(0);
        } else {
            setRid(-1);
        }
        c.close();
        this.closedb(pdapter);
        return this;
    }
    
    @Override
    public TakeStockDetail queryBySerialID(LikDBAdapter pdapter) {
        SQLiteDatabase db = this.getdb(pdapter);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(getTableName());
        qb.setProjectionMap(projectionMap);

        final StringBuilder sbWhere = new StringBuilder();
        sbWhere.append("SerialID").append("=").append(this.getSerialID());
        qb.appendWhere(sbWhere.toString());
        Cursor c = qb.query(db, READ_TAKESTOCKDETAIL_PROJECTION, null, null, null, null, null);
        if (c == null) {
            setRid(-1);
            return this;
        }
        if (c.moveToFirst()) {
            this.setSerialID(c.getInt(READ_TAKESTOCKDETAIL_SERIALID_INDEX));
            this.setCompanyID(c.getInt(READ_TAKESTOCKDETAIL_COMPANYID_INDEX));
            this.setPdaID(c.getInt(READ_TAKESTOCKDETAIL_PDAID_INDEX));
            this.setTakeID(c.getInt(READ_TAKESTOCKDETAIL_TAKEID_INDEX));
            try {
                if (c.getString(READ_TAKESTOCKDETAIL_TAKEDATE_INDEX) != null)
                    this.setTakeDate(sdf.parse(c.getString(READ_TAKESTOCKDETAIL_TAKEDATE_INDEX)));
            } catch (ParseException e) {
                this.setTakeDate(null);
            }
            this.setWareID(c.getInt(READ_TAKESTOCKDETAIL_WAREID_INDEX));
            this.setTakeSerialID(c.getInt(READ_TAKESTOCKDETAIL_TAKESERIALID_INDEX));
            this.setTakeFlag(c.getInt(READ_TAKESTOCKDETAIL_TAKEFLAG_INDEX));
            this.setSiteID(c.getInt(READ_TAKESTOCKDETAIL_SITEID_INDEX));
            this.setItemID(c.getInt(READ_TAKESTOCKDETAIL_ITEMID_INDEX));
            this.setUnit1(c.getString(READ_TAKESTOCKDETAIL_UNIT1_INDEX));
            this.setUnit2(c.getString(READ_TAKESTOCKDETAIL_UNIT2_INDEX));
            this.setUnit3(c.getString(READ_TAKESTOCKDETAIL_UNIT3_INDEX));
            this.setQuantity1(c.getDouble(READ_TAKESTOCKDETAIL_QUANTITY1_INDEX));
            this.setQuantity2(c.getDouble(READ_TAKESTOCKDETAIL_QUANTITY2_INDEX));
            this.setQuantity3(c.getDouble(READ_TAKESTOCKDETAIL_QUANTITY3_INDEX));
            this.setVarydimsID(c.getInt(READ_TAKESTOCKDETAIL_VARYDIMSID_INDEX));
            this.setRid(0);
        } else {
            setRid(-1);
        }
        c.close();
        this.closedb(pdapter);
        return this;
    }

    /**
     * Unlike findByKey, this leaves TakeID out of the filter, so it returns the lines of every
     * TakeID under one CompanyID, PdaID, WareID and TakeSerialID, highest SerialID first. Each row
     * becomes a new object with every column set; Rid is not set on them.
     */
    public List<TakeStockDetail> getTakeStockDetailByTakeStockKey(LikDBAdapter pdapter) {
        List<TakeStockDetail> takeStockDetailList = new ArrayList<TakeStockDetail>();
        SQLiteDatabase db = this.getdb(pdapter);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(getTableName());
        qb.setProjectionMap(projectionMap);

        StringBuilder sbWhere = new StringBuilder();
        sbWhere.append("CompanyID").append("=").append(this.getCompanyID());
        sbWhere.append(" and PdaID").append("=").append(this.getPdaID());
        sbWhere.append(" and WareID").append("=").append(this.getWareID());
        sbWhere.append(" and TakeSerialID").append("=").append(this.getTakeSerialID());
        qb.appendWhere(sbWhere.toString());

        Cursor c = qb.query(db, READ_TAKESTOCKDETAIL_PROJECTION, null, null, null, null, "SerialID"
                + " desc");
        Log.d(TAG, "c.getCount()=" + c.getCount());

        if (c != null && c.moveToFirst()) {
            do {
                TakeStockDetail takeStockDetail = new TakeStockDetail();
                
                takeStockDetail.setSerialID(c.getInt(READ_TAKESTOCKDETAIL_SERIALID_INDEX));
                takeStockDetail.setCompanyID(c.getInt(READ_TAKESTOCKDETAIL_COMPANYID_INDEX));
                takeStockDetail.setPdaID(c.getInt(READ_TAKESTOCKDETAIL_PDAID_INDEX));
                takeStockDetail.setTakeID(c.getInt(READ_TAKESTOCKDETAIL_TAKEID_INDEX));
                // On a fresh object, a NULL TakeDate column leaves TakeDate at its initial value,
                // and unparseable text sets it to null.
                try {
                    if (c.getString(READ_TAKESTOCKDETAIL_TAKEDATE_INDEX) != null)
                        takeStockDetail.setTakeDate(sdf.parse(c.getString(READ_TAKESTOCKDETAIL_TAKEDATE_INDEX)));
                } catch (ParseException e) {
                    takeStockDetail.setTakeDate(null);
                }
                takeStockDetail.setWareID(c.getInt(READ_TAKESTOCKDETAIL_WAREID_INDEX));
                takeStockDetail.setTakeSerialID(c.getInt(READ_TAKESTOCKDETAIL_TAKESERIALID_INDEX));
                takeStockDetail.setTakeFlag(c.getInt(READ_TAKESTOCKDETAIL_TAKEFLAG_INDEX));
                takeStockDetail.setSiteID(c.getInt(READ_TAKESTOCKDETAIL_SITEID_INDEX));
                takeStockDetail.setItemID(c.getInt(READ_TAKESTOCKDETAIL_ITEMID_INDEX));
                takeStockDetail.setUnit1(c.getString(READ_TAKESTOCKDETAIL_UNIT1_INDEX));
                takeStockDetail.setUnit2(c.getString(READ_TAKESTOCKDETAIL_UNIT2_INDEX));
                takeStockDetail.setUnit3(c.getString(READ_TAKESTOCKDETAIL_UNIT3_INDEX));
                takeStockDetail.setQuantity1(c.getDouble(READ_TAKESTOCKDETAIL_QUANTITY1_INDEX));
                takeStockDetail.setQuantity2(c.getDouble(READ_TAKESTOCKDETAIL_QUANTITY2_INDEX));
                takeStockDetail.setQuantity3(c.getDouble(READ_TAKESTOCKDETAIL_QUANTITY3_INDEX));
                takeStockDetail.setVarydimsID(c.getInt(READ_TAKESTOCKDETAIL_VARYDIMSID_INDEX));
                takeStockDetailList.add(takeStockDetail);
            } while (c.moveToNext());
        }

        c.close();

        this.closedb(pdapter);
        return takeStockDetailList;
    }

    public int getSuplID() {
        return suplID;
    }

    public void setSuplID(int suplID) {
        this.suplID = suplID;
    }

    /**
     * Deletes the lines of one CompanyID, PdaID, TakeSerialID and WareID; TakeID is not part of
     * the match. The count removed is only logged, Rid is not changed and nothing is returned.
     */
    public void deleteByTakeStockKey(LikDBAdapter pdapter) {
        SQLiteDatabase db = this.getdb(pdapter);
        StringBuilder where = new StringBuilder();
        where.append("CompanyID").append("=").append(this.getCompanyID());
        where.append(" and PdaID").append("=").append(this.getPdaID());
        where.append(" and TakeSerialID").append("=").append(this.getTakeSerialID());
        where.append(" and WareID").append("=").append(this.getWareID());
        // A SiteID of 0 or a suplID of 0 drops that filter. With SiteID 3 and suplID 7, the clause
        // ends with and SiteID=3 and ItemID in (select ItemID from … where SuplID=7), where the
        // table name comes from a new Products object.
        if(this.getSiteID()!=0)
            where.append(" and SiteID").append("=").append(this.getSiteID());
        // restrict to items belonging to the given supplier
        if(this.getSuplID()!=0)
            where.append(" and ItemID").append(" in (select ItemID from " + new Products().getTableName() + " where SuplID=" + this.suplID + ")");
        if (isDebug)
            Log.d(TAG, where.toString());
        int affect_RowNo = db.delete(getTableName(), where.toString(), null);
        Log.i(TAG, "delete total=" + affect_RowNo);
        this.closedb(pdapter);
    }
}
