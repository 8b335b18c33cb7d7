/*
 * Robolectric tests that sign in through TstockTestSupport and drive the main menu. They open
 * screens with selectMenu by menu item ID, reach the displayed fragment with shown, and check
 * views, activity preferences, database tables and files. The backup runs on its own thread, so
 * backup and backupThreads poll in bounded sleep loops instead of waiting on it directly. The
 * thread test takes its baseline count right after sign-in and expects one thread fewer while the
 * activity is stopped.
 */
package com.torbeno.android.tstock;

import static com.torbeno.android.tstock.TstockTestSupport.selectMenu;
import static com.torbeno.android.tstock.TstockTestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.torbeno.android.tstock.om.Warehouse;
import com.torbeno.core.MainMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Company choice, backup, tablet serial and developer info. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

	@Test
	public void choosingACompanySwitchesToItsTables() {
		TstockMainMenuActivity main = TstockTestSupport.signInWithData("u1");
		// Menu item 22 opens the company choice. Spinner position 1 is the second company, which
		// the assertions below expect to have company ID 2.
		selectMenu(main, R.id.mainmenu_item22);
		((Spinner) shown(main).getView().findViewById(R.id.set_company_spinner1)).setSelection(1);
		shown(main).getView().findViewById(R.id.set_company_button1).performClick();

		assertTrue(shown(main) instanceof QueryTstockFragment);
		assertEquals(2, main.currentCompany.getCompanyID());
		assertEquals("Northridge Retail Ltd.", ((TextView) main.findViewById(R.id.global_textView1)).getText().toString());
		// A fresh Warehouse takes its table name from the company now selected, so the suffix
		// proves the switch reached the table layer and not just the title text.
		Warehouse warehouse = new Warehouse();
		assertTrue(warehouse.testTableExists(MainMenuActivity.DBAdapter));
		assertEquals("Warehouse_2", warehouse.getTableName());
	}

	/** Waits for the backup thread to write the file. */
	private static String backup(File dir) throws Exception {
		// The file name carries today's date as yyyyMMdd, so each day has one backup file.
		File file = new File(dir, "TSTOCK_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".txt");
		// The loop polls at most 100 times, 50 ms apart, which is about five seconds. If the file
		// never appears, readAllBytes throws and the test fails.
		for (int i = 0; i < 100 && !file.exists(); i++) {
			Thread.sleep(50);
		}
		// The file can exist before the writer has finished, so a short extra pause lets the
		// content settle before it is read.
		Thread.sleep(100);
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	@Test
	public void countsAreBackedUpIntoTheChosenFolder() throws Exception {
		TstockMainMenuActivity main = TstockTestSupport.signInWithData("u1");
		// Opening a count gives the backup something to write. The marker line checked below
		// appears in every backup read here.
		CountingTest.openCount(main, 0, 0);
		File defaultDir = new File(main.getBackupDir());
		assertTrue(backup(defaultDir).contains("---~~~seperate_line_atomic~~~---"));

		File chosen = new File(defaultDir.getParentFile(), "backup2");
		chosen.mkdirs();
		selectMenu(main, R.id.mainmenu_item25);
		ListView folders = (ListView) shown(main).getView().findViewById(R.id.main_setup_backupdir_listView1);
		// Row 0 of the folder list moves up one level, so the sibling folder backup2 becomes
		// visible.
		shadowOf(folders).performItemClick(0); // up one level
		// Each row is rendered through the adapter to read its label. A long press on the row
		// named backup2 asks whether to use that folder.
		for (int i = 0; i < folders.getCount(); i++) {
			if ("backup2".equals(((TextView) folders.getAdapter().getView(i, null, folders)
					.findViewById(R.id.setup_backupdir_row_TextView1)).getText().toString())) {
				folders.getOnItemLongClickListener().onItemLongClick(folders, null, i, i);
			}
		}
		// Confirming stores the path under BACKUP_DIR_KEY in the activity's private preferences.
		// Idling the main looper runs the work posted by the click before the preference is read.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(chosen.getAbsolutePath(), main.getPreferences(Context.MODE_PRIVATE)
				.getString(SetupBackupDirFragment.BACKUP_DIR_KEY, null));
		assertTrue(backup(chosen).contains("---~~~seperate_line_atomic~~~---"));
	}

	/** The threads running the main menu's backup loop. */
	private static long backupThreads() {
		// Counts live threads with any stack frame in a nested or anonymous class of
		// TstockMainMenuActivity, whose names all start with the outer name plus '$'. Any such
		// thread counts, not only the backup loop.
		return Thread.getAllStackTraces().values().stream().filter(frames -> java.util.Arrays.stream(frames)
				.anyMatch(f -> f.getClassName().startsWith(TstockMainMenuActivity.class.getName() + "$"))).count();
	}

	/** Waits up to two seconds for the number of backup threads to reach the given one. */
	private static long backupThreads(long expected) throws InterruptedException {
		// Polls at most 40 times, 50 ms apart, and returns the final count whether or not it
		// matches, so a failing assertEquals shows the real number.
		for (int i = 0; i < 40 && backupThreads() != expected; i++) {
			Thread.sleep(50);
		}
		return backupThreads();
	}

	/** Leaving the app ends its backup thread, and coming back starts one again. */
	@Test
	public void leavingAndComingBackKeepsOneBackupThread() throws Exception {
		TstockTestSupport.signInWithData("u1");
		long running = backupThreads();
		// Two rounds catch a resume that adds a thread without the stop having ended the old one.
		for (int i = 0; i < 2; i++) {
			TstockTestSupport.mainMenu.pause().stop();
			assertEquals(running - 1, backupThreads(running - 1));
			TstockTestSupport.mainMenu.restart().resume();
			assertEquals(running, backupThreads(running));
		}
	}

	/** The start removes backups older than BuyBackupFileDays and other devices' markers. */
	@Test
	public void startCleansTheBackupFolder() throws Exception {
		// A fresh process and a first sign-in only supply the backup folder. The files are planted
		// before the second sign-in, whose start does the cleaning.
		TstockTestSupport.newProcess();
		TstockMainMenuActivity first = TstockTestSupport.signIn("u1", -1);
		File dir = new File(first.getBackupDir());
		dir.mkdirs();
		File old = new File(dir, "TSTOCK_20000101.txt");
		old.createNewFile();
		// 400L forces long arithmetic: 400 × 24 × 3600 × 1000 is 34,560,000,000 ms, which would
		// overflow an int.
		old.setLastModified(System.currentTimeMillis() - 400L * 24 * 3600 * 1000);
		// This file keeps the current modification time, so its age, not its name, is what keeps
		// it.
		File recent = new File(dir, "TSTOCK_recent.txt");
		recent.createNewFile();
		// Any .id file except this device's own is removed, and the start writes DEVICE_ID.id.
		File otherDevice = new File(dir, "otherdevice.id");
		otherDevice.createNewFile();

		TstockTestSupport.signIn("u1", -1);
		assertFalse(old.exists());
		assertTrue(recent.exists());
		assertFalse(otherDevice.exists());
		assertTrue(new File(dir, TstockTestSupport.DEVICE_ID + ".id").exists());
	}

	@Test
	public void tabletSerialAndDeveloperInfoAreShown() {
		TstockMainMenuActivity main = TstockTestSupport.signInWithData("u1");
		selectMenu(main, R.id.mainmenu_item31);
		// Menu item 31 shows the device ID, and item 33 shows the app name string and version
		// text.
		assertEquals(TstockTestSupport.DEVICE_ID, ((TextView) shown(main).getView()
				.findViewById(R.id.main_show_tablet_serail_no_textView1)).getText().toString());
		selectMenu(main, R.id.mainmenu_item33);
		assertEquals(main.getString(R.string.likname), ((TextView) shown(main).getView()
				.findViewById(R.id.main_show_develop_info_textView12)).getText().toString());
		assertEquals("1.0", ((TextView) shown(main).getView()
				.findViewById(R.id.main_show_develop_info_textView52)).getText().toString());
	}
}
