/*
 * Shows the take-stock records that are waiting to upload as a checkable list and hands the
 * checked ones to TstockUploadService. init() runs before upload(): it takes the wake lock and
 * reads the site entry whose IP and ports go into the service intent. upload() inflates the
 * layout, builds the rows from getUploadList() and wires four buttons. b1 starts the upload and
 * locks the list, the select buttons and the activity's other modules. b2 unlocks those modules
 * and returns to QueryTstockFragment. b3 checks every row and b4 clears every row.
 */
package com.torbeno.android.tstock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

/**
 * Lists take-stock records not yet uploaded (upload flag "N") for the current company, PDA and
 * account, and starts TstockUploadService for the checked ones. A screen-dim wake lock is held
 * from view creation or onStart until onStop.
 */
public class BuyUploadFragment extends TstockMainMenuFragment {
	
	
	ListView lv;				
	/**
	 * Holds the rows in list-position order. The b1 handler reads uploadList[i] by the ListView
	 * position i, so the array and the adapter must keep the same order and length.
	 */
	UploadTstockView[] uploadList;	

	Button b1;			
	Button b2;				
	Button b3;			
	Button b4;	
	ProgressBar bar;				
	TextView tvProgress;
	/**
	 * Set to true once the service has been started. Nothing in this fragment clears it, so later
	 * b1 presses only show Message19 until a new fragment instance is created.
	 */
	boolean isUpload=false; 	
	ListAdapter adapter;
	WakeLock wl;
	SiteIPList omSIP;
	
	/**
	 * Stores id under the "index" argument key so the fragment can identify its menu entry after
	 * being recreated.
	 */
	public static MainMenuFragment newInstance(int id){
		Log.v(TAG, "in BuyUploadFragment newInstance("+id+")");
		BuyUploadFragment f = new BuyUploadFragment();

		// Supply index input as an argument.
        Bundle args = new Bundle();
        args.putInt("index", id);
        f.setArguments(args);
        return f;
	}
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {		
    	 super.onCreateView(inflater, container, savedInstanceState);

		// Must run before upload(), because the b1 handler reads omSIP, which init() assigns.
		init();

		return upload(inflater, container, savedInstanceState);

	}			
    
    @Override
	public void onStart(){
		super.onStart();
		// Back from a stop without a new view: take the lock again for this showing.
		if(!wl.isHeld()){
			wl.acquire();
		}
	}

    @Override
	public void onStop(){
		super.onStop();
		SharedPreferences pref=myActivity.getPreferences(Context.MODE_PRIVATE);
		Editor now_ed=pref.edit();
		now_ed.commit();
		myActivity.gtv.setText("");

		// Pairs with the acquire in init() or onStart(). Every start holds the lock once, so every
		// stop must release once or the screen stays on.
		wl.release();//release lock
	}
    
	private void init(){
		PowerManager powerManager = (PowerManager) myActivity.getSystemService(Activity.POWER_SERVICE);
		// A screen-dim lock keeps the screen on at low brightness, so the device does not sleep
		// while an upload is shown.
		wl = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		wl.acquire();		
		// The site entry is read once per view creation; the b1 handler takes its IP, web port and
		// queue port from this object.
		omSIP = getSiteIP("U");
	}
	
	private View upload(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		//Inflate the layout or this tab
		View view = inflater.inflate(R.layout.main_buyupload, container, false); 
		
		lv=(ListView) view.findViewById(R.id.main_upload_listView1);
		bar=(ProgressBar)view.findViewById(R.id.main_upload_progressBar1);
		tvProgress=(TextView)view.findViewById(R.id.main_upload_textView2);
		// Reads the database on the calling thread; an empty result gives a zero-length array and
		// an empty list.
		uploadList=getUploadList();
		// The multichoice row layout gives each row a check mark, and ArrayAdapter shows each row
		// as the text of its toString().
		adapter=new ArrayAdapter<UploadTstockView>(myActivity, android.R.layout.select_dialog_multichoice, uploadList);
		
		Log.d(TAG, "list count="+adapter.getCount());
		
		OnItemClickListener itemClickListener=new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int index,long arg3) {
				Log.d(TAG, "onItemClick index="+index);
				// Get the item that was clicked
			    UploadTstockView obj = (UploadTstockView)adapter.getItem(index);
				Toast.makeText(getActivity().getBaseContext(), "You have selected item : " + obj.getWarehouseName(), 
				          Toast.LENGTH_SHORT).show();				
			}
		};
		lv.setOnItemClickListener(itemClickListener);
		lv.setAdapter(adapter);
		
		//default select all item in list view
		for(int i=0;i<lv.getCount();i++){
			lv.setItemChecked(i, true);
		}		
		
		b1=(Button)view.findViewById(R.id.main_upload_button1);
		b1.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {			
				if(isUpload){//AlreadyUpload
					Toast.makeText(getActivity(), getResources().getString(R.string.Message19), Toast.LENGTH_SHORT).show();
				}else{
					//Find the selected item.
					StringBuffer bufID=new StringBuffer();
					StringBuffer bufName=new StringBuffer();
					// Positions that were never touched are absent from the sparse array, and
					// get(i) returns false for them. Example: with three rows where 0 and 2 are
					// checked, bufID becomes "id0,id2," with a trailing comma.
					SparseBooleanArray isselectedList=lv.getCheckedItemPositions();
					for(int i=0;i<lv.getCount();i++){
						if(isselectedList.get(i)){
							Object ss=lv.getItemAtPosition(i);
							Log.d(TAG, "selected customer:"+ss);
							bufID.append(uploadList[i].getSerialID()).append(",");
							bufName.append(uploadList[i].getWarehouseName()).append(",");
						}
					}
					if(bufID.length()==0)//Nothing did be selected
					{
						Toast.makeText(getActivity(), getResources().getString(R.string.Message27), Toast.LENGTH_LONG).show();
						myActivity.gtv.setText(getResources().getString(R.string.Message27));
						return;
					}
					myActivity.gtv.setText("");
					// Freezes the selection so the rows sent to the service match what the user
					// sees during the upload.
					lv.setEnabled(false);
					
					bar.setProgress(0);
					bar.setVisibility(View.VISIBLE);
					tvProgress.setText("0%");
					tvProgress.setVisibility(View.VISIBLE);
					
					// b1 itself stays enabled; a second press is stopped by the isUpload check
					// instead.
					b3.setEnabled(false);
					b4.setEnabled(false);
					
					//disable other module
					myActivity.giv.setEnabled(false);
					myActivity.iv3.setEnabled(false);
					myActivity.ivBT4.setEnabled(false);
					myActivity.ivBT5.setEnabled(false);
					myActivity.menu.findItem(R.id.mainmenu_item1).setEnabled(false);
					myActivity.menu.findItem(R.id.mainmenu_item2).setEnabled(false);
					myActivity.menu.findItem(R.id.mainmenu_item3).setEnabled(false);
					
					// The activity-wide progress bar is reset to 0 and shown.
					ProgressBar gpb = (ProgressBar) myActivity.findViewById(R.id.global_progressBar1);
					gpb.setProgress(0);
					gpb.setVisibility(View.VISIBLE);

					// Ports are passed as strings, and the verify URI is passed as the
					// CharSequence from getText(). serialIDs and names are parallel
					// comma-terminated lists.
					Intent intent=new Intent(myActivity.getBaseContext(),TstockUploadService.class);
					intent.putExtra("ip", omSIP.getIp());
					intent.putExtra("siteName", DEVICEID);
					intent.putExtra("http_Port", String.valueOf(omSIP.getWebPort()));
					intent.putExtra("xmpp_port", String.valueOf(omSIP.getQueuePort()));
					intent.putExtra("ProcessVerifyValidTabletURI", getResources().getText(R.string.verifyValidTabletURI));
					intent.putExtra("accountNo", myActivity.omCurrentAccount.getAccountNo());
					intent.putExtra("serialIDs", bufID.toString());
					intent.putExtra("names", bufName.toString());
					myActivity.startService(intent);
					isUpload=true;

					SharedPreferences pref=myActivity.getPreferences(Context.MODE_PRIVATE);
					Editor ed=pref.edit();
					// Clears the query screen's stored selection, so QueryTstockFragment restores
					// no highlighted row when it is next shown.
					ed.putInt(QueryTstockFragment.LAST_SELECTED_POSITION_KEY, -1);
					ed.commit();

				}				
			}
		});
		
		b2=(Button)view.findViewById(R.id.main_upload_button2);
		b2.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Undoes the module lock applied by b1 before leaving this screen.
				myActivity.gtv.setText("");
				
				myActivity.giv.setEnabled(true);
				myActivity.iv3.setEnabled(true);
				myActivity.ivBT4.setEnabled(true);
				myActivity.ivBT5.setEnabled(true);
				myActivity.menu.findItem(R.id.mainmenu_item1).setEnabled(true);
				myActivity.menu.findItem(R.id.mainmenu_item2).setEnabled(true);
				myActivity.menu.findItem(R.id.mainmenu_item3).setEnabled(true);
				
				// notify() needs the activity's monitor held, or it throws
				// IllegalMonitorStateException. It wakes a thread waiting on that monitor, if
				// there is one.
				synchronized (myActivity){
					myActivity.notify();
				}					
				
				TstockMainMenuFragment newFragment = QueryTstockFragment.newInstance(R.id.mainmenu_item32);
				myActivity.showMainMenuFragment(newFragment);
				if(!b1.isEnabled()){//if upload can't be used
					myActivity.verifyApkVersionTask = new TstockVerifyApkVersionTask(myActivity);
					myActivity.verifyApkVersionTask.execute();
				}
			}
		});
		
		b3=(Button)view.findViewById(R.id.main_upload_button3);
		b3.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				//Check all items in listview
				for( int i=0; i<lv.getCount(); i++){
					lv.setItemChecked(i, true);
				}				
			}
		});
		b4=(Button)view.findViewById(R.id.main_upload_button4);
		b4.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				//cancel all item in listview
				for( int i=0; i<lv.getCount(); i++){
					lv.setItemChecked(i, false);
				}				
			}
		});
		
		return view;
	}
	
	/**
	 * Filters take-stock rows by company, PDA, account number and upload flag N, then copies the
	 * keys into view objects, one per record, in query order.
	 */
	public UploadTstockView[] getUploadList(){
		TakeStock omTS=new TakeStock();
		omTS.setCompanyID(myActivity.currentCompany.getCompanyID());
		omTS.setPdaID(myActivity.omCurrentSysProfile.getPdaId());
		omTS.setUserNo(myActivity.omCurrentAccount.getAccountNo());
		omTS.setUploadFlag(TakeStock.UPLOADFLAG_N);
		List<TakeStock> result=omTS.getTakeStockList(DBAdapter);
		UploadTstockView[] uploadList=new UploadTstockView[result.size()];
		for(int i=0;i<result.size();i++){
			TakeStock om=result.get(i);
			uploadList[i]=new UploadTstockView();
			uploadList[i].setSerialID(om.getSerialID());
			uploadList[i].setCompanyID(om.getCompanyID());
			uploadList[i].setPdaID(om.getPdaID());
			uploadList[i].setWareID(om.getWareID());
			//Get warehouse information 
			Warehouse omW=new Warehouse();
			omW.setCompanyID(om.getCompanyID());
			omW.setWarehouseID(om.getWareID());
			// findByKey fills omW in place. A negative rid means no warehouse matched, and the row
			// keeps an unset name and number.
			omW.findByKey(DBAdapter);
			if(omW.getRid()>=0){
				uploadList[i].setWarehouseName(omW.getWarehouseName());
				uploadList[i].setWarehouseNO(omW.getWarehouseNO());
			}
		}
		return uploadList;		
	}
	
}
