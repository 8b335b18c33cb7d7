/*
 * Builds a checklist from the downloadTableNameMapping string resource, holding a dim-screen wake
 * lock while the screen is shown. The download button joins the checked table names with commas,
 * locks this screen and the activity's header and menu, and starts TstockDataDownloadIntentService
 * with the server, account, company and device values. Rows leave the list through
 * removeFromToDoTableList. The return button restores the header and menu, wakes any thread
 * waiting on the activity and opens the stock query screen. tableNames and adapter must stay
 * aligned by position throughout.
 */
package com.torbeno.android.tstock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torbeno.core.MainMenuFragment;
import com.torbeno.core.om.SiteIPList;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the tables to download as a checklist and starts TstockDataDownloadIntentService for the
 * checked ones. Finished tables leave the list; the activity's receiver shows the progress and
 * the result.
 */
public class TstockDownloadFragment extends TstockMainMenuFragment {

	ListView lv;
	Button b1, b2, b3, b4;
	ProgressBar bar;
	TextView tvProgress;
	/**
	 * Set when a download starts; while it is true, the download button only shows a toast.
	 */
	boolean isDownload = false;
	/** Table (om class) names of the list's rows, by position. */
	List<String> tableNames = new ArrayList<String>();
	/**
	 * Holds the labels in the same positions as tableNames.
	 */
	ArrayAdapter<String> adapter;
	SiteIPList omSIP;
	/**
	 * Acquired in init and released in onStop.
	 */
	PowerManager.WakeLock wakeLock;

	public static MainMenuFragment newInstance(int index) {
		TstockDownloadFragment fragment = new TstockDownloadFragment();
		Bundle arguments = new Bundle();
		arguments.putInt("index", index);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// init loads omSIP, which the download button's handler reads.
		init();
		return download(inflater, container);
	}

	@Override
	public void onStop() {
		super.onStop();
		myActivity.gtv.setText("");
		wakeLock.release();
	}

	private void init() {
		PowerManager pm = (PowerManager) myActivity.getSystemService(Context.POWER_SERVICE);
		// A dim-screen wake lock keeps the device awake with the screen on while the download
		// screen is shown.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		wakeLock.acquire();
		omSIP = getSiteIP("U");
	}

	private View download(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.main_tstockdownload, container, false);
		lv = (ListView) view.findViewById(R.id.main_tstockdownload_listView1);
		bar = (ProgressBar) view.findViewById(R.id.main_tstockdownload_progressBar1);
		tvProgress = (TextView) view.findViewById(R.id.main_tstockdownload_textView2);
		// Called before b3 and b4 are looked up; it does not use them.
		startDownloadFileListTask(true);

		b1 = (Button) view.findViewById(R.id.main_tstockdownload_button1);
		b1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isDownload) {
					Toast.makeText(myActivity, R.string.Message19, Toast.LENGTH_SHORT).show();
					return;
				}
				StringBuffer sb = new StringBuffer();
				// get returns false for positions never checked, so unchecked rows are skipped.
				SparseBooleanArray checked = lv.getCheckedItemPositions();
				for (int i = 0; i < lv.getCount(); i++) {
					if (checked.get(i)) {
						// For example, with names A, B and C and rows 0 and 2 checked, the result
						// is "A,C".
						sb.append(sb.length() == 0 ? "" : ",").append(tableNames.get(i));
					}
				}
				// No checked row: nothing starts, and the message appears both as a toast and in
				// the header.
				if (sb.length() == 0) {
					Toast.makeText(myActivity, R.string.Message27, Toast.LENGTH_LONG).show();
					myActivity.gtv.setText(R.string.Message27);
					return;
				}
				myActivity.gtv.setText("");
				// While the download runs, the list, select buttons, header icons and menu are off.
				lv.setEnabled(false);
				b3.setEnabled(false);
				b4.setEnabled(false);
				bar.setProgress(0);
				bar.setVisibility(View.VISIBLE);
				tvProgress.setText("0%");
				tvProgress.setVisibility(View.VISIBLE);
				isDownload = true;
				// Turns off the header icons and menu items that would leave this screen during
				// the download.
				setOthersEnabled(false);
				ProgressBar globalBar = (ProgressBar) myActivity.findViewById(R.id.global_progressBar1);
				globalBar.setProgress(0);
				globalBar.setVisibility(View.VISIBLE);

				Intent intent = new Intent(myActivity.getBaseContext(), TstockDataDownloadIntentService.class);
				intent.putExtra("ip", omSIP.getIp());
				intent.putExtra("siteName", DEVICEID);
				intent.putExtra("http_port", String.valueOf(omSIP.getWebPort()));
				intent.putExtra("xmpp_port", String.valueOf(omSIP.getQueuePort()));
				intent.putExtra("DownloadURI", getString(R.string.DownloadURI));
				intent.putExtra("DownloadFinishURI", getString(R.string.DownloadFinishURI));
				intent.putExtra("LastReceivedDataURI", getString(R.string.LastReceivedDataURI));
				intent.putExtra("accountNo", myActivity.omCurrentAccount.getAccountNo());
				intent.putExtra("tableNameList", sb.toString());
				// Sent empty on purpose from this screen; the service receives all the other
				// values from the fields above.
				intent.putExtra("lineDate", "");
				intent.putExtra("companyID", String.valueOf(myActivity.currentCompany.getCompanyID()));
				intent.putExtra("pdaID", myActivity.omCurrentSysProfile.getPdaId());
				myActivity.startService(intent);
			}
		});

		b2 = (Button) view.findViewById(R.id.main_tstockdownload_button2);
		b2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myActivity.gtv.setText("");
				// Restores what the download turned off, because this button is the way back out.
				setOthersEnabled(true);
				synchronized (myActivity) {
					// The activity's monitor must be held to call notify.
					myActivity.notify();
				}
				myActivity.showMainMenuFragment(QueryTstockFragment.newInstance(R.id.mainmenu_item32));
			}
		});
		b3 = (Button) view.findViewById(R.id.main_tstockdownload_button3);
		b3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setAllChecked(true);
			}
		});
		b4 = (Button) view.findViewById(R.id.main_tstockdownload_button4);
		b4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setAllChecked(false);
			}
		});
		return view;
	}

	/** Header icons and menu, which other screens would reach. */
	private void setOthersEnabled(boolean enabled) {
		myActivity.giv.setEnabled(enabled);
		myActivity.iv3.setEnabled(enabled);
		myActivity.ivBT4.setEnabled(enabled);
		myActivity.ivBT5.setEnabled(enabled);
		myActivity.menu.findItem(R.id.mainmenu_item1).setEnabled(enabled);
		myActivity.menu.findItem(R.id.mainmenu_item2).setEnabled(enabled);
		myActivity.menu.findItem(R.id.mainmenu_item3).setEnabled(enabled);
	}

	private void setAllChecked(boolean checked) {
		// Applies to every row in the list, including rows whose tables are already done.
		for (int i = 0; i < lv.getCount(); i++) {
			lv.setItemChecked(i, checked);
		}
	}

	/**
	 * Lists every table the app downloads (downloadTableNameMapping: Name=label pairs, in download
	 * order), all checked when checkAll.
	 */
	public void startDownloadFileListTask(boolean checkAll) {
		// Cleared so that a second call rebuilds the list instead of appending to it.
		tableNames.clear();
		List<String> labels = new ArrayList<String>();
		for (String pair : getString(R.string.downloadTableNameMapping).split(",")) {
			// For example, the pair "Item=Items" adds "Item" to tableNames and "Items" as the
			// visible label.
			String[] nameLabel = pair.split("=");
			tableNames.add(nameLabel[0]);
			labels.add(nameLabel[1]);
		}
		// This row layout draws a check box for each label.
		adapter = new ArrayAdapter<String>(myActivity, android.R.layout.select_dialog_multichoice, labels);
		lv.setAdapter(adapter);
		setAllChecked(checkAll);
	}

	/** A table is done: it leaves the list. Names not listed (Company, Phrase) are ignored. */
	public void removeFromToDoTableList(String tableName) {
		// indexOf finds the first matching name, and its position is also the label's position in
		// the adapter.
		int position = tableNames.indexOf(tableName);
		if (position >= 0) {
			tableNames.remove(position);
			// remove deletes the first label equal to the one fetched, so labels must be distinct
			// to keep both lists aligned.
			adapter.remove(adapter.getItem(position));
		}
	}
}
