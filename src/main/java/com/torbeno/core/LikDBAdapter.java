package com.torbeno.core;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torbeno.core.om.BaseOM;
import com.torbeno.core.om.Company;

/**
 * The one database of the app. Every adapter of the process shares one open, writable
 * connection, used by the screens, the services, the backup thread and the XMPP listener alike.
 * Tables are per company; those of getUpDownTables() are created for the company the adapter is
 * set to.
 */
public class LikDBAdapter {

	public static final String DATABASE_NAME = "liksys.db";
	private static final int DATABASE_VERSION = 1;

	private static SQLiteOpenHelper helper;
	private static Context helperContext;
	private static int currentCompanyID;

	private Context ctx;
	private int companyID;

	public LikDBAdapter(Context context) {
		this(context, true, 0);
	}

	public LikDBAdapter(Context context, boolean isReadOnly) {
		this(context, isReadOnly, 0);
	}

	/**
	 * The database is always opened writable; companyID chooses the tables.
	 */
	public LikDBAdapter(Context context, boolean isReadOnly, int companyID) {
		this.ctx = context;
		setCompanyID(companyID);
	}

	/** The tables this app downloads and uploads, one fresh instance each. */
	public BaseOM<?>[] getUpDownTables() {
		return new BaseOM<?>[0];
	}

	public SQLiteDatabase getdb() {
		synchronized (LikDBAdapter.class) {
			Context app = ctx.getApplicationContext();
			if (helper == null || helperContext != app) {
				helperContext = app;
				helper = new SQLiteOpenHelper(app, DATABASE_NAME, null, DATABASE_VERSION) {
					@Override
					public void onCreate(SQLiteDatabase db) {
						Company company = new Company();
						db.execSQL(company.getCreateCMD());
					}

					@Override
					public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
					}
				};
			}
			return helper.getWritableDatabase();
		}
	}

	@SuppressWarnings("deprecation")
	public DatabaseUtils.InsertHelper getInsertHelper(String tableName) {
		return new DatabaseUtils.InsertHelper(getdb(), tableName);
	}

	/** Ends a transaction left open, e.g. by a download that stopped half way. */
	public void endTransaction() {
		SQLiteDatabase db = getdb();
		if (db.inTransaction()) {
			db.endTransaction();
		}
	}

	public int getCompanyID() {
		return companyID;
	}

	/** Switches to a company and creates its tables where missing. */
	public void setCompanyID(int companyID) {
		this.companyID = companyID;
		currentCompanyID = companyID;
		SQLiteDatabase db = getdb();
		for (BaseOM<?> om : getUpDownTables()) {
			if (!om.testTableExists(this)) {
				db.execSQL(om.getCreateCMD());
				for (String index : om.getCreateIndexCMD()) {
					db.execSQL(index);
				}
			}
		}
	}

	public void setCtx(Context ctx) {
		this.ctx = ctx;
	}

	/** The company the tables are named for while no adapter names them. */
	public static int getCurrentCompanyID() {
		return currentCompanyID;
	}
}
