/*
 * Maps supplier rows, keyed by CompanyID and SuplID, between SQLite and this object, which serves
 * both as a record and as the template whose fields choose the rows. Each read or write opens the
 * database through getdb, builds its WHERE text from the object's fields, and reports its outcome
 * in Rid: 0 or the affected row count on success, -1 when nothing matched. processDownload chains
 * findByKey into doInsert or doUpdate to merge a downloaded field map. queryByKeyWord uses the
 * class's own compare to sort and thin its results by SuplNO.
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
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class Suppliers extends BaseSuppliers implements ProcessDownloadInterface, Comparator<Suppliers> {

    private static final long serialVersionUID = -3800861341705372700L;

    @Override
    public Suppliers doInsert(LikDBAdapter pdapter) {
        this.getdb(pdapter);
        DatabaseUtils.InsertHelper ih = pdapter.getInsertHelper(getTableName());
        ih.prepareForInsert();
        // Binding starts at index 2, so the table's first column gets no value from this object.
        ih.bind(2, this.getCompanyID());
        ih.bind(3, this.getSuplID());
        ih.bind(4, this.getSuplNO());
        ih.bind(5, this.getSuplNM());

        final long affectRow = ih.execute();
        // A failed insert leaves Rid unchanged rather than setting -1. Only a processDownload that
        // is not the first has Rid already at -1 from findByKey.
        if (affectRow != -1)
            this.setRid(0);

        return this;
    }

    @Override
    public Suppliers doUpdate(LikDBAdapter pdapter) {
        SQLiteDatabase db = this.getdb(pdapter);
        ContentValues initialValues = new ContentValues();
        initialValues.put("CompanyID", this.getCompanyID());
        initialValues.put("SuplID", this.getSuplID());
        initialValues.put("SuplNO", this.getSuplNO());
        initialValues.put("SuplNM", this.getSuplNM());

        String[] whereArgs = { String.valueOf(this.getSerialID()) };
        long affect_RowNo = db.update(getTableName(), initialValues, "SerialID=?", whereArgs);
        this.setRid(affect_RowNo);
        if (affect_RowNo == 0)
            this.setRid(-1);

        this.closedb(pdapter);
        return this;
    }

    @Override
    public Suppliers doDelete(LikDBAdapter pdapter) {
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
    public Suppliers findByKey(LikDBAdapter pdapter) {
        SQLiteDatabase db = this.getdb(pdapter);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(getTableName());
        qb.setProjectionMap(projectionMap);

        final StringBuilder sbWhere = new StringBuilder();
        sbWhere.append("CompanyID").append("=").append(this.getCompanyID());
        sbWhere.append(" and SuplID").append("=").append(this.getSuplID());
        qb.appendWhere(sbWhere.toString());
        Cursor c = qb.query(db, READ_SUPPLIERS_PROJECTION, null, null, null, null, null);
        if (c == null) {
            setRid(-1);
            return this;
        }
        if (c.moveToFirst()) {
            this.setSerialID(c.getInt(READ_SUPPLIERS_SERIALID_INDEX));
            this.setSuplNO(c.getString(READ_SUPPLIERS_SUPLNO_INDEX));
            this.setSuplNM(c.getString(READ_SUPPLIERS_SUPLNM_INDEX));
            this.setRid(0);
        } else {
            setRid(-1);
        }
        c.close();
        this.closedb(pdapter);
        return this;
    }

    @Override
    public Suppliers queryBySerialID(LikDBAdapter pdapter) {
        SQLiteDatabase db = this.getdb(pdapter);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(getTableName());
        qb.setProjectionMap(projectionMap);

        final StringBuilder sbWhere = new StringBuilder();
        sbWhere.append("SerialID").append("=").append(this.getSerialID());
        qb.appendWhere(sbWhere.toString());
        Cursor c = qb.query(db, READ_SUPPLIERS_PROJECTION, null, null, null, null, null);
        if (c == null) {
            setRid(-1);
            return this;
        }
        if (c.moveToFirst()) {
            this.setSerialID(c.getInt(READ_SUPPLIERS_SERIALID_INDEX));
            this.setCompanyID(c.getInt(READ_SUPPLIERS_COMPANYID_INDEX));
            this.setSuplID(c.getInt(READ_SUPPLIERS_SUPLID_INDEX));
            this.setSuplNO(c.getString(READ_SUPPLIERS_SUPLNO_INDEX));
            this.setSuplNM(c.getString(READ_SUPPLIERS_SUPLNM_INDEX));
            this.setRid(0);
        } else {
            setRid(-1);
        }
        c.close();
        this.closedb(pdapter);
        return this;
    }

    @Override
    public boolean processDownload(LikDBAdapter pdapter, Map<String, String> filedMap, boolean isFirst) {
        // Integer.parseInt throws NumberFormatException when CompanyID or SuplID is missing from
        // the map or is not a whole number, and this happens before any database work.
        this.setCompanyID(Integer.parseInt(filedMap.get("CompanyID")));
        this.setSuplID(Integer.parseInt(filedMap.get("SuplID")));

        // The first download inserts without a lookup. Otherwise the lookup chooses between an
        // insert (Rid -1) and an update of the row found.
        if (!isFirst)
            this.findByKey(pdapter);

        // These are set after findByKey because a hit overwrites SuplNO and SuplNM with the stored
        // values; in this order the downloaded values are the ones written.
        this.setSuplNO(filedMap.get("SuplNO"));
        this.setSuplNM(filedMap.get("SuplNM"));
        if (isFirst)
            this.doInsert(pdapter);
        else if (this.getRid() < 0)
            this.doInsert(pdapter);
        else
            this.doUpdate(pdapter);

        // True when the insert or update left Rid at 0 or at a positive row count.
        return this.getRid() >= 0;
    }

    /**
     * Returns every supplier of this object's CompanyID, in the order the query yields them, each
     * as a new object with Rid 0; the list is empty when the company has none.
     */
    public List<Suppliers> queryAllSuppliers(LikDBAdapter pdapter) {
        List<Suppliers> suppliersList = new ArrayList<Suppliers>();
        SQLiteDatabase db = this.getdb(pdapter);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(getTableName());
        qb.setProjectionMap(projectionMap);

        StringBuilder sbWhere = new StringBuilder();
        sbWhere.append("CompanyID").append("=").append(this.getCompanyID());
        qb.appendWhere(sbWhere.toString());
        Cursor c = qb.query(db, READ_SUPPLIERS_PROJECTION, null, null, null, null, null);

        if (c.moveToFirst()) {
            do {
                Suppliers suppliers = new Suppliers();
                suppliers.setSerialID(c.getInt(READ_SUPPLIERS_SERIALID_INDEX));
                suppliers.setCompanyID(c.getInt(READ_SUPPLIERS_COMPANYID_INDEX));
                suppliers.setSuplID(c.getInt(READ_SUPPLIERS_SUPLID_INDEX));
                suppliers.setSuplNO(c.getString(READ_SUPPLIERS_SUPLNO_INDEX));
                suppliers.setSuplNM(c.getString(READ_SUPPLIERS_SUPLNM_INDEX));
                suppliers.setRid(0);
                suppliersList.add(suppliers);
            } while (c.moveToNext());
        }
        c.close();
        this.closedb(pdapter);
        return suppliersList;
    }

    /**
     * Filters by CompanyID plus a substring match on SuplNO, or on SuplNM only when SuplNO is
     * null; when both are null it returns the whole company. sqlEscapeString quotes the pattern,
     * so a SuplNO of A1 yields and SuplNO like '%A1%'.
     */
    public List<Suppliers> queryByKeyWord(LikDBAdapter pdapter) {
        List<Suppliers> suppliersList = new ArrayList<Suppliers>();
        // sorted and de-duplicated by SuplNO through compare()
        TreeSet<Suppliers> tsSuppliers = new TreeSet<Suppliers>(this);
        SQLiteDatabase db = this.getdb(pdapter);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(getTableName());
        qb.setProjectionMap(projectionMap);

        StringBuilder sbWhere = new StringBuilder();
        sbWhere.append("CompanyID").append("=").append(this.getCompanyID());
        if (this.getSuplNO() != null) {
            sbWhere.append(" and SuplNO like ").append(DatabaseUtils.sqlEscapeString("%" + this.getSuplNO() + "%"));
        } else if (this.getSuplNM() != null) {
            sbWhere.append(" and SuplNM like ").append(DatabaseUtils.sqlEscapeString("%" + this.getSuplNM() + "%"));
        }
        qb.appendWhere(sbWhere.toString());
        Cursor c = qb.query(db, READ_SUPPLIERS_PROJECTION, null, null, null, null, null);
        // If two rows both have SuplNO S01, the set keeps only the first one read and the second
        // add is ignored.
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            do {
                Suppliers suppliers = new Suppliers();
                suppliers.setSerialID(c.getInt(READ_SUPPLIERS_SERIALID_INDEX));
                suppliers.setCompanyID(c.getInt(READ_SUPPLIERS_COMPANYID_INDEX));
                suppliers.setSuplID(c.getInt(READ_SUPPLIERS_SUPLID_INDEX));
                suppliers.setSuplNO(c.getString(READ_SUPPLIERS_SUPLNO_INDEX));
                suppliers.setSuplNM(c.getString(READ_SUPPLIERS_SUPLNM_INDEX));
                suppliers.setRid(0);
                tsSuppliers.add(suppliers);
            } while (c.moveToNext());
        }

        // Copying the set into a list gives callers its ascending SuplNO order.
        for (Suppliers suppliers : tsSuppliers) {
            suppliersList.add(suppliers);
        }

        c.close();
        this.closedb(pdapter);
        return suppliersList;
    }

    /**
     * A null SuplNO sorts before every number. queryByKeyWord reaches this for every stored row it
     * reads.
     */
    @Override
    public int compare(Suppliers lhs, Suppliers rhs) {
        if (lhs.getSuplNO() == null || rhs.getSuplNO() == null) {
            return lhs.getSuplNO() == null ? (rhs.getSuplNO() == null ? 0 : -1) : 1;
        }
        // String.compareTo orders by character code, so "10" sorts before "9" and uppercase
        // letters sort before lowercase.
        return lhs.getSuplNO().compareTo(rhs.getSuplNO());
    }
}
