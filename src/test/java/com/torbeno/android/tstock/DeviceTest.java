/*
 * Robolectric tests of the collect screen's header icons: the scanner connection, printer,
 * calculator, home and exit. Each test reaches the screen through CountingTest.openCount and,
 * where lines are needed, picks a site with chooseSite. Scans go through TstockTestSupport.scan,
 * and outcomes are read from the latest message, the icon visibility, the started activity or the
 * saved preferences.
 */
package com.torbeno.android.tstock;

import static com.torbeno.android.tstock.TstockTestSupport.message;
import static com.torbeno.android.tstock.TstockTestSupport.scan;
import static com.torbeno.android.tstock.TstockTestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The scanner and printer stand-ins and the header icons, on the collect screen. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

	private static void chooseSite(CollectFragment collect, String siteNO) {
		((AutoCompleteTextView) collect.getView().findViewById(R.id.Collect_autoComplete1a)).setText(siteNO);
		// The site number must be confirmed with this button; a scan made with no site chosen only
		// shows Collect_message10.
		collect.getView().findViewById(R.id.Collect_button2).performClick();
	}

	@Test
	public void scanTellsWhyNothingWasCounted() {
		TstockMainMenuActivity main = TstockTestSupport.signInWithData("u1");
		CollectFragment collect = CountingTest.openCount(main, 0, 0);
		// This icon connects the scanner; after it, ivBT6 is shown in its place.
		main.findViewById(R.id.global_imageView4).performClick();
		scan(main, "4710004000024");
		assertEquals(main.getString(R.string.Collect_message10), message());
		chooseSite(collect, "A2");
		scan(main, "999");
		// An unknown barcode is reported as the code itself followed by Collect_message2.
		assertEquals("999" + main.getString(R.string.Collect_message2), message());
	}

	@Test
	public void scannerConnectsAndDisconnects() {
		TstockMainMenuActivity main = TstockTestSupport.signInWithData("u1");
		CollectFragment collect = CountingTest.openCount(main, 0, 0);
		chooseSite(collect, "A2");
		main.findViewById(R.id.global_imageView4).performClick();
		assertEquals(View.VISIBLE, main.ivBT6.getVisibility());
		scan(main, "4710004000024");
		// a counted line shown in the product panel is cleared when the scanner connects again
		ListView lines = (ListView) main.findViewById(R.id.ScanInput_listView1);
		shadowOf(lines).performItemClick(0);
		assertTrue(collect.tv2.getText().length() > 0);
		// Clicking the connected icon disconnects with Message38b and brings back ivBT4.
		main.ivBT6.performClick();
		assertEquals(main.getString(R.string.Message38b), message());
		assertEquals(View.VISIBLE, main.ivBT4.getVisibility());
		assertEquals("", collect.tv2.getText().toString());
	}

	@Test
	public void printerPrintsTheAuditDifferences() {
		TstockMainMenuActivity main = TstockTestSupport.signInWithData("u1");
		CollectFragment collect = CountingTest.openCount(main, 0, 0);
		chooseSite(collect, "A2");
		main.findViewById(R.id.global_imageView4).performClick();
		scan(main, "4710004000024"); // 1 PACK of instant noodles = 5 PCS, 245 PCS in stock
		main.findViewById(R.id.global_imageViewPrinter).performClick();
		// The printer asks for confirmation first, and the form is printed only after the positive
		// button; idling runs the posted print.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		String form = message();
		assertTrue(form, form.startsWith("Torbeno Trading Co.\nTel: 02-2345-6789\nWarehouse: Main warehouse\n"));
		// Worked difference: 1 PACK counted is 5 PCS, less 245 PCS in stock, gives -240.00,
		// printed with two decimals.
		assertTrue(form, form.contains("Instant noodles  -240.00PCS\n"));
		// The total sums the differences of all lines; with one line it equals -240.00.
		assertTrue(form, form.endsWith("Total: -240.00**\n"));
	}

	@Test
	public void headerIconsGoHomeOpenTheCalculatorAndExit() {
		TstockMainMenuActivity main = TstockTestSupport.signInWithData("u1");
		CountingTest.openCount(main, 0, 0);
		main.findViewById(R.id.global_imageView1).performClick();
		assertTrue(shown(main) instanceof QueryTstockFragment);

		ComponentName calculator = new ComponentName("com.example.calculator", "com.example.calculator.Main");
		shadowOf(main.getPackageManager()).addActivityIfNotPresent(calculator);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// A launcher activity is registered so the calculator icon finds an app to start.
		shadowOf(main.getPackageManager()).addIntentFilterForActivity(calculator, launcher);
		// Warehouse position 1 is used because position 0 already has an open count, and creating
		// another for it would be refused.
		CountingTest.openCount(main, 1, 0);
		main.findViewById(R.id.global_imageView_calculator).performClick();
		assertEquals("com.example.calculator", shadowOf(main).getNextStartedActivity().getPackage());

		main.findViewById(R.id.global_imageView2).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Confirming exit stores the screen in view under this preference key before the activity
		// finishes.
		assertEquals(CollectFragment.class.getName(), main.getPreferences(Context.MODE_PRIVATE)
				.getString("MainMenuFragment.LastBrowsedFragmentKey", null));
		assertTrue(main.isFinishing());
	}
}
