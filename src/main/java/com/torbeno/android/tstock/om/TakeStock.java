/*
 * Maps stock-take header rows between SQLite and this object, identified either by SerialID or by
 * the CompanyID, PdaID and WareID triple. Single-row methods load into or write from this object
 * and report through Rid: 0 on a hit or insert, the affected row count on update or delete, and -1
 * when nothing matched. getTakeStockList returns the headers of one CompanyID, PdaID and UserNo.
 * deleteAllTakeStockByUserNoPdaID reads that list before deleting rows with the same CompanyID,
 * PdaID and UserNo, and returns what it read.
 */
package com.torbeno.android.tstock.om;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.torbeno.core.LikDBAdapter;

import java.util.ArrayList;
import java.util.List;

public class TakeStock extends BaseTakeStock {

    private static final long serialVersionUID = 1069424393220829839L;

    @Override
    public TakeStock doInsert(LikDBAdapter pdapter) {
        this.getdb(pdapter);
        DatabaseUtils.InsertHelper ih = pdapter.getInsertHelper(getTableName());
        ih.prepareForInsert();
        ih.bind(2, this.getCompanyID());
        ih.bind(3, this.getPdaID());
        ih.bind(4, this.getWareID());
        ih.bind(5, this.getUserNo());
        ih.bind(6, this.getUploadFlag());
        ih.bind(7, this.getNote());
        final long affectRow = ih.execute();
        if (affectRow != -1)
            this.setRid(0);

        return this;
    }

    @Override
    public TakeStock doUpdate(LikDBAdapter pdapter) {
        SQLiteDatabase db = this.getdb(pdapter);
        ContentValues initialValues = new ContentValues();
        initialValues.put("CompanyID", this.getCompanyID());
        initialValues.put("PdaID", this.getPdaID());
        initialValues.put("WareID", this.getWareID());
        initialValues.put("UserNo", this.getUserNo());
        initialValues.put("UploadFlag", this.getUploadFlag());
        initialValues.put("Note", this.getNote());
        String[] whereArgs = { String.valueOf(this.getSerialID()) };
        long affect_RowNo = db.update(getTableName(), initialValues, "SerialID=?", whereArgs);
        this.setRid(affect_RowNo);
        if (affect_RowNo == 0)
            this.setRid(-1);
        this.closedb(pdapter);
        return this;
    }

    @Override
    public TakeStock doDelete(LikDBAdapter pdapter) {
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
    public TakeStock findByKey(LikDBAdapter pdapter) {
        SQLiteDatabase db = this.getdb(pdapter);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(getTableName());
        qb.setProjectionMap(projectionMap);

        StringBuilder sbWhere = new StringBuilder();
        sbWhere.append("CompanyID").append("=").append(this.getCompanyID());
        sbWhere.append(" and PdaID").append("=").append(this.getPdaID());
        sbWhere.append(" and WareID").append("=").append(this.getWareID());
        qb.appendWhere(sbWhere.toString());
        Cursor c = qb.query(db, READ_TAKESTOCK_PROJECTION, null, null, null, null, null);
        if (c == null) {
            setRid(-1);
            return this;
        }
        if (c.moveToFirst()) {
            this.setSerialID(c.getInt(READ_TAKESTOCK_SERIALID_INDEX));
            this.setUserNo(c.getString(READ_TAKESTOCK_USERNO_INDEX));
            this.setUploadFlag(c.getString(READ_TAKESTOCK_UPLOADFLAG_INDEX));
            this.setNote(c.getString(READ_TAKESTOCK_NOTE_INDEX));
            this.setRid(0);
        } else {
            setRid(-1);
        }
        c.close();
        this.closedb(pdapter);
        return this;
    }
    
    @Override
    public TakeStock queryBySerialID(LikDBAdapter pdapter) {
        SQLiteDatabase db = this.getdb(pdapter);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(getTableName());
        qb.setProjectionMap(projectionMap);

        final StringBuilder sbWhere = new StringBuilder();
        sbWhere.append("SerialID").append("=").append(this.getSerialID());
        qb.appendWhere(sbWhere.toString());
        Cursor c = qb.query(db, READ_TAKESTOCK_PROJECTION, null, null, null, null, null);
        if (c == null) {
            setRid(-1);
            return this;
        }
        if (c.moveToFirst()) {
            this.setSerialID(c.getInt(READ_TAKESTOCK_SERIALID_INDEX));
            this.setCompanyID(c.getInt(READ_TAKESTOCK_COMPANYID_INDEX));
            this.setPdaID(c.getInt(READ_TAKESTOCK_PDAID_INDEX));
            this.setWareID(c.getInt(READ_TAKESTOCK_WAREID_INDEX));
            this.setUserNo(c.getString(READ_TAKESTOCK_USERNO_INDEX));
            this.setUploadFlag(c.getString(READ_TAKESTOCK_UPLOADFLAG_INDEX));
            this.setNote(c.getString(READ_TAKESTOCK_NOTE_INDEX));
            this.setRid(0);
        } else {
            setRid(-1);
        }
        c.close();
        this.closedb(pdapter);
        return this;
    }

    /**
     * Matches CompanyID, PdaID and UserNo, and UploadFlag only when it is non-null, so a null flag
     * returns headers with any flag. sqlEscapeString quotes UserNo, e.g. U01 becomes 'U01'. Rows
     * come highest SerialID first, and Rid is not set on the returned objects.
     */
    public List<TakeStock> getTakeStockList(LikDBAdapter pdapter) {
        List<TakeStock> takeStockList = new ArrayList<TakeStock>();
        SQLiteDatabase db = this.getdb(pdapter);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(getTableName());
        qb.setProjectionMap(projectionMap);

        StringBuilder sbWhere = new StringBuilder();
        sbWhere.append("CompanyID").append("=").append(this.getCompanyID());
        sbWhere.append(" and PdaID").append("=").append(this.getPdaID());
        sbWhere.append(" and UserNo").append("=").append(DatabaseUtils.sqlEscapeString(String.valueOf(this.getUserNo())));
        
        if (this.getUploadFlag() != null)
            sbWhere.append(" and UploadFlag").append("=").append(DatabaseUtils.sqlEscapeString(this.getUploadFlag()));
        qb.appendWhere(sbWhere.toString());
        
        Cursor c = qb.query(db, READ_TAKESTOCK_PROJECTION, null, null, null, null, "SerialID desc");
        
        if (c != null && c.moveToFirst()) {
            do {
                TakeStock takeStock = new TakeStock();                
                takeStock.setSerialID(c.getInt(READ_TAKESTOCK_SERIALID_INDEX));
                takeStock.setCompanyID(c.getInt(READ_TAKESTOCK_COMPANYID_INDEX));
                takeStock.setPdaID(c.getInt(READ_TAKESTOCK_PDAID_INDEX));
                takeStock.setWareID(c.getInt(READ_TAKESTOCK_WAREID_INDEX));
                takeStock.setUserNo(c.getString(READ_TAKESTOCK_USERNO_INDEX));
                takeStock.setUploadFlag(c.getString(READ_TAKESTOCK_UPLOADFLAG_INDEX));
                takeStock.setNote(c.getString(READ_TAKESTOCK_NOTE_INDEX));
                takeStockList.add(takeStock);
            } while (c.moveToNext());
        }
        c.close();
        this.closedb(pdapter);
        return takeStockList;
    }

    /**
     * The list is read first, while the rows still exist. getTakeStockList calls closedb, so getdb
     * is called again here before the delete.
     */
    public List<TakeStock> deleteAllTakeStockByUserNoPdaID(LikDBAdapter pdapter) {
        List<TakeStock> takeStockList = this.getTakeStockList(pdapter);
        SQLiteDatabase db = this.getdb(pdapter);
        StringBuilder where = new StringBuilder();
        where.append("CompanyID").append("=").append(this.getCompanyID());
        where.append(" and PdaID").append("=").append(this.getPdaID());
        where.append(" and UserNo").append("=").append(DatabaseUtils.sqlEscapeString(String.valueOf(this.getUserNo())));
        
        if (isDebug)
            Log.d(TAG, where.toString());
        int affect_RowNo = db.delete(getTableName(), where.toString(), null);
        // The deleted count is only logged, and Rid is left unchanged.
        Log.i(TAG, "delete total=" + affect_RowNo);
        this.closedb(pdapter);
        return takeStockList;
    }
}
