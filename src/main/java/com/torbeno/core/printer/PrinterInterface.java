package com.torbeno.core.printer;

import java.util.List;
import java.util.Map;

/**
 * A screen that can be printed. getData holds the rows under "LikBasePrinter.TabKey1" and the
 * total under "LikBasePrinter.TabKey2".
 */
public interface PrinterInterface {
	String getTitle();

	String getSubTitle();

	String getWarehouseName();

	Map<String, List<Record>> getData();

	int getFormType();
}
