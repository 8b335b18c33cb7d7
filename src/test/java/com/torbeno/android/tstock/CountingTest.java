package com.torbeno.android.tstock;

import static com.torbeno.android.tstock.TstockTestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.torbeno.android.tstock.om.TakeStock;
import com.torbeno.android.tstock.om.TakeStockDetail;
import com.torbeno.android.tstock.view.QueryTstockView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CountingTest {

	/** Home, new count, counting method, collect screen: the way to a count. */
	static CollectFragment openCount(TstockMainMenuActivity main, int warehousePosition, int method) {
		QueryTstockFragment home = (QueryTstockFragment) shown(main);
		home.getView().findViewById(R.id.Main_QueryTstock_button1).performClick();
		AddTakeStockItemFragment add = (AddTakeStockItemFragment) shown(main);
		ListView warehouses = (ListView) add.getView().findViewById(R.id.addTakeStock_listView1);
		shadowOf(warehouses).performItemClick(warehousePosition);
		add.getView().findViewById(R.id.addTakeStock_button2).performClick();
		home = (QueryTstockFragment) shown(main);
		ListView counts = (ListView) home.getView().findViewById(R.id.Main_QueryTstock_listView1);
		int last = counts.getAdapter().getCount() - 1;
		shadowOf(counts).performItemClick(last);
		counts.getAdapter().getView(last, null, counts).findViewById(R.id.QueryTstock_row_textView4).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(method);
		home.getView().findViewById(R.id.Main_QueryTstock_button2).performClick();
		CollectFragment collect = (CollectFragment) shown(main);
		ShadowLooper.idleMainLooper();
		return collect;
	}

	@Test
	public void scanAddsCountedLine() {
		TstockMainMenuActivity main = TstockTestSupport.signInWithData("u1");
		CollectFragment collect = openCount(main, 0, 0);
		((AutoCompleteTextView) collect.getView().findViewById(R.id.Collect_autoComplete1a)).setText("A2");
		collect.getView().findViewById(R.id.Collect_button2).performClick();
		main.findViewById(R.id.global_imageView4).performClick();
		for (char c : "4710004000024".toCharArray()) {
			main.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + (c - '0'), 0));
		}
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		ShadowLooper.idleMainLooper();
		TakeStock ts = new TakeStock();
		ts.setCompanyID(1);
		ts.setUserNo("u1");
		ts.setPdaID(1);
		List<TakeStock> takes = ts.getTakeStockList(TstockMainMenuActivity.DBAdapter);
		TakeStockDetail detail = new TakeStockDetail();
		detail.setCompanyID(1);
		detail.setPdaID(1);
		detail.setWareID(takes.get(0).getWareID());
		detail.setTakeSerialID(takes.get(0).getSerialID());
		List<TakeStockDetail> lines = detail.getTakeStockDetailByTakeStockKey(TstockMainMenuActivity.DBAdapter);
		assertEquals(1, lines.size());
		assertEquals(4, lines.get(0).getItemID());
	}
}
