/*
 * Shows the take-stock records for the current company, account and PDA, with header columns
 * ordered and sized by the data adapter. The selected row is kept in lastSelectedPosition and
 * saved to activity preferences in onStop(). It is restored on the next view creation and checked
 * against the adapter count before use. A long press selects the row, then offers deletion only
 * when the record has no detail rows. Add opens AddTakeStockItemFragment and Choose opens
 * CollectFragment, each passing the selected record in the arguments.
 */
package com.torbeno.android.tstock;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torbeno.android.tstock.om.TakeStock;
import com.torbeno.android.tstock.om.TakeStockDetail;
import com.torbeno.android.tstock.view.QueryTstockDataAdapter;
import com.torbeno.android.tstock.view.QueryTstockView;

import java.util.List;
import java.util.TreeMap;

public class QueryTstockFragment extends TstockMainMenuFragment {
	   
    /**
     * BuyUploadFragment also writes this key, with -1, after starting an upload.
     */
    public static final String LAST_SELECTED_POSITION_KEY = "QueryTstockFragment.LastSelectedPositionKey";
    public static final String TAKESTOCK_BUNDLE_KEY = "QueryTstockFragment.TakeStockBundleKey";
	/**
	 * -1 means no selection. Every use also checks it against adapter.getCount(), because a saved
	 * position can exceed a shorter list.
	 */
	protected int lastSelectedPosition = -1;

	public static TstockMainMenuFragment newInstance(int id){
		Log.v(TAG, "in QueryTstockFragment newInstance("+id+")");
		
		QueryTstockFragment f = new QueryTstockFragment();

		// Supply index input as an argument.
        Bundle args = new Bundle();
        args.putInt("index", id);
        f.setArguments(args);
        return f;
	}
	
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	
    	super.onCreateView(inflater, container, savedInstanceState);
    	
		return queryTstock(inflater, container, savedInstanceState);

	}	

	private View queryTstock(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		//Inflate the layout or this tab
		View view = inflater.inflate(R.layout.main_querytstock, container, false);
		
		SharedPreferences pref=myActivity.getPreferences(Context.MODE_PRIVATE);
		// Restores the position saved by onStop(). The default -1 covers the first showing.
		lastSelectedPosition = pref.getInt(LAST_SELECTED_POSITION_KEY, -1);

		/*
		 * define the approach for data accumulation and setup the order for header's buttons
		 */
		adapter = new QueryTstockDataAdapter(myActivity, DBAdapter);
		
		//setup headers
		TextView tv1 = (TextView)view.findViewById(R.id.QueryTstock_header_textView1);
		tv1.setOnLongClickListener(this);
		tv1.setOnClickListener(this);
		TextView tv2 = (TextView)view.findViewById(R.id.QueryTstock_header_textView2);
		tv2.setOnLongClickListener(this);
		tv2.setOnClickListener(this);
		TextView tv3 = (TextView)view.findViewById(R.id.QueryTstock_header_textView3);
		tv3.setOnLongClickListener(this);
		tv3.setOnClickListener(this);
		TextView tv4 = (TextView)view.findViewById(R.id.QueryTstock_header_textView4);
		tv4.setOnLongClickListener(this);
		tv4.setOnClickListener(this);

		ViewGroup headerLayout = (ViewGroup)tv1.getParent();
		// The headers are removed and then re-added in the adapter's sequence. Example: a sequence
		// of [2,0,1,3] adds tv3, tv1, tv2, tv4. Values outside 0–3 are skipped, and an index
		// missing from the sequence leaves that header off the screen.
		headerLayout.removeAllViews();
		
		List<Integer> sequences = adapter.getSequences();
		for(int si : sequences){
			switch(si){
			case 0:
				headerLayout.addView(tv1);
				break;
			case 1:
				headerLayout.addView(tv2);
				break;
			case 2:
				headerLayout.addView(tv3);
				break;
			case 3:
				headerLayout.addView(tv4);
				break;
			default:
				break;
			}
		}
		
		//alignment for headers
		TreeMap<Integer, Integer> columns = adapter.getColumns();
		// Maps a header index to a pixel width. A width of 0 keeps the layout's own width. The
		// cast expects each header's parent to be a LinearLayout.
		for(int key : columns.keySet()){
			int width = columns.get(key);
			if(width == 0){
				continue;
			}
			switch(key){
			case 0:
				((LinearLayout.LayoutParams)tv1.getLayoutParams()).width = width;
				break;
			case 1:
				((LinearLayout.LayoutParams)tv2.getLayoutParams()).width = width;
				break;
			case 2:
				((LinearLayout.LayoutParams)tv3.getLayoutParams()).width = width;
				break;
			case 3:
				((LinearLayout.LayoutParams)tv4.getLayoutParams()).width = width;
				break;
			default:
				break;
			}
		}
		
		final ListView listView=(ListView) view.findViewById(R.id.Main_QueryTstock_listView1);
		// The arguments are company ID, account number and PDA ID, in that order; the two numeric
		// IDs are converted to strings.
		adapter.gatherData(String.valueOf(myActivity.currentCompany.getCompanyID()), myActivity.omCurrentAccount.getAccountNo(), String.valueOf(myActivity.omCurrentSysProfile.getPdaId()));
		
		listView.setAdapter(adapter);
		
		OnItemClickListener itemClickListener = new OnItemClickListener(){			
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int index,long arg3) {
				
				// Clears the old row's activated flag before setting the new one, so at most one
				// row is highlighted. notifyDataSetChanged() then redraws both rows.
				if(lastSelectedPosition != -1 && lastSelectedPosition < adapter.getCount()){
					QueryTstockView lastSelectedView = ((QueryTstockView)adapter.getItem(lastSelectedPosition));
					lastSelectedView.setActivated(false);
				}
				
				lastSelectedPosition = index;
				QueryTstockView view = ((QueryTstockView)adapter.getItem(lastSelectedPosition));
				view.setActivated(true);
				
				adapter.notifyDataSetChanged();
				
				// The menu item may be absent, so it is null-checked before it is enabled.
				MenuItem itemI = myActivity.menu.findItem(R.id.mainmenu_item1);
				if(itemI != null){
					itemI.setEnabled(true);
				}
			}			
		};		
		listView.setOnItemClickListener(itemClickListener);
		
		OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d(TAG,"list view onLongItemClick index="+position);
				
				// A non-ViewGroup row view is replaced by its parent. The click listener is then
				// run so a long press also selects the row.
				ViewGroup itemView = null;
				if(view instanceof ViewGroup){
					itemView = (ViewGroup)view;
				}else{
					itemView = (ViewGroup)view.getParent();
				}				
				
				if(itemView != null){
					listView.getOnItemClickListener().onItemClick(null, itemView, position, adapter.getItemId(position));
				}
				
			    QueryTstockView obj = (QueryTstockView)adapter.getItem(position);
				TakeStock omTS=new TakeStock();
				omTS.setSerialID(obj.getSerialID());
				// queryBySerialID fills omTS in place; a negative rid means the record was not
				// found and no dialog appears.
				omTS.queryBySerialID(DBAdapter);
				if(omTS.getRid()>=0){
					TakeStockDetail omTD=new TakeStockDetail();
					omTD.setCompanyID(omTS.getCompanyID());
					omTD.setPdaID(omTS.getPdaID());
					omTD.setWareID(omTS.getWareID());
					omTD.setTakeSerialID(omTS.getSerialID());
					List<TakeStockDetail> list=omTD.getTakeStockDetailByTakeStockKey(DBAdapter);
					// A record that has any detail rows cannot be deleted, so only a message is
					// shown. Otherwise a confirmation dialog carries the loaded record to the
					// delete handler.
					if(list.size()>0){
						Log.i(TAG, "BuyStock can not be deleted!");
						String message=getResources().getString(R.string.QueryTstock_DialogMessage1);
						AlertDialog dialog = getAlertDialogForMessage(getResources().getString(R.string.Message34a),message);
						dialog.show();
					}else{
						Log.i(TAG, "BuyStock can be deleted!, bring dialog...");
						String title=getResources().getString(R.string.QueryTstock_DialogMessage2);
						String message=getResources().getString(R.string.QueryTstock_DialogMessage3)+obj.getWarehouseName();
						AlertDialog dialog = getAlertDialogForTakeStockDelete(title, message, omTS);
						dialog.show();
					}
				}
				// Returns false, so the long press is reported as not consumed.
				return false;
			}
		};
		listView.setOnItemLongClickListener(itemLongClickListener);

		final Button addButton=(Button)view.findViewById(R.id.Main_QueryTstock_button1);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TstockMainMenuFragment newFragment = AddTakeStockItemFragment.newInstance(R.id.mainmenu_item4);
				Bundle args = newFragment.getArguments();
				// Without a valid selection, Add opens the new fragment with no record in its
				// arguments.
				if(lastSelectedPosition != -1 && lastSelectedPosition < adapter.getCount())
					args.putSerializable(TAKESTOCK_BUNDLE_KEY, ((QueryTstockView)adapter.getItem(lastSelectedPosition)));
				myActivity.showMainMenuFragment(newFragment);
			}
		});

		final Button chooseButton=(Button)view.findViewById(R.id.Main_QueryTstock_button2);
		chooseButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Choose needs a valid selection and a non-null note on that record; either check
				// failing shows a dialog and stays on this screen.
				if(lastSelectedPosition == -1 || lastSelectedPosition >= adapter.getCount()){
					String message = getResources().getString(R.string.Collect_dialogMessage1);			
					AlertDialog dialog = getAlertDialogForMessage(getResources().getString(R.string.Collect_dialogMessage2),message);
					dialog.show();
				}else{
					if(((QueryTstockView)adapter.getItem(lastSelectedPosition)).getNote() == null){
						String message = getResources().getString(R.string.QueryTstock_DialogMessage5);			
						AlertDialog dialog = getAlertDialogForMessage(getResources().getString(R.string.Collect_dialogMessage2),message);
						dialog.show();
						return;						
					}
					
					// redirect to the CollectFragment
					TstockMainMenuFragment newFragment = CollectFragment.newInstance(R.id.mainmenu_item1);
					Bundle args = newFragment.getArguments();
					args.putSerializable(TAKESTOCK_BUNDLE_KEY, ((QueryTstockView)adapter.getItem(lastSelectedPosition)));
					
					myActivity.showMainMenuFragment(newFragment);
				}			
			}
		});
		
		// Re-highlights the restored row so the saved selection is visible before the first click.
		if(lastSelectedPosition != -1 && lastSelectedPosition < adapter.getCount()){
			QueryTstockView lastSelectedView = ((QueryTstockView)adapter.getItem(lastSelectedPosition));
			lastSelectedView.setActivated(true);
		}
		
		return view;
	}
	
    public void onStop(){
        super.onStop();

        /*save the last selected position so it can be restored when this view is shown again */
    	SharedPreferences pref=myActivity.getPreferences(Context.MODE_PRIVATE);
		Editor now_ed=pref.edit();
		// Saves the raw position even if it is now out of range; readers check it against the
		// count.
		now_ed.putInt(LAST_SELECTED_POSITION_KEY, lastSelectedPosition);
		now_ed.commit();
		
		// Clears the highlight on the stored row while this fragment is stopped; the next view
		// creation sets it again from the saved position.
		if (adapter != null && lastSelectedPosition != -1 && lastSelectedPosition < adapter.getCount()) {
			/*remove the last selected background color if exists when view switch to others tab*/
			QueryTstockView lastSelectedView = ((QueryTstockView)adapter.getItem(lastSelectedPosition));
			lastSelectedView.setActivated(false);
		}
    }
    
    private AlertDialog getAlertDialogForTakeStockDelete(String caption,String message, final TakeStock omTS){
    	Builder dialog=new AlertDialog.Builder(myActivity);

    	dialog.setTitle(caption);
		dialog.setMessage(message);
		dialog.setPositiveButton(getResources().getString(R.string.Button1), new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// doDelete reports success through a non-negative rid. Only then is the list
				// reloaded, menu item 1 disabled and the selection reset, because the deleted
				// row's position no longer applies.
				omTS.doDelete(DBAdapter);
				if(omTS.getRid()>=0){
					//refresh listView
					adapter.gatherData(String.valueOf(myActivity.currentCompany.getCompanyID()), myActivity.omCurrentAccount.getAccountNo(), String.valueOf(myActivity.omCurrentSysProfile.getPdaId()));
					myActivity.menu.findItem(R.id.mainmenu_item1).setEnabled(false);
					adapter.notifyDataSetChanged();
					
					lastSelectedPosition=-1;
					Log.d(TAG, "BuyStock deleted!");
					Toast.makeText(getActivity().getBaseContext(), "BuyStock deleted!", 
					      Toast.LENGTH_SHORT).show();
					//Notify that database have been modified
					synchronized (myActivity){
						myActivity.setNeedBackup(true);
						myActivity.notify();
					}
				}
			}
		});
		
		// The negative button does nothing, and the dialog closes without deleting.
		dialog.setNegativeButton(getResources().getString(R.string.Button2), new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		
    	return dialog.create();
    }
}
