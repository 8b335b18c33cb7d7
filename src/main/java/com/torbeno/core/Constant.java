package com.torbeno.core;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class Constant {

	/** Date and time as SQLite stores them as text. */
	public static final DateFormat sqliteDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	/** Day only, e.g. for file names. */
	public static final DateFormat sqliteDFS = new SimpleDateFormat("yyyyMMdd", Locale.US);

	private Constant() {
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Formats a date by the company's format code: "2" is the date alone (yyyy/MM/dd), any other
	 * code date and time. A null date gives "".
	 */
	public static String getDateFormat(Date d, String type) {
		if (d == null) {
			return "";
		}
		String pattern = "2".equals(type) ? "yyyy/MM/dd" : "yyyy/MM/dd HH:mm:ss";
		return new SimpleDateFormat(pattern, Locale.US).format(d);
	}
}
