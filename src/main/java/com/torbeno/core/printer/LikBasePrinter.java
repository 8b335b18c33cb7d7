package com.torbeno.core.printer;

import android.app.Activity;
import android.app.AlertDialog;

import com.torbeno.android.tstock.R;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Bluetooth printer, which is not rebuilt: it lays out the form as the printer
 * would print it and shows the text in a dialog.
 */
public class LikBasePrinter {

	public static final String TabKey1 = "LikBasePrinter.TabKey1";
	public static final String TabKey2 = "LikBasePrinter.TabKey2";

	private final Activity activity;

	public LikBasePrinter(Activity activity) {
		this.activity = activity;
	}

	/** The form: title, subtitle, warehouse, one line per row, the total. */
	public String layout(PrinterInterface printable) {
		Map<String, List<Record>> data = printable.getData();
		StringBuilder sb = new StringBuilder();
		sb.append(printable.getTitle()).append('\n');
		sb.append(printable.getSubTitle()).append('\n');
		sb.append(activity.getString(R.string.printer_form2_word1)).append(printable.getWarehouseName()).append('\n');
		sb.append(activity.getString(R.string.printer_form2_table_column)).append('\n');
		for (Record r : data.get(TabKey1)) {
			sb.append(r.getColumn1()).append("  ").append(r.getColumn2()).append('\n');
		}
		for (Record r : data.get(TabKey2)) {
			sb.append(activity.getString(R.string.printer_form2_word2)).append(r.getColumn1()).append('\n');
		}
		return sb.toString();
	}

	public void print(PrinterInterface printable) {
		new AlertDialog.Builder(activity).setTitle(R.string.printer_printFinished).setMessage(layout(printable))
				.setPositiveButton(R.string.Button1, null).show();
	}
}
