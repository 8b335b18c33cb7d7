/*
 * Turns one server message into the nested map that the download code reads. When a Root opening
 * tag with a TableName attribute is found, the text is read as a single record; otherwise it is
 * read line by line. The instance holds no state besides the compiled patterns, so one shared
 * instance serves every caller.
 */
package com.torbeno.core.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the server's messages into maps. A record, &lt;Root TableName='T'&gt;&lt;Col&gt;v&lt;/Col&gt;…&lt;/Root&gt;,
 * gives map["TableName"]["TableName"] = T and map["Data"] = column to value (a column left out is
 * null). Any other text gives, per line KEY:rest, map[KEY][KEY] = rest.
 */
public class OmUtil {

	private static final OmUtil INSTANCE = new OmUtil();
	/**
	 * Either quote style is accepted, with whitespace allowed before the closing bracket; group 1
	 * is the table name, which may be empty.
	 */
	private static final Pattern ROOT = Pattern.compile("<Root\\s+TableName=['\"]([^'\"]*)['\"]\\s*>");
	/**
	 * The backreference makes the closing tag match the opening name, the lazy match stops at the
	 * first such closing tag, and DOTALL lets a value span lines: "<Qty>5</Qty>" gives Qty to "5".
	 */
	private static final Pattern COLUMN = Pattern.compile("<(\\w+)>(.*?)</\\1>", Pattern.DOTALL);

	public static OmUtil getInstance() {
		return INSTANCE;
	}

	public void toMap(Map<String, Map<String, String>> map, String msg) throws IOException {
		Matcher root = ROOT.matcher(msg);
		if (root.find()) {
			Map<String, String> tableName = new TreeMap<String, String>();
			tableName.put("TableName", root.group(1));
			Map<String, String> data = new HashMap<String, String>();
			// Columns are searched only after the Root tag, so text before it is ignored.
			Matcher column = COLUMN.matcher(msg.substring(root.end()));
			while (column.find()) {
				// A column that appears twice keeps its last value.
				data.put(column.group(1), unescape(column.group(2)));
			}
			map.put("TableName", tableName);
			map.put("Data", data);
			return;
		}
		BufferedReader reader = new BufferedReader(new StringReader(msg));
		for (String line; (line = reader.readLine()) != null;) {
			int colon = line.indexOf(':');
			// A line with no colon, or one that starts with a colon and so has an empty key, is
			// skipped; "0000:OK" gives map["0000"]["0000"] = "OK", and a later line with the same
			// key replaces the earlier one.
			if (colon > 0) {
				Map<String, String> entry = new TreeMap<String, String>();
				String key = line.substring(0, colon);
				entry.put(key, line.substring(colon + 1));
				map.put(key, entry);
			}
		}
	}

	private static String unescape(String s) {
		// &amp; is replaced last, so "&amp;lt;" ends as "&lt;" rather than "<".
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
				.replace("&amp;", "&");
	}
}
