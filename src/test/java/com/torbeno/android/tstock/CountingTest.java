/*
 * Robolectric tests that drive the home list of open counts and the new-count screen by clicking
 * real views, then check the list adapter, the stored rows read through counts() and lines(),
 * dialog messages and the options menu. newCount and openCount are the shared route. Home's first
 * button opens the new-count screen, a warehouse row is picked and create returns home. openCount
 * goes on to select the newest row, pick a counting method in its note cell's dialog and open the
 * collect screen. Each test starts from signInWithData, so state is the loaded data plus what the
 * test creates; DeviceTest reuses openCount.
 */
package com.torbeno.android.tstock;

import static com.torbeno.android.tstock.TstockTestSupport.answer;
import static com.torbeno.android.tstock.TstockTestSupport.counts;
import static com.torbeno.android.tstock.TstockTestSupport.lines;
import static com.torbeno.android.tstock.TstockTestSupport.message;
import static com.torbeno.android.tstock.TstockTestSupport.scan;
import static com.torbeno.android.tstock.TstockTestSupport.selectMenu;
import static com.torbeno.android.tstock.TstockTestSupport.shown;
import static com.torbeno.android.tstock.TstockTestSupport.signInWithData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.torbeno.android.tstock.om.TakeStock;
import com.torbeno.android.tstock.om.TakeStockDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Home (open counts) and the new count screen. */
@RunWith(RobolectricTestRunner.class)
public class CountingTest {

	/**
	 * Looks the list up in whatever fragment shown(main) returns, so callers must have home on
	 * screen; on any other screen the lookup finds no view.
	 */
	static ListView homeList(TstockMainMenuActivity main) {
		return (ListView) shown(main).getView().findViewById(R.id.Main_QueryTstock_listView1);
	}

	/** Home, new count, the warehouse at the given position, create: home again. */
	static void newCount(TstockMainMenuActivity main, int warehousePosition) {
		// Home's first button switches the shown fragment, so the view is read again on the next
		// line rather than reused.
		shown(main).getView().findViewById(R.id.Main_QueryTstock_button1).performClick();
		View add = shown(main).getView();
		// The position indexes the warehouse list as the new-count screen first shows it, before
		// any search narrows it.
		shadowOf((ListView) add.findViewById(R.id.addTakeStock_listView1)).performItemClick(warehousePosition);
		// Create returns home on success; a second open count for the same warehouse is refused
		// with a dialog instead, as newCountIsRefusedWithoutWarehouseOrWhenOneIsOpen shows.
		add.findViewById(R.id.addTakeStock_button2).performClick();
	}

	/** Home, new count, counting method, collect screen: the way to a count. */
	static CollectFragment openCount(TstockMainMenuActivity main, int warehousePosition, int method) {
		newCount(main, warehousePosition);
		// Home is kept here because its collect button is clicked after the method dialog, on
		// home's own view.
		QueryTstockFragment home = (QueryTstockFragment) shown(main);
		ListView counts = homeList(main);
		// the new count is listed first
		shadowOf(counts).performItemClick(0);
		// The adapter builds a fresh row view; clicking its note cell opens the method dialog, and
		// the method argument is the dialog item index, which matches the QueryTstock_method
		// array.
		counts.getAdapter().getView(0, null, counts).findViewById(R.id.QueryTstock_row_textView4).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(method);
		// With a count selected this opens the collect screen; with none it asks for a count
		// instead.
		home.getView().findViewById(R.id.Main_QueryTstock_button2).performClick();
		CollectFragment collect = (CollectFragment) shown(main);
		// Work the collect screen posts while starting runs here, before callers read its views.
		ShadowLooper.idleMainLooper();
		return collect;
	}

	/**
	 * Calls the long-click listener directly with a freshly built row, passing the position as the
	 * id too, then idles the looper so the dialog the listener shows exists before message() reads
	 * it.
	 */
	static void longPress(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
		ShadowLooper.idleMainLooper();
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * The id must name a TextView inside root, or the cast fails.
	 */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void scanAddsCountedLine() {
		TstockMainMenuActivity main = signInWithData("u1");
		openCount(main, 0, 0);
		((EditText) main.findViewById(R.id.Collect_autoComplete1a)).setText("A2");
		// The site is typed and confirmed before scanning;
		// DeviceTest.scanTellsWhyNothingWasCounted shows that a scan before this only shows a
		// message.
		main.findViewById(R.id.Collect_button2).performClick();
		scan(main, "4710004000024");
		assertEquals(1, lines().size());
		assertEquals(4, lines().get(0).getItemID());
	}

	@Test
	public void homeListsOnlyTheUsersCountsNotUploaded() {
		TstockMainMenuActivity main = signInWithData("u1");
		// One open count of another user and one uploaded count of this user; neither may appear,
		// which leaves the new count as the single row.
		insertCount(102, "u2", "N");
		insertCount(103, "u1", "Y");
		newCount(main, 0);
		ListView list = homeList(main);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("W01", text(row, R.id.QueryTstock_row_textView2));
		assertEquals("Main warehouse", text(row, R.id.QueryTstock_row_textView3));
		// A row whose method has not been chosen shows the QueryTstock_Message1 text in its note
		// cell.
		assertEquals(main.getString(R.string.QueryTstock_Message1), text(row, R.id.QueryTstock_row_textView4));
	}

	/**
	 * Writes straight through the shared adapter, so none of the new-count screen's refusals
	 * apply; company and PDA id are both 1.
	 */
	private static void insertCount(int wareID, String userNo, String uploadFlag) {
		TakeStock ts = new TakeStock();
		ts.setCompanyID(1);
		ts.setPdaID(1);
		ts.setWareID(wareID);
		ts.setUserNo(userNo);
		ts.setUploadFlag(uploadFlag);
		ts.doInsert(TstockMainMenuActivity.DBAdapter);
	}

	@Test
	public void selectingACountEnablesCollectMenu() {
		TstockMainMenuActivity main = signInWithData("u1");
		newCount(main, 0);
		// A freshly created count is listed but not selected, so the Count menu stays disabled
		// until a row is clicked.
		assertFalse(main.menu.findItem(R.id.mainmenu_item1).isEnabled());
		shadowOf(homeList(main)).performItemClick(0);
		assertTrue(main.menu.findItem(R.id.mainmenu_item1).isEnabled());
	}

	@Test
	public void countMenuOpensTheCountSelectedNow() {
		TstockMainMenuActivity main = signInWithData("u1");
		newCount(main, 0);
		newCount(main, 1);
		// New counts are listed first, so row 1 is the count for warehouse position 0 (ware 101)
		// and row 0 the one for position 1 (ware 102).
		shadowOf(homeList(main)).performItemClick(1);
		selectMenu(main, R.id.mainmenu_item1);
		assertEquals(101, ((CollectFragment) shown(main)).omQTV.getWareID());
		// The header's home icon returns to the list; the menu must then open the row selected at
		// that moment, not the earlier one.
		main.findViewById(R.id.global_imageView1).performClick();
		shadowOf(homeList(main)).performItemClick(0);
		selectMenu(main, R.id.mainmenu_item1);
		assertEquals(102, ((CollectFragment) shown(main)).omQTV.getWareID());
	}

	/** A row remembered on another account's home, beyond this one's list, is no count chosen. */
	@Test
	public void collectWithARememberedRowBeyondTheListAsksForACount() {
		TstockMainMenuActivity main = signInWithData("u1");
		newCount(main, 0);
		newCount(main, 1);
		// Row 1 is remembered as the selection when Download opens next.
		shadowOf(homeList(main)).performItemClick(1);
		selectMenu(main, R.id.mainmenu_item23);
		// Another account sees none of u1's counts, so the remembered row 1 lies beyond its list
		// and the collect button must treat it as no selection.
		TstockMainMenuActivity other = TstockTestSupport.signIn("u2", 0);
		shown(other).getView().findViewById(R.id.Main_QueryTstock_button2).performClick();
		assertEquals(other.getString(R.string.Collect_dialogMessage1), message());
	}

	/** Download's Back enables the Count menu; with no count selected it stays home. */
	@Test
	public void countMenuWithNoCountSelectedStaysHome() {
		TstockMainMenuActivity main = signInWithData("u1");
		newCount(main, 0);
		selectMenu(main, R.id.mainmenu_item23);
		shown(main).getView().findViewById(R.id.main_tstockdownload_button2).performClick();
		assertTrue(main.menu.findItem(R.id.mainmenu_item1).isEnabled());
		// newCount leaves no row selected, so although Back enabled the item, choosing it keeps
		// home on screen.
		selectMenu(main, R.id.mainmenu_item1);
		assertTrue(shown(main) instanceof QueryTstockFragment);
	}

	@Test
	public void noteCellSetsMethodOfEmptyCount() {
		TstockMainMenuActivity main = signInWithData("u1");
		newCount(main, 1);
		ListView list = homeList(main);
		list.getAdapter().getView(0, null, list).findViewById(R.id.QueryTstock_row_textView4).performClick();
		// Item 1 is the second method; the stored note is the method's display string itself, and
		// the row rebuilt from the adapter shows the same text.
		shadowOf(dialog()).clickOnItem(1);
		String bySupplier = main.getResources().getStringArray(R.array.QueryTstock_method)[1];
		assertEquals(bySupplier, counts().get(0).getNote());
		assertEquals(bySupplier, text(list.getAdapter().getView(0, null, list), R.id.QueryTstock_row_textView4));
	}

	@Test
	public void countWithLinesKeepsMethodAndIsNotDeleted() {
		TstockMainMenuActivity main = signInWithData("u1");
		openCount(main, 0, 0);
		((EditText) main.findViewById(R.id.Collect_autoComplete1a)).setText("A2");
		main.findViewById(R.id.Collect_button2).performClick();
		scan(main, "4710004000024");
		main.findViewById(R.id.global_imageView1).performClick();
		ListView list = homeList(main);
		list.getAdapter().getView(0, null, list).findViewById(R.id.QueryTstock_row_textView4).performClick();
		// Changing the method of a count that already has lines is refused with DialogMessage4,
		// and the note keeps method 0.
		shadowOf(dialog()).clickOnItem(1);
		assertEquals(main.getString(R.string.QueryTstock_DialogMessage4), message());
		assertEquals(main.getResources().getStringArray(R.array.QueryTstock_method)[0], counts().get(0).getNote());
		// A count with lines also refuses deletion: the long press shows DialogMessage1 instead of
		// a confirm, and the count stays.
		longPress(list, 0);
		assertEquals(main.getString(R.string.QueryTstock_DialogMessage1), message());
		assertEquals(1, counts().size());
	}

	@Test
	public void longPressDeletesEmptyCountAfterConfirm() {
		TstockMainMenuActivity main = signInWithData("u1");
		newCount(main, 0);
		ListView list = homeList(main);
		longPress(list, 0);
		// The confirm text is DialogMessage3 followed directly by the warehouse name.
		assertEquals(main.getString(R.string.QueryTstock_DialogMessage3) + "Main warehouse", message());
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, counts().size());
		// With the selected count deleted and the list empty, the Count menu is disabled again.
		assertFalse(main.menu.findItem(R.id.mainmenu_item1).isEnabled());
	}

	@Test
	public void tappingHeaderWidensColumnAndRows() {
		TstockMainMenuActivity main = signInWithData("u1");
		newCount(main, 0);
		TextView header = (TextView) shown(main).getView().findViewById(R.id.QueryTstock_header_textView3);
		// The width is read before the click; afterwards the header's layout params carry the new
		// width, e.g. w becomes w + 10.
		int width = header.getWidth();
		header.performClick();
		assertEquals(width + 10, header.getLayoutParams().width);
		ListView list = homeList(main);
		// A row built after the click gets the same widened width in its matching column, so the
		// adapter takes column widths from the header.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(width + 10, row.findViewById(R.id.QueryTstock_row_textView3).getLayoutParams().width);
	}

	/** A header long-pressed and dropped on another takes its place, in the header and the rows. */
	@Test
	public void headerDroppedOnAnotherMovesItsColumn() {
		TstockMainMenuActivity main = signInWithData("u1");
		newCount(main, 0);
		View home = shown(main).getView();
		View number = home.findViewById(R.id.QueryTstock_header_textView2);
		View name = home.findViewById(R.id.QueryTstock_header_textView3);
		// The long press starts dragging the number header; the drop is then dispatched by hand on
		// the name header with the number header carried in the event.
		number.performLongClick();
		name.dispatchDragEvent(DragEvent.obtain(DragEvent.ACTION_DROP, 0, 0, 0, 0, 0, number, null, null, null, null, false));

		ViewGroup header = (ViewGroup) name.getParent();
		// The two headers swap: name moves to index 1 and number to index 2.
		assertEquals(1, header.indexOfChild(name));
		assertEquals(2, header.indexOfChild(number));
		ListView list = homeList(main);
		ViewGroup row = (ViewGroup) list.getAdapter().getView(0, null, list).findViewById(R.id.QueryTstock_row_textView1).getParent();
		// Rows built after the drop follow the new order, so child 1 shows the name and child 2
		// the number.
		assertEquals("Main warehouse", ((TextView) row.getChildAt(1)).getText().toString());
		assertEquals("W01", ((TextView) row.getChildAt(2)).getText().toString());
	}

	@Test
	public void newCountScreenSearchesWarehousesByNameOrNumber() {
		TstockMainMenuActivity main = signInWithData("u1");
		shown(main).getView().findViewById(R.id.Main_QueryTstock_button1).performClick();
		View add = shown(main).getView();
		// Spinner position 0 searches by name and 1 by number; a number typed into a name search
		// finds nothing, giving "[]".
		assertEquals("[East depot]", search(add, 0, "depot"));
		assertEquals("[Fabric store]", search(add, 1, "W03"));
		assertEquals("[]", search(add, 0, "W03"));
	}

	/** Searches with the method at the given spinner position; the names listed. */
	private static String search(View add, int method, String text) {
		((Spinner) add.findViewById(R.id.addTakeStock_spinner1)).setSelection(method);
		((EditText) add.findViewById(R.id.addTakeStock_editText1)).setText(text);
		// The list is read after the search button because that click replaces its contents.
		add.findViewById(R.id.addTakeStock_button1).performClick();
		ListView list = (ListView) add.findViewById(R.id.addTakeStock_listView1);
		String names = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Names are joined with no separator, so a two-row result would read as one string;
			// the assertions expect at most one row.
			names += text(list.getAdapter().getView(i, null, list), R.id.addTakeStock_row_textView2);
		}
		return "[" + names + "]";
	}

	@Test
	public void newCountIsRefusedWithoutWarehouseOrWhenOneIsOpen() {
		TstockMainMenuActivity main = signInWithData("u1");
		newCount(main, 0);
		assertEquals("TakeStock created!", ShadowToast.getTextOfLatestToast());
		shown(main).getView().findViewById(R.id.Main_QueryTstock_button1).performClick();
		View add = shown(main).getView();
		// Create with no warehouse picked is refused with AddTakeStock_Message1.
		add.findViewById(R.id.addTakeStock_button2).performClick();
		assertEquals(main.getString(R.string.AddTakeStock_Message1), message());
		shadowOf((ListView) add.findViewById(R.id.addTakeStock_listView1)).performItemClick(0);
		add.findViewById(R.id.addTakeStock_button2).performClick();
		// Picking warehouse position 0 again, which already has an open count, is refused with
		// AddTakeStock_Message2, and the count total stays at 1.
		assertEquals(main.getString(R.string.AddTakeStock_Message2), message());
		assertEquals(1, counts().size());
	}

	/** A new search drops the row chosen in the list before it. */
	@Test
	public void newCountAfterASecondSearchAsksForAWarehouse() {
		TstockMainMenuActivity main = signInWithData("u1");
		shown(main).getView().findViewById(R.id.Main_QueryTstock_button1).performClick();
		View add = shown(main).getView();
		search(add, 0, "depot");
		shadowOf((ListView) add.findViewById(R.id.addTakeStock_listView1)).performItemClick(0);
		// Each new search clears the pick made before it, so create asks for a warehouse after
		// both searches, and no count is ever written.
		for (String number : new String[] { "W03", "W09" }) {
			search(add, 1, number);
			add.findViewById(R.id.addTakeStock_button2).performClick();
			assertEquals(main.getString(R.string.AddTakeStock_Message1), message());
		}
		assertEquals(0, counts().size());
	}

	@Test
	public void newCountScreenClearsSearchAndCancelsHome() {
		TstockMainMenuActivity main = signInWithData("u1");
		shown(main).getView().findViewById(R.id.Main_QueryTstock_button1).performClick();
		View add = shown(main).getView();
		EditText search = (EditText) add.findViewById(R.id.addTakeStock_editText1);
		search.setText("depot");
		// The fourth button only empties the search text; the third cancels back to home.
		add.findViewById(R.id.addTakeStock_button4).performClick();
		assertEquals("", search.getText().toString());
		add.findViewById(R.id.addTakeStock_button3).performClick();
		assertTrue(shown(main) instanceof QueryTstockFragment);
	}
}
