/*
 * Robolectric tests of download, upload, version check and server setup. A screen button starts a
 * service. The test takes the started Intent from the activity's shadow, builds the IntentService
 * with Robolectric and calls onHandleIntent on the test thread, so the work ends before the next
 * line. The main looper is then idled so results posted back reach the status text gtv and the
 * screens. pendingCount writes counts straight into the database instead of going through the
 * collect screen.
 */
package com.torbeno.android.tstock;

import static com.torbeno.android.tstock.TstockTestSupport.selectMenu;
import static com.torbeno.android.tstock.TstockTestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.torbeno.android.tstock.om.Products;
import com.torbeno.android.tstock.om.TakeStock;
import com.torbeno.android.tstock.om.TakeStockDetail;
import com.torbeno.core.MainMenuActivity;
import com.torbeno.core.MainMenuFragment;
import com.torbeno.core.om.Company;
import com.torbeno.core.om.SiteIPList;
import com.torbeno.core.util.HttpMessage;
import com.torbeno.core.util.OmUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Download, upload, version check and server setup against the running ERP server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {

	/** Starts the download screen's job and runs the service it asks for to its end. */
	private static void download(TstockMainMenuActivity main) {
		// Menu item 23 opens the download screen, and its button b1 asks for the download service.
		selectMenu(main, R.id.mainmenu_item23);
		TstockDownloadFragment screen = (TstockDownloadFragment) shown(main);
		screen.b1.performClick();
		Intent request = shadowOf(main).getNextStartedService();
		Robolectric.buildIntentService(TstockDataDownloadIntentService.class, request).create().get()
				.onHandleIntent(request);
		ShadowLooper.idleMainLooper();
	}

	/** The account's count of warehouse 101 with the given number of lines, waiting for upload. */
	private static TakeStock pendingCount(String account, int lines) {
		// The count header belongs to company 1, device 1 and warehouse 101, with upload flag "N".
		// It is read back from the list because the serial ID its lines need is assigned on
		// insert.
		TakeStock ts = new TakeStock();
		ts.setCompanyID(1);
		ts.setPdaID(1);
		ts.setWareID(101);
		ts.setUserNo(account);
		ts.setUploadFlag("N");
		ts.setNote("By site");
		ts.doInsert(MainMenuActivity.DBAdapter);
		ts = ts.getTakeStockList(MainMenuActivity.DBAdapter).get(0);
		// Lines get take IDs from 1 up to the given number, all for item 4 and site 1003. A zero
		// number leaves a header without lines.
		for (int i = 0; i < lines; i++) {
			TakeStockDetail line = new TakeStockDetail();
			line.setCompanyID(1);
			line.setPdaID(1);
			line.setWareID(101);
			line.setTakeSerialID(ts.getSerialID());
			line.setTakeID(i + 1);
			line.setTakeDate(new Date());
			line.setTakeFlag(1);
			line.setSiteID(1003);
			line.setItemID(4);
			line.setUnit1("BOX");
			line.setQuantity1(2);
			line.doInsert(MainMenuActivity.DBAdapter);
		}
		return ts;
	}

	@Test
	public void downloadBringsCompaniesThenTheChosenCompanysData() {
		// A new process and a sign-in without data means the first download brings only the
		// company list, ending with Message11 and two companies.
		TstockTestSupport.newProcess();
		TstockMainMenuActivity main = TstockTestSupport.signIn("u1", -1);
		download(main);
		assertEquals(main.getString(R.string.Message11), main.gtv.getText().toString());
		assertEquals(2, new Company().getCompanyNameList(MainMenuActivity.DBAdapter).size());

		selectMenu(main, R.id.mainmenu_item22);
		// The spinner is left at its first entry, so company 1 becomes current and the second
		// download fetches that company's data.
		shown(main).getView().findViewById(R.id.set_company_button1).performClick();
		assertTrue(shown(main) instanceof QueryTstockFragment);
		assertEquals(1, main.currentCompany.getCompanyID());
		download(main);
		Products products = new Products();
		products.setCompanyID(1);
		assertEquals(11, products.getProductsByKeyWord(MainMenuActivity.DBAdapter).size());
		// the finished tables left the list, which is then offered whole again
		assertEquals(9, ((TstockDownloadFragment) shown(main)).lv.getCount());
	}

	/** A round whose rows don't all arrive fails the table, and the screen says so. */
	@Test
	public void incompleteRoundStopsTheDownload() throws Exception {
		TstockMainMenuActivity main = TstockTestSupport.signInWithData("u1");
		selectMenu(main, R.id.mainmenu_item23);
		TstockDataDownloadIntentService service = Robolectric.buildIntentService(TstockDataDownloadIntentService.class)
				.create().get();
		// getDeclaredField with setAccessible reaches the field whatever its access. The service's
		// callBack writes through it, so it gets the activity's adapter.
		java.lang.reflect.Field adapter = TstockDataDownloadIntentService.class.getDeclaredField("DBAdapter");
		adapter.setAccessible(true);
		adapter.set(service, MainMenuActivity.DBAdapter);
		// The header announces 2 rows, but only one row arrives before the footer. The table
		// therefore fails, and the status shows its name followed by Message15a.
		service.callBack("HEADER:Suppliers=2,0");
		service.callBack("<Root TableName='Suppliers'><CompanyID>1</CompanyID><SuplID>9</SuplID>"
				+ "<SuplNO>S9</SuplNO><SuplNM>A &amp; B</SuplNM><DownloadSeq>1</DownloadSeq></Root>");
		service.callBack("FOOTER:Suppliers=2,0");
		ShadowLooper.idleMainLooper();
		assertEquals("Suppliers" + main.getString(R.string.Message15a), main.gtv.getText().toString());
	}

	/** The account, a space in it, goes to the server as typed. */
	@Test
	public void uploadSendsTheCountsAndTheyLeaveTheList() throws Exception {
		TstockMainMenuActivity main = TstockTestSupport.signInWithData("u 1");
		TakeStock count = pendingCount("u 1", 2);
		selectMenu(main, R.id.mainmenu_item24);
		TstockUploadFragment screen = (TstockUploadFragment) shown(main);
		// One pending count is listed. After the upload, its flag is "Y", the list is empty and
		// the button is off.
		assertEquals(1, screen.uploadListView.getCount());
		screen.uploadButton.performClick();
		Intent request = shadowOf(main).getNextStartedService();
		Robolectric.buildIntentService(TstockUploadService.class, request).create().get().onHandleIntent(request);
		ShadowLooper.idleMainLooper();

		count.queryBySerialID(MainMenuActivity.DBAdapter);
		assertEquals("Y", count.getUploadFlag());
		assertEquals(0, screen.uploadListView.getCount());
		assertFalse(screen.uploadButton.isEnabled());
		List<String> stored = Files.readAllLines(new File("stubs/out/uploads/" + TstockTestSupport.DEVICE_ID + ".tsv").toPath());
		// The stored upload file is tab separated, and its last row must hold the account exactly
		// as typed, space included.
		assertTrue(stored.get(stored.size() - 1).contains("\tu 1\t"));
	}

	/** Either upload screen, left and shown again twice, still keeps the screen on; one upload a tap. */
	@Test
	public void uploadScreensSurviveLeavingTwiceAndStartOneUpload() {
		TstockMainMenuActivity main = TstockTestSupport.signInWithData("u1");
		pendingCount("u1", 1);
		// Each screen is left and shown again twice, and the wake lock must be held after each
		// return. Two quick taps start the service only once: the second tap shows Message19, and
		// no second Intent is queued.
		for (MainMenuFragment screen : new MainMenuFragment[] { TstockUploadFragment.newInstance(R.id.mainmenu_item24),
				BuyUploadFragment.newInstance(R.id.mainmenu_item24) }) {
			main.showMainMenuFragment(screen);
			shown(main);
			for (int i = 0; i < 2; i++) {
				TstockTestSupport.mainMenu.pause().stop().restart().resume();
				assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
			}
			View upload = screen.getView().findViewById(R.id.main_upload_button1);
			upload.performClick();
			upload.performClick();
			assertEquals(main.getString(R.string.Message19), ShadowToast.getTextOfLatestToast());
			assertTrue(shadowOf(main).getNextStartedService() != null);
			assertNull(shadowOf(main).getNextStartedService());
		}
	}

	/** A count without lines is not sent and stays pending. */
	@Test
	public void emptyCountIsNotUploaded() {
		TstockMainMenuActivity main = TstockTestSupport.signInWithData("u1");
		// A count without lines is skipped: its flag stays "N", and the status shows Message18c.
		TakeStock count = pendingCount("u1", 0);
		selectMenu(main, R.id.mainmenu_item24);
		((TstockUploadFragment) shown(main)).uploadButton.performClick();
		Intent request = shadowOf(main).getNextStartedService();
		Robolectric.buildIntentService(TstockUploadService.class, request).create().get().onHandleIntent(request);
		ShadowLooper.idleMainLooper();
		count.queryBySerialID(MainMenuActivity.DBAdapter);
		assertEquals("N", count.getUploadFlag());
		assertEquals(main.getString(R.string.Message18c), main.gtv.getText().toString());
	}

	@Test
	public void newerVersionIsInstalledOnlyWhenNoCountWaits() throws Exception {
		TstockMainMenuActivity main = TstockTestSupport.signInWithData("u1");
		// Sign-in starts verifyApkVersionTask. get() waits for it, and the one installer session
		// shows the newer version was installed.
		main.verifyApkVersionTask.get();
		ShadowLooper.idleMainLooper();
		assertEquals(1, main.getPackageManager().getPackageInstaller().getAllSessions().size());

		pendingCount("u1", 1);
		// With a count waiting, a new check shows Message38c and opens no second session.
		new TstockVerifyApkVersionTask(main).execute().get();
		ShadowLooper.idleMainLooper();
		assertEquals(main.getString(R.string.Message38c), ShadowToast.getTextOfLatestToast());
		assertEquals(1, main.getPackageManager().getPackageInstaller().getAllSessions().size());
	}

	@Test
	public void serverSetupIsSavedAndUsed() {
		TstockMainMenuActivity main = TstockTestSupport.signInWithData("u1");
		selectMenu(main, R.id.mainmenu_item21);
		SetupIpPortFragment screen = (SetupIpPortFragment) shown(main);
		assertEquals("127.0.0.1", screen.et1.getText().toString());
		screen.et3.setText("");
		screen.getView().findViewById(R.id.uir003_button1).performClick();
		assertEquals(main.getString(R.string.Message2), main.gtv.getText().toString());

		screen.et1.setText("10.0.2.2");
		screen.et2.setText("8081");
		screen.et3.setText("5223");
		screen.getView().findViewById(R.id.uir003_button1).performClick();
		// The saved address and both ports are read back under the key "U" to prove they were
		// stored.
		SiteIPList site = SiteIPList.read(main, "U");
		assertEquals("10.0.2.2", site.getIp());
		assertEquals(8081, site.getWebPort());
		assertEquals(5223, site.getQueuePort());
	}

	@Test
	public void serverMessagesAreParsed() throws Exception {
		HttpMessage hm = new HttpMessage();
		assertTrue(hm.parseMessage("1001:Connect to 127.0.0.1:1 failed"));
		assertEquals("1001", hm.getReturnCode());
		assertEquals("Connect to 127.0.0.1:1 failed", hm.getReturnMessage());
		assertFalse(hm.parseMessage("Suppliers download started"));
		assertFalse(hm.parseMessage(null));

		Map<String, Map<String, String>> map = new TreeMap<String, Map<String, String>>();
		// toMap files the row's table name under "TableName" and its elements under "Data" with
		// entities decoded. An element the row lacks is simply absent, and a footer line is kept
		// whole under "FOOTER".
		OmUtil.getInstance().toMap(map, "<Root TableName='Products'><ItemNO>A&lt;1&gt;</ItemNO><DownloadSeq>7</DownloadSeq></Root>");
		assertEquals("Products", map.get("TableName").get("TableName"));
		assertEquals("A<1>", map.get("Data").get("ItemNO"));
		assertNull(map.get("Data").get("Unit2"));
		OmUtil.getInstance().toMap(map, "FOOTER:Products=7,0");
		assertEquals("Products=7,0", map.get("FOOTER").get("FOOTER"));
	}
}
