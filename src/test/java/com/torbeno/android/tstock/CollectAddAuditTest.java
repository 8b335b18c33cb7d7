/*
 * Robolectric tests that drive the count screen's Add and Audit tabs through its real widgets. The
 * helpers sign in with test data, open a count, pick a site, search, tap a row and save, in that
 * order, then read the saved lines from the database or render the audit rows through the adapter.
 * Every helper that acts idles the main looper before returning, so posted work has run by the
 * time a test asserts.
 */
package com.torbeno.android.tstock;

import static com.torbeno.android.tstock.TstockTestSupport.lines;
import static com.torbeno.android.tstock.TstockTestSupport.message;
import static com.torbeno.android.tstock.TstockTestSupport.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.torbeno.android.tstock.om.TakeStock;
import com.torbeno.android.tstock.om.TakeStockDetail;
import com.torbeno.android.tstock.view.AuditView;
import com.torbeno.android.tstock.view.QueryStoreSiteView;
import com.torbeno.android.tstock.view.SubProductsAddCalssifyView;
import com.torbeno.android.tstock.view.SubProductsAddView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CollectAddAuditTest {

	/** Signs in, opens a count of the warehouse at that list position and shows the tab. */
	static CollectFragment open(int warehouse, int method, String tab) {
		// The method value selects how the count is taken: 0 checks the site, 1 checks the
		// supplier, and 2 only warns (see the tests below).
		CollectFragment c = CountingTest.openCount(TstockTestSupport.signInWithData("u1"), warehouse, method);
		tab(c, tab);
		return c;
	}

	static void tab(CollectFragment c, String tab) {
		c.mTabHost.setCurrentTabByTag(tab);
		// Without idling, currentSubFragment could still be the previous tab's fragment.
		ShadowLooper.idleMainLooper();
	}

	/** Picks the site from the site field's drop-down, as a tap on the entry does. */
	static void site(CollectFragment c, String siteNO) {
		// false turns filtering off, so the adapter keeps every entry; the item-click listener is
		// then called directly because the drop-down is never shown on the JVM, and it must cope
		// with a null parent and view.
		c.act1a.setText(siteNO, false);
		ListAdapter a = c.act1a.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (((QueryStoreSiteView) a.getItem(i)).getSiteNO().equals(siteNO)) {
				c.act1a.getOnItemClickListener().onItemClick(null, null, i, i);
			}
		}
		ShadowLooper.idleMainLooper();
	}

	static SubProductsAddFragment add(CollectFragment c) {
		// The cast holds only while the Add tab is showing.
		return (SubProductsAddFragment) c.currentSubFragment;
	}

	static void category(CollectFragment c, int position) {
		add(c).sp1.setSelection(position);
		ShadowLooper.idleMainLooper();
	}

	/** Searches the Add tab: method 0 item no., 1 name, 2 barcode. */
	static void search(CollectFragment c, int method, String value) {
		SubProductsAddFragment a = add(c);
		a.sp2.setSelection(method);
		// The category and method spinners report their selection through posted callbacks, so the
		// looper is idled before the text is typed and the search runs.
		ShadowLooper.idleMainLooper();
		a.et.setText(value);
		a.getView().findViewById(R.id.sub_productsadd_button2).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The Add tab's rows as "itemNO@siteNO ...". */
	static String rows(CollectFragment c) {
		ListAdapter a = add(c).lv.getAdapter();
		StringBuilder sb = new StringBuilder();
		// The null check makes rows return "" when the list has no adapter yet, as after a refused
		// search.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			SubProductsAddView v = (SubProductsAddView) a.getItem(i);
			sb.append(v.getItemNO()).append('@').append(v.getSiteNO()).append(' ');
		}
		return sb.toString().trim();
	}

	static void tap(CollectFragment c, int row) {
		// The shadow calls the list's own item-click listener, just as a tap on that row would.
		shadowOf(add(c).lv).performItemClick(row);
		ShadowLooper.idleMainLooper();
	}

	/** Enters the quantities in the unit fields and saves. */
	static void save(CollectFragment c, String... qty) {
		// Quantities go to the unit fields in order; fields beyond the given ones keep their text,
		// and "" clears a field.
		EditText[] et = { c.et1, c.et2, c.et3 };
		for (int i = 0; i < qty.length; i++) {
			et[i].setText(qty[i]);
		}
		c.b1.performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Finds the item by item number, taps its row and saves the quantities. */
	static void count(CollectFragment c, String itemNO, String... qty) {
		search(c, 0, itemNO);
		// Row 0 is taken, so the searched item must come first in the list.
		tap(c, 0);
		save(c, qty);
	}

	/** The saved lines as "[item@siteID q1/q2/q3 lot varydimsID, ...]". */
	static String saved() {
		StringBuilder sb = new StringBuilder();
		// An empty database gives "[]"; item and site are shown as IDs, not numbers.
		for (TakeStockDetail d : lines()) {
			sb.append(sb.length() == 0 ? "" : ", ").append(d.getItemID()).append('@').append(d.getSiteID()).append(' ')
					.append(d.getQuantity1()).append('/').append(d.getQuantity2()).append('/').append(d.getQuantity3())
					.append(" lot ").append(d.getVarydimsID());
		}
		return "[" + sb + "]";
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The audit's rows: the seven cells, then the row colour (none: empty), joined by "|". */
	static String audit(CollectFragment c) {
		// The cast holds only while the Audit tab is showing.
		AuditFragment af = (AuditFragment) c.currentSubFragment;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < af.adapter.getCount(); i++) {
			// With no convertView, each row is inflated fresh, so its cells and background come
			// from this position alone.
			View row = af.adapter.getView(i, null, null);
			// The cells are read as the children of the first cell's parent, so every cell in that
			// group is included.
			ViewGroup cells = (ViewGroup) row.findViewById(R.id.Audit_row_textView1).getParent();
			for (int j = 0; j < cells.getChildCount(); j++) {
				sb.append(((TextView) cells.getChildAt(j)).getText()).append('|');
			}
			// The background is compared with each resource colour, and the matching colour's
			// entry name is appended; a row with none of these colours ends in "|" followed by the
			// newline.
			for (int colour : new int[] { R.color.orange, R.color.greenyellow, R.color.yellow }) {
				if (row.getBackground() instanceof ColorDrawable
						&& ((ColorDrawable) row.getBackground()).getColor() == c.getResources().getColor(colour)) {
					sb.append(c.getResources().getResourceEntryName(colour));
				}
			}
			sb.append('\n');
		}
		return sb.toString();
	}

	@Test
	public void addTabFindsProductsAndSavesCountedLine() {
		CollectFragment c = open(0, 0, "Add");
		site(c, "A1");
		SubProductsAddFragment a = add(c);
		String categories = "";
		for (int i = 0; i < a.sp1.getCount(); i++) {
			categories += ((SubProductsAddCalssifyView) a.sp1.getItemAtPosition(i)).getClassify() + "|";
		}
		// The list starts with the chosen site itself and the scanned-items entry, then the
		// categories; position 3 (Drinks) later widens the list to an item at site 0.
		assertEquals("A1|(Scanned items)|Dairy|Drinks|Food|Paper|Textile|", categories);
		assertEquals("A0001@A1 A0002@A1", rows(c));
		category(c, 3);
		assertEquals("A0001@A1 A0002@A1 A0003@0", rows(c));
		search(c, 1, "tea");
		assertEquals("A0001@A1 A0002@A1", rows(c));
		tap(c, 0);
		assertTrue(c.tv2.getText().toString().startsWith("A0001 Oolong tea"));
		save(c, "12", "2");
		// A0001 at A1 is saved as item 1 at site 1002, with the third unit at 0 and lot 0 because
		// no lot was chosen.
		assertEquals("[1@1002 12.0/2.0/0.0 lot 0]", saved());
		// After a save, both the item detail and the search text are cleared.
		assertEquals("", c.tv2.getText().toString());
		assertEquals("", a.et.getText().toString());
	}

	/** Back on the Add tab the last search is shown again, and a category chosen then is taken. */
	@Test
	public void categoryChosenAfterTheSearchIsReplayedIsTaken() {
		CollectFragment c = open(0, 0, "Add");
		site(c, "A1");
		search(c, 0, "A0001");
		tab(c, "ScanInput");
		tab(c, "Add");
		// Coming back to the tab replays the last search, yet the category chosen afterwards still
		// replaces that search's rows.
		assertEquals("A0001@A1", rows(c));
		category(c, 3);
		assertEquals("A0001@A1 A0002@A1 A0003@0", rows(c));
	}

	@Test
	public void barcodeSearchTakesAtMostFourCharactersAndNeedsAValue() {
		CollectFragment c = open(0, 0, "Add");
		// Five characters is refused with message 2 and an empty value with message 7, and neither
		// search lists any rows.
		search(c, 2, "00034");
		assertEquals(c.getString(R.string.Collect_message2), message());
		assertEquals("", rows(c));
		search(c, 2, "");
		assertEquals(c.getString(R.string.Collect_message7), message());
		// two products share the PCS barcode 4710001000034
		search(c, 2, "0034");
		assertEquals("A0001@A1 A0002@A1", rows(c));
	}

	@Test
	public void siteCountRefusesItemsOfAnotherSite() {
		CollectFragment c = open(0, 0, "Add");
		// With site A2 chosen, tapping A0001, whose row is at A1, is refused with message 14 and
		// nothing is shown.
		site(c, "A2");
		search(c, 0, "A0001");
		tap(c, 0);
		assertEquals(c.getString(R.string.Collect_message14), message());
		assertEquals("", c.tv2.getText().toString());
		// the item's own site passes the tap, but the site typed before saving is checked again
		search(c, 0, "B0001");
		tap(c, 0);
		c.act1a.setText("A1", false);
		save(c, "1");
		// The refusal names the typed site, so the check uses the field's text rather than the
		// site picked earlier.
		assertEquals("A1" + c.getString(R.string.Collect_message11b), message());
		assertEquals(0, lines().size());
	}

	@Test
	public void supplierCountRefusesItemsOfAnotherSupplier() {
		CollectFragment c = open(0, 1, "Add");
		// The supplier list holds only that supplier's items, each shown at its own site or at 0.
		c.sp1b.setSelection(1); // S001 Formosa Foods
		ShadowLooper.idleMainLooper();
		assertEquals("B0001@A2 B0002@0 B0003@0 D0001@B1 D0002@0", rows(c));
		search(c, 0, "A0001");
		tap(c, 0);
		assertEquals(c.getString(R.string.Collect_message15), message());
		count(c, "B0001", "1");
		// the line takes the site of the item's row
		assertEquals("[4@1003 1.0/0.0/0.0 lot 0]", saved());
	}

	@Test
	public void countingAnItemAgainAsksFirst() {
		CollectFragment c = open(0, 0, "Add");
		site(c, "A1");
		count(c, "A0001", "1");
		count(c, "A0001", "2");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(c.getString(R.string.Collect_message11c), shadowOf(dialog).getMessage().toString());
		// Cancelling the question saves nothing, while confirming adds a second line for the same
		// item instead of merging the two.
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(1, lines().size());
		count(c, "A0001", "2");
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(2, lines().size());
	}

	@Test
	public void takeIdsStepByTheProductsUnitCount() {
		CollectFragment c = open(0, 0, "Add");
		site(c, "0");
		// The IDs advance by each product's unit count: A0003 takes 1 (two units, next 3), B0003
		// takes 3 (next 4), B0002 takes 4 (next 6), D0002 takes 6 (three units, next 9) and C0001
		// takes 9.
		count(c, "A0003", "1"); // CASE, BTL
		count(c, "B0003", "1"); // BTL
		count(c, "B0002", "", "3"); // BOX, BAG
		count(c, "D0002", "1"); // BOX, PACK, CUP
		count(c, "C0001", "1");
		// The IDs are sorted so that the check does not depend on the order lines() returns them
		// in.
		int[] ids = lines().stream().mapToInt(TakeStockDetail::getTakeID).sorted().toArray();
		assertEquals("[1, 3, 4, 6, 9]", java.util.Arrays.toString(ids));
	}

	@Test
	public void scanFillsAddTabBufferOnlyInScannedItemsCategory() {
		CollectFragment c = open(0, 0, "Add");
		site(c, "A1");
		TstockMainMenuActivity main = (TstockMainMenuActivity) c.getActivity();
		main.findViewById(R.id.global_imageView4).performClick();
		scan(main, "4710004000031");
		// Outside the scanned-items category a scan only shows message 9, and nothing from it is
		// kept for the list.
		assertEquals(c.getString(R.string.Collect_message9), message());
		category(c, 1);
		assertEquals("", rows(c));
		scan(main, "4710004000031");
		scan(main, "4710001000010");
		// Both scans become rows of the list, but neither one is saved as a line.
		assertEquals("A0001@A1 B0001@A2", rows(c));
		assertEquals(0, lines().size());
	}

	@Test
	public void chosenLotShowsItsDatesAndIsSavedWithTheLine() {
		CollectFragment c = open(2, 0, "Add"); // W03 Fabric store keeps lots
		site(c, "A1");
		assertEquals("E0001@A1", rows(c));
		tap(c, 0);
		// Tapping an item of a lot-keeping warehouse shows the lot panel; its spinner has the
		// prompt first, then the item's two lots.
		assertEquals(View.VISIBLE, c.llov1.getVisibility());
		assertEquals(3, c.spov1.getCount());
		assertEquals(c.getString(R.string.Message34), c.spov1.getItemAtPosition(0));
		c.spov1.setSelection(2);
		ShadowLooper.idleMainLooper();
		assertEquals("2027/04/20", c.tvov3.getText().toString());
		assertEquals("2025/04/20", c.tvov5.getText().toString());
		save(c, "3");
		assertEquals("[11@1022 3.0/0.0/0.0 lot 7006]", saved());
	}

	@Test
	public void lotIsRefusedForItemNotKeptBySize() {
		CollectFragment c = open(2, 0, "Add");
		site(c, "0");
		search(c, 0, "B0003"); // soy sauce has lots but no size unit
		tap(c, 0);
		c.spov1.setSelection(1);
		ShadowLooper.idleMainLooper();
		// B0003 has no size unit, so saving it with a lot is refused with message 16.
		save(c, "1");
		assertEquals(c.getString(R.string.Collect_message16), message());
		assertEquals(0, lines().size());
		// Tapping the row again leaves no lot chosen, and the same save then passes with lot 0.
		tap(c, 0);
		save(c, "1");
		assertEquals("[6@1021 1.0/0.0/0.0 lot 0]", saved());
	}

	@Test
	public void auditComparesCountedWithStock() {
		CollectFragment c = open(0, 2, "Add");
		site(c, "A1");
		// Under method 2, B0001 is stored at A2 but is still saved at A1 with only a warning.
		count(c, "A0001", "10", "", "1");
		count(c, "B0001", "", "1"); // stored at A2: "all" only warns
		tab(c, "Audit");
		String m = c.getString(R.string.Audit_Message1);
		// The figures fit 24 PCS to a BOX and 6 to a PACK: 241 counted against 300 in stock gives
		// -59 = -2 BOX -1 PACK -5 PCS. Greenyellow marks rows both counted and in stock, yellow
		// marks rows counted with no stock, orange marks stock with no count, and Audit_Message1
		// fills the missing side.
		assertEquals("A0001|Oolong tea|Drinks|A1|10.00BOX/0.00PACK/1.00PCS|12.00BOX/2.00PACK/0.00PCS|-2.00BOX/-1.00PACK/-5.00PCS|greenyellow\n"
				+ "B0001|Instant noodles|Food|A1|0.00BOX/1.00PACK/0.00PCS|" + m + "|0.00BOX/1.00PACK/0.00PCS|yellow\n"
				+ "A0002|Green tea|Drinks|A1|" + m + "|4.00BOX/0.00PACK/1.00PCS|-4.00BOX/0.00PACK/-1.00PCS|orange\n", audit(c));
		assertEquals(View.VISIBLE, ((AuditFragment) c.currentSubFragment).ll0.getVisibility());
	}

	/** The audit opens on the differences; All adds the rows without one. */
	@Test
	public void auditShowsDifferencesOrAllAsChosen() {
		CollectFragment c = open(0, 0, "Add");
		site(c, "A1");
		count(c, "A0001", "12", "2");
		tab(c, "Audit");
		AuditFragment af = (AuditFragment) c.currentSubFragment;
		// The first view leaves out A0001, whose count equals its stock; radio0 shows every row
		// and radio1 shows the differences again.
		assertTrue(audit(c), audit(c).startsWith("A0002|"));
		af.getView().findViewById(R.id.Audit_radio0).performClick();
		assertTrue(audit(c), audit(c).startsWith("A0001|Oolong tea|Drinks|A1|12.00BOX/2.00PACK/0.00PCS|12.00BOX/2.00PACK/0.00PCS|"
				+ c.getString(R.string.Audit_Message1) + "|greenyellow\nA0002|"));
		af.getView().findViewById(R.id.Audit_radio1).performClick();
		assertTrue(audit(c), audit(c).startsWith("A0002|"));
	}

	/** Lines of an item no longer among the products are listed without failing. */
	@Test
	public void auditListsLinesOfAnUnknownItem() {
		CollectFragment c = open(0, 0, "Add");
		site(c, "A1");
		// The lines are written straight to the database with item 99, which matches no product,
		// so the audit row has empty code, name and category cells.
		for (int i = 1; i <= 2; i++) {
			TakeStockDetail line = new TakeStockDetail();
			line.setCompanyID(1);
			line.setPdaID(1);
			line.setWareID(101);
			line.setTakeSerialID(TstockTestSupport.counts().get(0).getSerialID());
			line.setTakeID(i);
			line.setTakeDate(new java.util.Date());
			line.setSiteID(1002);
			line.setItemID(99);
			line.setUnit1("BOX");
			line.setQuantity1(1);
			line.doInsert(TstockMainMenuActivity.DBAdapter);
		}
		tab(c, "Audit");
		c.currentSubFragment.getView().findViewById(R.id.Audit_radio0).performClick();
		String m = c.getString(R.string.Audit_Message1);
		assertTrue(audit(c), audit(c).startsWith("|||A1|" + m + "|" + m + "|" + m + "|"));
	}

	/** Rows of item 12 at site 3 and of item 1 at site 23 are not merged. */
	@Test
	public void auditKeysOfDifferentItemsAndSitesDiffer() {
		AuditView a = new AuditView(0);
		a.setItemID(12);
		a.setSiteID(3);
		AuditView b = new AuditView(0);
		b.setItemID(1);
		b.setSiteID(23);
		// A key that simply joined the two numbers would give "123" for both pairs, 12 with 3 and
		// 1 with 23.
		assertNotEquals(a.getKey(), b.getKey());
	}

	@Test
	public void auditConvertsUnitsToBaseUnitsAndReloadsOnSiteChange() {
		CollectFragment c = open(0, 0, "Add");
		site(c, "A1");
		count(c, "A0001", "12");
		// A0001 is counted in two lines, 12 BOX and then 2 PACK, which together meet its stock of
		// 300 PCS.
		count(c, "A0001", "", "2");
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		count(c, "A0002", "4", "", "1");
		tab(c, "Audit");
		AuditFragment af = (AuditFragment) c.currentSubFragment;
		assertEquals(c.getString(R.string.Message37), af.tv1.getText().toString());
		// Every count at A1 matches its stock, so the differences view shows Message37 and the
		// table stays hidden until site A2 brings a difference.
		assertEquals(View.GONE, af.ll0.getVisibility());
		site(c, "A2");
		assertEquals(View.VISIBLE, af.ll0.getVisibility());
		assertTrue(audit(c).startsWith("B0001|Instant noodles|Food|A2|" + c.getString(R.string.Audit_Message1)));
	}

	/** With the site field emptied, the counts of every site meet the stock of every site. */
	@Test
	public void auditAndPrintWithNoSiteUseTheWarehousesStock() {
		CollectFragment c = open(0, 0, "Add");
		site(c, "A2");
		// 8 BOX and 2 PACK make 250 PCS against a stock of 245, so the difference shown is 1 PACK.
		count(c, "B0001", "8", "2"); // 250 PCS against 245
		c.act1a.setText("");
		tab(c, "Audit");
		String rows = audit(c);
		assertTrue(rows, rows.startsWith("B0001|Instant noodles|Food|A2|8.00BOX/2.00PACK/0.00PCS|8.00BOX/1.00PACK/0.00PCS|0.00BOX/1.00PACK/0.00PCS|"));
		// an item with stock at two sites gives a row for each
		assertTrue(rows, rows.contains("\nA0001|Oolong tea|Drinks|0|") && rows.contains("\nA0001|Oolong tea|Drinks|A1|"));
		c.getActivity().findViewById(R.id.global_imageViewPrinter).performClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		// Confirming the print shows its text in the dialog, one "name  difference" line per row,
		// with A0001's rows at its two sites printed separately.
		assertTrue(message(), message().contains("Instant noodles  5.00PCS\nOolong tea  -150.00PCS\nOolong tea  -300.00PCS\n"));
	}

	@Test
	public void auditFollowsSupplierChoiceAcrossSites() {
		CollectFragment c = open(0, 1, "Audit");
		AuditFragment af = (AuditFragment) c.currentSubFragment;
		// Before a supplier is chosen, tv1 is shown on the Audit tab.
		assertEquals(View.VISIBLE, af.tv1.getVisibility());
		c.sp1b.setSelection(3); // S003 Harbor Beverages
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, af.ll0.getVisibility());
		String m = c.getString(R.string.Audit_Message1);
		// A0001's stock at sites 0 and A1 (150 + 300) makes one row
		String rows = audit(c);
		// Under the supplier method A0001's two sites make a single row, 18 BOX and 3 PACK (450
		// PCS), shown at site 0, unlike the site-free audit above.
		assertTrue(rows, rows.startsWith("A0001|Oolong tea|Drinks|0|" + m + "|18.00BOX/3.00PACK/0.00PCS|"));
		assertTrue(rows, rows.endsWith("|orange\nA0002|Green tea|Drinks|A1|" + m + "|4.00BOX/0.00PACK/1.00PCS|-4.00BOX/0.00PACK/-1.00PCS|orange\n"));
	}
}
