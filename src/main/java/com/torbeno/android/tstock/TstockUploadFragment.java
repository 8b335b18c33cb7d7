/*
 * Lists the current user's not-yet-uploaded stock-take records and hands the checked ones to
 * TstockUploadService. onCreateView runs init(), which holds a dim-screen wake lock and loads the
 * site entry "U", then upload() inflates the layout, fills the list from getUploadList() with
 * every row checked, and wires four buttons. Upload joins the checked serial IDs and warehouse
 * names into comma strings. It then locks the list, selection buttons, header images and menu
 * items, shows both progress bars, starts the service and sets isUpload, so a second tap only
 * shows a toast. Back re-enables the header and menu, notifies a thread waiting on the activity
 * and returns to the home query page.
 */
package com.torbeno.android.tstock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torbeno.android.tstock.om.TakeStock;
import com.torbeno.android.tstock.om.Warehouse;
import com.torbeno.android.tstock.view.UploadTstockView;
import com.torbeno.core.MainMenuFragment;
import com.torbeno.core.om.SiteIPList;

import java.util.List;

public class TstockUploadFragment extends TstockMainMenuFragment {

	ProgressBar bar;
	TextView tvProgress;
	ListView uploadListView;
	ListAdapter adapter;
	Button uploadButton, backButton, selectAllButton, deselectAllButton;
	/**
	 * Rows in the same order as the adapter, so a checked list position indexes straight into this
	 * array.
	 */
	UploadTstockView[] uploadList;
	SiteIPList omSIP;
	PowerManager.WakeLock wakeLock;
	/**
	 * While true, the upload button only shows a warning toast instead of starting another
	 * service.
	 */
	boolean isUpload = false;

	/**
	 * The menu index goes into the "index" argument, so it is kept when the fragment is recreated.
	 */
	public static MainMenuFragment newInstance( int index ) {
		Log.v(TAG, "in TstockUploadFragment newInstance(" + index + ")");
		TstockUploadFragment fragment = new TstockUploadFragment();
		Bundle arguments = new Bundle();
		arguments.putInt("index", index);
		fragment.setArguments(arguments);
		return fragment;
	} // end of newInstance()

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// init() must run before upload(): the upload handler reads omSIP, and the wake lock taken
		// here is the one onStop() releases.
		init();
		return upload(inflater, container, savedInstanceState);
	} // end of onCreateView()

	@Override
	public void onStart() {
		super.onStart();
		// Back from a stop without a new view: take the lock again for this showing.
		if (!wakeLock.isHeld()) {
			wakeLock.acquire();
		}
	} // end of onStart()

	@Override
	public void onStop() {
		super.onStop();

		SharedPreferences prefs = myActivity.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.commit();

		//清除提示訊息
		myActivity.gtv.setText("");
		
		// Pairs with acquire() in init(), which runs from onCreateView(), or in onStart(). Each
		// start/stop cycle takes and releases one lock.
		wakeLock.release();
	} // end of onStop()

	private void init() {
		//防止螢幕自動關閉
		PowerManager pm = (PowerManager) myActivity.getSystemService(Context.POWER_SERVICE);
		// The dim-screen lock keeps the display from switching off while the screen is shown.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		wakeLock.acquire();

		// The site entry fetched with "U" supplies the IP, web port and queue port placed in the
		// service intent.
		omSIP = getSiteIP("U");

	} // end of init()

	private View upload(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_buyupload, container, false);
		uploadListView = (ListView) view.findViewById(R.id.main_upload_listView1);
		bar = (ProgressBar) view.findViewById(R.id.main_upload_progressBar1);
		tvProgress = (TextView) view.findViewById(R.id.main_upload_textView2);

		//取得要上傳的資料，一定要放在ArrayAdapter之前，這樣才會有uploadList.length
		uploadList = getUploadList();
		// 填入listView1
		adapter = new ArrayAdapter<UploadTstockView>(myActivity, android.R.layout.select_dialog_multichoice, uploadList);
        //android.R.layout.select_dialog_multichoice  for check box
		Log.d(TAG, "list count=" + adapter.getCount());
		uploadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.d(TAG, "onItemClick index=" + position);
				// The position is used directly on the adapter, which shares its order with
				// uploadList.
				UploadTstockView selected= (UploadTstockView)adapter.getItem(position);
				Toast.makeText(getActivity().getBaseContext(),
						"You have selected item : " + selected.getWarehouseName(),
						Toast.LENGTH_SHORT).show();
			}
		});
		uploadListView.setAdapter (adapter);
		// Every row starts checked, so tapping upload without touching the list sends every
		// pending record.
		for (int i = 0; i < uploadListView.getCount(); i++) {
			uploadListView.setItemChecked(i, true);
		}

		// Upload Button, upload the selected data
		uploadButton = (Button) view.findViewById(R.id.main_upload_button1);
		uploadButton.setOnClickListener(new View.OnClickListener() {
			@Override
           public void onClick(View v) {
				if (isUpload) {
					Toast.makeText(getActivity(),  getResources().getString(R.string.Message19),
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					
				    StringBuffer sb = new StringBuffer();
				    StringBuffer sb2 = new StringBuffer();
				    // The checked positions are read from the ListView itself, which works because
				    // the rows use the multichoice layout.
				    SparseBooleanArray checked = uploadListView.getCheckedItemPositions();
				    for (int i = 0; i < uploadListView.getCount(); i++) {
				    	if (checked.get(i)) {
				    		Log.d(TAG, "selected customer:" + uploadListView.getItemAtPosition(i));
				    		// Each checked row appends its value plus a comma, e.g. rows 0 and 2
				    		// checked give "S0,S2," with a trailing comma. The names string
				    		// follows the same order, so the two strings line up entry by entry.
				    		sb.append(uploadList[i].getSerialID() ).append(",");
				    		sb2.append(uploadList[i].getWarehouseName()).append(",");
				    	} // end of if
				    } // end of for
				    // With nothing checked, the warning appears both as a toast and in the global
				    // text, and no service is started.
				    if (sb.length() == 0){
				    	Toast.makeText(getActivity(), 
				    			getResources().getString(R.string.Message27),
				    			Toast.LENGTH_LONG).show();
				    	
						myActivity.gtv.setText(getResources().getString(R.string.Message27));
				    	return;
				    } // end of if
				    
					//清除提示訊息
					myActivity.gtv.setText("");
					
				    // Locks the list, both selection buttons, the header images and menu items 1
				    // to 3 so the selection cannot change while the upload runs; the back button
				    // stays usable.
				    uploadListView.setEnabled (false); // 不准再select
				    bar.setProgress(0);
				    bar.setVisibility(View.VISIBLE);
				    tvProgress.setText("0%");
				    tvProgress.setVisibility(View.VISIBLE);
				    selectAllButton.setEnabled(false);
				    deselectAllButton.setEnabled(false);
					
				    myActivity.giv.setEnabled(false);
					myActivity.iv3.setEnabled(false);
					myActivity.ivBT4.setEnabled(false);
					myActivity.ivBT5.setEnabled(false);
				    
				    myActivity.menu.findItem (R.id.mainmenu_item1).setEnabled (false);
				    myActivity.menu.findItem (R.id.mainmenu_item2).setEnabled (false);
				    myActivity.menu.findItem (R.id.mainmenu_item3).setEnabled (false);
				  
				    //開始呼叫上傳service
				    // 重設全域進度條
					ProgressBar globalBar=(ProgressBar)myActivity.findViewById(R.id.global_progressBar1);
					globalBar.setProgress (0);
					globalBar.setVisibility (View.VISIBLE);
				    
				    // The service gets everything through extras: server address and ports from
				    // omSIP, the device ID as site name, the verify URI, the account and the two
				    // comma lists.
				    Intent intent = new Intent(myActivity.getBaseContext(),  TstockUploadService.class) ;
				    intent.putExtra("ip", omSIP.getIp());
				    intent.putExtra("siteName", MainMenuFragment.DEVICEID);
				    intent.putExtra("http_Port",  String.valueOf(omSIP.getWebPort()));
				    intent.putExtra("xmpp_port", String.valueOf(omSIP.getQueuePort()));
				    intent.putExtra("ProcessVerifyValidTabletURI", getResources().getText(R.string.verifyValidTabletURI));
					intent.putExtra("accountNo", myActivity.omCurrentAccount.getAccountNo() ); //傳入帳號參數
				    intent.putExtra("serialIDs", sb.toString() );
				    intent.putExtra("names", sb2.toString() );
				    
				    myActivity.startService(intent);
				    isUpload = true; // the upload receiver clears it when the service reports
				    
					//更新preference XML檔
					SharedPreferences prefs = myActivity.getPreferences(Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					// After an upload starts, the query screen's saved list position is reset to
					// -1.
					editor.putInt(QueryTstockFragment.LAST_SELECTED_POSITION_KEY,-1);
					editor.commit();
				}

			} // end of onClick()
		}); // end of uploadButton.setOnClickListener()

		backButton = (Button) view.findViewById(R.id.main_upload_button2);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
         public void onClick(View v) {
				//清除提示訊息
				myActivity.gtv.setText("");
				//恢復其他功能可以按
				myActivity.giv.setEnabled(true);
				myActivity.iv3.setEnabled(true);
				myActivity.ivBT4.setEnabled(true);
				myActivity.ivBT5.setEnabled(true);
			    myActivity.menu.findItem (R.id.mainmenu_item1).setEnabled (true);
			    myActivity.menu.findItem (R.id.mainmenu_item2).setEnabled (true);
			    myActivity.menu.findItem (R.id.mainmenu_item3).setEnabled (true);
			    // 喚醒在myActivity上等待的執行緒
				synchronized (myActivity) {
					myActivity.notify();
				} // end of lock currently process thread
				
				//回上頁
				TstockMainMenuFragment fragment = QueryTstockFragment.newInstance(R.id.mainmenu_item32);
				myActivity.showMainMenuFragment(fragment);
			
				// When the upload button has been disabled, leaving this screen also starts a new
				// TstockVerifyApkVersionTask and stores it on the activity.
				if (!uploadButton.isEnabled()){
					myActivity.verifyApkVersionTask = new TstockVerifyApkVersionTask(myActivity);
					myActivity.verifyApkVersionTask.execute();
				} // end of if
			} // end of onClick()
		});		
		selectAllButton = (Button) view.findViewById(R.id.main_upload_button3);
		selectAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
         public void onClick(View v) {
				// Checks every row again, which restores the state set when the list was first
				// built.
				for (int i = 0; i < uploadListView.getCount(); i++) {
					uploadListView.setItemChecked(i, true);
				}
			}

		});
		deselectAllButton = (Button) view.findViewById(R.id.main_upload_button4);
		deselectAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
         public void onClick(View v) {
				// Unchecks every row; an upload tap after this only shows the empty-selection
				// warning.
				for (int i = 0; i < uploadListView.getCount(); i++) {
					uploadListView.setItemChecked(i, false);
				}
			}

		}); // end of deselectAllButton.setOnClickListener()
		return view;
	} // end of upload()

	/** 載出要上傳的資料  
	 * @return 尚未上傳的盤點資料陣列*/
	public UploadTstockView[] getUploadList() {
		// The query filters on the current company, this device's PDA ID, the signed-in account
		// and upload flag N, so only that user's pending records on this device are listed.
		TakeStock param = new TakeStock();
		param.setCompanyID(myActivity.currentCompany.getCompanyID());
		param.setPdaID(myActivity.omCurrentSysProfile.getPdaId());
		param.setUserNo(this.myActivity.omCurrentAccount.getAccountNo());
		param.setUploadFlag(TakeStock.UPLOADFLAG_N);
		List<TakeStock> takeStocks = param.getTakeStockList(DBAdapter);
		// The array is sized to the query result, so an empty result gives an empty list and the
		// upload tap then warns.
		UploadTstockView[] newUploadList = new UploadTstockView[takeStocks.size()];
		for (int i = 0; i < takeStocks.size(); i++) {
			TakeStock omTakeStock= takeStocks.get(i);
			
			newUploadList[i] = new UploadTstockView();
			newUploadList[i].setSerialID(omTakeStock.getSerialID());
			newUploadList[i].setCompanyID(omTakeStock.getCompanyID());
			newUploadList[i].setPdaID(omTakeStock.getPdaID());
			newUploadList[i].setWareID(omTakeStock.getWareID());
			
			Warehouse warehouse = new Warehouse();
			warehouse.setCompanyID( omTakeStock.getCompanyID() );
			warehouse.setWarehouseID ( omTakeStock.getWareID() );					
			warehouse.findByKey ( DBAdapter );
			// Name and number are filled in only when findByKey leaves a non-negative rid;
			// otherwise the row keeps them unset and the toast shows whatever getWarehouseName()
			// returns.
			if ( warehouse.getRid() >=0  ){
				newUploadList[i].setWarehouseName ( warehouse.getWarehouseName() );
				newUploadList[i].setWarehouseNO ( warehouse.getWarehouseNO() );
			}	
			
		} // end of for

		return newUploadList;
	} // end of getUploadList()
	
} // end of TstockUploadFragment
