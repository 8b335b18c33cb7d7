/*
 * Runs the stock-taking app's main menu screen. It hosts menu fragments in one frame and switches
 * between them. onCreate shares or opens the database adapter and picks the first screen from the
 * company ID. onStart registers the download and upload receivers, creates the TakeStock and
 * TakeStockDetail tables when they are absent, starts a backup thread, prunes the backup folder
 * and checks the app version. onStop undoes the receivers and the thread. The thread and the
 * lifecycle methods share isAlive and needBackup and coordinate through this activity's monitor.
 */
package com.torbeno.android.tstock;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.torbeno.android.tstock.om.TakeStock;
import com.torbeno.android.tstock.om.TakeStockDetail;
import com.torbeno.android.tstock.view.UploadTstockView;
import com.torbeno.core.Constant;
import com.torbeno.core.LikSysAdvActivity;
import com.torbeno.core.MainMenuActivity;
import com.torbeno.core.MainMenuFragment;
import com.torbeno.core.util.FileUtil;
import com.torbeno.core.util.HttpMessage;
import com.torbeno.core.view.CompanyNameView;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TstockMainMenuActivity extends MainMenuActivity {
	
	
	/**
	 * 60*60*1000 = 3,600,000 ms, the timeout the idle backup thread waits before it checks
	 * needBackup again.
	 */
	private final int THREAD_WAIT_INTERVAL = 60*60*1000;//1小時後再執行的interval
	/**
	 * Loop condition of the backup thread. onStop clears it under the activity monitor.
	 */
	private boolean isAlive = true;
	/**
	 * Starts true, so the first pass of a new thread writes a backup right away. The thread resets
	 * it to false after each pass.
	 */
	private boolean needBackup = true;
	/**
	 * Retention in days for files in the backup folder, read from the BuyBackupFileDays string
	 * resource. cleanup uses it to find old files.
	 */
	private int iBuyBackupFileDays;
	/**
	 * Android ID of the device. cleanup keeps one "<DEVICEID>.id" marker file in the backup
	 * folder.
	 */
	String DEVICEID;
	
	Menu menu;
	/**
	 * Set in onCreate when the profile's company number equals "XYU", ignoring case. isLIK works
	 * the same way for "LIK".
	 */
	public boolean isXYU = false;
	public boolean isLIK = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate called!");
		
		DEVICEID = Settings.System.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
		
		// When LikSysAdvActivity already holds an adapter, it is shared and re-pointed at this
		// company and context. Otherwise a new TstockDBAdapter is opened. currentCompany is read
		// from the intent only inside this branch.
		if(DBAdapter==null)
		{
			//取得傳過來的DB路徑及其他組態資訊
			Intent thisIntent = getIntent();
			currentCompany = (CompanyNameView) thisIntent.getSerializableExtra(KEY_COMPANYID);
			
			if(LikSysAdvActivity.DBAdapter!=null)
			{
				DBAdapter = LikSysAdvActivity.DBAdapter;
				DBAdapter.setCompanyID(currentCompany.getCompanyID());
				DBAdapter.setCtx(this);
			}
			else {
				DBAdapter = new TstockDBAdapter(this,true,currentCompany.getCompanyID());//true,打開
			}
		}

		super.onCreate(savedInstanceState);
		
		// Company ID 0 opens the company-setup screen first. Any other ID opens the query screen.
		if(currentCompany.getCompanyID()!=0)
		showMainMenuFragment(QueryTstockFragment.newInstance(R.id.mainmenu_item32));//一進來後顯示的畫面
		else
		showMainMenuFragment(SetCompanyFragment.newInstance(R.id.mainmenu_item22));//一進來後顯示的畫面
		
		// Integer.parseInt throws NumberFormatException if the resource is not a plain integer.
		iBuyBackupFileDays = Integer.parseInt(getResources().getString(R.string.BuyBackupFileDays));
		if(omCurrentSysProfile.getCompanyNo().equalsIgnoreCase("XYU"))
			isXYU = true;
		if(omCurrentSysProfile.getCompanyNo().equalsIgnoreCase("LIK"))
			isLIK = true;
	}

	@Override
	protected void onStart() {
		Log.d(TAG, "onStart called!");
		super.onStart();

		// The single intentFilter field is rebuilt for each registration, so each receiver listens
		// only to its own service's action. Both registrations are undone in onStop.
		intentFilter = new IntentFilter();
		intentFilter.addAction(TstockDataDownloadIntentService.LIKSYS_COREDATA_DOWNLOAD_ACTION);
		registerReceiver(intentReceiver, intentFilter);
		intentFilter = new IntentFilter();
		intentFilter.addAction(TstockUploadService.LIKSYS_COREDATA_UPLOAD_ACTION);
		registerReceiver(intentReceiverUpload, intentFilter);
		TakeStock takeStockObj = new TakeStock();
		// The table is built only when testTableExists reports it missing. The order is: drop
		// (when a drop command exists), create, then each index command.
		if (!takeStockObj.testTableExists(DBAdapter)) {
			SQLiteDatabase db = DBAdapter.getdb();
			String dropCMD = takeStockObj.getDropCMD();
			if (dropCMD!=null){
				db.execSQL(dropCMD);
			}
			String createCMD = takeStockObj.getCreateCMD(); 
			if (createCMD!=null){
				db.execSQL(createCMD);
			}
			String[] createCIndex = takeStockObj.getCreateIndexCMD();
			for(int i=0;i<createCIndex.length;i++){
				db.execSQL(createCIndex[i]);
			}
		}
		TakeStockDetail takeStockDetailObj = new TakeStockDetail();
		// Same drop/create/index sequence as above, for the detail table.
		if (!takeStockDetailObj.testTableExists(DBAdapter)) {
			SQLiteDatabase db = DBAdapter.getdb();
			String dropCMD = takeStockDetailObj.getDropCMD();
			if (dropCMD!=null){
				db.execSQL(dropCMD);
			}
			String createCMD = takeStockDetailObj.getCreateCMD(); 
			if (createCMD!=null){
				db.execSQL(createCMD);
			}
			String[] createCIndex = takeStockDetailObj.getCreateIndexCMD();
			for(int i=0;i<createCIndex.length;i++){
				db.execSQL(createCIndex[i]);
			}
		}
		// 背景執行緒：需要時把盤點資料備份到備份目錄
		isAlive = true;	
		// This thread sleeps until needBackup is true. It then dumps every take-stock record with
		// its details into one text file per system and day.
		new Thread(new Runnable() {
			
			public void run() {
				while (isAlive) {
					Log.d(TAG, "needBackup=" + needBackup);
					// The activity's monitor is the lock that onStop notifies on. onStop's
					// synchronized block also waits for a backup that is being written to finish.
					synchronized (TstockMainMenuActivity.this) {
						if (!needBackup) {
							try {
								// wait releases the monitor. It returns after one hour or on
								// onStop's notifyAll, and continue then re-checks isAlive before
								// anything else.
								TstockMainMenuActivity.this.wait(THREAD_WAIT_INTERVAL);
							} catch (InterruptedException ex) {
								// Ignore
							}
							continue;
						} else {
							// The flag is cleared before writing, so a failed write is not retried
							// until someone sets it again.
							needBackup = false;
							Log.i(TAG, "start backup...");

							// The folder saved in preferences takes priority. Unlike cleanup, the
							// fallback from getBackupDir is not saved back here.
							SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
							String backupDir = prefs.getString(
									SetupBackupDirFragment.BACKUP_DIR_KEY, null);
							if (backupDir==null)
								backupDir = getBackupDir();
							Log.d(TAG, "backupDir in run=" + backupDir);
							
							// The name is the system number, "_" and today's date in
							// Constant.sqliteDFS format plus ".txt". Every backup on the same day
							// therefore targets the same file.
							String yyyymmdd = Constant.sqliteDFS
									.format(new Date());
							String fn = omCurrentSysProfile.getSystemNo()
										+"_"+ yyyymmdd + ".txt";
							File currentBackupFD = new File(backupDir + "/"
									+ fn);
							FileUtil fu = new FileUtil(currentBackupFD);

							StringBuffer sb = new StringBuffer();
							try {
								// The query object is loaded with the current company, account
								// number and PDA ID before getTakeStockList reads the headers
								// through DBAdapter.
								TakeStock ts = new TakeStock();
								ts.setCompanyID(currentCompany.getCompanyID());
								ts.setUserNo(omCurrentAccount.getAccountNo());
								ts.setPdaID(omCurrentSysProfile.getPdaId());
						        Log.d(TAG, "DBAdapter.getCompanyID()="+DBAdapter.getCompanyID());
						        Log.d(TAG, "currentCompany.getCompanyID()="+currentCompany.getCompanyID());
								List<TakeStock> tsList = ts.getTakeStockList(DBAdapter);
								for(TakeStock tso : tsList)
								{
									// Each header's details are looked up by company, PDA,
									// warehouse and the header's serial ID.
									TakeStockDetail tst = new TakeStockDetail();
									tst.setCompanyID(tso.getCompanyID());
									tst.setPdaID(tso.getPdaID());
									tst.setWareID(tso.getWareID());
									tst.setTakeSerialID(tso.getSerialID());
									
									List<TakeStockDetail> tstList = tst.getTakeStockDetailByTakeStockKey(DBAdapter);
									
									for(TakeStockDetail tstd : tstList)
									{
										// Every detail is stamped with the current account number
										// before it is serialized.
										tstd.setUserNo(omCurrentAccount.getAccountNo());
										// Layout: each detail line is followed by a separate_line
										// marker, and each header ends with a separate_line_atomic
										// marker. For example, a header with two details writes
										// detail, marker, detail, marker, atomic. A header with no
										// details writes only the atomic line.
										sb.append(tstd.toString());
										sb.append("---~~~seperate_line~~~---");
										sb.append("\n");
									}
									sb.append("---~~~seperate_line_atomic~~~---");//每一盤(一張TakeStock)為最小單位
									sb.append("\n");
								}
								// The whole text is written in one call. An IOException is only
								// logged, and needBackup stays false.
								fu.write(sb.toString());
							} catch (IOException ex) {
								Log.e(TAG, "write file error");
							}
						}
					}

				}

			}

		}).start();

		
		//要先確認清理一下 Backup 目錄
		cleanup();
		
		
		// Runs after the tables, thread and cleanup are set up, each time the activity starts.
		verifyApkVersionTask = new TstockVerifyApkVersionTask(this);
		verifyApkVersionTask.execute();

	}

	@Override
	protected void onStop() {
		Log.d(TAG, "onStop called!");
		super.onStop();

		// Pairs with the registrations in onStart. Both receivers must be registered when this
		// runs.
		unregisterReceiver(intentReceiver);
		unregisterReceiver(intentReceiverUpload);
		// ends the backup thread; onStart starts a new one
		synchronized (this) {
			// Setting the flag under the monitor and calling notifyAll wakes a waiting thread at
			// once, so it sees isAlive false and exits. The next onStart sets isAlive again and
			// starts a new thread.
			isAlive = false;
			notifyAll();
		}
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy called!");
		super.onDestroy();
		// Removes the remembered category, search and list positions so they do not carry over
		// into the next instance of this activity.
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(SubProductsAddFragment.LAST_SELECTED_CATEGORY_KEY);
		editor.remove(SubProductsAddFragment.LAST_SELECTED_SEARCH_KEY);
		editor.remove(SubProductsAddFragment.LAST_SELECTED_SEARCHVALUE_KEY);
		editor.remove(SubProductsAddFragment.LAST_SELECTED_LVPOSITION_KEY);
		editor.remove(SubScanInputFragment.LAST_SELECTED_LVPOSITION_KEY);		
		editor.commit();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.main, menu);
		this.menu = menu;
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d(TAG, item.getTitle().toString() + " selected!");
		MainMenuFragment current = (MainMenuFragment) getFragmentManager().findFragmentById(
				R.id.main_frameLayout1);
		// Selecting the screen already shown does nothing. Past this check, current's index can
		// never equal the item ID, so every case below ends up creating a new fragment.
		if (current != null && current.getIndex() == item.getItemId()) // No need to change view
			return true;

		switch (item.getItemId()) {
		case R.id.mainmenu_item1:
			showMainMenuFragment((current == null || current.getIndex() != R.id.mainmenu_item1) ? CollectFragment
					.newInstance(R.id.mainmenu_item1) : current);

			return true;
	
		case R.id.mainmenu_item21:
			showMainMenuFragment((current == null || current.getIndex() != R.id.mainmenu_item21) ? SetupIpPortFragment
					.newInstance(R.id.mainmenu_item21) : current);

			return true;
		case R.id.mainmenu_item22:
			showMainMenuFragment((current == null || current.getIndex() != R.id.mainmenu_item22) ? SetCompanyFragment
					.newInstance(R.id.mainmenu_item22) : current);
			
			return true;
		case R.id.mainmenu_item23:
			showMainMenuFragment((current == null || current.getIndex() != R.id.mainmenu_item23) ? TstockDownloadFragment
					.newInstance(R.id.mainmenu_item23) : current);

			return true;
		case R.id.mainmenu_item24:
			showMainMenuFragment((current == null || current.getIndex() != R.id.mainmenu_item24) ? TstockUploadFragment
					.newInstance(R.id.mainmenu_item24) : current);

			return true;				
		case R.id.mainmenu_item25:
			showMainMenuFragment((current == null || current.getIndex() != R.id.mainmenu_item25) ? SetupBackupDirFragment
					.newInstance(R.id.mainmenu_item25) : current);

			return true;			
		case R.id.mainmenu_item31:
			showMainMenuFragment((current == null || current.getIndex() != R.id.mainmenu_item31) ? ShowTabletSerialNoFragment
					.newInstance(R.id.mainmenu_item31) : current);

			return true;	
		case R.id.mainmenu_item33:
			showMainMenuFragment((current == null || current.getIndex() != R.id.mainmenu_item33) ? ShowDevelopInfoFragment
					.newInstance(R.id.mainmenu_item33) : current);

			return true;							
		default:
			// Any item not handled here goes to MainMenuActivity.
			return super.onOptionsItemSelected(item);
		}

	}
	
	@Override
	protected void doAddByBarCode(String barCode) {
		if (getFragmentManager() != null) {

			MainMenuFragment current = (MainMenuFragment) getFragmentManager().findFragmentById(
					R.id.main_frameLayout1);
			if (current instanceof CollectFragment) {
				CollectFragment cf = (CollectFragment) current;
				cf.doAddByBarCode(barCode);
			} else {
				Toast.makeText(this, "not CollectFragment", Toast.LENGTH_LONG)
						.show();
			}
		} else {
			Toast.makeText(this, "FragmentManager is null", Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	protected AlertDialog getAlertDialogForDisconnectBluetooth(String msg1, String msg2) {
		AlertDialog.Builder confirmIfConnectCCorder = new AlertDialog.Builder(this);
		confirmIfConnectCCorder.setTitle(msg1);
		confirmIfConnectCCorder.setMessage(msg2);
		confirmIfConnectCCorder.setPositiveButton(
				getResources().getString(R.string.Button1),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						Fragment current = getFragmentManager().findFragmentById(R.id.main_frameLayout1);
						if (current instanceof CollectFragment) {
							CollectFragment cf = (CollectFragment) current;
							if(cf.tv2 != null && !cf.tv2.getText().toString().equals("")){
								cf.clearTopProductsInfo();
								if(cf.mCurrentTab.equals(CollectFragment.TAB_SCANINPUT))
									cf.resetToScanMode();
							}
						}

					}
				});

		confirmIfConnectCCorder.setNegativeButton(
				getResources().getString(R.string.Button2),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// do nothing
					}
				});

		return confirmIfConnectCCorder.create();
	}
	
	@Override
	protected void doForConnectBluetooth() {
		Fragment current = this.getFragmentManager().findFragmentById(
				R.id.main_frameLayout1);
		if (current instanceof CollectFragment) {
			CollectFragment cf = (CollectFragment) current;
			cf.clearTopProductsInfo();
			cf.resetToScanMode();
		}

	}
	
	@Override
	protected void doForDisconnectBluetooth() {
		Fragment current = this.getFragmentManager().findFragmentById(
				R.id.main_frameLayout1);
		if (current instanceof CollectFragment) {
			CollectFragment cf = (CollectFragment) current;
			cf.clearTopProductsInfo();
		}

	}

	public boolean isNeedBackup() {
		return needBackup;
	}

	/**
	 * Not synchronized and does not notify. An idle backup thread sees the new value only at its
	 * next wake-up, at most THREAD_WAIT_INTERVAL later.
	 */
	public void setNeedBackup(boolean needBackup) {
		this.needBackup = needBackup;
	}

	/**
	 * The resource strings are appended straight to the external storage path, so they must start
	 * with a separator to name a subfolder. The BuyBackupExtDir folder wins only if it already
	 * exists. Otherwise the BuyBackupDir path is returned, whether or not it exists.
	 */
	protected String getBackupDir() {
		String extBackupDir = Environment.getExternalStorageDirectory()
				+ getResources().getString(R.string.BuyBackupExtDir);
		
		File extBackupFolder = new File(extBackupDir);
		if (extBackupFolder.exists()){
			return extBackupDir;
		
		}
		
		return Environment.getExternalStorageDirectory()
				+ getResources().getString(R.string.BuyBackupDir);
		
	}
	
	
	// clean up old files in the backup directory
	private void cleanup() {
		
		// Cutoff = now minus iBuyBackupFileDays. With 7 days, any file last modified more than 7
		// days ago is deleted below.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, 0 - iBuyBackupFileDays);
		
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		String backupDir = prefs.getString(
				SetupBackupDirFragment.BACKUP_DIR_KEY, null);
		// The resolved fallback folder is saved so later runs and the backup thread read the same
		// path from preferences.
		if (backupDir == null)
		{
			backupDir = getBackupDir();
			
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(SetupBackupDirFragment.BACKUP_DIR_KEY, backupDir);
			editor.commit();
		}
		
		Log.d(TAG, "backupDir=" + backupDir);		
		
		File bkFile = new File(backupDir);
		File[] exp = bkFile.listFiles();
		// listFiles returns null when the folder is missing or not a directory. Nothing is pruned
		// then, and no .id marker is created.
		if (exp == null)
			return;
		// Every entry is age-checked, .id markers included. An old marker of this device may be
		// deleted here and recreated below.
		for (int i = 0; i < exp.length; i++) {
			File ef = exp[i];
			Date lstDate = new Date(ef.lastModified());
			Log.d(TAG, ef.getName() + ",lastModified=" + lstDate);
			if (lstDate.before(cal.getTime())) {
				if (ef.delete())
					Log.i(TAG, ef.getName() + " deleted!");
			}
		}
		
		// The folder is listed again after pruning, so only surviving .id files are seen.
		File[] deviceidFile = bkFile.listFiles(new FilenameFilter() {
			
			@Override
			public boolean accept(File dir, String filename) {
				if (filename.endsWith(".id"))
					return true;
				else
					return false;
			}
		});
		if (deviceidFile != null){
			Log.d(TAG, "deviceidFile size="+deviceidFile.length);
			boolean hasOwnDeviceIdFlag = false;
			for (File df:deviceidFile){
				// A marker whose name does not contain this device's ID is deleted. If no marker
				// contains it, "<DEVICEID>.id" is created, leaving at most one marker of this
				// device.
				if (df.getName().indexOf(DEVICEID) < 0){
					df.delete();
				}else{
					hasOwnDeviceIdFlag = true;
				}
			}
			if (!hasOwnDeviceIdFlag){
				try {
					new File(backupDir+"/"+DEVICEID+".id").createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	/**
	 * Routes messages from the download service by prefix. "Toast:" shows text, "Progress:" moves
	 * the bar and "UpdateTableList:" removes a finished table. Anything else is a final result.
	 */
	private BroadcastReceiver intentReceiver = new BroadcastReceiver(){
		
		MainMenuFragment mmf = null;
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "intentReceiver..."+intent.getAction());
			// The current fragment is looked up on every message, so updates go only to a download
			// screen that is showing at that moment.
			mmf = (MainMenuFragment) getFragmentManager().findFragmentById(R.id.main_frameLayout1);
			String mssageFromComServer = intent.getStringExtra(TstockDataDownloadIntentService.RESULT);
			
			if(mssageFromComServer==null){
				return;
			}
			
			Log.i(TAG, mssageFromComServer);
			
			if(mssageFromComServer.startsWith("Toast:")){
				// "Toast:" is 6 characters long. For example, "Toast:Done" shows "Done".
				Toast.makeText(context, mssageFromComServer.substring(6), Toast.LENGTH_SHORT).show();
			}
			else if(mssageFromComServer.startsWith("Progress:")){
				HttpMessage hm = new HttpMessage();
				if(hm.parseMessage(mssageFromComServer)){
					if(mmf instanceof TstockDownloadFragment){
						TstockDownloadFragment tdf = ((TstockDownloadFragment) mmf);
						// The return message must be an integer percent. Otherwise parseInt
						// throws.
						tdf.bar.setProgress(Integer.parseInt(hm.getReturnMessage()));
						Log.d(TAG, "bar setProgress="+tdf.bar.getProgress());
						tdf.tvProgress.setText(hm.getReturnMessage()+"%");
					}
				}
			}
			else if(mssageFromComServer.startsWith("UpdateTableList:")){
				HttpMessage hm = new HttpMessage();
				if(hm.parseMessage(mssageFromComServer)){
					if(mmf instanceof TstockDownloadFragment){
						TstockDownloadFragment tdf = ((TstockDownloadFragment) mmf);
						tdf.removeFromToDoTableList(hm.getReturnMessage());
					}
				}				
			}	
			else{
				HttpMessage hm = new HttpMessage();
				if(hm.parseMessage(mssageFromComServer)){
					gtv.setText(hm.getReturnMessage());
					if(mmf instanceof TstockDownloadFragment){
						TstockDownloadFragment tdf = ((TstockDownloadFragment) mmf);
						// "0000" means success and fills the bar to 100. Both outcomes re-enable
						// the list and buttons, clear isDownload and fetch the file list again.
						if(hm.getReturnCode().equals("0000")){
							tdf.bar.setProgress(100);
							tdf.bar.setVisibility(View.INVISIBLE);
							tdf.tvProgress.setText("100%");
							tdf.tvProgress.setVisibility(View.INVISIBLE);	
							gbar.setProgress(100);
							gbar.setVisibility(View.GONE);
							tdf.lv.setEnabled(true);
							tdf.b3.setEnabled(true);
							tdf.b4.setEnabled(true);
							tdf.isDownload=false;
							tdf.startDownloadFileListTask(true);//下載完畢後再抓取完整設定檔
						}
						else{//如果失敗也重新抓取設定檔
							Log.i(TAG, "MessageCode="+hm.getReturnCode()+",Message="+hm.getReturnMessage());
							gtv.setText(hm.getReturnMessage());
							gbar.setVisibility(View.GONE);
							tdf.bar.setVisibility(View.INVISIBLE);	
							tdf.tvProgress.setVisibility(View.INVISIBLE);	
							tdf.lv.setEnabled(true);
							tdf.b3.setEnabled(true);
							tdf.b4.setEnabled(true);
							tdf.isDownload=false;
							gbar.setVisibility(View.GONE);
							tdf.startDownloadFileListTask(true);
						}
							
						
					}
					else{
						// Another screen is showing, so only the shared status text and global bar
						// change.
						Log.i(TAG, "MessageCode="+hm.getReturnCode()+",Message="+hm.getReturnMessage());	
						gtv.setText(hm.getReturnMessage());	
						gbar.setVisibility(View.GONE);	
					}
				}
				else{
					// A message HttpMessage cannot parse is shown as it is.
					gtv.setText(mssageFromComServer);	
					gbar.setVisibility(View.GONE);	
				}
			}
			
		}
		
	};
	
	/**
	 * Works like the download receiver but has no table-list messages. A final result rebuilds the
	 * upload list and its multi-choice adapter.
	 */
	private BroadcastReceiver intentReceiverUpload = new BroadcastReceiver(){
		
		MainMenuFragment mmf = null;
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "intentReceiverUpload..."+intent.getAction());
			mmf = (MainMenuFragment) getFragmentManager().findFragmentById(R.id.main_frameLayout1);
			String mssageFromComServer = intent.getStringExtra(TstockUploadService.RESULT);
			
			if(mssageFromComServer==null){
				return;
			}
			
			Log.i(TAG, mssageFromComServer);
			
			if(mssageFromComServer.startsWith("Toast:")){
				Toast.makeText(context, mssageFromComServer.substring(6), Toast.LENGTH_SHORT).show();
			}
			else if(mssageFromComServer.startsWith("Progress:")){
				HttpMessage hm = new HttpMessage();
				if(hm.parseMessage(mssageFromComServer)){
					if(mmf instanceof TstockUploadFragment){
						TstockUploadFragment tuf = ((TstockUploadFragment) mmf);
						// As with downloads, a non-numeric percent makes parseInt throw.
						tuf.bar.setProgress(Integer.parseInt(hm.getReturnMessage()));
						Log.d(TAG, "bar setProgress="+tuf.bar.getProgress());
						tuf.tvProgress.setText(hm.getReturnMessage()+"%");					
					}
				}
			}
			else{
				HttpMessage hm = new HttpMessage();
				if(hm.parseMessage(mssageFromComServer)){
					gtv.setText(hm.getReturnMessage());
					if(mmf instanceof TstockUploadFragment){
						TstockUploadFragment tuf = ((TstockUploadFragment) mmf);
						// On success the bar is filled to 100. On failure the select and deselect
						// buttons are also re-enabled. Both paths disable the upload button when
						// the rebuilt list is empty.
						if(hm.getReturnCode().equals("0000")){
							tuf.bar.setProgress(100);
							tuf.bar.setVisibility(View.INVISIBLE);
							tuf.tvProgress.setText("100%");
							tuf.tvProgress.setVisibility(View.INVISIBLE);	
							gbar.setProgress(100);
							gbar.setVisibility(View.GONE);
							tuf.uploadListView.setEnabled(true);
							tuf.isUpload=false;
							tuf.uploadList = tuf.getUploadList();
							tuf.adapter = new ArrayAdapter<UploadTstockView>(TstockMainMenuActivity.this,
							android.R.layout.select_dialog_multichoice, tuf.uploadList);
							tuf.uploadListView.setAdapter(tuf.adapter);
							if(tuf.uploadList.length==0){
								tuf.uploadButton.setEnabled(false);
							}							
						}
						else{
							Log.i(TAG, "MessageCode="+hm.getReturnCode()+",Message="+hm.getReturnMessage());
							gtv.setText(hm.getReturnMessage());
							gbar.setVisibility(View.GONE);
							tuf.bar.setVisibility(View.INVISIBLE);	
							tuf.tvProgress.setVisibility(View.INVISIBLE);	
							tuf.uploadListView.setEnabled(true);
							tuf.selectAllButton.setEnabled(true);
							tuf.deselectAllButton.setEnabled(true);							
							tuf.isUpload=false;
							tuf.uploadList = tuf.getUploadList();
							tuf.adapter = new ArrayAdapter<UploadTstockView>(TstockMainMenuActivity.this,
							android.R.layout.select_dialog_multichoice, tuf.uploadList);
							tuf.uploadListView.setAdapter(tuf.adapter);
							if(tuf.uploadList.length==0){
								tuf.uploadButton.setEnabled(false);
							}								
						}
							
					}
					else{
						Log.i(TAG, "MessageCode="+hm.getReturnCode()+",Message="+hm.getReturnMessage());	
						gtv.setText(hm.getReturnMessage());
						gbar.setVisibility(View.GONE);
					}
				}
				else{
					// gbar is left as it is here. The download receiver hides it instead.
					gtv.setText(mssageFromComServer);	
				}
			}
			
		}
		
	};	
	
	/**
	 * Reused for both receiver registrations in onStart.
	 */
	IntentFilter intentFilter;
	
}
