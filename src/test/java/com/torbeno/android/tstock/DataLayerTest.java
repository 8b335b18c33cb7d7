/*
 * Robolectric tests of the data layer: the one adapter shared by all screens, per-company tables
 * named after their class plus "_" and the company id, download rows applied by processDownload,
 * and the finder queries of the om classes. Tests run against data loaded by signInWithData or
 * TstockTestSupport.load. Download rows are built as column-to-string maps, and row counts are
 * read with DatabaseUtils straight from the adapter's database. Tests that build adapters
 * themselves call newProcess first.
 */
package com.torbeno.android.tstock;

import static com.torbeno.android.tstock.TstockTestSupport.load;
import static com.torbeno.android.tstock.TstockTestSupport.newProcess;
import static com.torbeno.android.tstock.TstockTestSupport.signInWithData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Spinner;

import com.torbeno.android.tstock.om.ItemSite;
import com.torbeno.android.tstock.om.PrdtUnits;
import com.torbeno.android.tstock.om.Products;
import com.torbeno.android.tstock.om.SiteStock;
import com.torbeno.android.tstock.om.Suppliers;
import com.torbeno.android.tstock.om.Varydims;
import com.torbeno.android.tstock.om.VrdmUnits;
import com.torbeno.core.Constant;
import com.torbeno.core.LikDBAdapter;
import com.torbeno.core.MainMenuActivity;
import com.torbeno.core.MainMenuFragment;
import com.torbeno.core.om.BaseOM;
import com.torbeno.core.om.Company;
import com.torbeno.core.om.DailySequence;
import com.torbeno.core.om.Phrase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

	/**
	 * Package prefix handed to load with a table name; the Company load passes null instead.
	 */
	private static final String OM = "com.torbeno.android.tstock.om.";

	private static android.app.Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static long count(String table) {
		// Counts rows by the full table name, so per-company tables such as Products_1 and
		// Products_2 are counted apart.
		return DatabaseUtils.queryNumEntries(MainMenuActivity.DBAdapter.getdb(), table);
	}

	/** A download row: column names and values, comma-separated, an empty value = null. */
	private static Map<String, String> row(String columns, String values) {
		// The -1 limit keeps trailing empty values: "1,," for columns "A,B,C" gives A=1, B=null
		// and C=null. Without it the trailing empties would be dropped and v[i] would run past the
		// end. There must be at least as many values as columns.
		String[] c = columns.split(","), v = values.split(",", -1);
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < c.length; i++) {
			map.put(c[i], v[i].isEmpty() ? null : v[i]);
		}
		return map;
	}

	private static void assertAllTables(LikDBAdapter a, int companyID) {
		for (BaseOM<?> om : a.getUpDownTables()) {
			assertTrue(om.testTableExists(a));
			// Every up/down table must exist and be named by its simple class name and the company
			// id, e.g. Products_2 after switching to company 2.
			assertEquals(om.getClass().getSimpleName() + "_" + companyID, om.getTableName());
		}
	}

	private static List<String> itemNOs(List<Products> list) {
		// Keeps the query's row order, so the assertions check order as well as content.
		List<String> nos = new ArrayList<String>();
		for (Products p : list) {
			nos.add(p.getItemNO());
		}
		return nos;
	}

	@Test
	public void startCreatesCompanyTablesAndSwitchKeepsCompaniesApart() {
		newProcess();
		// The companies are loaded before sign-in so the set-company spinner has entries; position
		// 1 selects company 2, as the assertion after the click shows.
		load(new LikDBAdapter(app()), "Company", null);
		TstockMainMenuActivity main = TstockTestSupport.signIn("u1", 0);
		LikDBAdapter a = MainMenuActivity.DBAdapter;
		assertAllTables(a, 1);
		assertTrue(new Company().testTableExists(a));
		load(a, "Products", OM);

		TstockTestSupport.selectMenu(main, R.id.mainmenu_item22);
		SetCompanyFragment set = (SetCompanyFragment) TstockTestSupport.shown(main);
		((Spinner) set.getView().findViewById(R.id.set_company_spinner1)).setSelection(1);
		// Switching moves the same adapter to company 2 and creates that company's tables.
		set.getView().findViewById(R.id.set_company_button1).performClick();
		assertEquals(2, a.getCompanyID());
		assertAllTables(a, 2);
		load(a, "Products", OM);
		assertEquals(11, count("Products_1"));
		// The second load went only to company 2's table, while company 1 kept its 11 rows.
		assertEquals(8, count("Products_2"));
	}

	@Test
	public void downloadRowInsertsNewKeyAndUpdatesExistingOne() {
		TstockMainMenuActivity main = signInWithData("u1");
		LikDBAdapter a = MainMenuActivity.DBAdapter;
		String cols = "CompanyID,ItemID,ItemNO,ItemNM,Dimension,Unit,Unit1,Unit2,Unit3,Piece,Ratio1,Ratio2,Ratio3,"
				+ "Classify,SuplID,IsStrade,SizeUnit";
		Products p = new Products();
		// ItemID 1 already exists and is updated, while ItemID 12 is new and inserted, so the
		// table grows by one, to 12.
		assertTrue(p.processDownload(a, row(cols, "1,1,A0001,Black tea,330ml,PCS,BOX,,,6,6,0,0,Drinks,503,0,"), false));
		assertTrue(p.processDownload(a, row(cols, "1,12,A0004,Cola,330ml,CAN,CAN,,,1,1,0,0,Drinks,503,0,"), false));
		assertEquals(12, count("Products_1"));
		Products found = new Products();
		found.setCompanyID(1);
		found.setItemID(1);
		found.findByKey(a);
		assertEquals("Black tea", found.getItemNM());
		// a first download inserts without looking the key up
		assertTrue(p.processDownload(a, row(cols, "1,12,A0004,Cola,330ml,CAN,CAN,,,1,1,0,0,Drinks,503,0,"), true));
		// Even though ItemID 12 now exists, the row is added again, taking the count from 12 to
		// 13.
		assertEquals(13, count("Products_1"));

		// PrdtUnits: a unit's second barcode is a new row, the same barcode updates the ratio
		String units = "CompanyID,ItemID,Unit,BarCode,Ratio";
		new PrdtUnits().processDownload(a, row(units, "1,1,PCS,4710001999999,1"), false);
		new PrdtUnits().processDownload(a, row(units, "1,1,BOX,4710001000010,20"), false);
		// Of the two calls above only the PCS row with a new barcode adds a row; the BOX row with
		// an existing barcode rewrites its ratio to 20.
		assertEquals(24, count("PrdtUnits_1"));
		PrdtUnits box = new PrdtUnits();
		box.setBarCode("4710001000010");
		assertEquals(20d, box.getProductsByBarCode(a).get(0).getRatio(), 0d);

		String companies = "CompanyID,CompanyNO,CompanyNM,TelNo,DateFormat";
		new Company().processDownload(a, row(companies, "2,NRT,Northridge Ltd.,,2"), false);
		new Company().processDownload(a, row(companies, "3,SEA,Seaside Co.,,2"), false);
		assertEquals("Northridge Ltd.", new Company().getCompanyNameList(a).get(1).getCompanyNM());
		assertEquals(3, new Company().getCompanyNameList(a).size());

		// Phrase kind 5 code "6": the decimals the screens read through getKindMap
		MainMenuFragment home = (MainMenuFragment) TstockTestSupport.shown(main);
		assertEquals("2", home.getKindMap(5).get("6"));
		new Phrase().processDownload(a, row("CompanyID,Kind,Code,Name", "1,5,6,3"), false);
		// getKindMap reads the table on each call, so the value downloaded just before is seen at
		// once.
		assertEquals("3", home.getKindMap(5).get("6"));
		assertEquals(2, count("Phrase_1"));
	}

	@Test
	public void barcodeFindsUnitsOfTheCompany() {
		signInWithData("u1");
		LikDBAdapter a = MainMenuActivity.DBAdapter;
		PrdtUnits pu = new PrdtUnits();
		pu.setBarCode("4710001000034");
		List<PrdtUnits> units = pu.getProductsByBarCode(a);
		// One barcode can match units of more than one item; here items 1 and 2, the second in
		// unit PCS.
		assertEquals(2, units.size());
		assertEquals(Arrays.asList(1, 2), Arrays.asList(units.get(0).getItemID(), units.get(1).getItemID()));
		assertEquals("PCS", units.get(1).getUnit());
		pu.setBarCode("4720051000014");
		// An unknown barcode yields an empty list, which callers can test with isEmpty.
		assertTrue(pu.getProductsByBarCode(a).isEmpty());

		VrdmUnits vu = new VrdmUnits();
		vu.setCompanyID(1);
		vu.setBarCode("4710001000034");
		assertEquals(2, vu.getProductsByBarCode(a).size());
		vu.setBarCode("2907002000015");
		VrdmUnits lot = vu.getProductsByBarCode(a).get(0);
		assertEquals(7002, lot.getVarydimsID());
		assertEquals("L240612", lot.getLotNO());
		assertEquals("2026/06/12", Constant.getDateFormat(lot.getAvlidDT(), "2"));
		vu.setCompanyID(2);
		// The lot lookup is limited to the company set on the query: the same barcode finds
		// nothing for company 2.
		assertTrue(vu.getProductsByBarCode(a).isEmpty());
	}

	@Test
	public void productFindersReturnTheCompanysRows() {
		signInWithData("u1");
		LikDBAdapter a = MainMenuActivity.DBAdapter;
		Products p = new Products();
		p.setCompanyID(1);
		p.setItemID(11);
		p.findByKey(a);
		// findByKey reports a found row with rid 0 and a row that does not exist with rid -1.
		assertEquals(0, p.getRid());
		assertEquals(Arrays.asList("E0001", "Cotton cloth", "150cm wide", "ROLL", "ROLL", null, null, "Textile", "M"),
				Arrays.asList(p.getItemNO(), p.getItemNM(), p.getDimension(), p.getUnit(), p.getUnit1(),
						p.getUnit2(), p.getUnit3(), p.getClassify(), p.getSizeUnit()));
		assertEquals(Arrays.asList(1d, 1d, 0d, 0d), Arrays.asList(p.getPiece(), p.getRatio1(), p.getRatio2(), p.getRatio3()));
		assertEquals(Arrays.asList(1, 11, 502, 0), Arrays.asList(p.getCompanyID(), p.getItemID(), p.getSuplID(), p.getIsStrade()));
		p.setItemID(99);
		assertEquals(-1, p.findByKey(a).getRid());

		Products q = new Products();
		q.setCompanyID(1);
		assertEquals(11, q.getProductsByKeyWord(a).size());
		q.setItemNM("tea");
		// A name keyword matches part of the name: "tea" finds two items.
		assertEquals(Arrays.asList("A0001", "A0002"), itemNOs(q.getProductsByKeyWord(a)));
		q.setItemNO("A0");
		// Adding a number keyword widens the result from two to three, so name and number
		// conditions are joined with OR.
		assertEquals(Arrays.asList("A0001", "A0002", "A0003"), itemNOs(q.getProductsByKeyWord(a)));

		Products c = new Products();
		c.setCompanyID(1);
		c.setSuplID(501);
		assertEquals(Arrays.asList("B0001", "B0002", "B0003", "D0001", "D0002"),
				itemNOs(c.queryProductsByClassifySuppliers(a)));
		c.setClassify("Food");
		// Classify narrows the supplier's five items to three, so these two filters are joined
		// with AND.
		assertEquals(3, c.queryProductsByClassifySuppliers(a).size());
		c.setSuplID(0);
		// Supplier id 0 is treated as no supplier filter, leaving only the classify condition.
		c.setClassify("Drinks");
		assertEquals(3, c.queryProductsByClassifySuppliers(a).size());
		assertEquals(Arrays.asList("Dairy", "Drinks", "Food", "Paper", "Textile"), c.queryClassifyByCompanyID(a));

		ItemSite is = new ItemSite();
		is.setCompanyID(1);
		is.setWarehouseID(101);
		is.setSiteID(1002);
		// getItemIDBySite lists the items at site 1002 of warehouse 101, and getProductsByItemIDs
		// turns them into products in item-number order.
		assertEquals(Arrays.asList("A0001", "A0002"), itemNOs(c.getProductsByItemIDs(a, is.getItemIDBySite(a))));
		assertTrue(c.getProductsByItemIDs(a, Collections.<Integer>emptyList()).isEmpty());
		is.setItemID(4);
		// With an item id set, findByKey finds the row by company, warehouse and item and
		// overwrites the site with 1003.
		assertEquals(1003, is.findByKey(a).getSiteID());
		is.setItemID(3);
		assertEquals(-1, is.findByKey(a).getRid());
	}

	@Test
	public void lotsFoundByItemAndByLotNumber() {
		signInWithData("u1");
		LikDBAdapter a = MainMenuActivity.DBAdapter;
		Varydims v = new Varydims();
		v.setCompanyID(1);
		v.setItemID(9);
		List<Varydims> lots = v.queryVarydimsByItemID(a);
		assertEquals(Arrays.asList("M250301", "M250315"), Arrays.asList(lots.get(0).getLotNO(), lots.get(1).getLotNO()));
		v.setItemID(6);
		v.setLotNO("L240612");
		// A found lot fills the query object, so its VarydimsID is 7002 afterwards.
		assertEquals(0, v.queryByLotNO(a).getRid());
		assertEquals(7002, v.getVarydimsID());
		v.setLotNO(null);
		assertEquals(-1, v.queryByLotNO(a).getRid());
		v.setLotNO("M250301");
		// Lot M250301 belongs to item 9, so with item 6 it is not found: item and lot must match
		// together.
		assertEquals(-1, v.queryByLotNO(a).getRid());
	}

	/** A supplier downloaded without a number is found by its name, before those with one. */
	@Test
	public void supplierWithoutNumberIsFoundByName() {
		signInWithData("u1");
		// The empty SuplNO value becomes null through row().
		new Suppliers().processDownload(MainMenuActivity.DBAdapter, row("CompanyID,SuplID,SuplNO,SuplNM", "1,509,,Harbor Dairy"),
				false);
		Suppliers s = new Suppliers();
		s.setCompanyID(1);
		s.setSuplNM("Harbor");
		List<String> names = new ArrayList<String>();
		for (Suppliers found : s.queryByKeyWord(MainMenuActivity.DBAdapter)) {
			names.add(found.getSuplNM());
		}
		assertEquals(Arrays.asList("Harbor Dairy", "Harbor Beverages"), names);
	}

	@Test
	public void siteStockBySupplierTakesTheSuppliersItems() {
		signInWithData("u1");
		SiteStock s = new SiteStock();
		s.setCompanyID(1);
		s.setWarehouseID(101);
		s.setSuplID(503);
		List<Integer> items = new ArrayList<Integer>();
		for (SiteStock row : s.getSiteStockBySuplID(MainMenuActivity.DBAdapter)) {
			items.add(row.getItemID());
		}
		// The query's row order is not part of the check, so the ids are sorted first; item 1 is
		// returned twice.
		Collections.sort(items);
		assertEquals(Arrays.asList(1, 1, 2), items);
	}

	@Test
	public void dailySequenceCountsWithinADayAndRestartsOnAnother() {
		newProcess();
		LikDBAdapter a = new TstockDBAdapter(app(), true, 1);
		DailySequence seq = new DailySequence(CollectFragment.SEQUENCE_TSTOCK_KEY);
		assertEquals(1, seq.getSequence(a));
		// Each call hands out the next number for the key within the same day.
		assertEquals(2, seq.getSequence(a));
		// Keys count independently, so a new key starts at 1.
		assertEquals(1, new DailySequence("other").getSequence(a));
		// the counter was last used on another day
		a.getdb().execSQL("UPDATE DailySequence SET SeqDate='20000101'");
		// The counter starts again at 1 instead of going on to 3.
		assertEquals(1, seq.getSequence(a));
		assertEquals(2, seq.getSequence(a));
	}

	@Test
	public void adaptersShareOneWritableDatabase() {
		newProcess();
		LikDBAdapter a = new TstockDBAdapter(app(), true, 1);
		LikDBAdapter other = new LikDBAdapter(app(), true, 3);
		SQLiteDatabase db = a.getdb();
		// Adapters built for different companies return the very same database object, and it is
		// writable.
		assertSame(db, other.getdb());
		assertFalse(db.isReadOnly());

		a.endTransaction();
		// A transaction is begun on the raw database and ended through the adapter; the rows
		// loaded in between are gone afterwards, so they were rolled back with it.
		db.beginTransaction();
		load(a, "Products", OM);
		a.endTransaction();
		assertFalse(db.inTransaction());
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "Products_1"));

		load(a, "Products", OM);
		// deleteAllData empties the current company's table but keeps the table itself.
		assertTrue(new Products().deleteAllData(a, "u1"));
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "Products_1"));
		assertTrue(new Products().testTableExists(a));
		// the base adapter creates no app tables for company 3
		assertFalse(new Products().testTableExists(other));
		// For a company whose table does not exist, deleteAllData returns false.
		assertFalse(new Products().deleteAllData(other, "u1"));
	}
}
