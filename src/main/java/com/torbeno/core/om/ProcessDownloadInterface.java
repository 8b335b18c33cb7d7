package com.torbeno.core.om;

import com.torbeno.core.LikDBAdapter;

import java.util.Map;

/**
 * A table the download fills. isFirst: the table was just emptied, so the row is inserted without
 * a lookup; otherwise it is updated when found and inserted when not. Returns true when the row
 * was stored.
 */
public interface ProcessDownloadInterface {
	boolean processDownload(LikDBAdapter db, Map<String, String> data, boolean isFirst);
}
