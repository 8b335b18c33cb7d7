package com.torbeno.core.om;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torbeno.core.Constant;
import com.torbeno.core.LikDBAdapter;

import java.util.Date;

/**
 * A counter per key that starts again at 1 every day. Each call takes the next number; the
 * counter is kept in the database, so it goes on after a restart.
 */
public class DailySequence {

	private static final String TABLE_NAME = "DailySequence";

	private final String key;

	public DailySequence(String key) {
		this.key = key;
	}

	public int getSequence(LikDBAdapter a) {
		synchronized (DailySequence.class) {
			SQLiteDatabase db = a.getdb();
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
					+ " (SeqKey TEXT PRIMARY KEY, SeqDate TEXT, Seq INTEGER);");
			String today = Constant.sqliteDFS.format(new Date());
			int sequence = 1;
			Cursor c = db.query(TABLE_NAME, new String[] { "Seq" }, "SeqKey=? and SeqDate=?",
					new String[] { key, today }, null, null, null);
			if (c.moveToFirst()) {
				sequence = c.getInt(0) + 1;
			}
			c.close();
			ContentValues cv = new ContentValues();
			cv.put("SeqKey", key);
			cv.put("SeqDate", today);
			cv.put("Seq", sequence);
			db.replace(TABLE_NAME, null, cv);
			return sequence;
		}
	}
}
