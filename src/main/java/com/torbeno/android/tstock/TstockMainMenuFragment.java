/*
 * Base fragment for the stock-taking menu screens: on attach it stores the host as a
 * TstockMainMenuActivity and wires the shared header. The header shows the company name and a
 * blank subtitle, plus a home image that opens the QueryTstockFragment for mainmenu_item32 and a
 * power-off image that opens a yes/no dialog. Confirming that dialog saves the class name of the
 * fragment in main_frameLayout1 to the activity's private preferences, swaps to the home query
 * page if another page was showing, then finishes the activity. It also listens on column header
 * TextViews: a click widens a column, and a long press starts dragging it. Everything here reads
 * myActivity, so it works only after onAttach.
 */
package com.torbeno.android.tstock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbeno.core.MainMenuFragment;
import com.torbeno.core.view.BaseDataAdapter;

/**
 * 用於MainMenuActivity主選單mainFrameLayout，提供各功能的主要按鈕，將於這裡寫基本動作
 */
public class TstockMainMenuFragment extends MainMenuFragment implements View.OnLongClickListener,View.OnClickListener{

	/** 在onAttach(Activity activity)時，給值成正確的Activity */
	protected TstockMainMenuActivity myActivity = null;

	/**
	 * Column adapter used by both header listeners; nothing in this class assigns it, so it must
	 * be set before a header TextView is clicked or long-pressed.
	 */
	BaseDataAdapter<?> adapter;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be a TstockMainMenuActivity, and setGlobal() must come
		// after it because every header widget is found through myActivity.
		myActivity = (TstockMainMenuActivity) activity;
		setGlobal();
	}

	/**
	 * 設定共用的標題文字，以及首頁與結束按鈕的動作
	 */
	protected void setGlobal() {
		// 設定global_textView1、global_textView2、global_imageView1、
		// global_imageView2 四個widget
		( (TextView)myActivity.findViewById (R.id.global_textView1) ).setText(myActivity.currentCompany.getCompanyNM() );
		( (TextView)myActivity.findViewById (R.id.global_textView2) ).setText("");

		( (ImageView)myActivity.findViewById (R.id.global_imageView1) ).setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				  Log.d(TAG, "Home ImageView onClick");
				  // Home replaces whatever the main frame shows with the query fragment for
				  // mainmenu_item32.
				  TstockMainMenuFragment sfragment = QueryTstockFragment.newInstance( R.id.mainmenu_item32 );
				  myActivity.showMainMenuFragment( sfragment );	

			} // end of onClick()	
		} );	
		ImageView iv = ( (ImageView)myActivity.findViewById (R.id.global_imageView2) );
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				String strMsgTitle = getString(R.string.Message37a);
				String strMsgVal = getString(R.string.Message37b);
				// The activity finishes only if the user confirms in this dialog.
				AlertDialog alert = getAlertDialogForMessageYN(strMsgTitle, strMsgVal);
				alert.show();
			} // end of onClick()	
		} );	

	}
	
	/**
	 * 實作必要的alertDialog，不必再overwrite了
	 * 
	 * @param strMsgTitle 欲顯示的標題字串
	 * @param strMsgVal 欲顯示的訊息字串
	 * @return
	 */
	public AlertDialog getAlertDialogForMessage(String strMsgTitle, String strMsgVal) {
		// Info dialog with a single button whose listener does nothing, since the dialog closes on
		// its own after any button.
		AlertDialog.Builder dialog = new AlertDialog.Builder(myActivity);
		dialog.setTitle(strMsgTitle);
		dialog.setMessage(strMsgVal);
		// 增加選項對話框
		dialog.setPositiveButton(getResources().getString(R.string.Button1),
				new DialogInterface.OnClickListener() {
					@Override
          public void onClick(DialogInterface dialog, int which) {
						//在此放下一個程序，所有對話程序系統會自動close
					} // end onClick()
				} // end DialogInterface.OnClickListener
		); // end setPositiveButton()
		return dialog.create();
	} // end of getAlertDialogForMessage	
	
	/**
	 * 實作必要的alertDialog，不必再overwrite了，等你回應Y/N按鈕決定是否結束MainMenuActivity
	 * 
	 * @param strMsgTitle 欲顯示的標題字串
	 * @param strMsgVal 欲顯示的訊息字串
	 * @return
	 */
	protected AlertDialog getAlertDialogForMessageYN(String strMsgTitle, String strMsgVal) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(myActivity);
		dialog.setTitle(strMsgTitle);
		dialog.setMessage(strMsgVal);
		// 增加選項對話框
		dialog.setPositiveButton(getResources().getString(R.string.Button1),
				new DialogInterface.OnClickListener() {
					@Override
          public void onClick(DialogInterface dialog, int which) {
						Log.d(TAG, "PowOff ImageView onClick");
						// When the fragment manager is null, the last page is neither saved nor
						// reset, but the activity still finishes.
						if(getFragmentManager()!=null){
							/* 取得元件 */
							MainMenuFragment sfragment= (MainMenuFragment)getFragmentManager().findFragmentById( R.id.main_frameLayout1 );
							if ( sfragment != null  ) {
								// 記錄最後瀏覽的頁面
								SharedPreferences prefs = myActivity.getPreferences(Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = prefs.edit();
								// Stores the fully qualified class name under a fixed key, so a
								// later start can tell which page was last shown.
								editor.putString("MainMenuFragment.LastBrowsedFragmentKey", sfragment.getClass().getName());
								Log.d(TAG, "LAST_BROWSED_FRAGMENT_KEY=" + sfragment.getClass().getName() );
								editor.commit();
							} // end of if
							// An empty frame, or any page whose index is not mainmenu_item32, is
							// replaced by the home query page before finishing; the home page
							// itself is left as it is.
							if (sfragment == null || (sfragment.getIndex()) != R.id.mainmenu_item32) { //非首頁
								TstockMainMenuFragment sfragment2= QueryTstockFragment.newInstance( R.id.mainmenu_item32);
								myActivity.showMainMenuFragment( sfragment2 );	
							} // end of if
						} // end of if
						myActivity.finish();
					} // end onClick()
				} // end DialogInterface.OnClickListener
		); // end setPositiveButton()
		dialog.setNegativeButton(getResources().getString(R.string.Button2),
				new DialogInterface.OnClickListener() {
					@Override
          public void onClick(DialogInterface dialog, int which) {
						// No only closes the dialog, and the activity keeps running.
						dialog.dismiss();
					}
				}
		); // end setNegativeButton()
		return dialog.create();
	} // end of getAlertDialogForMessageYN
	
	@Override
	public void onClick(View view) {
    TextView tv = (TextView)view;
    Log.d("LikSys","onClick index="+tv.getText()+tv.getContentDescription()+",width="+tv.getWidth());
        
	  // Each click adds 10 px, e.g. a 120 px header becomes 130 px; the adapter gets the same
	  // width so the rows line up with the header. The contentDescription must parse as an int.
	  int width = tv.getWidth()+10;
	  // contentDescription 存放欄位索引
	  adapter.setColumnWidth(Integer.parseInt(tv.getContentDescription().toString()), width);
	    
    // New LinearLayout params replace the old ones, so the header is expected to sit in a
    // LinearLayout.
    tv.setLayoutParams(new LinearLayout.LayoutParams(width,tv.getHeight()));	  
	} // end of onClick

  @Override
  public boolean onLongClick(View view) {
    TextView tv = (TextView)view;
    Log.d("LikSys","onLongClick index="+tv.getText()+tv.getContentDescription()+",width="+tv.getWidth());
    // The adapter travels on the view's tag so the drop handler can reach it, while the view
    // itself is the drag's local state.
    tv.setTag(adapter);
    
    // 開始啟動拖拉動作
    tv.startDrag(null, new View.DragShadowBuilder((view)), view, 0);    
    return true; //如果为真那表示要结束其他手势
  } // end onLongClick
} // end of TstockMainMenuFragment
