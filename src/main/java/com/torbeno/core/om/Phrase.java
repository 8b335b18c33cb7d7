/*
 * Stores company parameters in a table per company, named Phrase_ followed by the table company
 * ID, and reads them back by kind. The company in the table name is taken from the adapter each
 * time getdb runs. The CompanyID column is a separate field, set by setCompanyID or
 * processDownload. processDownload finds a row by company, kind and code and then updates or
 * inserts it; getKindMap turns one kind into a sorted map from code to value.
 */
package com.torbeno.core.om;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torbeno.core.LikDBAdapter;

import java.util.Map;
import java.util.TreeMap;

/**
 * Company parameters, grouped by kind: each kind maps codes to values (e.g. kind 5 code "6" is
 * the number of decimals a quantity may have).
 */
public class Phrase extends BaseOM<Phrase> implements ProcessDownloadInterface {

	private static final long serialVersionUID = 3262086436874187641L;

	public static final String TABLE_NAME = "Phrase";

	protected static final String[] READ_PHRASE_PROJECTION = { "SerialID", "CompanyID", "Kind", "Code", "Name" };

	private long serialID;
	private int companyID;
	private int kind;
	private String code;
	private String name;

	@Override
	public String getTableName() {
		// getdb sets the table company from the adapter, so it must run before this. A fresh
		// instance starts from LikDBAdapter.getCurrentCompanyID(): 3 gives Phrase_3.
		return TABLE_NAME + "_" + getTableCompanyID();
	}

	@Override
	public String getCreateCMD() {
		return "CREATE TABLE IF NOT EXISTS " + getTableName() + " (SerialID INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "CompanyID INTEGER,Kind INTEGER,Code TEXT,Name TEXT);";
	}

	@Override
	public String[] getCreateIndexCMD() {
		return new String[] { "CREATE INDEX IF NOT EXISTS " + getTableName() + "P1 ON " + getTableName()
				+ " (CompanyID,Kind,Code);" };
	}

	@Override
	public String getDropCMD() {
		return "DROP TABLE IF EXISTS " + getTableName();
	}

	private ContentValues toValues() {
		ContentValues cv = new ContentValues();
		cv.put("CompanyID", companyID);
		cv.put("Kind", kind);
		cv.put("Code", code);
		cv.put("Name", name);
		return cv;
	}

	/**
	 * Columns are read by their position in READ_PHRASE_PROJECTION. With no match the fields stay
	 * as they were and rid becomes -1.
	 */
	private Phrase readOne(LikDBAdapter a, String where, String[] args) {
		Cursor c = getdb(a).query(getTableName(), READ_PHRASE_PROJECTION, where, args, null, null, null);
		if (c.moveToFirst()) {
			serialID = c.getLong(0);
			companyID = c.getInt(1);
			kind = c.getInt(2);
			code = c.getString(3);
			name = c.getString(4);
			setRid(0L);
		} else {
			setRid(-1L);
		}
		c.close();
		closedb(a);
		return this;
	}

	private Phrase setAffected(long rows) {
		setRid(rows == 0 ? -1L : rows);
		return this;
	}

	@Override
	public Phrase doInsert(LikDBAdapter a) {
		// getdb(a) is evaluated before getTableName(), so the insert goes to the adapter's company
		// table even if this instance was created for another company.
		long id = getdb(a).insert(getTableName(), null, toValues());
		if (id != -1) {
			serialID = id;
			setRid(0L);
		}
		return this;
	}

	@Override
	public Phrase doUpdate(LikDBAdapter a) {
		SQLiteDatabase db = getdb(a);
		return setAffected(db.update(getTableName(), toValues(), "SerialID=?", new String[] { String.valueOf(serialID) }));
	}

	@Override
	public Phrase doDelete(LikDBAdapter a) {
		SQLiteDatabase db = getdb(a);
		return setAffected(db.delete(getTableName(), "SerialID=?", new String[] { String.valueOf(serialID) }));
	}

	@Override
	public Phrase findByKey(LikDBAdapter a) {
		return readOne(a, "CompanyID=? and Kind=? and Code=?",
				new String[] { String.valueOf(companyID), String.valueOf(kind), code });
	}

	@Override
	public Phrase queryBySerialID(LikDBAdapter a) {
		return readOne(a, "SerialID=?", new String[] { String.valueOf(serialID) });
	}

	@Override
	public boolean processDownload(LikDBAdapter db, Map<String, String> map, boolean isFirst) {
		// The key fields are set before findByKey because it searches by them. Name alone is taken
		// afterwards, so it overwrites the value a found row brought in. isFirst skips the lookup
		// and inserts directly.
		companyID = Integer.parseInt(map.get("CompanyID"));
		kind = Integer.parseInt(map.get("Kind"));
		code = map.get("Code");
		if (!isFirst) {
			findByKey(db);
		}
		name = map.get("Name");
		if (isFirst || getRid() < 0) {
			doInsert(db);
		} else {
			doUpdate(db);
		}
		return getRid() >= 0;
	}

	/** Code to value of one kind for the company set on this instance; empty when none. */
	public TreeMap<String, String> getKindMap(LikDBAdapter a) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		Cursor c = getdb(a).query(getTableName(), READ_PHRASE_PROJECTION, "CompanyID=? and Kind=?",
				new String[] { String.valueOf(companyID), String.valueOf(kind) }, null, null, null);
		while (c.moveToNext()) {
			// Keys sort as strings, so code "10" comes before "2"; a code stored twice keeps the
			// value of the row read last.
			map.put(c.getString(3), c.getString(4));
		}
		c.close();
		closedb(a);
		return map;
	}

	public void setCompanyID(int companyID) {
		this.companyID = companyID;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}
}
