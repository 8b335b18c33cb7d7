/*
 * Maps the Company table, one table for all companies, whose name has no company suffix and which
 * LikDBAdapter creates when the database is first made. Lookups go through readOne, which fills
 * this instance and sets rid to 0 or -1. Updates and deletes match on SerialID and set rid to the
 * row count, or to -1 when no row changed. processDownload chains these: it looks a row up by
 * CompanyID, then updates or inserts it. getCompanyNameList turns every row into a CompanyNameView
 * for the sign-in list.
 */
package com.torbeno.core.om;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torbeno.core.LikDBAdapter;
import com.torbeno.core.view.CompanyNameView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The companies the server knows. One table for all of them, kept across downloads: every
 * download inserts or replaces its rows.
 */
public class Company extends BaseOM<Company> implements ProcessDownloadInterface {

	private static final long serialVersionUID = -2715834405541963207L;

	public static final String TABLE_NAME = "Company";

	/**
	 * read takes the columns by position, so this order and the indexes in read must change
	 * together; getCompanyNameList reads with the same projection.
	 */
	protected static final String[] READ_COMPANY_PROJECTION = { "SerialID", "CompanyID", "CompanyNO",
			"CompanyNM", "TelNo", "DateFormat" };

	private long serialID;
	private int companyID;
	private String companyNO;
	private String companyNM;
	private String telNo;
	private String dateFormat;

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public String getCreateCMD() {
		return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (SerialID INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "CompanyID INTEGER,CompanyNO TEXT,CompanyNM TEXT,TelNo TEXT,DateFormat TEXT);";
	}

	@Override
	public String[] getCreateIndexCMD() {
		return new String[] { "CREATE INDEX IF NOT EXISTS " + TABLE_NAME + "P1 ON " + TABLE_NAME + " (CompanyID);" };
	}

	@Override
	public String getDropCMD() {
		return "DROP TABLE IF EXISTS " + TABLE_NAME;
	}

	private ContentValues toValues() {
		ContentValues cv = new ContentValues();
		cv.put("CompanyID", companyID);
		cv.put("CompanyNO", companyNO);
		cv.put("CompanyNM", companyNM);
		cv.put("TelNo", telNo);
		cv.put("DateFormat", dateFormat);
		return cv;
	}

	private void read(Cursor c) {
		serialID = c.getLong(0);
		companyID = c.getInt(1);
		companyNO = c.getString(2);
		companyNM = c.getString(3);
		telNo = c.getString(4);
		dateFormat = c.getString(5);
	}

	/**
	 * The where clause takes exactly one argument. When no row matches, the fields keep their old
	 * values and only rid turns -1, which processDownload reads as a missing company.
	 */
	private Company readOne(LikDBAdapter a, String where, String arg) {
		Cursor c = getdb(a).query(TABLE_NAME, READ_COMPANY_PROJECTION, where, new String[] { arg }, null, null, null);
		if (c.moveToFirst()) {
			read(c);
			setRid(0L);
		} else {
			setRid(-1L);
		}
		c.close();
		closedb(a);
		return this;
	}

	/**
	 * Zero rows counts as nothing done: an update that touches one row gives rid 1, one that
	 * touches none gives -1.
	 */
	private Company setAffected(long rows) {
		setRid(rows == 0 ? -1L : rows);
		return this;
	}

	@Override
	public Company doInsert(LikDBAdapter a) {
		// insert returns the new rowid, or -1 on failure; the generated SerialID is kept only on
		// success, so a later doUpdate or doDelete matches this row.
		long id = getdb(a).insert(TABLE_NAME, null, toValues());
		if (id != -1) {
			serialID = id;
			setRid(0L);
		}
		return this;
	}

	@Override
	public Company doUpdate(LikDBAdapter a) {
		SQLiteDatabase db = getdb(a);
		return setAffected(db.update(TABLE_NAME, toValues(), "SerialID=?", new String[] { String.valueOf(serialID) }));
	}

	@Override
	public Company doDelete(LikDBAdapter a) {
		SQLiteDatabase db = getdb(a);
		return setAffected(db.delete(TABLE_NAME, "SerialID=?", new String[] { String.valueOf(serialID) }));
	}

	@Override
	public Company findByKey(LikDBAdapter a) {
		return readOne(a, "CompanyID=?", String.valueOf(companyID));
	}

	@Override
	public Company queryBySerialID(LikDBAdapter a) {
		return readOne(a, "SerialID=?", String.valueOf(serialID));
	}

	@Override
	public boolean processDownload(LikDBAdapter db, Map<String, String> map, boolean isFirst) {
		companyID = Integer.parseInt(map.get("CompanyID"));
		// isFirst skips the lookup and inserts directly. Otherwise a found CompanyID fills
		// serialID, and the downloaded fields then overwrite the rest before doUpdate; a missing
		// one leaves rid -1 and is inserted. A map without CompanyID makes parseInt throw
		// NumberFormatException.
		if (!isFirst) {
			findByKey(db);
		}
		companyNO = map.get("CompanyNO");
		companyNM = map.get("CompanyNM");
		telNo = map.get("TelNo");
		dateFormat = map.get("DateFormat");
		if (isFirst || getRid() < 0) {
			doInsert(db);
		} else {
			doUpdate(db);
		}
		return getRid() >= 0;
	}

	/** Every company, in the order of their IDs, as the sign-in and company screens show them. */
	public List<CompanyNameView> getCompanyNameList(LikDBAdapter a) {
		List<CompanyNameView> list = new ArrayList<CompanyNameView>();
		// Rows are ordered by CompanyID, and each one is read into a fresh Company, so this
		// instance is left untouched; an empty table gives an empty list.
		Cursor c = getdb(a).query(TABLE_NAME, READ_COMPANY_PROJECTION, null, null, null, null, "CompanyID");
		while (c.moveToNext()) {
			Company company = new Company();
			company.read(c);
			list.add(company.toCompanyNameView());
		}
		c.close();
		closedb(a);
		return list;
	}

	public CompanyNameView toCompanyNameView() {
		CompanyNameView view = new CompanyNameView();
		view.setCompanyID(companyID);
		view.setCompanyNO(companyNO);
		view.setCompanyNM(companyNM);
		view.setTelNo(telNo);
		view.setDateFormat(dateFormat);
		return view;
	}

	public int getCompanyID() {
		return companyID;
	}

	public void setCompanyID(int companyID) {
		this.companyID = companyID;
	}
}
