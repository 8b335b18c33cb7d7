/*
 * Browses the device's folders to choose where backups are written, and stores the choice in the
 * activity's private preferences under BACKUP_DIR_KEY. The start folder is the saved path, or the
 * activity's default, or external storage when that path is not a folder. showDir rebuilds the
 * list for each folder opened. A confirmed choice is saved, shown, and wakes whatever thread waits
 * on the activity to run a backup.
 */
package com.torbeno.android.tstock;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.torbeno.android.tstock.view.SetupBackupDirDataAdapter;
import com.torbeno.android.tstock.view.SetupBackupDirDataView;
import com.torbeno.core.MainMenuFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Chooses the folder the counts are backed up into. A tap opens a folder (the first row goes up
 * one level); a long press chooses it, and the next backup is written there.
 */
public class SetupBackupDirFragment extends TstockMainMenuFragment {

	/**
	 * The same key is read when the screen opens and written when a folder is confirmed.
	 */
	public static final String BACKUP_DIR_KEY = "SetupBackupDirFragment.BackupDirKey";

	ListView lv;
	TextView tv1, tv2;
	/**
	 * The folder now listed; showDir replaces it on every navigation.
	 */
	File currentDir;

	public static MainMenuFragment newInstance(int index) {
		SetupBackupDirFragment fragment = new SetupBackupDirFragment();
		Bundle arguments = new Bundle();
		arguments.putInt("index", index);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.main_setup_backupdir, container, false);
		tv1 = (TextView) view.findViewById(R.id.main_setup_backupdir_textView1);
		tv2 = (TextView) view.findViewById(R.id.main_setup_backupdir_textView2);
		lv = (ListView) view.findViewById(R.id.main_setup_backupdir_listView1);

		String backupDir = myActivity.getPreferences(Context.MODE_PRIVATE).getString(BACKUP_DIR_KEY,
				myActivity.getBackupDir());
		// Shows the stored path even when it is not a folder, while the list below may start
		// elsewhere.
		tv1.setText(getString(R.string.backupdir_TextView1) + backupDir);
		currentDir = new File(backupDir);
		// For example, a saved path on a removed card fails isDirectory, so browsing starts at
		// external storage.
		if (!currentDir.isDirectory()) {
			currentDir = Environment.getExternalStorageDirectory();
		}
		showDir(currentDir);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// A tap on the "up one level" row works like any other row, because that row
				// carries the parent folder as its File.
				showDir(((SetupBackupDirDataView) lv.getAdapter().getItem(position)).getFile());
			}
		});
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				getAlertDialogForChoose(((SetupBackupDirDataView) lv.getAdapter().getItem(position)).getFile()).show();
				// Returning true consumes the long press, so the item click listener does not also
				// open the folder.
				return true;
			}
		});
		return view;
	}

	/** Lists a folder: first the way up, then its folders by name. */
	private void showDir(File dir) {
		currentDir = dir;
		tv2.setText(getString(R.string.backupdir_current_dir) + dir.getAbsolutePath());
		List<SetupBackupDirDataView> rows = new ArrayList<SetupBackupDirDataView>();
		// The root has no parent, so its list has no way-up row.
		if (dir.getParentFile() != null) {
			rows.add(new SetupBackupDirDataView(getString(R.string.backupdir_up_one_level), dir.getParentFile()));
		}
		// listFiles gives null when the folder cannot be read; the list then holds only the way-up
		// row.
		File[] children = dir.listFiles();
		if (children != null) {
			// File ordering compares path names as strings, so on the device folders sort
			// case-sensitively.
			Arrays.sort(children);
			for (File child : children) {
				// Plain files are left out; only folders can be chosen or opened.
				if (child.isDirectory()) {
					rows.add(new SetupBackupDirDataView(child.getName(), child));
				}
			}
		}
		lv.setAdapter(new SetupBackupDirDataAdapter(myActivity, rows));
	}

	private AlertDialog getAlertDialogForChoose(final File dir) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(myActivity);
		dialog.setTitle(R.string.backupdir_Message1);
		dialog.setMessage(getString(R.string.backupdir_Message2) + dir.getAbsolutePath());
		dialog.setPositiveButton(R.string.Button1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				SharedPreferences.Editor editor = myActivity.getPreferences(Context.MODE_PRIVATE).edit();
				editor.putString(BACKUP_DIR_KEY, dir.getAbsolutePath());
				// commit writes synchronously, so the new path is stored before the backup thread
				// is woken below.
				editor.commit();
				tv1.setText(getString(R.string.backupdir_TextView1) + dir.getAbsolutePath());
				// the next backup goes to the new folder
				synchronized (myActivity) {
					// notify must be called while holding the activity's monitor, or it throws
					// IllegalMonitorStateException.
					myActivity.setNeedBackup(true);
					myActivity.notify();
				}
			}
		});
		// A null listener only dismisses the dialog and leaves the stored folder unchanged.
		dialog.setNegativeButton(R.string.Button2, null);
		return dialog.create();
	}
}
