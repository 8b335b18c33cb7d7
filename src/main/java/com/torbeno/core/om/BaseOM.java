package com.torbeno.core.om;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.torbeno.core.LikDBAdapter;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Base of every table class. A table is named per company (e.g. StoreSite_3), rid tells the
 * result of the last operation: 0 found or inserted, &gt;0 rows updated or deleted, -1 nothing.
 */
public abstract class BaseOM<T> implements Serializable {

	private static final long serialVersionUID = 6071458251226839871L;

	protected static boolean isDebug = false;
	protected String TAG = getClass().getSimpleName();
	/** Dates are stored as text in this fixed-width form. */
	protected DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

	private long rid = 0L;
	/** The company whose tables this instance names; getdb takes it from the adapter. */
	private int tableCompanyID = LikDBAdapter.getCurrentCompanyID();

	public abstract String getTableName();

	public abstract String getCreateCMD();

	public abstract String[] getCreateIndexCMD();

	public abstract String getDropCMD();

	public abstract T doInsert(LikDBAdapter a);

	public abstract T doUpdate(LikDBAdapter a);

	public abstract T doDelete(LikDBAdapter a);

	public abstract T findByKey(LikDBAdapter a);

	public abstract T queryBySerialID(LikDBAdapter a);

	protected SQLiteDatabase getdb(LikDBAdapter a) {
		tableCompanyID = a.getCompanyID();
		return a.getdb();
	}

	/** The database stays open: it is shared by every thread and may be inside a transaction. */
	protected void closedb(LikDBAdapter a) {
	}

	public boolean testTableExists(LikDBAdapter a) {
		Cursor c = getdb(a).rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
				new String[] { getTableName() });
		boolean exists = c.moveToFirst();
		c.close();
		return exists;
	}

	/** Empties the table before a fresh download. */
	public boolean deleteAllData(LikDBAdapter a, String accountNo) {
		try {
			getdb(a).delete(getTableName(), null, null);
			return true;
		} catch (SQLiteException e) {
			Log.e(TAG, "delete all data failed: " + e.getMessage());
			return false;
		}
	}

	public long getRid() {
		return rid;
	}

	public void setRid(long rid) {
		this.rid = rid;
	}

	public int getTableCompanyID() {
		return tableCompanyID;
	}

	public void setTableCompanyID(int tableCompanyID) {
		this.tableCompanyID = tableCompanyID;
	}
}
