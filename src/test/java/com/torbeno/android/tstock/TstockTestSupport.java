package com.torbeno.android.tstock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.torbeno.android.tstock.om.TakeStock;
import com.torbeno.android.tstock.om.TakeStockDetail;
import com.torbeno.core.LikDBAdapter;
import com.torbeno.core.LikSysAdvActivity;
import com.torbeno.core.MainMenuActivity;
import com.torbeno.core.om.ProcessDownloadInterface;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Starts the app as a user does, on data the download brings. */
final class TstockTestSupport {

	static final String DEVICE_ID = "testdevice1";
	static final String[] TABLES = { "Warehouse", "StoreSite", "Suppliers", "Products", "PrdtUnits", "Varydims",
			"VrdmUnits", "ItemSite", "SiteStock" };

	private TstockTestSupport() {
	}

	/** A fresh process: no database adapter yet, and this device's ID. */
	static void newProcess() {
		MainMenuActivity.DBAdapter = null;
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		Settings.Secure.putString(cr, Settings.Secure.ANDROID_ID, DEVICE_ID);
		Settings.System.putString(cr, Settings.Secure.ANDROID_ID, DEVICE_ID);
	}

	/** The lifecycle of the main menu that signIn started last. */
	static ActivityController<TstockMainMenuActivity> mainMenu;

	/** Signs in with the company at the given position of the sign-in list (-1: none). */
	static TstockMainMenuActivity signIn(String account, int companyPosition) {
		LikSysAdvActivity login = Robolectric.buildActivity(LikSysAdvActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_editText1)).setText(account);
		if (companyPosition >= 0) {
			((Spinner) login.findViewById(R.id.login_spinner1)).setSelection(companyPosition);
		}
		login.findViewById(R.id.login_button1).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		mainMenu = Robolectric.buildActivity(TstockMainMenuActivity.class, next).setup();
		ShadowLooper.idleMainLooper();
		return mainMenu.get();
	}

	/** Signs in to company 1 with its data in place, as after a download. */
	static TstockMainMenuActivity signInWithData(String account) {
		newProcess();
		LikDBAdapter adapter = new TstockDBAdapter(RuntimeEnvironment.getApplication(), true, 1);
		load(adapter, "Company", null);
		for (String table : TABLES) {
			load(adapter, table, "com.torbeno.android.tstock.om.");
		}
		load(adapter, "Phrase", "com.torbeno.core.om.");
		return signIn(account, 0);
	}

	/**
	 * Feeds the stand-in's rows of a table (those of the adapter's company) to the table's
	 * processDownload, as the download does.
	 */
	static void load(LikDBAdapter adapter, String table, String omPackage) {
		try {
			List<String> lines = Files.readAllLines(new File("stubs/data/" + table + ".csv").toPath());
			String[] columns = lines.get(0).split(",");
			ProcessDownloadInterface om = (ProcessDownloadInterface) Class
					.forName(omPackage == null ? "com.torbeno.core.om." + table : omPackage + table)
					.getDeclaredConstructor().newInstance();
			for (String line : lines.subList(1, lines.size())) {
				String[] values = line.split(",", -1);
				Map<String, String> row = new HashMap<String, String>();
				for (int i = 0; i < columns.length; i++) {
					row.put(columns[i], values[i].isEmpty() ? null : values[i]);
				}
				if (omPackage == null || Integer.parseInt(row.get("CompanyID")) == adapter.getCompanyID()) {
					om.processDownload(adapter, row, false);
				}
			}
		} catch (IOException | ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The scanner stand-in, connected first, types a barcode and ENTER. */
	static void scan(Activity activity, String barCode) {
		View connect = activity.findViewById(R.id.global_imageView4);
		if (connect.getVisibility() == View.VISIBLE) {
			connect.performClick();
		}
		for (char c : barCode.toCharArray()) {
			activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + (c - '0'), 0));
		}
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		ShadowLooper.idleMainLooper();
	}

	/** The message of the dialog shown last. */
	static String message() {
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** Presses a button of the dialog shown last. */
	static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** User u1's open counts in company 1, newest first, as stored. */
	static List<TakeStock> counts() {
		TakeStock ts = new TakeStock();
		ts.setCompanyID(1);
		ts.setUserNo("u1");
		ts.setPdaID(1);
		ts.setUploadFlag("N");
		return ts.getTakeStockList(MainMenuActivity.DBAdapter);
	}

	/** The lines of u1's newest open count, newest first, as stored. */
	static List<TakeStockDetail> lines() {
		TakeStockDetail detail = new TakeStockDetail();
		detail.setCompanyID(1);
		detail.setPdaID(1);
		detail.setWareID(counts().get(0).getWareID());
		detail.setTakeSerialID(counts().get(0).getSerialID());
		return detail.getTakeStockDetailByTakeStockKey(MainMenuActivity.DBAdapter);
	}

	static Fragment shown(Activity activity) {
		ShadowLooper.idleMainLooper();
		return activity.getFragmentManager().findFragmentById(R.id.main_frameLayout1);
	}

	static void selectMenu(TstockMainMenuActivity activity, int itemId) {
		activity.onOptionsItemSelected(activity.menu.findItem(itemId));
		ShadowLooper.idleMainLooper();
	}
}
