/*
 * Robolectric tests of the collect screen's scan tab. The static helpers are also used elsewhere
 * in the package. They pick a site or supplier, list the shown lines by item number, press keypad
 * buttons and reach edit fields. openCount's third argument picks the count mode: the tests here
 * use 0 for site mode, 1 for supplier mode and 2 for all mode. After scan feeds a barcode, the
 * tests compare the prompt text from message(), press a dialog button with answer(), or read the
 * stored detail lines with lines(). lines() covers the whole count, while listed shows only the
 * lines of the current site or supplier.
 */
package com.torbeno.android.tstock;

import static com.torbeno.android.tstock.CountingTest.dialog;
import static com.torbeno.android.tstock.CountingTest.longPress;
import static com.torbeno.android.tstock.CountingTest.openCount;
import static com.torbeno.android.tstock.CountingTest.text;
import static com.torbeno.android.tstock.TstockTestSupport.answer;
import static com.torbeno.android.tstock.TstockTestSupport.lines;
import static com.torbeno.android.tstock.TstockTestSupport.message;
import static com.torbeno.android.tstock.TstockTestSupport.scan;
import static com.torbeno.android.tstock.TstockTestSupport.signInWithData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.Spinner;

import com.torbeno.android.tstock.om.TakeStockDetail;
import com.torbeno.android.tstock.view.SubScanInputView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The collect screen's ScanInput tab, its keypad, and the rules a scan passes. */
@RunWith(RobolectricTestRunner.class)
public class ScanInputTest {

	// Warehouse W01: noodles (item 4, site A2, supplier 501), oolong tea (item 1, site A1,
	// supplier 503), water (item 3) and rice cracker (item 5, supplier 501) have no site.
	static final String NOODLES_PACK = "4710004000024";
	static final String OOLONG_BOX = "4710001000010";
	static final String WATER_BTL = "4710003000025";

	/** Types into the site field and picks an entry of its dropdown. */
	static void chooseSite(CollectFragment collect, String typed, int entry) {
		// The main looper is idled after each step so that filtering and drop-down updates posted
		// by the widget run first. showDropDown must come before setListSelection, so there is a
		// list to select in. performCompletion then commits the entry. With "A" typed, entry 0 is
		// site A1 and entry 1 is A2, as countAtTwoSites relies on.
		AutoCompleteTextView site = (AutoCompleteTextView) collect.getView().findViewById(R.id.Collect_autoComplete1a);
		site.requestFocus();
		site.setText(typed);
		ShadowLooper.idleMainLooper();
		site.showDropDown();
		ShadowLooper.idleMainLooper();
		site.setListSelection(entry);
		site.performCompletion();
		ShadowLooper.idleMainLooper();
	}

	static void chooseSupplier(CollectFragment collect, int position) {
		((Spinner) collect.getView().findViewById(R.id.Collect_spinner1b)).setSelection(position);
		// Idling lets the spinner's selection listener run, which switches the listed lines.
		ShadowLooper.idleMainLooper();
	}

	static ListView list(CollectFragment collect) {
		return (ListView) collect.getView().findViewById(R.id.ScanInput_listView1);
	}

	/** Item numbers of the listed lines. */
	static String listed(CollectFragment collect) {
		// Builds e.g. "[A0001,B0001]" from each row's item number. An empty list gives "[]".
		String items = "";
		for (int i = 0; i < list(collect).getAdapter().getCount(); i++) {
			items += (i > 0 ? "," : "") + ((SubScanInputView) list(collect).getAdapter().getItem(i)).getItemNO();
		}
		return "[" + items + "]";
	}

	static void press(CollectFragment collect, int... views) {
		for (int view : views) {
			// Clicks run in the given order, the same way keypad taps would.
			collect.getView().findViewById(view).performClick();
		}
	}

	static EditText field(CollectFragment collect, int id) {
		return (EditText) collect.getView().findViewById(id);
	}

	/** A site-mode count of W01 with noodles counted at A2, then oolong tea at A1. */
	static CollectFragment countAtTwoSites(TstockMainMenuActivity main) {
		CollectFragment collect = openCount(main, 0, 0);
		// Entry 1 is A2, noodles' site. Entry 0 afterwards leaves A1 as the current site, so
		// oolong tea is its only line.
		chooseSite(collect, "A", 1);
		scan(main, NOODLES_PACK);
		chooseSite(collect, "A", 0);
		scan(main, OOLONG_BOX);
		return collect;
	}

	@Test
	public void choosingSiteListsItsLines() {
		CollectFragment collect = countAtTwoSites(signInWithData("u1"));
		assertEquals("[A0001]", listed(collect));
		chooseSite(collect, "A", 1);
		assertEquals("[B0001]", listed(collect));
	}

	@Test
	public void queryListsTypedSiteOrAllSites() {
		CollectFragment collect = countAtTwoSites(signInWithData("u1"));
		// With the site field empty, the query button lists every site's lines. A typed site
		// restricts the list to that site.
		field(collect, R.id.Collect_autoComplete1a).setText("");
		press(collect, R.id.Collect_button2);
		assertEquals("[A0001,B0001]", listed(collect));
		field(collect, R.id.Collect_autoComplete1a).setText("A2");
		press(collect, R.id.Collect_button2);
		assertEquals("[B0001]", listed(collect));
	}

	@Test
	public void choosingSupplierListsItsLines() {
		TstockMainMenuActivity main = signInWithData("u1");
		CollectFragment collect = openCount(main, 0, 1);
		// Supplier position 1 is the noodles' supplier and position 3 is the oolong tea's. Each
		// supplier then lists only its own line.
		chooseSupplier(collect, 1);
		scan(main, NOODLES_PACK);
		chooseSupplier(collect, 3);
		scan(main, OOLONG_BOX);
		assertEquals("[A0001]", listed(collect));
		chooseSupplier(collect, 1);
		assertEquals("[B0001]", listed(collect));
	}

	@Test
	public void selectedLineIsEditedAndSaved() {
		TstockMainMenuActivity main = signInWithData("u1");
		CollectFragment collect = openCount(main, 0, 0);
		chooseSite(collect, "A", 1);
		scan(main, NOODLES_PACK);
		// Clicking a row loads it into the edit area. The first quantity field is then changed to
		// 2 and the third to 4, while the second keeps the scanned 1.00, and button1 saves.
		// Afterward the item text is cleared.
		shadowOf(list(collect)).performItemClick(0);
		View root = collect.getView();
		assertEquals("Instant noodles [BOX/6PACK/5PCS]", text(root, R.id.Collect_textView2));
		assertEquals(main.getString(R.string.Collect_textView2) + "8.00BOX/1.00PACK/0.00PCS",
				text(root, R.id.Collect_textView3));
		assertEquals("1.00", text(root, R.id.Collect_editText2));
		field(collect, R.id.Collect_editText1).setText("2");
		field(collect, R.id.Collect_editText3).setText("4");
		press(collect, R.id.Collect_button1);
		TakeStockDetail line = lines().get(0);
		assertEquals(2, line.getQuantity1(), 0);
		assertEquals(1, line.getQuantity2(), 0);
		assertEquals(4, line.getQuantity3(), 0);
		assertEquals("", text(root, R.id.Collect_textView2));
	}

	@Test
	public void longPressDeletesOneLineOrAllLines() {
		TstockMainMenuActivity main = signInWithData("u1");
		CollectFragment collect = countAtTwoSites(main);
		// A third line is added at the current site, so that site lists two lines before the
		// single delete.
		scan(main, "4710002000019");
		longPress(list(collect), 0);
		// Option 0 deletes only the pressed line. The other site's line remains, so two stored
		// lines are left.
		shadowOf(dialog()).clickOnItem(0);
		assertEquals(main.getString(R.string.ScanInput_dialogMessage1), ShadowToast.getTextOfLatestToast());
		assertEquals("[A0001]", listed(collect));
		assertEquals(2, lines().size());
		longPress(list(collect), 0);
		// Option 1 deletes after confirmation, and it removes every line of the count, across
		// sites too.
		shadowOf(dialog()).clickOnItem(1);
		assertEquals(main.getString(R.string.ScanInput_dialogMessage4), message());
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, lines().size());
		assertEquals("[]", listed(collect));
	}

	@Test
	public void keypadTypesQuantityWithinLimits() {
		TstockMainMenuActivity main = signInWithData("u1");
		CollectFragment collect = openCount(main, 0, 0);
		chooseSite(collect, "A", 1);
		EditText quantity = field(collect, R.id.Collect_editText1);
		quantity.requestFocus();
		// The sixth digit is refused, so the integer part holds at most five digits.
		press(collect, R.id.Collect_buttonSN1, R.id.Collect_buttonSN2, R.id.Collect_buttonSN3, R.id.Collect_buttonSN4,
				R.id.Collect_buttonSN5, R.id.Collect_buttonSN6);
		assertEquals("12345", quantity.getText().toString());
		// Only two decimals are kept: the 9 after 7 and 8 is dropped.
		press(collect, R.id.Collect_buttonSNDOT, R.id.Collect_buttonSN7, R.id.Collect_buttonSN8, R.id.Collect_buttonSN9);
		assertEquals("12345.78", quantity.getText().toString());
		press(collect, R.id.Collect_buttonB);
		assertEquals("12345.7", quantity.getText().toString());
		// C clears the field. A leading dot becomes "0.". SNK ends the entry before the scan takes
		// the value.
		press(collect, R.id.Collect_buttonC, R.id.Collect_buttonSNDOT, R.id.Collect_buttonSN5, R.id.Collect_buttonSNK);
		assertEquals("0.5", quantity.getText().toString());
		scan(main, NOODLES_PACK);
		// The typed 0.5 ends up as the scanned line's second quantity.
		assertEquals(0.5, lines().get(0).getQuantity2(), 0);
		// several characters at once, too long for the empty field, leave it empty
		quantity.requestFocus();
		quantity.setText("1234567");
		assertEquals("", quantity.getText().toString());
	}

	/** A typed site that matches none empties the site drop-down, and its list is told. */
	@Test
	public void siteFilterMatchingNoSiteEmptiesTheDropDown() throws Exception {
		CollectFragment collect = openCount(signInWithData("u1"), 0, 0);
		BaseAdapter sites = (BaseAdapter) ((AutoCompleteTextView) collect.getView()
				.findViewById(R.id.Collect_autoComplete1a)).getAdapter();
		// A one-element array lets the anonymous observer set a flag that the test method can
		// read.
		boolean[] invalidated = { false };
		sites.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onInvalidated() {
				invalidated[0] = true;
			}
		});
		((Filterable) sites).getFilter().filter("ZZ");
		// The filter works off the main thread and posts its result, so the loop sleeps and idles
		// the looper up to 40 times, about two seconds.
		for (int i = 0; i < 40 && !invalidated[0]; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(invalidated[0]);
		assertEquals(0, sites.getCount());
	}

	@Test
	public void siteModeTakesItemsOfTheSiteOrUnsitedItemsAtSiteZero() {
		TstockMainMenuActivity main = signInWithData("u1");
		CollectFragment collect = openCount(main, 0, 0);
		// At site A1, the noodles, whose site is A2, and the water, which has no site, are both
		// refused with the same message naming the chosen site.
		chooseSite(collect, "A", 0);
		scan(main, NOODLES_PACK);
		assertEquals("A1" + main.getString(R.string.Collect_message11b), message());
		scan(main, WATER_BTL);
		assertEquals("A1" + main.getString(R.string.Collect_message11b), message());
		// At site "0", an item with a site is still refused, but the unsited water is taken. It is
		// the only stored line, with item 3 and site ID 1001.
		chooseSite(collect, "0", 0);
		scan(main, NOODLES_PACK);
		assertEquals("0" + main.getString(R.string.Collect_message11b), message());
		scan(main, WATER_BTL);
		assertEquals(1, lines().size());
		assertEquals(3, lines().get(0).getItemID());
		assertEquals(1001, lines().get(0).getSiteID());
	}

	@Test
	public void allModeAsksBeforeCountingItemOfAnotherSite() {
		TstockMainMenuActivity main = signInWithData("u1");
		chooseSite(openCount(main, 0, 2), "A", 0);
		// In all mode, an item of another site is not refused outright: the prompt asks, and a
		// positive answer stores the line.
		scan(main, NOODLES_PACK);
		assertEquals("A1" + main.getString(R.string.Collect_message11), message());
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1002, lines().get(0).getSiteID());
	}

	@Test
	public void supplierModeTakesItemsOfTheSupplierAtTheirOwnSite() {
		TstockMainMenuActivity main = signInWithData("u1");
		CollectFragment collect = openCount(main, 0, 1);
		// Before a supplier is chosen, every scan is refused with message10b.
		scan(main, NOODLES_PACK);
		assertEquals(main.getString(R.string.Collect_message10b), message());
		chooseSupplier(collect, 1);
		// An item of another supplier is refused with a message naming both suppliers.
		scan(main, OOLONG_BOX);
		assertEquals("Formosa Foods" + main.getString(R.string.Collect_message12a) + "Harbor Beverages"
				+ main.getString(R.string.Collect_message12b), message());
		// The noodles and the rice cracker of the chosen supplier are both taken. The test expects
		// the site IDs shown for the two stored lines.
		scan(main, NOODLES_PACK);
		scan(main, "4710005000023");
		List<TakeStockDetail> lines = lines();
		assertEquals(2, lines.size());
		assertEquals(1001, lines.get(0).getSiteID());
		assertEquals(1003, lines.get(1).getSiteID());
	}

	@Test
	public void barcodeOfSeveralItemsAsksWhichOne() {
		TstockMainMenuActivity main = signInWithData("u1");
		chooseSite(openCount(main, 0, 0), "A", 0);
		// This barcode belongs to two items, so a chooser lists both as "itemNO:name:unit".
		// Picking entry 1 counts item 2 with 1 in its third quantity.
		scan(main, "4710001000034");
		AlertDialog chooser = dialog();
		assertEquals(2, chooser.getListView().getAdapter().getCount());
		assertEquals("A0002:Green tea:PCS", chooser.getListView().getAdapter().getItem(1));
		shadowOf(chooser).clickOnItem(1);
		assertEquals(2, lines().get(0).getItemID());
		assertEquals(1, lines().get(0).getQuantity3(), 0);
	}

	@Test
	public void sameItemAgainNeedsConfirmation() {
		TstockMainMenuActivity main = signInWithData("u1");
		chooseSite(openCount(main, 0, 0), "A", 1);
		scan(main, NOODLES_PACK);
		// Scanning the same item again asks message11c. A negative answer adds nothing.
		scan(main, NOODLES_PACK);
		assertEquals(main.getString(R.string.Collect_message11c), message());
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(1, lines().size());
		// A different barcode of the same item asks the same question, and a positive answer adds
		// a second line.
		scan(main, "4710004000017");
		assertEquals(main.getString(R.string.Collect_message11c), message());
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(2, lines().size());
	}

	@Test
	public void quantitiesThatAreNoNumbersAreRefused() {
		TstockMainMenuActivity main = signInWithData("u1");
		CollectFragment collect = openCount(main, 0, 0);
		chooseSite(collect, "A", 1);
		// "1.2." is no number, so the scan is refused with message3. An empty field lets the scan
		// count 1.
		field(collect, R.id.Collect_editText1).setText("1.2.");
		scan(main, NOODLES_PACK);
		assertEquals(main.getString(R.string.Collect_message3), message());
		field(collect, R.id.Collect_editText1).setText("");
		scan(main, NOODLES_PACK);
		shadowOf(list(collect)).performItemClick(0);
		// A negative edit gives message3a, and all three fields empty gives message6. Neither
		// refused save changes the stored line.
		field(collect, R.id.Collect_editText1).setText("-1");
		press(collect, R.id.Collect_button1);
		assertEquals(main.getString(R.string.Collect_message3a), message());
		field(collect, R.id.Collect_editText1).setText("");
		field(collect, R.id.Collect_editText2).setText("");
		field(collect, R.id.Collect_editText3).setText("");
		press(collect, R.id.Collect_button1);
		assertEquals(main.getString(R.string.Collect_message6), message());
		assertEquals(1, lines().size());
		assertEquals(1, lines().get(0).getQuantity2(), 0);
	}

	@Test
	public void quantityIsShownInWholeUnits() {
		TstockMainMenuActivity main = signInWithData("u1");
		CollectFragment collect = openCount(main, 0, 0);
		// The quantity is spread over the item's units, each shown with two decimals. A zero
		// quantity gives Audit_Message1, while the extra false argument makes zero show as "0".
		assertEquals("1.00BOX/1.00PACK/2.00PCS", collect.getPackUnit(1, 4, "PCS", 37));
		assertEquals("1.00BOX/1.00PACK/0.00PCS", collect.getPackUnit(1, 1, "PACK", 5));
		assertEquals("2.00CASE/6.00BTL", collect.getPackUnit(1, 3, "BTL", 30));
		assertEquals(main.getString(R.string.Audit_Message1), collect.getPackUnit(1, 4, "PCS", 0));
		assertEquals("0", collect.getPackUnit(1, 4, "PCS", 0, false));
	}
}
