/*
 * Runs the stock-count screen for one count session, taken from the arguments or the last saved
 * list position, and otherwise replaces itself with the session list. Four tabs share one content
 * area, into which onTabChanged swaps a scan, add, audit or hidden placeholder fragment, while the
 * header's site field, supplier spinner, quantity fields and keypad serve all of them. Scans enter
 * through doAddByBarCode, which validates the header, resolves units, checks the site or supplier
 * rule and duplicates, then inserts a TakeStockDetail and reloads the child list. onTabChanged
 * must run before the insert and reset paths, which use mCurrentTab and currentSubFragment. onStop
 * saves the tab, site and supplier for the next start.
 */
package com.torbeno.android.tstock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.torbeno.android.tstock.om.ItemSite;
import com.torbeno.android.tstock.om.PrdtUnits;
import com.torbeno.android.tstock.om.Products;
import com.torbeno.android.tstock.om.SiteStock;
import com.torbeno.android.tstock.om.StoreSite;
import com.torbeno.android.tstock.om.Suppliers;
import com.torbeno.android.tstock.om.TakeStockDetail;
import com.torbeno.android.tstock.om.Varydims;
import com.torbeno.android.tstock.om.VrdmUnits;
import com.torbeno.android.tstock.om.Warehouse;
import com.torbeno.android.tstock.view.AuditDataAdapter;
import com.torbeno.android.tstock.view.AuditView;
import com.torbeno.android.tstock.view.QueryStoreSiteDataAdapter;
import com.torbeno.android.tstock.view.QueryStoreSiteView;
import com.torbeno.android.tstock.view.QuerySuppliersDataAdapter;
import com.torbeno.android.tstock.view.QuerySuppliersView;
import com.torbeno.android.tstock.view.QueryTstockDataAdapter;
import com.torbeno.android.tstock.view.QueryTstockView;
import com.torbeno.android.tstock.view.SubProductsAddCalssifyView;
import com.torbeno.android.tstock.view.SubProductsAddDataAdapter;
import com.torbeno.android.tstock.view.SubProductsAddView;
import com.torbeno.android.tstock.view.SubScanInputView;
import com.torbeno.core.Constant;
import com.torbeno.core.om.DailySequence;
import com.torbeno.core.printer.LikBasePrinter;
import com.torbeno.core.printer.PrinterInterface;
import com.torbeno.core.printer.Record;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The fragment is its own listener for tab changes, focus, clicks, touches and text edits, so the
 * keypad buttons and the three quantity fields all share the onClick, onFocusChange, onTouch and
 * TextWatcher methods below. PrinterInterface gives the printer its title, subtitle, warehouse
 * name, form type and the record map built in getData.
 */
public class CollectFragment extends TstockMainMenuFragment implements
		TabHost.OnTabChangeListener, View.OnFocusChangeListener,
		View.OnClickListener, View.OnTouchListener, TextWatcher,
		PrinterInterface {
	private static final String TAG = CollectFragment.class.getName();

	/**
	 * Name of the DailySequence that numbers inserted detail records. Each insert draws from it
	 * once for the take id and once more for every extra unit the product has.
	 */
	public static final String SEQUENCE_TSTOCK_KEY = "CollectFragment.SequenceTstockKey";

	/**
	 * Preference keys written in onStop and read back in collect and onResume. The tab key is
	 * removed as soon as onResume reads it, so a later resume with no stop in between falls back
	 * to the scan tab. The site key is only overwritten when the site field has text.
	 */
	public static final String LAST_SELECTED_TAB_KEY = "CollectFragment.LastSelectedTabKey";
	public static final String LAST_SELECTED_SITE_KEY = "CollectFragment.LastSelectedSiteKey";
	public static final String LAST_SELECTED_SUPL_KEY = "CollectFragment.LastSelectedSuplKey";
	/**
	 * Tab tags given to newTab and compared in onTabChanged. The TAB_NULL tab has its indicator
	 * hidden and is used only as a stepping stone when the screen first resumes.
	 */
	public static final String TAB_SCANINPUT = "ScanInput";
	public static final String TAB_ADD = "Add";
	public static final String TAB_AUDIT = "Audit";
	public static final String TAB_NULL = "Null";

	/**
	 * Count methods, taken from the position of the session note in the QueryTstock_method string
	 * array in collect. iType keeps TYPE_SITE when the note matches no entry, and TYPE_ALL shows
	 * the same header widgets as TYPE_SITE.
	 */
	public static final int TYPE_SITE = 0;
	public static final int TYPE_SUPL = 1;
	public static final int TYPE_ALL = 2;
	public int iType = TYPE_SITE;

	/**
	 * Tag of the tab last handled by onTabChanged. resetToScanMode and doAddByBarCode call equals
	 * on it, so it must be set before either runs.
	 */
	public String mCurrentTab;
	protected View mRoot;
	protected TabHost mTabHost;
	/**
	 * Number of decimals a quantity may have, read in collect from entry "6" of kind map 5. It
	 * stays 0 when the entry is absent or not an integer, and it also fixes the fraction digits of
	 * nf for every printed quantity.
	 */
	protected int inputAllowDigit = 0;
	/**
	 * Id of the view that last gained focus. The keypad, backspace and clear buttons edit the view
	 * with this id, and afterTextChanged only checks length when it is one of the three quantity
	 * fields.
	 */
	protected int currentInputFocus;
	/**
	 * Child fragment of the current tab, set by onTabChanged together with mCurrentTab; the header
	 * listeners decide what to reload by its type.
	 */
	protected TstockMainMenuFragment currentSubFragment;
	/**
	 * Options of kind 5, filled in collect; only entry "6" is read, for the allowed decimals.
	 */
	protected TreeMap<String, String> PDA3 = new TreeMap<String, String>();
	BluetoothAdapter mBluetoothAdapter = null;

	/**
	 * Header rows that onTabChanged shows on the scan and add tabs and hides on the audit and
	 * placeholder tabs.
	 */
	LinearLayout ll3;
	LinearLayout ll4;
	LinearLayout ll5;

	/**
	 * Site number entry with suggestions from storeSiteAdapter. Its text is resolved again to a
	 * StoreSite before each save or scan, and selectedQSS then holds the site found.
	 */
	AutoCompleteTextView act1a;
	TextView tv1a;
	QueryStoreSiteDataAdapter storeSiteAdapter;
	/**
	 * Site chosen for the count. Null means no site, and every list query then passes -1 as the
	 * site id.
	 */
	QueryStoreSiteView selectedQSS;
	TextView tv1b;
	Spinner sp1b;
	QuerySuppliersDataAdapter suplAdapter;
	EditText et1;
	EditText et2;
	EditText et3;
	Button b1;
	Button bSN0;
	Button bSN1;
	Button bSN2;
	Button bSN3;
	Button bSN4;
	Button bSN5;
	Button bSN6;
	Button bSN7;
	Button bSN8;
	Button bSN9;
	Button bSNDOT;
	Button bSNK;
	Button bB;
	Button bC;
	TextView tv2;
	TextView tv3;
	Button b2;
	GestureDetector gestureDetector;
	/**
	 * The count session. It is null after collect only when no session could be found, and
	 * onResume and onStop return early in that case because no header widgets were set up.
	 */
	public QueryTstockView omQTV;
	/**
	 * Rows picked in the scan list and in the add list. b1 saves quantities for whichever is set,
	 * and clearTopProductsInfo sets both back to null.
	 */
	SubScanInputView viewQSIV;
	SubProductsAddView viewSPAV;
	ImageView ivBT4;
	ImageView ivBT5;
	ImageView ivBT6;
	ImageView ivCal;

	private String lastSelectedTab;
	/**
	 * Set together when the calculator is launched, so that the next onResume restores the tab
	 * that was open and skips the saved-tab logic.
	 */
	private String lastSelectedTabBeforeStartCalculator;
	private boolean isStartCalculator = false;

	public static final int CALCULATOR_REQUEST_CODE = 1;

	private InputMethodManager imm;
	LinearLayout llov1;
	Spinner spov1;
	TextView tvov3;
	TextView tvov5;

	/**
	 * First value of kind map 20. Lot handling is on only when this is "1" and the warehouse
	 * isSize is "Y": the lot row is shown, barcodes are looked up through VrdmUnits and a lot id
	 * is stored with each record.
	 */
	String varydims = null;
	/**
	 * Taken from the session's warehouse in collect, and "N" when that warehouse is not found.
	 * equals is called on it only after varydims has been checked.
	 */
	String isSize = null;
	/**
	 * Set to this fragment's id before code changes a spinner selection itself. The spinner
	 * listeners then skip one reload and set the value back to 0.
	 */
	int triggerIDsp1a = 0;
	int triggerIDsp1b = 0;
	boolean isTabAddTriggered = false;
	/**
	 * True only until the first onResume. TabHost ignores a request for the tab already current,
	 * and the first tab added is current after setup, so onResume first selects the placeholder
	 * tab; the later switch to the scan tab then really changes tabs and calls onTabChanged.
	 */
	boolean newCreated = true;

	/**
	 * Only the index is put in the arguments. An instance made here therefore finds no session
	 * under TAKESTOCK_BUNDLE_KEY in collect and falls back to the saved list position.
	 */
	public static TstockMainMenuFragment newInstance(int index) {
		Log.v(TAG, "in CollectFragment newInstance(" + index + ")");

		CollectFragment mf = new CollectFragment();

		Bundle args = new Bundle();
		args.putInt("index", index);
		mf.setArguments(args);
		return mf;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d(TAG, "onActivityCreated start!");
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "savedInstanceState=" + savedInstanceState);
		if (savedInstanceState != null) {
			Log.d(TAG, "index=" + savedInstanceState.getInt("index", 0));
		}

		// Null on a device without Bluetooth; onStart checks for that before touching the icons.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		ivBT4 = (ImageView) myActivity
				.findViewById(R.id.global_imageView4);
		ivBT5 = (ImageView) myActivity
				.findViewById(R.id.global_imageView5);
		ivBT6 = (ImageView) myActivity
				.findViewById(R.id.global_imageView6);

		imm = (InputMethodManager) myActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		mTabHost.setOnTabChangedListener(this);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CALCULATOR_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				Log.i(TAG, "Calculator app returned successfully!");
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// with no count to open, onCreateView set up no widgets and put the home screen in its place
		if (omQTV == null) return;

		Log.d(TAG, "onResume called!");

		// Coming back from the calculator: the tab that was open is selected again and the
		// preference logic is skipped, so the saved tab is not consumed.
		if (isStartCalculator) {
			isStartCalculator = false;
			mTabHost.setCurrentTabByTag(lastSelectedTabBeforeStartCalculator);
			return;
		}


		// The saved tab is read once and then removed, so it only takes effect on the resume that
		// follows a stop.
		SharedPreferences p = myActivity.getPreferences(Context.MODE_PRIVATE);
		lastSelectedTab = p.getString(LAST_SELECTED_TAB_KEY, null);

		Log.d(TAG, "collect lastSelectedTab=" + lastSelectedTab);
		if (lastSelectedTab != null) {
			Editor ed = p.edit();
			ed.remove(LAST_SELECTED_TAB_KEY);
			ed.commit();
		}


		Log.d(TAG, "lastSelectedTab=" + lastSelectedTab);

		if (newCreated == true) {
			mTabHost.setCurrentTabByTag(TAB_NULL);
			newCreated = false;
		}

		// Normally the saved tab, or the scan tab when none was saved, is selected at once. When
		// the activity's abnormalFlag is set, the flag is cleared and the same selection is posted
		// through a Handler 100 ms later, with the TabHost passed as the message object.
		if (!myActivity.abnormalFlag) {

			mTabHost.setCurrentTabByTag(lastSelectedTab == null ? TAB_SCANINPUT
					: lastSelectedTab);
		} else {
			myActivity.abnormalFlag = false;


			Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					((TabHost) msg.obj)
							.setCurrentTabByTag(lastSelectedTab == null ? TAB_SCANINPUT
									: lastSelectedTab);
				}
			};
			Message msg = handler.obtainMessage();
			msg.obj = mTabHost;
			handler.sendMessageDelayed(msg, 100);

		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d(TAG, "onDestroyView called!");


		if (myActivity.isStopCalled) {
			return;
		}

		Fragment fragment = getFragmentManager().findFragmentById(
				android.R.id.tabcontent);

		if (fragment != null
				&& (fragment instanceof SubScanInputFragment
						|| fragment instanceof SubProductsAddFragment
						|| fragment instanceof AuditFragment || fragment instanceof SubNullFragment)) {
			FragmentTransaction fts = getFragmentManager().beginTransaction();
			fts.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fts.remove(fragment);
			fts.commit();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause called!");

	}

	@Override
	public void onStop() {
		super.onStop();
		if (omQTV == null) return;
		Log.d(TAG, "onStop called!");
		SharedPreferences p = myActivity.getPreferences(Context.MODE_PRIVATE);
		Editor ed = p.edit();
		ed.putString(LAST_SELECTED_TAB_KEY, mCurrentTab);
		if (!Constant.isEmpty(act1a.getText().toString())) {
			ed.putString(LAST_SELECTED_SITE_KEY, act1a.getText()
					.toString());
		}
		ed.putInt(LAST_SELECTED_SUPL_KEY,
				sp1b.getSelectedItemPosition());
		ed.commit();

		if (ivCal != null) {
			ivCal.setVisibility(View.GONE);
		}

		if (ivBT4 != null) {
			if (ivBT4.getVisibility() == View.VISIBLE) {
				ivBT4.setVisibility(View.GONE);
			}
		}

		if (ivBT5 != null) {
			if (ivBT5.getVisibility() == View.VISIBLE) {
				ivBT5.setVisibility(View.GONE);
			}
		}

		if (ivBT6.getVisibility() != View.GONE) {
			ivBT6.setEnabled(false);
		}

		if (currentSubFragment != null) {
			currentSubFragment.onStop();
		}

	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy called!");
		SharedPreferences p = myActivity.getPreferences(Context.MODE_PRIVATE);
		Editor ed = p.edit();
		ed.remove(SubProductsAddFragment.LAST_SELECTED_CATEGORY_KEY);
		ed.remove(SubProductsAddFragment.LAST_SELECTED_SEARCH_KEY);
		ed.remove(SubProductsAddFragment.LAST_SELECTED_SEARCHVALUE_KEY);
		ed.remove(SubProductsAddFragment.LAST_SELECTED_LVPOSITION_KEY);
		ed.remove(SubScanInputFragment.LAST_SELECTED_LVPOSITION_KEY);
		ed.commit();


		super.onDestroy();

	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, "onStart called!");

		if (ivCal != null) {
			ivCal.setVisibility(View.VISIBLE);
		}


		if (mBluetoothAdapter == null) {
			Log.i(TAG, "Bluetooth is not supported");
		} else {

			if (ivBT6.getVisibility() == View.GONE) {

				if (!mBluetoothAdapter.isEnabled()) {

					ivBT5.setVisibility(View.VISIBLE);

				} else {

					ivBT4.setVisibility(View.VISIBLE);

				}
			} else {
				ivBT6.setEnabled(true);

			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView start!");
		super.onCreateView(inflater, container, savedInstanceState);
		return collect(inflater, container, savedInstanceState);
	}

	/**
	 * Builds the header in a fixed order: the tabs, then the session, then everything that needs
	 * it. If no session is found it shows the session list and returns before any other widget is
	 * created, which is why later methods check for null widgets. The warehouse decides isSize,
	 * the session note decides iType, and the saved site or supplier is restored before the lot
	 * spinner is set up.
	 */
	private View collect(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.main_collect, container, false);

		// Only a double tap is handled. For the second tap onDoubleTap returns true, so onTouch
		// reports that event as consumed.
		gestureDetector = new GestureDetector(myActivity,
				new GestureDetector.SimpleOnGestureListener() {

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						Log.d(TAG, "onDoubleTap called");
						return true;
					}


				});

		// Takes the first value in key order. An empty map leaves varydims null, which turns lot
		// handling off everywhere.
		TreeMap<String, String> kM = this.getKindMap(20);
		if (!kM.values().isEmpty()) {
			varydims = kM.values().iterator().next();
		}

		Log.d(TAG, "11");

		mTabHost = (TabHost) mRoot.findViewById(android.R.id.tabhost);

		Bundle args = getArguments();

		// The tabs are added before the session check, so mTabHost is usable in onActivityCreated
		// even when collect returns early.
		setupTabs();

		omQTV = (QueryTstockView) args
				.getSerializable(QueryTstockFragment.TAKESTOCK_BUNDLE_KEY);

		SharedPreferences p = myActivity.getPreferences(Context.MODE_PRIVATE);

		if (omQTV == null) {
			Log.d(TAG, "12");

			// Rebuilds the same session list as the session list screen, for this company, account
			// and PDA, and takes the saved row only when it is inside the list.
			int position = p.getInt(QueryTstockFragment.LAST_SELECTED_POSITION_KEY,
					0);
			Log.d(TAG, "position=" + position);
			QueryTstockDataAdapter qbda = new QueryTstockDataAdapter(myActivity, DBAdapter);
			qbda.gatherData(String.valueOf(myActivity.currentCompany.getCompanyID()),
					myActivity.omCurrentAccount.getAccountNo(), String
							.valueOf(myActivity.omCurrentSysProfile.getPdaId()));
			if (qbda.getCount() > 0 && position >= 0 && position < qbda.getCount()) {
				omQTV = qbda.getItem(position);
				Log.d(TAG, "omQBV found");
			}

			if (omQTV == null) {
				Log.d(TAG, "13");
				// The first lookup is overwritten at once; the main frame is replaced by the
				// session list and only the tab host has been set up.
				Fragment fragment = getFragmentManager().findFragmentById(
						R.id.main_frameLayout1);
				fragment = QueryTstockFragment
						.newInstance(R.id.mainmenu_item32);
				FragmentTransaction fts = getFragmentManager()
						.beginTransaction();
				fts.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				fts.replace(R.id.main_frameLayout1, fragment);
				fts.commit();
				return mRoot;
			}
		}

		// findByKey leaves a negative rid when no row matches, a test used with every lookup in
		// this class.
		Warehouse omW = new Warehouse();
		omW.setCompanyID(omQTV.getCompanyID());
		omW.setWarehouseID(omQTV.getWareID());
		omW.findByKey(DBAdapter);

		if (omW.getRid() >= 0) {
			isSize = omW.getIsSize();
		} else {
			isSize = "N";
		}

		// iType is the index of the first method string equal to the note. For example, a note
		// equal to the second entry gives 1, which is TYPE_SUPL.
		String[] opMthds = getResources().getStringArray(
				R.array.QueryTstock_method);
		for (int j = 0; j < opMthds.length; j++) {
			if (opMthds[j].equals(omQTV.getNote())) {
				this.iType = j;
				Log.i(TAG, "iType=" + iType);
				break;
			}
		}


		tv1a = (TextView) mRoot.findViewById(R.id.Collect_textView1a);

		act1a = (AutoCompleteTextView) mRoot
				.findViewById(R.id.Collect_autoComplete1a);
		// Suggestions start from the first character typed.
		act1a.setThreshold(1);

		act1a.setHint(R.string.Message34);


		act1a.setOnFocusChangeListener(this);

		// setText runs the adapter filter again for the current text, so tapping a filled field
		// can bring its suggestions back, and the cursor is moved to the end.
		act1a.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d(TAG, "act1a.setOnClickListener enter");
				if (!Constant.isEmpty(act1a.getText().toString())) {
					act1a.setText(act1a.getText()
							.toString());
					act1a.setSelection(act1a.getText()
							.length());
				}
			}

		});

		// A site picked from the suggestions becomes selectedQSS, and the list of the current
		// child fragment is reloaded for it. The supplier spinner's selection is read here without
		// a null check.
		act1a.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {

				QueryStoreSiteView qssv = storeSiteAdapter.getItem(position);
				selectedQSS = qssv;
				QuerySuppliersView suplv = (QuerySuppliersView) sp1b
						.getSelectedItem();

				Log.d(TAG, "sp1a entered!,siteID=" + qssv.getSiteID()
						+ ",siteNO=" + qssv.getSiteNO() + ",suplNM="
						+ suplv.getSuplNM());

				if (currentSubFragment instanceof SubScanInputFragment) {
					SubScanInputFragment ssif = (SubScanInputFragment) currentSubFragment;

					// a selection made by this fragment itself, or while a product is shown, does not reload the list
					if (triggerIDsp1a == ssif.lv.getId()
							|| triggerIDsp1a == ssif.getId()
							|| triggerIDsp1a == getId()
							|| !Constant.isEmpty(tv2.getText().toString())) {
						triggerIDsp1a = 0;
						return;
					}

					Log.d(TAG, "sp1a ssif.adapter.gatherData...");
					// The scan list is loaded for the session's PDA and warehouse with the new
					// site and the current supplier, and the header is then emptied for the next
					// scan.
					ssif.adapter
							.gatherData(
									String.valueOf(omQTV.getCompanyID()),
									String.valueOf(omQTV.getPdaID()),
									String.valueOf(omQTV.getWareID()),
									String.valueOf(qssv.getSiteID()),
									String.valueOf(((QuerySuppliersView) sp1b
											.getSelectedItem())
											.getSuplID()));
					ssif.adapter.notifyDataSetChanged();

					clearTopProductsInfo();
					resetToScanMode();
				} else if (currentSubFragment instanceof SubProductsAddFragment) {
					SubProductsAddFragment spaf = (SubProductsAddFragment) currentSubFragment;

					if (!Constant.isEmpty(tv2.getText().toString())) {
						return;
					}

					if (iType == TYPE_SUPL) {

						if (selectedQSS == null) {
							if (sp1b.getSelectedItemPosition() == 0) {
								spaf.adapterClassify
										.gatherData(String.valueOf(myActivity.currentCompany
												.getCompanyID()));
							} else {
								spaf.adapterClassify
										.gatherData(
												String.valueOf(myActivity.currentCompany
														.getCompanyID()),
												null,
												String.valueOf(((QuerySuppliersView) sp1b
														.getSelectedItem())
														.getSuplID())
														+ ","
														+ ((QuerySuppliersView) sp1b
																.getSelectedItem())
																.getSuplNM());
							}

						} else {
							if (sp1b.getSelectedItemPosition() == 0) {
								spaf.adapterClassify
										.gatherData(
												String.valueOf(myActivity.currentCompany
														.getCompanyID()),
												String.valueOf(selectedQSS
														.getSiteID())
														+ ","
														+ selectedQSS
																.getSiteNO());
							} else {
								spaf.adapterClassify
										.gatherData(
												String.valueOf(myActivity.currentCompany
														.getCompanyID()),
												String.valueOf(selectedQSS
														.getSiteID())
														+ ","
														+ selectedQSS
																.getSiteNO(),
												String.valueOf(((QuerySuppliersView) sp1b
														.getSelectedItem())
														.getSuplID())
														+ ","
														+ ((QuerySuppliersView) sp1b
																.getSelectedItem())
																.getSuplNM());
							}
						}
					} else {

						if (selectedQSS == null) {
							spaf.adapterClassify
									.gatherData(String.valueOf(myActivity.currentCompany
											.getCompanyID()));
						} else {
							spaf.adapterClassify
									.gatherData(
											String.valueOf(myActivity.currentCompany
													.getCompanyID()),
											String.valueOf(selectedQSS
													.getSiteID())
													+ ","
													+ selectedQSS.getSiteNO());
						}
					}
					spaf.adapterClassify.notifyDataSetChanged();
					spaf.sp1.setSelection(0);

				} else if (currentSubFragment instanceof AuditFragment) {
					AuditFragment af = (AuditFragment) currentSubFragment;
					// The audit list takes site -1 when no site is chosen and the site number only
					// when one is. An empty list shows tv1 in place of the rows, and a list the
					// adapter reports as equal shows Message37 instead.
					af.adapter
							.gatherData(
									String.valueOf(myActivity.currentCompany
											.getCompanyID()),
									String.valueOf(omQTV.getPdaID()),
									String.valueOf(omQTV.getWareID()),
									String.valueOf((selectedQSS == null) ? -1
											: selectedQSS.getSiteID()),
									String.valueOf(((QuerySuppliersView) sp1b
											.getSelectedItem()).getSuplID()),
									(selectedQSS == null) ? null : selectedQSS
											.getSiteNO(), af.displayType);

					if (af.adapter.getCount() == 0) {
						af.ll0.setVisibility(View.GONE);
						af.tv1.setVisibility(View.VISIBLE);
					} else {
						if (((AuditDataAdapter) af.adapter).isEqual()) {
							af.tv1.setText(R.string.Message37);
							af.ll0.setVisibility(View.GONE);
							af.tv1.setVisibility(View.VISIBLE);
						} else {
							af.ll0.setVisibility(View.VISIBLE);
							af.tv1.setVisibility(View.GONE);
						}

						af.adapter.notifyDataSetChanged();
					}

				}
			}
		});

		// Suggestions are limited to sites of the session's warehouse.
		storeSiteAdapter = new QueryStoreSiteDataAdapter(myActivity, DBAdapter);
		storeSiteAdapter.gatherData(
				String.valueOf(myActivity.currentCompany.getCompanyID()),
				String.valueOf(omQTV.getWareID()));
		act1a.setAdapter(storeSiteAdapter);

		tv1b = (TextView) mRoot.findViewById(R.id.Collect_textView1b);
		sp1b = (Spinner) mRoot.findViewById(R.id.Collect_spinner1b);
		// Runs for user selections and for selections set in code, as in collect and after a
		// supplier count insert; triggerIDsp1b marks the latter. It refreshes the current child
		// list in the same three ways as the site listener, using site -1 when no site is chosen.
		sp1b
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {

						QuerySuppliersView suplv = suplAdapter.getItem(pos);

						Log.d(TAG, "sp1b entered!,supplierNM="
								+ suplv.getSuplNM()
								+ ((selectedQSS == null) ? "" : ",siteNO="
										+ selectedQSS.getSiteNO()));

						if (currentSubFragment instanceof SubScanInputFragment) {
							SubScanInputFragment ssif = (SubScanInputFragment) currentSubFragment;

							// a selection made by this fragment itself, or while a product is shown, does not reload the list
							if (triggerIDsp1b == ssif.lv.getId()
									|| triggerIDsp1b == ssif.getId()
									|| triggerIDsp1b == getId()
									|| !Constant.isEmpty(tv2.getText()
											.toString())) {
								triggerIDsp1b = 0;
								return;
							}

							Log.d(TAG, "sp1b ssif.adapter.gatherData...");

							ssif.adapter
									.gatherData(
											String.valueOf(omQTV
													.getCompanyID()),
											String.valueOf(omQTV
													.getPdaID()),
											String.valueOf(omQTV
													.getWareID()),
											String.valueOf((selectedQSS != null ? selectedQSS
													.getSiteID()
													: -1)),
											String.valueOf(((QuerySuppliersView) sp1b
													.getSelectedItem())
													.getSuplID()));
							ssif.adapter.notifyDataSetChanged();
							clearTopProductsInfo();
							resetToScanMode();
						} else if (currentSubFragment instanceof SubProductsAddFragment) {
							SubProductsAddFragment spaf = (SubProductsAddFragment) currentSubFragment;

							if (!Constant.isEmpty(tv2.getText()
									.toString())) {
								return;
							}
							// For supplier counts position 0 means no supplier filter. With a site
							// and a real supplier the classification spinner is set to position 1,
							// and in all other cases to position 0.
							if (iType == TYPE_SUPL) {
								if (sp1b.getSelectedItemPosition() == 0) {
									if (selectedQSS == null) {
										spaf.adapterClassify
												.gatherData(String
														.valueOf(myActivity.currentCompany
																.getCompanyID()));
									} else {
										spaf.adapterClassify
												.gatherData(
														String.valueOf(myActivity.currentCompany
																.getCompanyID()),
														String.valueOf(selectedQSS
																.getSiteID())
																+ ","
																+ selectedQSS
																		.getSiteNO());
									}
									spaf.adapterClassify
											.notifyDataSetChanged();
									spaf.sp1.setSelection(0);
								} else {

									if (selectedQSS != null) {
										spaf.adapterClassify
												.gatherData(
														String.valueOf(myActivity.currentCompany
																.getCompanyID()),
														String.valueOf(selectedQSS
																.getSiteID())
																+ ","
																+ selectedQSS
																		.getSiteNO(),
														String.valueOf(((QuerySuppliersView) sp1b
																.getSelectedItem())
																.getSuplID())
																+ ","
																+ ((QuerySuppliersView) sp1b
																		.getSelectedItem())
																		.getSuplNM());
										spaf.adapterClassify
												.notifyDataSetChanged();
										spaf.sp1.setSelection(1);
									} else {
										spaf.adapterClassify
												.gatherData(
														String.valueOf(myActivity.currentCompany
																.getCompanyID()),
														null,
														String.valueOf(((QuerySuppliersView) sp1b
																.getSelectedItem())
																.getSuplID())
																+ ","
																+ ((QuerySuppliersView) sp1b
																		.getSelectedItem())
																		.getSuplNM());
										spaf.adapterClassify
												.notifyDataSetChanged();
										spaf.sp1.setSelection(0);
									}
								}
							} else {
								if (selectedQSS != null) {
									spaf.adapterClassify
											.gatherData(
													String.valueOf(myActivity.currentCompany
															.getCompanyID()),
													String.valueOf(selectedQSS
															.getSiteID())
															+ ","
															+ selectedQSS
																	.getSiteNO());
								} else {
									spaf.adapterClassify
											.gatherData(String
													.valueOf(myActivity.currentCompany
															.getCompanyID()));
								}
								spaf.adapterClassify.notifyDataSetChanged();
								spaf.sp1.setSelection(0);
							}

						} else if (currentSubFragment instanceof AuditFragment) {
							AuditFragment af = (AuditFragment) currentSubFragment;
							af.adapter
									.gatherData(
											String.valueOf(myActivity.currentCompany
													.getCompanyID()),
											String.valueOf(omQTV.getPdaID()),
											String.valueOf(omQTV.getWareID()),
											String.valueOf((selectedQSS != null ? selectedQSS
													.getSiteID() : -1)),
											String.valueOf(((QuerySuppliersView) sp1b
													.getSelectedItem())
													.getSuplID()),
											(selectedQSS == null) ? null
													: selectedQSS.getSiteNO(), af.displayType);

							if (af.adapter.getCount() == 0) {
								af.ll0.setVisibility(View.GONE);
								af.tv1.setVisibility(View.VISIBLE);
							} else {
								if (((AuditDataAdapter) af.adapter).isEqual()) {
									af.tv1.setText(R.string.Message37);
									af.ll0.setVisibility(View.GONE);
									af.tv1.setVisibility(View.VISIBLE);
								} else {
									af.ll0.setVisibility(View.VISIBLE);
									af.tv1.setVisibility(View.GONE);
								}

								af.adapter.notifyDataSetChanged();
							}

						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}

				});
		// Suppliers of the company. onTabChanged relabels entry 0 on each tab switch, and position
		// 0 is treated as no supplier filter.
		suplAdapter = new QuerySuppliersDataAdapter(myActivity, DBAdapter);
		suplAdapter.gatherData(String
				.valueOf(myActivity.currentCompany.getCompanyID()));
		sp1b.setAdapter(suplAdapter);

		// The three quantity fields share this fragment's focus, touch and text listeners, and
		// focus starts on et1.
		et1 = (EditText) mRoot.findViewById(R.id.Collect_editText1);
		et1.setOnFocusChangeListener(this);
		et1.setOnTouchListener(this);
		et1.addTextChangedListener(this);
		currentInputFocus = et1.getId();

		et2 = (EditText) mRoot.findViewById(R.id.Collect_editText2);
		et2.setOnFocusChangeListener(this);
		et2.setOnTouchListener(this);
		et2.addTextChangedListener(this);

		et3 = (EditText) mRoot.findViewById(R.id.Collect_editText3);
		et3.setOnFocusChangeListener(this);
		et3.setOnTouchListener(this);
		et3.addTextChangedListener(this);

		TextView wareHouseView = (TextView) mRoot
				.findViewById(R.id.Collect_textView1);
		wareHouseView.setText(omQTV.getWarehouseNO() + omQTV.getWarehouseName()
				+ " [" + omQTV.getNote() + "]");

		tv2 = (TextView) mRoot.findViewById(R.id.Collect_textView2);
		tv3 = (TextView) mRoot.findViewById(R.id.Collect_textView3);
		b1 = (Button) mRoot.findViewById(R.id.Collect_button1);
		// Saves the quantities typed for the selected row. For site counts a site must be chosen
		// and typed; for every type the site text must then match a site of the warehouse, which
		// replaces selectedQSS. Quantities are then validated before the scan or add path runs.
		b1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (iType != TYPE_SUPL) {
					if (selectedQSS == null) {
						String strMessage = getResources().getString(
								R.string.Message4a);
						AlertDialog dialog = getAlertDialogForMessage(
								getResources()
										.getString(R.string.Collect_message4),
								strMessage);
						dialog.show();
						return;
					}

					if (Constant.isEmpty(act1a.getText()
							.toString())) {
						String strMessage = getResources().getString(
								R.string.Collect_message10);
						AlertDialog dialog = getAlertDialogForMessage(
								getResources()
										.getString(R.string.Collect_message4),
								strMessage);
						dialog.show();
						return;
					}
				}

				if (Constant.isEmpty(act1a.getText().toString())) {
					String strMessage = getResources().getString(
							R.string.Message4a);
					AlertDialog dialog = getAlertDialogForMessage(
							getResources()
									.getString(R.string.Collect_message4),
							strMessage);
					dialog.show();
					return;
				}

				StoreSite ss = new StoreSite();
				ss.setCompanyID(myActivity.currentCompany.getCompanyID());
				ss.setWarehouseID(omQTV.getWareID());
				ss.setSiteNO(act1a.getText().toString());
				ss.findBySiteNO(DBAdapter);
				if (ss.getRid() < 0) {
					String strMessage = getResources().getString(
							R.string.Collect_message10a);
					AlertDialog dialog = getAlertDialogForMessage(
							getResources()
									.getString(R.string.Collect_message4),
							strMessage);
					dialog.show();
					return;
				}

				selectedQSS = new QueryStoreSiteView();
				selectedQSS.setSiteID(ss.getSiteID());
				selectedQSS.setSiteNO(ss.getSiteNO());


				String errMessage = "";
				boolean hasError = false;
				boolean isNumeric1 = false;
				boolean isNumeric2 = false;
				boolean isNumeric3 = false;

				// Each visible, non-empty field must parse as a double of at least 0. "-2" gives
				// Collect_message3a and "abc" gives Collect_message3, and when several fields fail
				// the last one's message is shown. An empty field is skipped and leaves its
				// isNumeric flag false.
				if (et1.getVisibility() == View.VISIBLE) {

					if (!et1.getText().toString().equals("")) {
						try {
							double tmp1 = Double.parseDouble(et1.getText()
									.toString());
							if (tmp1 < 0) {
								hasError = true;
								errMessage = getResources().getString(
										R.string.Collect_message3a);
							}
							isNumeric1 = true;
						} catch (NumberFormatException nfe) {
							hasError = true;
							errMessage = getResources().getString(
									R.string.Collect_message3);
						}
					}
				}

				if (et2.getVisibility() == View.VISIBLE) {
					if (!et2.getText().toString().equals("")) {
						try {
							double tmp2 = Double.parseDouble(et2.getText()
									.toString());
							if (tmp2 < 0) {
								hasError = true;
								errMessage = getResources().getString(
										R.string.Collect_message3a);
							}
							isNumeric2 = true;
						} catch (NumberFormatException nfe) {
							hasError = true;
							errMessage = getResources().getString(
									R.string.Collect_message3);
						}
					}
				}

				if (et3.getVisibility() == View.VISIBLE) {
					if (!et3.getText().toString().equals("")) {
						try {
							double tmp3 = Double.parseDouble(et3.getText()
									.toString());
							if (tmp3 < 0) {
								hasError = true;
								errMessage = getResources().getString(
										R.string.Collect_message3a);
							}
							isNumeric3 = true;
						} catch (NumberFormatException nfe) {
							hasError = true;
							errMessage = getResources().getString(
									R.string.Collect_message3);
						}
					}
				}

				if (hasError) {
					Log.d(TAG, "data input error!");
					AlertDialog dialog = getAlertDialogForMessage(
							getResources()
									.getString(R.string.Collect_message4),
							errMessage);
					dialog.show();
					return;
				}

				// The action depends on which fragment currently fills the tab content, not on
				// mCurrentTab.
				if (getFragmentManager() != null) {
					Fragment fragment = getFragmentManager().findFragmentById(
							android.R.id.tabcontent);

					// Scan tab: updates the existing detail row chosen in the list. Keys are
					// copied from the row, the site comes from the row for supplier counts and
					// from selectedQSS otherwise, and only the fields that parsed set a quantity.
					// At least one field must have text.
					if (fragment instanceof SubScanInputFragment) {
						if (viewQSIV == null) {
							String strMessage = getResources().getString(
									R.string.Collect_message5);
							AlertDialog dialog = getAlertDialogForMessage(
									getResources().getString(
											R.string.Collect_message4),
									strMessage);
							dialog.show();
							return;
						}

						TakeStockDetail updateRecord = new TakeStockDetail();
						updateRecord.setSerialID(viewQSIV.getSerialID());
						updateRecord.setCompanyID(viewQSIV.getCompanyID());
						updateRecord.setPdaID(viewQSIV.getPdaID());
						updateRecord.setTakeID(viewQSIV.getTakeID());
						updateRecord.setTakeDate(viewQSIV.getTakeDate());
						updateRecord.setWareID(viewQSIV.getWareID());
						updateRecord.setTakeSerialID(viewQSIV
								.getTakeSerialID());
						updateRecord.setTakeFlag(viewQSIV.getTakeFlag());
						updateRecord
								.setSiteID(iType == TYPE_SUPL ? viewQSIV
										.getSiteID() : selectedQSS.getSiteID());
						updateRecord.setItemID(viewQSIV.getItemID());
						updateRecord.setUnit1(viewQSIV.getUnit1());
						updateRecord.setUnit2(viewQSIV.getUnit2());
						updateRecord.setUnit3(viewQSIV.getUnit3());

						if (isNumeric1) {
							updateRecord.setQuantity1(Double
									.parseDouble(et1.getText().toString()));
						}
						if (isNumeric2) {
							updateRecord.setQuantity2(Double
									.parseDouble(et2.getText().toString()));
						}
						if (isNumeric3) {
							updateRecord.setQuantity3(Double
									.parseDouble(et3.getText().toString()));
						}

						if (et1.getText().toString().equals("")
								&& et2.getText().toString().equals("")
								&& et3.getText().toString().equals("")) {
							Log.d(TAG, "data input error!");
							String strMessage = getResources().getString(
									R.string.Collect_message6);
							AlertDialog dialog = getAlertDialogForMessage(
									getResources().getString(
											R.string.Collect_message4),
									strMessage);
							dialog.show();
							return;
						}

						// With lot handling on and a lot chosen (the first spinner entry, labelled
						// Message34, means none), the product must have a size unit. The lot id
						// comes from the lot number and is 0 when no lot matches.
						if (varydims != null && varydims.equals("1")
								&& isSize.equals("Y")) {
							if (!spov1
									.getSelectedItem()
									.toString()
									.equals(getResources().getString(
											R.string.Message34))) {
								Products products = new Products();
								products.setCompanyID(viewQSIV.getCompanyID());
								products.setItemID(viewQSIV.getItemID());
								products.findByKey(DBAdapter);

								if (products.getRid() >= 0
										&& (products.getSizeUnit() == null || products
												.getSizeUnit().equals(""))) {
									Log.d(TAG, "data input error!");
									String strMessage = getResources()
											.getString(R.string.Collect_message16);
									AlertDialog dialog = getAlertDialogForMessage(
											getResources()
													.getString(
															R.string.Collect_message4),
											strMessage);
									dialog.show();
									return;
								}

								Varydims varydims = new Varydims();
								varydims.setCompanyID(viewQSIV.getCompanyID());
								varydims.setItemID(viewQSIV.getItemID());
								varydims.setLotNO(spov1.getSelectedItem()
										.toString());
								varydims.queryByLotNO(DBAdapter);
								if (varydims.getRid() >= 0) {
									updateRecord.setVarydimsID(varydims
											.getVarydimsID());
								} else {
									updateRecord.setVarydimsID(0);
								}
							} else {
								updateRecord.setVarydimsID(0);
							}
						} else {
							updateRecord.setVarydimsID(0);
						}

						// A non-negative rid after doUpdate means success. The list is then
						// reloaded with the same site rule used for the row, the header is emptied
						// and the device vibrates for 300 ms.
						updateRecord.doUpdate(DBAdapter);
						if (updateRecord.getRid() >= 0) {
							((SubScanInputFragment) currentSubFragment).adapter
									.gatherData(
											String.valueOf(omQTV.getCompanyID()),
											String.valueOf(omQTV.getPdaID()),
											String.valueOf(omQTV.getWareID()),
											String.valueOf(iType == TYPE_SUPL ? viewQSIV
													.getSiteID() : selectedQSS
													.getSiteID()),
											String.valueOf(((QuerySuppliersView) sp1b
													.getSelectedItem())
													.getSuplID()));
							((SubScanInputFragment) fragment).adapter
									.notifyDataSetChanged();

							clearTopProductsInfo();
							resetToScanMode();

							myVibrator.vibrate(300);
							Log.i(TAG, "TakeStockDetail updated successfully!");
						} else {
							Log.i(TAG, "TakeStockDetail updated fail!");
						}
					} else if (fragment instanceof SubProductsAddFragment) {
						if (viewSPAV == null) {
							String strMessage = getResources().getString(
									R.string.Collect_message5);
							AlertDialog dialog = getAlertDialogForMessage(
									getResources().getString(
											R.string.Collect_message4),
									strMessage);
							dialog.show();
							return;
						}

						if (iType == TYPE_SITE) {
							ItemSite itemSite = new ItemSite();
							itemSite.setCompanyID(myActivity.currentCompany
									.getCompanyID());
							itemSite.setWarehouseID(omQTV.getWareID());
							itemSite.setItemID(viewSPAV.getItemID());
							itemSite.findByKey(DBAdapter);
							// Site rule: a product assigned to a site in this warehouse may only
							// be counted at that site, and a product with no assignment only at
							// site SITENO_0. For example, a product assigned to site 7 is refused
							// while site 9 is chosen.
							if ((itemSite.getRid() >= 0 && itemSite.getSiteID() != selectedQSS
									.getSiteID())
									|| (itemSite.getRid() < 0 && !selectedQSS
											.getSiteNO().equals(StoreSite.SITENO_0))) {
								String strMessage = selectedQSS.getSiteNO()
										+ getResources()
												.getString(
														R.string.Collect_message11b);
								AlertDialog dialog = getAlertDialogForMessage(
										getResources().getString(
												R.string.Message34a),
										strMessage);
								dialog.show();
								return;
							}

							Log.i(TAG,
									"not found,viewSPAV.getItemID()="
											+ viewSPAV.getItemID());

						} else if (iType == TYPE_SUPL) {
							int tmpSuplID = ((QuerySuppliersView) sp1b
									.getSelectedItem()).getSuplID();
							String tmpSuplNM = ((QuerySuppliersView) sp1b
									.getSelectedItem()).getSuplNM();
							Suppliers om = new Suppliers();
							om.setCompanyID(viewSPAV.getCompanyID());
							om.setSuplID(viewSPAV.getSuplID());
							om.findByKey(DBAdapter);
							String suplNMByID = om.getSuplNM();
							// A chosen supplier other than -1 must be the product's own supplier;
							// the message names both, with the product's supplier name read by its
							// id.
							if (tmpSuplID != -1
									&& viewSPAV.getSuplID() != tmpSuplID) {
								String strMessage = tmpSuplNM
										+ getResources().getString(
												R.string.Collect_message12a)
										+ suplNMByID
										+ getResources().getString(
												R.string.Collect_message12b);
								AlertDialog dialog = getAlertDialogForMessage(
										getResources().getString(
												R.string.Message34a),
										strMessage);
								dialog.show();
								return;
							}
						}
						// 0 stands for no lot, and the duplicate check compares it as it is.
						int varydimsID = 0;
						if (varydims != null && varydims.equals("1")
								&& isSize.equals("Y")
								&& !spov1.getSelectedItem().toString()
										.equals(getResources()
												.getString(R.string.Message34))) {
							Varydims varydims = new Varydims();
							varydims.setCompanyID(viewSPAV.getCompanyID());
							varydims.setItemID(viewSPAV.getItemID());
							varydims.setLotNO(spov1.getSelectedItem()
									.toString());
							varydims.queryByLotNO(DBAdapter);
							if (varydims.getRid() >= 0) {
								varydimsID = varydims.getVarydimsID();
							}
						}
						checkForDupForProductsAdd(viewSPAV.getItemID(),
								varydimsID, isNumeric1, isNumeric2, isNumeric3);

					}
				}

			}
		});

		// Query button: on the scan tab the site is resolved again from its text (none when the
		// text is empty or unknown, giving site -1) and the list reloads. On every tab the header
		// is then emptied.
		b2 = (Button) mRoot.findViewById(R.id.Collect_button2);
		b2.setText(R.string.Collect_status_query);
		b2.setVisibility(View.VISIBLE);

		b2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (currentSubFragment instanceof SubScanInputFragment) {
					SubScanInputFragment ssif = (SubScanInputFragment) currentSubFragment;
					Log.d(TAG, "b2 onClick...");
					selectedQSS = null;
					String siteNO = act1a.getText().toString();
					if (!Constant.isEmpty(siteNO)) {
						StoreSite ss = new StoreSite();
						ss.setCompanyID(myActivity.currentCompany
								.getCompanyID());
						ss.setWarehouseID(omQTV.getWareID());
						ss.setSiteNO(siteNO);
						ss.findBySiteNO(DBAdapter);
						if (ss.getRid() >= 0) {
							selectedQSS = new QueryStoreSiteView();
							selectedQSS.setSiteID(ss.getSiteID());
							selectedQSS.setSiteNO(ss.getSiteNO());
						}
					}

					ssif.adapter.gatherData(
							String.valueOf(omQTV.getCompanyID()),
							String.valueOf(omQTV.getPdaID()),
							String.valueOf(omQTV.getWareID()),
							String.valueOf((selectedQSS == null ? -1
									: selectedQSS.getSiteID())),
							String.valueOf(((QuerySuppliersView) sp1b
									.getSelectedItem()).getSuplID()));
					ssif.adapter.notifyDataSetChanged();
				}
				clearTopProductsInfo();
				resetToScanMode();

			}
		});

		bB = (Button) mRoot.findViewById(R.id.Collect_buttonB);
		// Backspace removes the character before the cursor. With "12.5" and the cursor at 3,
		// before is "12" and after is "5", so the text becomes "125" with the cursor at 2. It does
		// nothing for empty text or a cursor at 0.
		bB.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				View view = mRoot.findViewById(currentInputFocus);
				if (view instanceof EditText) {
					EditText eText = (EditText) view;
					int length = eText.getText().length();
					int location = eText.getSelectionStart();
					if (length == 0 || location == 0) {
						return;
					}

					String before = eText.getText().toString()
							.substring(0, location - 1);
					String after = eText
							.getText()
							.toString()
							.substring(location, length);

					eText.setText(before + after);
					eText.setSelection(before.length());
					eText.requestFocus();
				}
			}
		});

		bC = (Button) mRoot.findViewById(R.id.Collect_buttonC);
		bC.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				View view = mRoot.findViewById(currentInputFocus);
				if (view instanceof EditText) {
					EditText eText = (EditText) view;
					eText.setText("");
					eText.requestFocus();
				}
			}
		});

		// The digit, dot and K buttons all go to this fragment's onClick, which inserts their
		// label into the focused field.
		bSN1 = (Button) mRoot.findViewById(R.id.Collect_buttonSN1);
		bSN1.setOnClickListener(this);
		bSN2 = (Button) mRoot.findViewById(R.id.Collect_buttonSN2);
		bSN2.setOnClickListener(this);
		bSN3 = (Button) mRoot.findViewById(R.id.Collect_buttonSN3);
		bSN3.setOnClickListener(this);
		bSN4 = (Button) mRoot.findViewById(R.id.Collect_buttonSN4);
		bSN4.setOnClickListener(this);
		bSN5 = (Button) mRoot.findViewById(R.id.Collect_buttonSN5);
		bSN5.setOnClickListener(this);
		bSN6 = (Button) mRoot.findViewById(R.id.Collect_buttonSN6);
		bSN6.setOnClickListener(this);
		bSN7 = (Button) mRoot.findViewById(R.id.Collect_buttonSN7);
		bSN7.setOnClickListener(this);
		bSN8 = (Button) mRoot.findViewById(R.id.Collect_buttonSN8);
		bSN8.setOnClickListener(this);
		bSN9 = (Button) mRoot.findViewById(R.id.Collect_buttonSN9);
		bSN9.setOnClickListener(this);
		bSN0 = (Button) mRoot.findViewById(R.id.Collect_buttonSN0);
		bSN0.setOnClickListener(this);
		bSNDOT = (Button) mRoot.findViewById(R.id.Collect_buttonSNDOT);
		bSNDOT.setOnClickListener(this);
		bSNK = (Button) mRoot.findViewById(R.id.Collect_buttonSNK);
		bSNK.setOnClickListener(this);

		PDA3 = this.getKindMap(5);
		String allow = PDA3.get("6");
		if (allow != null) {
			try {
				inputAllowDigit = Integer.parseInt(allow);
			} catch (NumberFormatException e) {
			}
		}

		Log.d(TAG, "inputAllowDigit=" + inputAllowDigit);

		// Minimum and maximum are the same, so every quantity formatted through nf shows exactly
		// inputAllowDigit decimals.
		nf.setMinimumFractionDigits(inputAllowDigit);
		nf.setMaximumFractionDigits(inputAllowDigit);

		ll3 = (LinearLayout) mRoot.findViewById(R.id.Collect_linearLayout3);
		ll4 = (LinearLayout) mRoot.findViewById(R.id.Collect_linearLayout4);
		ll5 = (LinearLayout) mRoot.findViewById(R.id.Collect_linearLayout5);
		llov1 = (LinearLayout) mRoot.findViewById(R.id.Collect_linearLayoutov1);

		switch (iType) {
		case TYPE_SITE:
			tv1a.setVisibility(View.VISIBLE);
			act1a.setVisibility(View.VISIBLE);
			tv1b.setVisibility(View.GONE);
			sp1b.setVisibility(View.GONE);
			break;
		case TYPE_SUPL:
			tv1a.setVisibility(View.GONE);
			act1a.setVisibility(View.GONE);
			tv1b.setVisibility(View.VISIBLE);
			sp1b.setVisibility(View.VISIBLE);
			break;
		case TYPE_ALL:
			tv1a.setVisibility(View.VISIBLE);
			act1a.setVisibility(View.VISIBLE);
			tv1b.setVisibility(View.GONE);
			sp1b.setVisibility(View.GONE);
			break;
		default:
			break;
		}

		// Supplier counts restore the saved supplier position, except position 0. Other counts
		// reset the supplier to position 0 and restore the saved site text with the adapter
		// detached, so setText starts no filtering and no suggestion list opens; the site is then
		// resolved from the first row of the constraint query.
		if (iType == TYPE_SUPL) {
			int suplPos = p.getInt(LAST_SELECTED_SUPL_KEY, 0);
			if (suplPos != 0 && sp1b.getCount() > 0) {
				sp1b.setSelection(suplPos);
			}
		} else {
			sp1b.setSelection(0);
			String lastSiteNO = p.getString(LAST_SELECTED_SITE_KEY, null);
			Log.d(TAG, "sitePos=" + lastSiteNO);
			if (lastSiteNO != null) {
				Log.d(TAG, "123456");
				act1a.setAdapter(null);
				act1a.setText(lastSiteNO);
				act1a.setAdapter(storeSiteAdapter);
				StoreSite ss = new StoreSite();
				ss.setCompanyID(omQTV.getCompanyID());
				ss.setWarehouseID(omQTV.getWareID());
				ss.setConstraint(lastSiteNO);
				List<StoreSite> ltSS = ss
						.getStoreSiteByWarehouseIDWithConstraint(DBAdapter);
				if (ltSS.size() > 0) {
					selectedQSS = new QueryStoreSiteView();
					selectedQSS.setSiteID(ltSS.get(0).getSiteID());
					selectedQSS.setSiteNO(ltSS.get(0).getSiteNO());
					Log.d(TAG, "SiteID=" + selectedQSS.getSiteID()
							+ ",SiteNO=" + selectedQSS.getSiteNO());
				}
			}
		}

		// Looks through installed packages for one whose lower-cased name contains "calcul" and
		// launches the first found. Before the launch it records the open tab, so that onResume
		// selects it again. When nothing matches, nothing happens.
		ivCal = (ImageView) myActivity
				.findViewById(R.id.global_imageView_calculator);
		ivCal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ArrayList<HashMap<String, Object>> appList = new ArrayList<HashMap<String, Object>>();
				PackageManager pm = myActivity.getPackageManager();
				List<PackageInfo> packages = pm.getInstalledPackages(0);
				for (int t = 0; t < packages.size(); t++) {
					PackageInfo pak = packages.get(t);
					if (pak.packageName.toLowerCase()
							.contains("calcul")) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("appName",
								pak.applicationInfo.loadLabel(pm));
						map.put("packageName", pak.packageName);
						appList.add(map);
					}
				}
				if (appList.size() >= 1) {
					Intent i = pm
							.getLaunchIntentForPackage((String) appList.get(0)
									.get("packageName"));
					if (i != null) {
						isStartCalculator = true;

						lastSelectedTabBeforeStartCalculator = mCurrentTab;

						startActivityForResult(i, CALCULATOR_REQUEST_CODE);

					} else {
						Log.w(TAG, "Calculator app not found");
					}
				}
			}

		});


		// The lot spinner's first entry is the Message34 text, meaning no lot, and the save paths
		// compare the selection to it. viewSPAV and viewQSIV are only set here when collect runs
		// again for the same instance.
		spov1 = (Spinner) mRoot.findViewById(R.id.Collect_spinnerov1);
		Log.d(TAG, "viewSPAV is null?" + (viewSPAV == null));
		if (viewSPAV != null) {

			Varydims omV = new Varydims();
			omV.setCompanyID(viewSPAV.getCompanyID());
			omV.setItemID(viewSPAV.getItemID());
			List<Varydims> omVDL = omV.queryVarydimsByItemID(DBAdapter);
			String[] lotnoArr = new String[1 + omVDL.size()];
			lotnoArr[0] = getResources().getString(R.string.Message34);
			for (int a = 0; a < omVDL.size(); a++) {
				Varydims om = omVDL.get(a);
				lotnoArr[1 + a] = om.getLotNO();
			}

			ArrayAdapter<CharSequence> lotnoAdapter = new ArrayAdapter<CharSequence>(
					getActivity(), R.layout.collect_varydims_select, lotnoArr);
			spov1.setAdapter(lotnoAdapter);
		} else {
			if (viewQSIV != null) {
				Varydims omV = new Varydims();
				omV.setCompanyID(viewQSIV.getCompanyID());
				omV.setItemID(viewQSIV.getItemID());
				List<Varydims> omVDL = omV.queryVarydimsByItemID(DBAdapter);
				String[] lotnoArr = new String[1 + omVDL.size()];
				lotnoArr[0] = getResources().getString(R.string.Message34);
				for (int a = 0; a < omVDL.size(); a++) {
					Varydims om = omVDL.get(a);
					lotnoArr[1 + a] = om.getLotNO();
				}

				ArrayAdapter<CharSequence> lotnoAdapter = new ArrayAdapter<CharSequence>(
						getActivity(), R.layout.collect_varydims_select,
						lotnoArr);
				spov1.setAdapter(lotnoAdapter);
			} else {
				spov1.setAdapter(null);
			}
		}

		tvov3 = (TextView) mRoot
				.findViewById(R.id.Collect_textViewov3);
		tvov3.setText("");
		tvov5 = (TextView) mRoot
				.findViewById(R.id.Collect_textViewov5);
		tvov5.setText("");

		// Shows the chosen lot's expiry and manufacture dates, formatted with style "2", for the
		// row picked in the add list or else in the scan list; each is empty when missing or when
		// the lot is not found.
		spov1
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						if (viewSPAV != null) {
							Varydims omV = new Varydims();
							omV.setCompanyID(viewSPAV.getCompanyID());
							omV.setItemID(viewSPAV.getItemID());
							omV.setLotNO(spov1.getSelectedItem()
									.toString());
							omV.queryByLotNO(DBAdapter);
							if (omV.getRid() >= 0) {

								if (omV.getAvlidDT() != null) {
									tvov3
											.setText(Constant.getDateFormat(
													omV.getAvlidDT(), "2"));
								} else {
									tvov3.setText("");
								}

								if (omV.getManufactureDT() != null) {
									tvov5.setText(Constant
											.getDateFormat(
													omV.getManufactureDT(), "2"));
								} else {
									tvov5.setText("");
								}
							} else {
								tvov3.setText("");
								tvov5.setText("");
							}
						} else {
							if (viewQSIV != null) {
								Varydims omV = new Varydims();
								omV.setCompanyID(viewQSIV.getCompanyID());
								omV.setItemID(viewQSIV.getItemID());
								omV.setLotNO(spov1.getSelectedItem()
										.toString());
								omV.queryByLotNO(DBAdapter);
								if (omV.getRid() >= 0) {

									if (omV.getAvlidDT() != null) {
										tvov3
												.setText(Constant.getDateFormat(
														omV.getAvlidDT(), "2"));
									} else {
										tvov3.setText("");
									}

									if (omV.getManufactureDT() != null) {
										tvov5.setText(Constant
												.getDateFormat(
														omV.getManufactureDT(),
														"2"));
									} else {
										tvov5.setText("");
									}
								} else {
									tvov3.setText("");
									tvov5.setText("");
								}
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}

				});

		return mRoot;

	}

	/**
	 * All four tabs name the shared tab content area as their content, and the visible content is
	 * the fragment that onTabChanged places there.
	 */
	private void setupTabs() {
		mTabHost.setup();
		mTabHost.addTab(newTab(TAB_SCANINPUT, R.string.Collect_tab1,
				android.R.id.tabcontent));
		mTabHost.addTab(newTab(TAB_ADD, R.string.Collect_tab2,
				android.R.id.tabcontent));
		mTabHost.addTab(newTab(TAB_AUDIT, R.string.Collect_tab3,
				android.R.id.tabcontent));
		mTabHost.addTab(newTab(TAB_NULL, R.string.Collect_tab4,
				android.R.id.tabcontent));
	}

	/**
	 * Inflates a custom indicator into the tab strip and hides it for the placeholder tab, so that
	 * tab can only be selected from code.
	 */
	private TabHost.TabSpec newTab(String tag, int labelId, int tabContentId) {
		Log.d(TAG, "buildTab(): tag=" + tag);

		View indicator = LayoutInflater.from(getActivity()).inflate(
				R.layout.tab,
				(ViewGroup) mRoot.findViewById(android.R.id.tabs), false);
		((TextView) indicator.findViewById(R.id.text)).setText(labelId);

		// the placeholder tab stays hidden
		if (labelId == R.string.Collect_tab4) {
			indicator.setVisibility(View.GONE);
		}

		TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag);
		tabSpec.setIndicator(indicator);
		tabSpec.setContent(tabContentId);
		return tabSpec;
	}

	@Override
	public void onTabChanged(String tabId) {
		Log.d(TAG, "onTabChanged(): tabId=" + tabId);
		if (Constant.isEmpty(act1a.getText().toString())) {
			Log.d(TAG, "selectedQSS = null");
			selectedQSS = null;
			
		}

		Fragment fragment = getFragmentManager().findFragmentById(
				android.R.id.tabcontent);

		if (TAB_SCANINPUT.equals(tabId)) {

			Log.d(TAG, "1");
			if (fragment == null
					|| !(fragment instanceof SubScanInputFragment)) {
				fragment = SubScanInputFragment
						.newInstance(R.id.mainmenu_item11);
				showDetailFragment(fragment);
			}

			Log.d(TAG, "2");

			mCurrentTab = TAB_SCANINPUT;
			// The transaction from showDetailFragment runs later, so a new fragment stored here
			// has not created its views yet when this method returns.
			currentSubFragment = (TstockMainMenuFragment) fragment;
			if (b1 != null) {
				b1.setVisibility(View.VISIBLE);
			}
			if (tv2 != null) {
				tv2.setVisibility(View.VISIBLE);
			}

			if (ll3 != null) {
				ll3.setVisibility(View.VISIBLE);
			}

			if (ll4 != null) {
				ll4.setVisibility(View.VISIBLE);
			}
			if (ll5 != null) {
				ll5.setVisibility(View.VISIBLE);
			}
			// The lot row appears only when lot handling is on.
			if (llov1 != null) {
				if (varydims != null && varydims.equals("1")
						&& isSize.equals("Y")) {
					llov1.setVisibility(View.VISIBLE);
				} else {
					llov1.setVisibility(View.GONE);
				}
			}

			// The scan tab locks the supplier spinner and labels its first entry with the same
			// Collect_message13 text used as the site hint; the add and audit tabs unlock it and
			// use Message34 for both.
			sp1b.setEnabled(false);

			QuerySuppliersDataAdapter adapter = (QuerySuppliersDataAdapter)(sp1b.getAdapter());
			List<QuerySuppliersView> list = adapter.getData();
			if (list.size() > 0) {
				list.get(0).setSuplNM(getResources().getString(R.string.Collect_message13));
				adapter.notifyDataSetChanged();
			}

			Log.d(TAG, "3");
			act1a
					.setHint(getResources().getString(R.string.Collect_message13));
		} else if (TAB_ADD.equals(tabId)) {
			if (fragment == null
					|| !(fragment instanceof SubProductsAddFragment)) {
				fragment = SubProductsAddFragment
						.newInstance(R.id.mainmenu_item12);
				showDetailFragment(fragment);
			}

			mCurrentTab = TAB_ADD;
			currentSubFragment = (TstockMainMenuFragment) fragment;
			if (b1 != null) {
				b1.setVisibility(View.VISIBLE);
			}

			if (tv2 != null) {
				tv2.setVisibility(View.VISIBLE);
			}
			if (ll3 != null) {
				ll3.setVisibility(View.VISIBLE);
			}

			if (ll4 != null) {
				ll4.setVisibility(View.VISIBLE);
			}
			if (ll5 != null) {
				ll5.setVisibility(View.VISIBLE);
			}
			if (llov1 != null) {
				if (varydims != null && varydims.equals("1")
						&& isSize.equals("Y")) {
					llov1.setVisibility(View.VISIBLE);
				} else {
					llov1.setVisibility(View.GONE);
				}
			}

			sp1b.setEnabled(true);

			QuerySuppliersDataAdapter adapter = (QuerySuppliersDataAdapter)(sp1b.getAdapter());
			List<QuerySuppliersView> list = adapter.getData();
			if (list.size() > 0) {
				list.get(0).setSuplNM(getResources().getString(R.string.Message34));
				adapter.notifyDataSetChanged();
			}

			act1a
					.setHint(getResources().getString(R.string.Message34));

		} else if (TAB_AUDIT.equals(tabId)) {
			if (fragment == null || !(fragment instanceof AuditFragment)) {
				fragment = AuditFragment.newInstance(R.id.mainmenu_item13);
				showDetailFragment(fragment);
			}

			mCurrentTab = TAB_AUDIT;
			currentSubFragment = (TstockMainMenuFragment) fragment;
			if (b1 != null) {
				b1.setVisibility(View.GONE);
			}
			if (tv2 != null) {
				tv2.setVisibility(View.GONE);
			}
			if (ll3 != null) {
				ll3.setVisibility(View.GONE);
			}
			if (ll4 != null) {
				ll4.setVisibility(View.GONE);
			}
			if (ll5 != null) {
				ll5.setVisibility(View.GONE);
			}
			if (llov1 != null) {
				llov1.setVisibility(View.GONE);
			}

			sp1b.setEnabled(true);

			QuerySuppliersDataAdapter adapter = (QuerySuppliersDataAdapter)(sp1b.getAdapter());
			List<QuerySuppliersView> list = adapter.getData();
			if (list.size() > 0) {
				list.get(0).setSuplNM(getResources().getString(R.string.Message34));
				adapter.notifyDataSetChanged();
			}
		
			act1a
					.setHint(getResources().getString(R.string.Message34));


		} else if (TAB_NULL.equals(tabId)) {
			if (fragment == null || !(fragment instanceof SubNullFragment)) {
				fragment = SubNullFragment.newInstance(R.id.mainmenu_item14);
				showDetailFragment(fragment);
			}

			mCurrentTab = TAB_NULL;
			currentSubFragment = (TstockMainMenuFragment) fragment;
			if (b1 != null) {
				b1.setVisibility(View.GONE);
			}
			if (tv2 != null) {
				tv2.setVisibility(View.GONE);
			}
			if (ll3 != null) {
				ll3.setVisibility(View.GONE);
			}
			if (ll4 != null) {
				ll4.setVisibility(View.GONE);
			}
			if (ll5 != null) {
				ll5.setVisibility(View.GONE);
			}
			if (llov1 != null) {
				llov1.setVisibility(View.GONE);
			}

			sp1b.setEnabled(true);
		}
	}

	/**
	 * commit only schedules the replacement; it runs later on the main thread.
	 */
	public void showDetailFragment(Fragment fragment) {
		Log.v(TAG, "about to run FragmentTransaction...");
		FragmentTransaction fts = getFragmentManager().beginTransaction();
		fts.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		fts.replace(android.R.id.tabcontent, fragment);
		fts.commit();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		if (hasFocus) {
			Log.d(TAG, "input focus=" + v.getId());
			currentInputFocus = v.getId();
		} else {
			Log.d(TAG, "input leave focus=" + v.getId());
		}

	}

	@Override
	public void onClick(View v) {
		View view = mRoot.findViewById(currentInputFocus);
		if (view instanceof EditText) {
			EditText eText = (EditText) view;

			Button button = (Button) v;

			// the K key is put in front of the quantity
			if (button.getId() == bSNK.getId()
					&& (eText.getId() == et1.getId()
							|| eText.getId() == et2.getId() || eText
							.getId() == et3.getId())) {
				eText.setText(button.getText().toString()
						+ eText.getText().toString());
				eText.setSelection(eText.getText().length());
			} else {
				int length = eText.getText().length();
				int location = eText.getSelectionStart();
				String before = eText.getText().toString().substring(0, location);
				String after = eText.getText().toString()
						.substring(location, length);

				eText.setText(before + button.getText().toString() + after);
				// afterTextChanged may already have put the old text back, so the cursor is only
				// moved when the new text is long enough for that position.
				if (eText.getText().length() >= location
						+ button.getText().toString().length()) {
					eText.setSelection(location
							+ button.getText().toString().length());
				}
			}
			imm.hideSoftInputFromWindow(eText.getWindowToken(), 0);
			eText.requestFocus();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		Log.d(TAG, "afterTextChanged:" + s);
		int allowLength = 0;

		EditText et = null;

		if (currentInputFocus == et1.getId()) {
			allowLength = getResources().getInteger(
					R.integer.Collect_editText1_max_length);
			et = et1;
		} else if (currentInputFocus == et2.getId()) {
			allowLength = getResources().getInteger(
					R.integer.Collect_editText2_max_length);
			et = et2;
		} else if (currentInputFocus == et3.getId()) {
			allowLength = getResources().getInteger(
					R.integer.Collect_editText3_max_length);
			et = et3;
		} else {
			return;
		}

		// too many integer digits or decimals restores the previous text, kept here because the
		// restoring setText calls this watcher again and beforeTextChanged overwrites the field
		String beforeTxt = textBeforeChange;
		int pointIndex = s.toString().indexOf(".");
		if (((pointIndex <= allowLength) && (pointIndex >= 0))
				|| s.toString().length() <= allowLength) {
			if (pointIndex != -1) {

				if ((s.toString().length() - pointIndex - 1) > inputAllowDigit) {
					// setText calls this watcher again. The restored text passes the checks, so
					// the second call changes no text. The cursor is placed at the end of the
					// restored text.
					et.setText(beforeTxt);
					et.setSelection(beforeTxt.length());
				}
			}
		} else {
			et.setText(beforeTxt);
			et.setSelection(beforeTxt.length());
		}
	}

	/**
	 * Text of the field before its latest edit, set by beforeTextChanged for whichever field fires
	 * and used by afterTextChanged to undo a refused edit.
	 */
	String textBeforeChange;

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		textBeforeChange = s.toString();
		Log.d(TAG, "beforeTextChanged:" + s + ",start=" + start + ",count="
				+ count + ",after=" + after);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		Log.d(TAG, "onTextChanged:" + s + ",start=" + start + ",before="
				+ before + ",count=" + count);
	}

	/**
	 * Empties the product shown in the header and frees the site field, and for supplier counts
	 * the supplier spinner too. It drops the picked rows and the lot adapter, reloads the scan
	 * list, and clears the highlighted row of the current list. It returns at once when the header
	 * was never built.
	 */
	public void clearTopProductsInfo() {
		Log.d(TAG, "clearTopProductsInfo enter");
		if (tv2 == null) return;
		
		tv2.setText("");
		tv3.setText("");
		b2.setText(R.string.Collect_status_query);
		act1a.setEnabled(true);
		if (iType == TYPE_SUPL) {
			sp1b.setEnabled(true);
		}

		viewQSIV = null;
		viewSPAV = null;

		spov1.setAdapter(null);
		tvov3.setText("");
		tvov5.setText("");
		
		if (currentSubFragment instanceof SubScanInputFragment) {
			SubScanInputFragment fg = (SubScanInputFragment) currentSubFragment;
			fg.adapter.gatherData(String.valueOf(omQTV.getCompanyID()),
					String.valueOf(omQTV.getPdaID()),
					String.valueOf(omQTV.getWareID()),
					String.valueOf((selectedQSS == null) ? -1 : selectedQSS
							.getSiteID()),
					String.valueOf(((QuerySuppliersView) sp1b
							.getSelectedItem()).getSuplID()));
			if (fg.lastSelectedLVposition != -1 && fg.lastSelectedLVposition<fg.adapter.getCount()) {
				((SubScanInputView) fg.adapter
						.getItem(fg.lastSelectedLVposition)).setActivated(false);
			}
			fg.adapter.notifyDataSetChanged();
			fg.lastSelectedLVposition = -1;
		} else if (currentSubFragment instanceof SubProductsAddFragment) {
			SubProductsAddFragment fp = (SubProductsAddFragment) currentSubFragment;
			if (fp.lastSelectedLVposition != -1 && fp.lastSelectedLVposition<fp.adapter.getCount()) {
				((SubProductsAddView) fp.adapter
						.getItem(fp.lastSelectedLVposition)).setActivated(false);
				fp.adapter.notifyDataSetChanged();
			}
			fp.lastSelectedLVposition = -1;
		}
		
		if (iType == TYPE_SUPL) {
			tv1b.setVisibility(View.VISIBLE);
			sp1b.setVisibility(View.VISIBLE);
		}
		

	}

	/**
	 * Gets the fields ready for the next scan. On the scan tab only et1 stays enabled, because new
	 * scan records read their quantity from et1 alone. It also clears the highlighted scan row,
	 * and finally flags the activity for backup.
	 */
	public void resetToScanMode() {
		if (et1 == null) return;
		
		et1.setText("");
		et1.setHint("");
		et1.setEnabled(true);

		et1.requestFocus();

		et2.setText("");
		et2.setHint("");

		if (mCurrentTab.equals(TAB_SCANINPUT)) {
			et2.setEnabled(false);
		} else {
			et2.setEnabled(true);
		}

		et3.setText("");
		et3.setHint("");

		if (mCurrentTab.equals(TAB_SCANINPUT)) {
			et3.setEnabled(false);
		} else {
			et3.setEnabled(true);
		}

		
		// The query button's label changes while the activity shows ivBT6.
		if (myActivity.ivBT6.getVisibility() == View.VISIBLE) {
			b2.setText(R.string.Collect_status_queryscan);
		}
		// A spinner keeps its old item count when clearTopProductsInfo removes its adapter, so a
		// selection then is reported at the next layout without an adapter, and the app stops.
		if (spov1.getAdapter() != null) {
			spov1.setSelection(0);
		}
		tvov3.setText("");
		tvov5.setText("");

		if (mCurrentTab.equals(TAB_SCANINPUT)) {
			// The cast relies on onTabChanged having set currentSubFragment together with
			// mCurrentTab.
			SubScanInputFragment fg = (SubScanInputFragment) currentSubFragment;
			if (fg.adapter != null) {
				if (fg.lastSelectedLVposition != -1
						&& fg.lastSelectedLVposition < fg.adapter.getCount()) {
					((SubScanInputView) fg.adapter
							.getItem(fg.lastSelectedLVposition))
							.setActivated(false);
					fg.adapter.notifyDataSetChanged();
				}

			}
		}

		// notify may only be called while holding the activity's monitor, hence the synchronized
		// block; it wakes one thread waiting on that monitor.
		synchronized (myActivity) {
			myActivity.setNeedBackup(true);
			myActivity.notify();
		}

	}

	/**
	 * Empties all three quantity fields and disables them, unlike resetToScanMode, which leaves
	 * et1 enabled.
	 */
	protected void clearInput() {

		et1.setText("");
		et1.setHint("");
		et1.setEnabled(false);

		et2.setText("");
		et2.setHint("");
		et2.setEnabled(false);

		et3.setText("");
		et3.setHint("");
		et3.setEnabled(false);

	}


	/**
	 * Joins each present unit's formatted quantity and name with "/". With units "box" and "pc",
	 * quantities 1 and 2 and no decimals, the result is "1box/2pc". A missing unit is skipped
	 * together with its quantity.
	 */
	public String getSummary(double qt1, double qt2, double qt3, String unit1,
			String unit2, String unit3) {
		StringBuffer resultX = new StringBuffer();
		if (unit1 != null) {
			resultX.append(nf.format(qt1));
			resultX.append(unit1);
		}
		if (unit2 != null) {
			resultX.append("/");
			resultX.append(nf.format(qt2));
			resultX.append(unit2);
		}
		if (unit3 != null) {
			resultX.append("/");
			resultX.append(nf.format(qt3));
			resultX.append(unit3);
		}

		return resultX.toString();
	}

	/**
	 * Same joining as getSummary with the unit names only; with unit1 null and unit2 present the
	 * result starts with "/".
	 */
	public String getUnitSummary(String unit1, String unit2, String unit3) {
		StringBuffer resultX = new StringBuffer();
		if (unit1 != null) {
			resultX.append(unit1);
		}
		if (unit2 != null) {
			resultX.append("/");
			resultX.append(unit2);
		}
		if (unit3 != null) {
			resultX.append("/");
			resultX.append(unit3);
		}

		return resultX.toString();
	}

	/**
	 * Same joining as getSummary with the quantities only, each kept only when its unit is
	 * present.
	 */
	public String getQtySummary(double qt1, double qt2, double qt3,
			String unit1, String unit2, String unit3) {
		StringBuffer resultX = new StringBuffer();
		if (unit1 != null) {
			resultX.append(nf.format(qt1));
		}
		if (unit2 != null) {
			resultX.append("/");
			resultX.append(nf.format(qt2));
		}
		if (unit3 != null) {
			resultX.append("/");
			resultX.append(nf.format(qt3));
		}

		return resultX.toString();
	}


	/**
	 * Describes the packing as unit1 followed by how many of each smaller unit fit in the next
	 * larger one. With ratios 24, 6 and 1 and units box, pack and pc this gives "box/4pack/6pc",
	 * since 24/6 is 4 and 6/1 is 6; the count is cut to a whole number.
	 */
	public String getDimension(Products tempPN) {
		StringBuffer abbDimension = new StringBuffer();
		abbDimension.append(tempPN.getUnit1());

		if (tempPN.getUnit2() != null && tempPN.getRatio2() != 0) {
			double toUnit1 = tempPN.getRatio1() / tempPN.getRatio2();
			abbDimension.append("/");
			abbDimension.append((int) toUnit1);
			abbDimension.append(tempPN.getUnit2());
		}

		if (tempPN.getUnit3() != null && tempPN.getRatio3() != 0) {
			double toUnit2 = tempPN.getRatio2() / tempPN.getRatio3();
			abbDimension.append("/");
			abbDimension.append((int) toUnit2);
			abbDimension.append(tempPN.getUnit3());
		}

		return abbDimension.toString();
	}

	/**
	 * Shows a quantity of one unit of a product split across the product's units. A null unit
	 * gives the Audit_Message1 text, and a product that is not found gives an empty string. A unit
	 * matching none of the product's three counts as zero.
	 */
	public String getPackUnit(int companyID, int itemID, String unit,
			double qty, boolean isZeroOK) {
		StringBuffer result = new StringBuffer();
		
		if (unit == null) {
			return getResources().getString(R.string.Audit_Message1);
		}

		Products p = new Products();
		p.setCompanyID(companyID);
		p.setItemID(itemID);
		p.findByKey(DBAdapter);
		if (p.getRid() >= 0) {
			// quantity converted to the smallest unit
			double qtyUPacked = 0d;
			if (unit.equals(p.getUnit1())) {
				qtyUPacked = p.getRatio1() * qty;

			} else if (unit.equals(p.getUnit2())) {
				qtyUPacked = p.getRatio2() * qty;

			} else if (unit.equals(p.getUnit3())) {
				qtyUPacked = p.getRatio3() * qty;

			}

			// Zero shows the Audit_Message1 text when isZeroOK is set and "0" otherwise.
			if (qtyUPacked == 0d) {
				if (isZeroOK) {
					result
							.append(getResources().getText(
									R.string.Audit_Message1));
				} else {
					result
							.append("0");
				} 
			} else {
				// Splits the base quantity back into units. With ratio1 24, ratio2 6, unit2
				// scanned and qty 5, the base quantity is 30. dQty1 is 30/24 = 1 whole unit. The
				// remainder is 30 % 24 = 6, so dQty2 is 6/6 = 1 and dQty3 is 6 % 6 = 0.
				double dQty1 = (long) (qtyUPacked / p.getRatio1());
				double dQty2 = 0d;
				double dQty3 = qtyUPacked % p.getRatio1();
				if (p.getUnit2() != null) {
					dQty2 = (long) (dQty3 / p.getRatio2());
					dQty3 = dQty3 % p.getRatio2();
				}

				result.append(nf.format(dQty1));
				result.append(p.getUnit1());
				// Three units print all three parts; two print unit1 and unit2; a single unit
				// prints only unit1.
				if (p.getUnit3() != null) {
					result.append("/");
					result.append(nf.format(dQty2));
					result.append(p.getUnit2());
					result.append("/");
					result.append(nf.format(dQty3));
					result.append(p.getUnit3());
				} else {
					if (p.getUnit2() != null) {
						result.append("/");
						result.append(nf.format(dQty2));
						result.append(p.getUnit2());
					} 
				}
			}

		}
		return result.toString();
	}


	/**
	 * Zero quantities show the Audit_Message1 text.
	 */
	public String getPackUnit(int companyID, int itemID, String unit,
			double qty) {
		return getPackUnit(companyID, itemID, unit, qty, true);
	}

	/**
	 * Handles a scanned code. A product still shown in the header is cleared first, and on the
	 * scan tab that scan does nothing else but warn. Then the supplier or site must be chosen, the
	 * site text must name a known site, and the quantity fields must be valid before the code is
	 * looked up.
	 */
	protected void doAddByBarCode(String barCode) {

		if (tv2 != null) {
			if(!tv2.getText().equals("")) {
				clearTopProductsInfo();
				if (mCurrentTab.equals(TAB_SCANINPUT)) {
					resetToScanMode();
					
					String strMessage = getResources().getString(R.string.Collect_message1);
					AlertDialog dialog = getAlertDialogForMessage(
							getResources()
							.getString(R.string.Collect_dialogMessage2),
							strMessage);
					dialog.show();
	
					return;
				}
			}
		}
		
		// Supplier counts need a supplier whose id is not -1; other counts need a resolved site.
		if (iType == TYPE_SUPL) {
			if (((QuerySuppliersView) sp1b.getSelectedItem())
					.getSuplID() == -1) {
				String strMessage = getResources().getString(
						R.string.Collect_message10b);
				AlertDialog dialog = getAlertDialogForMessage(
						getResources()
								.getString(R.string.Collect_dialogMessage2),
						strMessage);
				dialog.show();

				return;
			}
		} else {

			if (selectedQSS == null) {
				String
				strMessage = getResources().getString(
						R.string.Collect_message10);
				AlertDialog dialog = getAlertDialogForMessage(
						getResources()
								.getString(R.string.Collect_dialogMessage2),
						strMessage);
				dialog.show();

				return;
			}
		}

		if (iType != TYPE_SUPL) {


			if (Constant.isEmpty(act1a.getText().toString())) {
				String strMessage = getResources().getString(
						R.string.Collect_message10);
				AlertDialog dialog = getAlertDialogForMessage(
						getResources()
								.getString(R.string.Collect_message4),
						strMessage);
				dialog.show();
				return;
			}
		}

		// For any type, site text that is present replaces selectedQSS with the site it names.
		if (!Constant.isEmpty(act1a.getText().toString())) {
			StoreSite ss = new StoreSite();
			ss.setCompanyID(myActivity.currentCompany.getCompanyID());
			ss.setWarehouseID(omQTV.getWareID());
			ss.setSiteNO(act1a.getText().toString());
			ss.findBySiteNO(DBAdapter);
			if (ss.getRid() < 0) {
				String strMessage = getResources().getString(
						R.string.Collect_message10a);
				AlertDialog dialog = getAlertDialogForMessage(
						getResources()
								.getString(R.string.Collect_message4),
						strMessage);
				dialog.show();
				return;
			}

			selectedQSS = new QueryStoreSiteView();
			selectedQSS.setSiteID(ss.getSiteID());
			selectedQSS.setSiteNO(ss.getSiteNO());
		}

		// Same checks as the b1 handler, used here only to stop the scan.
		String errMessage = "";
		boolean hasError = false;

		if (et1.getVisibility() == View.VISIBLE) {
			if (!et1.getText().toString().equals("")) {
				try {
					double tmp1 = Double.parseDouble(et1.getText()
							.toString());
					if (tmp1 < 0) {
						hasError = true;
						errMessage = getResources().getString(
								R.string.Collect_message3a);
					}
				} catch (NumberFormatException nfe) {
					hasError = true;
					errMessage = getResources().getString(
							R.string.Collect_message3);
				}

			}
		}

		if (et2.getVisibility() == View.VISIBLE) {
			if (!et2.getText().toString().equals("")) {
				try {
					double tmp2 = Double.parseDouble(et2.getText()
							.toString());
					if (tmp2 < 0) {
						hasError = true;
						errMessage = getResources().getString(
								R.string.Collect_message3a);
					}
				} catch (NumberFormatException nfe) {
					hasError = true;
					errMessage = getResources().getString(
							R.string.Collect_message3);
				}
			}
		}

		if (et3.getVisibility() == View.VISIBLE) {
			if (!et3.getText().toString().equals("")) {
				try {
					double tmp3 = Double.parseDouble(et3.getText()
							.toString());
					if (tmp3 < 0) {
						hasError = true;
						errMessage = getResources().getString(
								R.string.Collect_message3a);
					}
				} catch (NumberFormatException nfe) {
					hasError = true;
					errMessage = getResources().getString(
							R.string.Collect_message3);
				}
			}
		}

		if (hasError) {
			Log.d(TAG, "data input error!");

			AlertDialog dialog = getAlertDialogForMessage(
					getResources().getString(R.string.Collect_message4),
					errMessage);
			dialog.show();

			return;
		}

		// Scan tab: with lot handling on, the code is matched through VrdmUnits for the company;
		// otherwise through PrdtUnits by code alone. Several matches open a choice dialog, one
		// match goes straight on, and none shows a message.
		if (mCurrentTab.equals(TAB_SCANINPUT)) {
			if (varydims!=null && varydims.equals("1")  && isSize.equals("Y")) {
				VrdmUnits vu = new VrdmUnits();
				vu.setCompanyID(myActivity.currentCompany.getCompanyID());
				vu.setBarCode(barCode.trim());

				List<VrdmUnits> ltPU = vu.getProductsByBarCode(DBAdapter);
				if (ltPU.size() > 1) {
					AlertDialog dialog = getAlertDialogForSelectBarCode2(
							getResources().getString(R.string.Collect_dialogMessage3),
							null, ltPU);
					dialog.show();

				} else if (ltPU.size() == 1) {
					doAddScanInputByBarCode1(ltPU.get(0));
				} else {
					String strMessage = barCode
							+ getResources().getString(R.string.Collect_message2);

					AlertDialog dialog = getAlertDialogForMessage(
							getResources().getString(
									R.string.Collect_dialogMessage2),
							strMessage);
					dialog.show();
					Log.w(TAG, "can not find products, BarCode=" + barCode);
				}
			} else {

				PrdtUnits tmpPU = new PrdtUnits();
				tmpPU.setBarCode(barCode.trim());

				List<PrdtUnits> ltPU = tmpPU.getProductsByBarCode(DBAdapter);
				if (ltPU.size() > 1) {
					AlertDialog dialog = getAlertDialogForSelectBarCode(
							getResources().getString(R.string.Collect_dialogMessage3),
							null, ltPU);
					dialog.show();

				} else if (ltPU.size() == 1) {
					doAddScanInputByBarCode(ltPU.get(0));
				} else {
					String strMessage = barCode
							+ getResources().getString(R.string.Collect_message2);

					AlertDialog dialog = getAlertDialogForMessage(
							getResources().getString(
									R.string.Collect_dialogMessage2),
							strMessage);
					dialog.show();
					Log.w(TAG, "can not find products, BarCode=" + barCode);
				}

			}
		} else if (mCurrentTab.equals(TAB_ADD)) {

			PrdtUnits tmpPU = new PrdtUnits();
			tmpPU.setBarCode(barCode.trim());

			List<PrdtUnits> ltPU = tmpPU.getProductsByBarCode(DBAdapter);
			if (ltPU.size() > 1) {
				AlertDialog dialog = getAlertDialogForSelectBarCode1(
						getResources().getString(R.string.Collect_dialogMessage3),
						null, ltPU);
				dialog.show();

			} else if (ltPU.size() == 1) {
				doAddProductsListByBarCode(ltPU.get(0));
			} else {
				String strMessage = barCode
						+ getResources().getString(R.string.Collect_message2);

				AlertDialog dialog = getAlertDialogForMessage(getResources()
						.getString(R.string.Collect_dialogMessage2), strMessage);
				dialog.show();
				Log.w(TAG, "can not find products, BarCode=" + barCode);
			}

		}
	}

	/**
	 * Lists each matching unit as item number, name and unit, with a fixed prefix when the
	 * product's isStrade is 1. The chosen entry goes on to doAddScanInputByBarCode; the negative
	 * button only closes the dialog.
	 */
	private AlertDialog getAlertDialogForSelectBarCode(String title,
			String message, final List<PrdtUnits> ltPU) {

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(myActivity);
		dialogBuilder.setTitle(title);
		if (message != null) {
			dialogBuilder.setMessage(message);
		}

		final String[] s = new String[ltPU.size()];
		for (int x = 0; x < ltPU.size(); x++) {
			PrdtUnits temPU = ltPU.get(x);
			Products tempPN = new Products();
			tempPN.setCompanyID(temPU.getCompanyID());
			tempPN.setItemID(temPU.getItemID());
			tempPN.findByKey(DBAdapter);

			String isStrade = "";
			if (tempPN.getIsStrade()==1) isStrade="(\ufffd\ufffd\ufffd\ufffd)";
			s[x] = isStrade + tempPN.getItemNO() + ":" + tempPN.getItemNM() + ":"
					+ temPU.getUnit();

		}

		dialogBuilder.setItems(s, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String message = s[which];

				Log.d(TAG, message + " selected!");
				doAddScanInputByBarCode(ltPU.get(which));
				dialog.dismiss();
			}
		});

		dialogBuilder.setNegativeButton(getResources().getString(R.string.Button2),
				null);
		return dialogBuilder.create();
	}

	/**
	 * Same list as getAlertDialogForSelectBarCode, but the chosen entry is put into the add list.
	 */
	private AlertDialog getAlertDialogForSelectBarCode1(String title,
			String message, final List<PrdtUnits> ltPU) {

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(myActivity);
		dialogBuilder.setTitle(title);
		if (message != null) {
			dialogBuilder.setMessage(message);
		}

		final String[] s = new String[ltPU.size()];
		for (int x = 0; x < ltPU.size(); x++) {
			PrdtUnits temPU = ltPU.get(x);
			Products tempPN = new Products();
			tempPN.setCompanyID(temPU.getCompanyID());
			tempPN.setItemID(temPU.getItemID());
			tempPN.findByKey(DBAdapter);

			String isStrade = "";
			if (tempPN.getIsStrade()==1) isStrade="(\ufffd\ufffd\ufffd\ufffd)";
			s[x] = isStrade + tempPN.getItemNO() + ":" + tempPN.getItemNM() + ":"
					+ temPU.getUnit();

		}

		dialogBuilder.setItems(s, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String message = s[which];

				Log.d(TAG, message + " selected!");
				doAddProductsListByBarCode(ltPU.get(which));
				dialog.dismiss();
			}
		});

		dialogBuilder.setNegativeButton(getResources().getString(R.string.Button2),
				null);
		return dialogBuilder.create();
	}

	/**
	 * Lot entries show the expiry date when the activity's isXYU is set and the lot number
	 * otherwise; entries with lot id 0 end in a fixed suffix instead. The chosen entry goes on to
	 * doAddScanInputByBarCode1.
	 */
	private AlertDialog getAlertDialogForSelectBarCode2(String title,
			String message, final List<VrdmUnits> ltVU) {

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(myActivity);
		dialogBuilder.setTitle(title);
		if (message != null) {
			dialogBuilder.setMessage(message);
		}

		final String[] s = new String[ltVU.size()];
		for (int x = 0; x < ltVU.size(); x++) {
			VrdmUnits temVU = ltVU.get(x);
			Products tempPN = new Products();
			tempPN.setCompanyID(temVU.getCompanyID());
			tempPN.setItemID(temVU.getItemID());
			tempPN.findByKey(DBAdapter);

			String isStrade = "";
			if (tempPN.getIsStrade()==1) isStrade="(\ufffd\ufffd\ufffd\ufffd)";

			Log.d(TAG, "omVU.getLotNO()=" + temVU.getLotNO());
			Log.d(TAG, "omVU.getAvlidDT()="
					+ temVU.getAvlidDT());
			Log.d(TAG, "omVU.getManufactureDT()="
					+ temVU.getManufactureDT());
			
			if (temVU.getVarydimsID() != 0) {
				if (myActivity.isXYU) {
					s[x] = isStrade + tempPN.getItemNO() + ":" + tempPN.getItemNM() + ":"
							+ temVU.getUnit() + ":"
							+ Constant.getDateFormat(temVU.getAvlidDT(), "2");
				} else {
					s[x] = isStrade + tempPN.getItemNO() + ":" + tempPN.getItemNM() + ":"
							+ temVU.getUnit() + ":" + temVU.getLotNO();
				}
			} else {
				s[x] = isStrade + tempPN.getItemNO() + ":" + tempPN.getItemNM() + ":"
						+ temVU.getUnit()
						+ ":\ufffdL\ufffd\u5e39";
			}

		}

		dialogBuilder.setItems(s, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String message = s[which];

				Log.d(TAG, message + " selected!");
				doAddScanInputByBarCode1(ltVU.get(which));
				dialog.dismiss();
			}
		});

		dialogBuilder.setNegativeButton(
				getResources().getString(R.string.Button2), null);
		return dialogBuilder.create();
	}

	/**
	 * Applies the count method's rule to the scanned product before the duplicate check. TYPE_SITE
	 * and TYPE_SUPL refuse a mismatch outright, while TYPE_ALL shows the mismatch with a dialog
	 * whose confirm button continues anyway. A product that cannot be found is only logged.
	 */
	protected void doAddScanInputByBarCode(PrdtUnits tmpPU) {
		if (mCurrentTab.equals(TAB_SCANINPUT)) {
			Products tempPN = new Products();
			tempPN.setCompanyID(tmpPU.getCompanyID());
			tempPN.setItemID(tmpPU.getItemID());
			tempPN.findByKey(DBAdapter);

			if (tempPN.getRid() < 0) {
				Log.w(TAG, "can not find products by bar code!!!"
						+ tempPN.getCompanyID() + ":" + tempPN.getItemID());
				return;
			}

			if (iType == TYPE_SITE) {
				ItemSite itemSite = new ItemSite();
				itemSite.setCompanyID(myActivity.currentCompany.getCompanyID());
				itemSite.setWarehouseID(omQTV.getWareID());
				itemSite.setItemID(tempPN.getItemID());
				itemSite.findByKey(DBAdapter);
				if ((itemSite.getRid() >= 0 && itemSite.getSiteID() != selectedQSS
						.getSiteID())
						|| (itemSite.getRid() < 0 && !selectedQSS.getSiteNO()
								.equals(StoreSite.SITENO_0))) {
					String strMessage = selectedQSS.getSiteNO()
							+ getResources()
									.getString(R.string.Collect_message11b);
					AlertDialog dialog = getAlertDialogForMessage(
							getResources().getString(R.string.Message34a),
							strMessage);
					dialog.show();
					return;
				}

			} else if (iType == TYPE_SUPL) {
				int tmpSuplID = ((QuerySuppliersView) sp1b
						.getSelectedItem()).getSuplID();
				String tmpSuplNM = ((QuerySuppliersView) sp1b
						.getSelectedItem()).getSuplNM();
				if (tmpSuplID != -1 && tempPN.getSuplID() != tmpSuplID) {
					Suppliers om = new Suppliers();
					om.setCompanyID(myActivity.currentCompany.getCompanyID());
					om.setSuplID(tempPN.getSuplID());
					om.findByKey(DBAdapter);
					String suplNMByID = om.getSuplNM();

					String strMessage = tmpSuplNM
							+ getResources().getString(
									R.string.Collect_message12a)
							+ suplNMByID
							+ getResources().getString(
									R.string.Collect_message12b);
					AlertDialog dialog = getAlertDialogForMessage(
							getResources().getString(R.string.Message34a),
							strMessage);
					dialog.show();
					return;
				}
			} else if (iType == TYPE_ALL) {
				ItemSite itemSite = new ItemSite();
				itemSite.setCompanyID(myActivity.currentCompany.getCompanyID());
				itemSite.setWarehouseID(omQTV.getWareID());
				itemSite.setItemID(tempPN.getItemID());
				itemSite.findByKey(DBAdapter);
				if ((itemSite.getRid() >= 0 && itemSite.getSiteID() != selectedQSS
						.getSiteID())
						|| (itemSite.getRid() < 0 && !selectedQSS.getSiteNO()
								.equals(StoreSite.SITENO_0))) {

					String strMessage = selectedQSS.getSiteNO()
							+ getResources().getString(
									R.string.Collect_message11);
					AlertDialog dialog = getAlertDialogForCheck(
							getResources().getString(R.string.Message34a),
							strMessage, tmpPU, tempPN);
					dialog.show();
					return;
				}
			}
			checkForDupForBarcode(tmpPU, tempPN);

		} else {
			// Reached only when the tab has changed since the scan started.
			Toast.makeText(myActivity, "not SubScanInputFragment",
					Toast.LENGTH_LONG).show();
		}

	}


	/**
	 * Lot version of doAddScanInputByBarCode, with the same rules; the chosen VrdmUnits row
	 * carries the lot into the duplicate check and the insert.
	 */
	protected void doAddScanInputByBarCode1(VrdmUnits tmpVU) {
		if (mCurrentTab.equals(TAB_SCANINPUT)) {
			Products tempPN = new Products();
			tempPN.setCompanyID(tmpVU.getCompanyID());
			tempPN.setItemID(tmpVU.getItemID());
			tempPN.findByKey(DBAdapter);

			if (tempPN.getRid() < 0) {
				Log.w(TAG, "can not find products by bar code!!!"
						+ tempPN.getCompanyID() + ":" + tempPN.getItemID());
				return;
			}

			if (iType == TYPE_SITE) {
				ItemSite itemSite = new ItemSite();
				itemSite.setCompanyID(myActivity.currentCompany.getCompanyID());
				itemSite.setWarehouseID(omQTV.getWareID());
				itemSite.setItemID(tempPN.getItemID());
				itemSite.findByKey(DBAdapter);
				if ((itemSite.getRid() >= 0 && itemSite.getSiteID() != selectedQSS
						.getSiteID())
						|| (itemSite.getRid() < 0 && !selectedQSS.getSiteNO()
								.equals(StoreSite.SITENO_0))) {
					String strMessage = selectedQSS.getSiteNO()
							+ getResources()
									.getString(R.string.Collect_message11b);
					AlertDialog dialog = getAlertDialogForMessage(
							getResources().getString(R.string.Message34a),
							strMessage);
					dialog.show();
					return;
				}

			} else if (iType == TYPE_SUPL) {
				int tmpSuplID = ((QuerySuppliersView) sp1b
						.getSelectedItem()).getSuplID();
				String tmpSuplNM = ((QuerySuppliersView) sp1b
						.getSelectedItem()).getSuplNM();
				if (tmpSuplID != -1 && tempPN.getSuplID() != tmpSuplID) {
					Suppliers om = new Suppliers();
					om.setCompanyID(myActivity.currentCompany.getCompanyID());
					om.setSuplID(tempPN.getSuplID());
					om.findByKey(DBAdapter);
					String suplNMByID = om.getSuplNM();

					String strMessage = tmpSuplNM
							+ getResources().getString(
									R.string.Collect_message12a)
							+ suplNMByID
							+ getResources().getString(
									R.string.Collect_message12b);
					AlertDialog dialog = getAlertDialogForMessage(
							getResources().getString(R.string.Message34a),
							strMessage);
					dialog.show();
					return;
				}
			} else if (iType == TYPE_ALL) {
				ItemSite itemSite = new ItemSite();
				itemSite.setCompanyID(myActivity.currentCompany.getCompanyID());
				itemSite.setWarehouseID(omQTV.getWareID());
				itemSite.setItemID(tempPN.getItemID());
				itemSite.findByKey(DBAdapter);
				if ((itemSite.getRid() >= 0 && itemSite.getSiteID() != selectedQSS
						.getSiteID())
						|| (itemSite.getRid() < 0 && !selectedQSS.getSiteNO()
								.equals(StoreSite.SITENO_0))) {

					String strMessage = selectedQSS.getSiteNO()
							+ getResources().getString(
									R.string.Collect_message11);
					AlertDialog dialog = getAlertDialogForCheck1(
							getResources().getString(R.string.Message34a),
							strMessage, tmpVU, tempPN);
					dialog.show();
					return;
				}
			}
			checkForDupForBarcode1(tmpVU, tempPN);

		} else {
			Toast.makeText(myActivity, "not SubScanInputFragment",
					Toast.LENGTH_LONG).show();
		}

	}

	
	/**
	 * The confirm button goes on to the duplicate check despite the site mismatch; the negative
	 * button does nothing more.
	 */
	public AlertDialog getAlertDialogForCheck(String title, String message,
			final PrdtUnits omPU, final Products omP) {
		AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(getResources().getString(R.string.Button1),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						checkForDupForBarcode(omPU, omP);
					}
				});

		builder.setNegativeButton(getResources().getString(R.string.Button2),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		return builder.create();
	}

	public AlertDialog getAlertDialogForCheck1(String title, String message,
			final VrdmUnits omVU, final Products omP) {
		AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(getResources().getString(R.string.Button1),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						checkForDupForBarcode1(omVU, omP);
					}
				});

		builder.setNegativeButton(getResources().getString(R.string.Button2),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		return builder.create();
	}
	
	
	/**
	 * Inserts a new detail record for a scanned unit. For supplier counts on the scan tab the site
	 * is the product's assigned site, else site SITENO_0, and stays unset when neither exists. The
	 * record is stored with lot id 0.
	 */
	private void doAddScanInputByBarCode2(PrdtUnits tmpPU, Products tempPN) {
		DailySequence sequence = new DailySequence(SEQUENCE_TSTOCK_KEY);
		Calendar now = Calendar.getInstance(Locale.CHINESE);

		TakeStockDetail tsd = new TakeStockDetail();
		tsd.setCompanyID(omQTV.getCompanyID());
		tsd.setPdaID(omQTV.getPdaID());
		tsd.setTakeID(sequence.getSequence(DBAdapter));

		// one more sequence number is used for each further unit
		if (tempPN.getUnit2() != null) {
			sequence.getSequence(DBAdapter);
		}
		if (tempPN.getUnit3() != null) {
			sequence.getSequence(DBAdapter);
		}

		tsd.setTakeDate(now.getTime());
		tsd.setWareID(omQTV.getWareID());
		tsd.setTakeSerialID(omQTV.getSerialID());
		tsd.setTakeFlag(1);
		if (iType == TYPE_SUPL) {
			if (mCurrentTab.equals(TAB_SCANINPUT)) {
				ItemSite itemSite = new ItemSite();
				itemSite.setCompanyID(omQTV.getCompanyID());
				itemSite.setWarehouseID(omQTV.getWareID());
				itemSite.setItemID(tempPN.getItemID());
				itemSite.findByKey(DBAdapter);
				if (itemSite.getRid() >= 0) {
					tsd.setSiteID(itemSite.getSiteID());
				} else {
					StoreSite ss = new StoreSite();
					ss.setCompanyID(omQTV.getCompanyID());
					ss.setWarehouseID(omQTV.getWareID());
					ss.setSiteNO(StoreSite.SITENO_0);
					ss.findBySiteNO(DBAdapter);
					if (ss.getRid() >= 0) {
						tsd.setSiteID(ss.getSiteID());
					}
					Log.d(TAG, "use siteNO=0,siteID=" + tsd.getSiteID());
				}
			} else if (mCurrentTab.equals(TAB_ADD)) {
				tsd.setSiteID(viewSPAV.getSiteID());
			}
		} else {
			tsd.setSiteID(selectedQSS.getSiteID());
		}

		tsd.setItemID(tempPN.getItemID());
		tsd.setUnit1(tempPN.getUnit1());
		tsd.setUnit2(tempPN.getUnit2());
		tsd.setUnit3(tempPN.getUnit3());

		// default quantity 1 for the scanned unit, 0 for the others
		String temp1 = "0"; 
		String temp2 = "0"; 
		String temp3 = "0";
		
		// The scanned unit takes et1's text, or 1 when et1 is empty, and the other units take 0.
		// For units box, pack and pc with pack scanned, an empty et1 gives 0, 1, 0 and "3" gives
		// 0, 3, 0; a unit matching none gives all 0.
		if (tsd.getUnit1() != null && tmpPU.getUnit().equals(tsd.getUnit1())) {
			temp1 = "1";
			temp2 = "0";
			temp3 = "0";
		} else if (tsd.getUnit2() != null
				&& tmpPU.getUnit().equals(tsd.getUnit2())) {
			temp1 = "0";
			temp2 = "1";
			temp3 = "0";
		} else if (tsd.getUnit3() != null
				&& tmpPU.getUnit().equals(tsd.getUnit3())) {
			temp1 = "0";
			temp2 = "0";
			temp3 = "1";
		}

		if (tsd.getUnit1() != null && tmpPU.getUnit().equals(tsd.getUnit1())) {
			tsd.setQuantity1(Double.parseDouble((et1.getText().toString()
					.equals("")) ? temp1 : et1.getText().toString()));
		} else {
			tsd.setQuantity1(Double.parseDouble(temp1));
		}

		if (tsd.getUnit2() != null && tmpPU.getUnit().equals(tsd.getUnit2())) {
			tsd.setQuantity2(Double.parseDouble((et1.getText().toString()
					.equals("")) ? temp2 : et1.getText().toString()));
		} else {
			tsd.setQuantity2(Double.parseDouble(temp2));
		}

		if (tsd.getUnit3() != null && tmpPU.getUnit().equals(tsd.getUnit3())) {
			tsd.setQuantity3(Double.parseDouble((et1.getText().toString()
					.equals("")) ? temp3 : et1.getText().toString()));
		} else {
			tsd.setQuantity3(Double.parseDouble(temp3));
		}

		tsd.setVarydimsID(0);
		tsd.doInsert(DBAdapter);

		// The fields are reset whether or not the insert worked.
		resetToScanMode();

		if (tsd.getRid() >= 0) {


			// Moves the supplier spinner to the product's supplier. triggerIDsp1b tells the
			// spinner listener to skip its reload, because the list is reloaded just below.
			if (iType == TYPE_SUPL) {
				List<QuerySuppliersView> ltSV = suplAdapter.getData();
				int temPos = 0;
				for (QuerySuppliersView omSV : ltSV) {
					if (omSV.getSuplID() == tempPN.getSuplID()) {
						break;
					}
					temPos++;
				}


				triggerIDsp1b = getId();
				sp1b.setSelection(temPos);
			}

			SubScanInputFragment scanFragment = (SubScanInputFragment) currentSubFragment;

			scanFragment.adapter
					.gatherData(String.valueOf(omQTV.getCompanyID()),
							String.valueOf(omQTV.getPdaID()),
							String.valueOf(omQTV.getWareID()),
							String.valueOf((selectedQSS == null) ? -1
									: selectedQSS.getSiteID()),
							String.valueOf(((QuerySuppliersView) sp1b
									.getSelectedItem()).getSuplID()));
			scanFragment.adapter.notifyDataSetChanged();
			scanFragment.lv.smoothScrollToPosition(0);

			Log.i(TAG, "BuyDetail inserted successfully!");
		} else {
			Log.i(TAG, "ScanInput inserted fail!");
		}

	}

	
	
	/**
	 * Same insert as doAddScanInputByBarCode2, but the record keeps the lot id of the chosen
	 * VrdmUnits row.
	 */
	private void doAddScanInputByBarCode3(VrdmUnits tmpVU, Products tempPN) {
		DailySequence sequence = new DailySequence(SEQUENCE_TSTOCK_KEY);
		Calendar now = Calendar.getInstance(Locale.CHINESE);

		TakeStockDetail tsd = new TakeStockDetail();
		tsd.setCompanyID(omQTV.getCompanyID());
		tsd.setPdaID(omQTV.getPdaID());
		tsd.setTakeID(sequence.getSequence(DBAdapter));

		// one more sequence number is used for each further unit
		if (tempPN.getUnit2() != null) {
			sequence.getSequence(DBAdapter);
		}
		if (tempPN.getUnit3() != null) {
			sequence.getSequence(DBAdapter);
		}

		tsd.setTakeDate(now.getTime());
		tsd.setWareID(omQTV.getWareID());
		tsd.setTakeSerialID(omQTV.getSerialID());
		tsd.setTakeFlag(1);
		if (iType == TYPE_SUPL) {
			if (mCurrentTab.equals(TAB_SCANINPUT)) {
				ItemSite itemSite = new ItemSite();
				itemSite.setCompanyID(omQTV.getCompanyID());
				itemSite.setWarehouseID(omQTV.getWareID());
				itemSite.setItemID(tempPN.getItemID());
				itemSite.findByKey(DBAdapter);
				
				if (itemSite.getRid() >= 0) {
					tsd.setSiteID(itemSite.getSiteID());
				} else {
					StoreSite ss = new StoreSite();
					ss.setCompanyID(omQTV.getCompanyID());
					ss.setWarehouseID(omQTV.getWareID());
					ss.setSiteNO(StoreSite.SITENO_0);
					ss.findBySiteNO(DBAdapter);
					if (ss.getRid() >= 0) {
						tsd.setSiteID(ss.getSiteID());
					}
					Log.d(TAG, "use siteNO=0,siteID=" + tsd.getSiteID());
				}
			} else if (mCurrentTab.equals(TAB_ADD)) {
				tsd.setSiteID(viewSPAV.getSiteID());
			}
		} else {
			tsd.setSiteID(selectedQSS.getSiteID());
		}

		tsd.setItemID(tempPN.getItemID());
		tsd.setUnit1(tempPN.getUnit1());
		tsd.setUnit2(tempPN.getUnit2());
		tsd.setUnit3(tempPN.getUnit3());

		// default quantity 1 for the scanned unit, 0 for the others
		String temp1 = "0";
		String temp2 = "0";
		String temp3 = "0";
		if (tsd.getUnit1() != null && tmpVU.getUnit().equals(tsd.getUnit1())) {
			temp1 = "1";
			temp2 = "0";
			temp3 = "0";
		} else if (tsd.getUnit2() != null
				&& tmpVU.getUnit().equals(tsd.getUnit2())) {
			temp1 = "0";
			temp2 = "1";
			temp3 = "0";
		} else if (tsd.getUnit3() != null
				&& tmpVU.getUnit().equals(tsd.getUnit3())) {
			temp1 = "0";
			temp2 = "0";
			temp3 = "1";
		}

		if (tsd.getUnit1() != null && tmpVU.getUnit().equals(tsd.getUnit1())) {
			tsd.setQuantity1(Double.parseDouble((et1.getText().toString()
					.equals("")) ? temp1 : et1.getText().toString()));
		} else {
			tsd.setQuantity1(Double.parseDouble(temp1));
		}

		if (tsd.getUnit2() != null && tmpVU.getUnit().equals(tsd.getUnit2())) {
			tsd.setQuantity2(Double.parseDouble((et1.getText().toString()
					.equals("")) ? temp2 : et1.getText().toString()));
		} else {
			tsd.setQuantity2(Double.parseDouble(temp2));
		}

		if (tsd.getUnit3() != null && tmpVU.getUnit().equals(tsd.getUnit3())) {
			tsd.setQuantity3(Double.parseDouble((et1.getText().toString()
					.equals("")) ? temp3 : et1.getText().toString()));
		} else {
			tsd.setQuantity3(Double.parseDouble(temp3));
		}

		tsd.setVarydimsID(tmpVU.getVarydimsID());
		
		tsd.doInsert(DBAdapter);

		resetToScanMode();

		if (tsd.getRid() >= 0) {


			if (iType == TYPE_SUPL) {
				List<QuerySuppliersView> ltSV = suplAdapter.getData();
				int temPos = 0;
				for (QuerySuppliersView omSV : ltSV) {
					if (omSV.getSuplID() == tempPN.getSuplID()) {
						break;
					}
					temPos++;
				}


				triggerIDsp1b = getId();
				sp1b.setSelection(temPos);
			}

			SubScanInputFragment scanFragment = (SubScanInputFragment) currentSubFragment;

			scanFragment.adapter
					.gatherData(String.valueOf(omQTV.getCompanyID()),
							String.valueOf(omQTV.getPdaID()),
							String.valueOf(omQTV.getWareID()),
							String.valueOf((selectedQSS == null) ? -1
									: selectedQSS.getSiteID()),
							String.valueOf(((QuerySuppliersView) sp1b
									.getSelectedItem()).getSuplID()));
			scanFragment.adapter.notifyDataSetChanged();
			scanFragment.lv.smoothScrollToPosition(0);

			Log.i(TAG, "BuyDetail inserted successfully!");
		} else {
			Log.i(TAG, "ScanInput inserted fail!");
		}

	}	
	/**
	 * Inserts a detail record for the row picked in the add list, taking each quantity from the
	 * field that parsed. All three fields empty stops the insert, and the lot is chosen as in the
	 * b1 scan path. On success the add tab's search field is emptied and the header reset.
	 */
	private void doProductsAdd(boolean isNumeric1, boolean isNumeric2,
			boolean isNumeric3) {
		DailySequence sequence = new DailySequence(SEQUENCE_TSTOCK_KEY);
		Calendar now = Calendar.getInstance(Locale.CHINESE);

		TakeStockDetail tsd = new TakeStockDetail();
		tsd.setCompanyID(omQTV.getCompanyID());
		tsd.setPdaID(omQTV.getPdaID());
		tsd.setTakeID(sequence.getSequence(DBAdapter));
		// one more sequence number is used for each further unit
		if (viewSPAV.getUnit2() != null) {
			sequence.getSequence(DBAdapter);
		}
		if (viewSPAV.getUnit3() != null) {
			sequence.getSequence(DBAdapter);
		}
		tsd.setTakeDate(now.getTime());
		tsd.setWareID(omQTV.getWareID());
		tsd.setTakeSerialID(omQTV.getSerialID());
		tsd.setTakeFlag(1);
		if (iType == TYPE_SUPL) {
			tsd.setSiteID(viewSPAV.getSiteID());
		} else {
			tsd.setSiteID(selectedQSS.getSiteID());
		}
		tsd.setItemID(viewSPAV.getItemID());
		tsd.setUnit1(viewSPAV.getUnit1());
		tsd.setUnit2(viewSPAV.getUnit2());
		tsd.setUnit3(viewSPAV.getUnit3());

		if (isNumeric1) {
			tsd.setQuantity1(Double.parseDouble(et1.getText().toString()));
		}

		if (isNumeric2) {
			tsd.setQuantity2(Double.parseDouble(et2.getText().toString()));
		}

		if (isNumeric3) {
			tsd.setQuantity3(Double.parseDouble(et3.getText().toString()));
		}

		if (et1.getText().toString().equals("")
				&& et2.getText().toString().equals("")
				&& et3.getText().toString().equals("")) {
			Log.d(TAG, "data input error!");
			String strMessage = getResources().getString(
					R.string.Collect_message6);
			AlertDialog dialog = getAlertDialogForMessage(
					getResources().getString(R.string.Collect_message4),
					strMessage);
			dialog.show();

			return;
		}

		if (varydims != null && varydims.equals("1")
				&& isSize.equals("Y")) {
			if (!spov1
					.getSelectedItem()
					.toString()
					.equals(getResources().getString(
							R.string.Message34))) {
				Products products = new Products();
				products.setCompanyID(viewSPAV.getCompanyID());
				products.setItemID(viewSPAV.getItemID());
				products.findByKey(DBAdapter);

				if (products.getRid() >= 0
						&& (products.getSizeUnit() == null || products
								.getSizeUnit().equals(""))) {
					Log.d(TAG, "data input error!");
					String strMessage = getResources().getString(
							R.string.Collect_message16);
					AlertDialog dialog = getAlertDialogForMessage(
							getResources()
									.getString(R.string.Collect_message4),
							strMessage);
					dialog.show();
					return;
				}

				Varydims omV = new Varydims();
				omV.setCompanyID(viewSPAV.getCompanyID());
				omV.setItemID(viewSPAV.getItemID());
				omV.setLotNO(spov1.getSelectedItem().toString());
				omV.queryByLotNO(DBAdapter);
				if (omV.getRid() >= 0) {						
					tsd.setVarydimsID(omV.getVarydimsID());
				} else { 
					tsd.setVarydimsID(0);
				}
			} else {
				tsd.setVarydimsID(0);
			}
		} else {
			tsd.setVarydimsID(0);
		}

		tsd.doInsert(DBAdapter);

		if (tsd.getRid() >= 0) {
			if (getFragmentManager() != null) {
				Fragment fragment = getFragmentManager().findFragmentById(
						android.R.id.tabcontent);
				if (fragment instanceof SubProductsAddFragment) {
					SubProductsAddFragment subFragment = (SubProductsAddFragment) fragment;
					if (subFragment.et != null) {
						subFragment.et.setText("");
					}
				}
			}
			clearTopProductsInfo();
			resetToScanMode();

			myVibrator.vibrate(300);

			Log.i(TAG, tsd.toXML());
			Log.i(TAG, "TakeStockDetail inserted successfully!");
		} else {
			Log.i(TAG, "TakeStockDetail inserted fail!");
		}
	}

	/**
	 * Puts a scanned product at the top of the add list, but only while the classification spinner
	 * shows the first default category. The new row copies the product's fields and, when the
	 * product has a site in this warehouse, that site and its number. A product scanned twice
	 * appears twice.
	 */
	protected void doAddProductsListByBarCode(PrdtUnits tmpPU) {
		Fragment fragment = currentSubFragment;
		if (fragment instanceof SubProductsAddFragment) {
			SubProductsAddFragment subFragment = (SubProductsAddFragment) fragment;

			String[] defaultCategoryArr = getResources().getStringArray(
					R.array.AddProducts_DefaultClassify);
			String tmpCategory = ((SubProductsAddCalssifyView) subFragment.sp1
					.getSelectedItem()).getClassify();
			if (!tmpCategory.equals(defaultCategoryArr[0])
			) {
				String strMessage = this.getString(R.string.Collect_message9);
				AlertDialog dialog = this.getAlertDialogForMessage(
						getResources().getString(R.string.Collect_message4),
						strMessage);
				dialog.show();

				Log.i(TAG, "not in scan category, skipped!");
				return;
			}

			List<SubProductsAddView> ltAdd = ((SubProductsAddDataAdapter) subFragment.adapter)
					.getSavedData();

			Products tempPN = new Products();
			tempPN.setCompanyID(tmpPU.getCompanyID());
			tempPN.setItemID(tmpPU.getItemID());
			tempPN.findByKey(DBAdapter);

			if (tempPN.getRid() < 0) {
				Log.w(TAG, "can not find products by bar code!!!");
				return;
			}

			SubProductsAddView tempRecord = new SubProductsAddView();
			tempRecord.setSerialID(tempPN.getSerialID());
			tempRecord.setCompanyID(tempPN.getCompanyID());
			tempRecord.setItemID(tempPN.getItemID());
			tempRecord.setItemNO(tempPN.getItemNO());
			tempRecord.setItemNM(tempPN.getItemNM());
			tempRecord.setDimension(tempPN.getDimension());
			tempRecord.setUnit(tempPN.getUnit());
			tempRecord.setUnit1(tempPN.getUnit1());
			tempRecord.setUnit2(tempPN.getUnit2());
			tempRecord.setUnit3(tempPN.getUnit3());
			tempRecord.setPiece(tempPN.getPiece());
			tempRecord.setRatio1(tempPN.getRatio1());
			tempRecord.setRatio2(tempPN.getRatio2());
			tempRecord.setRatio3(tempPN.getRatio3());
			tempRecord.setClassify(tempPN.getClassify());
			tempRecord.setSuplID(tempPN.getSuplID());

			ItemSite itemSite = new ItemSite();
			itemSite.setCompanyID(tempRecord.getCompanyID());
			itemSite.setWarehouseID(omQTV.getWareID());
			itemSite.setItemID(tempRecord.getItemID());
			itemSite.findByKey(DBAdapter);

			if (itemSite.getRid() >= 0) {
				tempRecord.setSiteID(itemSite.getSiteID());
				StoreSite oms = new StoreSite();
				oms.setCompanyID(tempRecord.getCompanyID());
				oms.setWarehouseID(omQTV.getWareID());
				oms.setSiteID(itemSite.getSiteID());
				oms.findByKey(DBAdapter);
				if (oms.getRid() >= 0) {
					tempRecord.setSiteNO(oms.getSiteNO());
				}
			}

			ltAdd.add(0, tempRecord);
			subFragment.adapter.notifyDataSetChanged();

			Log.i(TAG, "products List inserted successfully!");
		}
	}

	/**
	 * Loads every detail of this session and asks for confirmation when a row with the same item
	 * and lot id exists; otherwise it inserts at once. Lot id 0 only matches rows stored without a
	 * lot.
	 */
	private void checkForDupForProductsAdd(int itemID, int varyID,
			final boolean isNumeric1, final boolean isNumeric2,
			final boolean isNumeric3) {

		boolean found = false;

		TakeStockDetail queryDup = new TakeStockDetail();
		queryDup.setCompanyID(omQTV.getCompanyID());
		queryDup.setPdaID(omQTV.getPdaID());
		queryDup.setWareID(omQTV.getWareID());
		queryDup.setTakeSerialID(omQTV.getSerialID());
		List<TakeStockDetail> ltTSD = queryDup
				.getTakeStockDetailByTakeStockKey(DBAdapter);

		for (TakeStockDetail omQD : ltTSD) {
			if (omQD.getItemID() == itemID && omQD.getVarydimsID() == varyID) {
				found = true;
				break;
			}
		}
		if (found) {
			AlertDialog dialog = getAlertDialogForCheckDup(getResources()
					.getString(R.string.Message34a), getResources().getString(
					R.string.Collect_message11c), isNumeric1, isNumeric2,
					isNumeric3);
			dialog.show();

			return;
		}

		doProductsAdd(isNumeric1, isNumeric2, isNumeric3);
	}

	/**
	 * The confirm button inserts the record anyway; the negative button does nothing more.
	 */
	public AlertDialog getAlertDialogForCheckDup(String title, String message,
			final boolean isNumeric1, final boolean isNumeric2,
			final boolean isNumeric3) {
		AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(getResources().getString(R.string.Button1),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						doProductsAdd(isNumeric1, isNumeric2, isNumeric3);
					}
				});

		builder.setNegativeButton(getResources().getString(R.string.Button2),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		return builder.create();
	}

	/**
	 * Matches on the item alone, so a row for the same item under any lot counts as a duplicate.
	 */
	private void checkForDupForBarcode(final PrdtUnits tmpPU,
			final Products tempPN) {

		boolean found = false;

		TakeStockDetail queryDup = new TakeStockDetail();
		queryDup.setCompanyID(omQTV.getCompanyID());
		queryDup.setPdaID(omQTV.getPdaID());
		queryDup.setWareID(omQTV.getWareID());
		queryDup.setTakeSerialID(omQTV.getSerialID());
		List<TakeStockDetail> ltTSD = queryDup
				.getTakeStockDetailByTakeStockKey(DBAdapter);

		for (TakeStockDetail omQD : ltTSD) {
			if (omQD.getItemID() == tempPN.getItemID()) {
				found = true;
				break;
			}
		}
		if (found) {
			AlertDialog dialog = getAlertDialogForCheckDupForBarcode(
					getResources().getString(R.string.Message34a),
					getResources().getString(R.string.Collect_message11c),
					tmpPU, tempPN);
			dialog.show();

			return;
		}

		doAddScanInputByBarCode2(tmpPU, tempPN);
	}

	/**
	 * Matches on the item and on the chosen lot id together.
	 */
	private void checkForDupForBarcode1(final VrdmUnits tmpVU,
			final Products tempPN) {

		boolean found = false;

		TakeStockDetail queryDup = new TakeStockDetail();
		queryDup.setCompanyID(omQTV.getCompanyID());
		queryDup.setPdaID(omQTV.getPdaID());
		queryDup.setWareID(omQTV.getWareID());
		queryDup.setTakeSerialID(omQTV.getSerialID());
		List<TakeStockDetail> ltTSD = queryDup
				.getTakeStockDetailByTakeStockKey(DBAdapter);

		for (TakeStockDetail omQD : ltTSD) {
			if (omQD.getItemID() == tempPN.getItemID() && omQD.getVarydimsID() == tmpVU.getVarydimsID()) {
				found = true;
				break;
			}
		}
		if (found) {
			AlertDialog dialog = getAlertDialogForCheckDupForBarcode1(
					getResources().getString(R.string.Message34a),
					getResources().getString(R.string.Collect_message11c),
					tmpVU, tempPN);
			dialog.show();

			return;
		}

		doAddScanInputByBarCode3(tmpVU, tempPN);
	}

	/**
	 * The confirm button inserts the scanned unit anyway; the negative button does nothing more.
	 */
	public AlertDialog getAlertDialogForCheckDupForBarcode(String title,
			String message, final PrdtUnits omPU, final Products omP) {
		AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(getResources().getString(R.string.Button1),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						doAddScanInputByBarCode2(omPU, omP);
					}
				});

		builder.setNegativeButton(getResources().getString(R.string.Button2),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		return builder.create();
	}

	/**
	 * The confirm button inserts the scanned lot unit anyway; the negative button does nothing
	 * more.
	 */
	public AlertDialog getAlertDialogForCheckDupForBarcode1(String title,
			String message, final VrdmUnits omVU, final Products omP) {
		AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(getResources().getString(R.string.Button1),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						doAddScanInputByBarCode3(omVU, omP);
					}
				});

		builder.setNegativeButton(getResources().getString(R.string.Button2),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		return builder.create();
	}
	
	@Override
	public String getTitle() {
		return myActivity.currentCompany.getCompanyNM();
	}

	@Override
	public String getSubTitle() {
		// Prefixes the company phone number with the printer_form2_word0 text.
		return getResources().getString(R.string.printer_form2_word0)
				+ myActivity.currentCompany.getTelNo();
	}

	@Override
	public String getWarehouseName() {
		return omQTV.getWarehouseName();
	}

	@Override
	public Map<String, List<Record>> getData() {
		Map<String, List<Record>> recordMap = new TreeMap<String, List<Record>>();

		// Site -1 means no site chosen; suplID is the spinner's supplier, -1 for no filter.
		int siteID = selectedQSS == null ? -1 : selectedQSS.getSiteID();
		int suplID = ((QuerySuppliersView) sp1b.getSelectedItem())
				.getSuplID();
		List<AuditView> ltA = new ArrayList<AuditView>();

		Map<String, AuditView> tmA = new TreeMap<String, AuditView>();
		TakeStockDetail omTSD = new TakeStockDetail();
		omTSD.setCompanyID(omQTV.getCompanyID());
		omTSD.setPdaID(omQTV.getPdaID());
		omTSD.setWareID(omQTV.getWareID());
		omTSD.setTakeSerialID(omQTV.getSerialID());
		omTSD.setSiteID(siteID);
		List<TakeStockDetail> ltTSD = omTSD
				.getTakeStockDetailByTakeStockKey(DBAdapter);

		// counted quantities, merged per audit key
		for (TakeStockDetail omT : ltTSD) {
			// Site counts skip rows of other sites once a site is chosen, and supplier counts skip
			// products of other suppliers once a supplier is chosen.
			if (iType != TYPE_SUPL) {
				if (siteID != -1 && siteID != omT.getSiteID()) {
					continue;
				}
			}

			AuditView tempRecord = new AuditView(iType);

			tempRecord.setCompanyID(omT.getCompanyID());
			tempRecord.setPdaID(omT.getPdaID());
			tempRecord.setTakeID(omT.getTakeID());
			tempRecord.setTakeDate(omT.getTakeDate());
			tempRecord.setWareID(omT.getWareID());
			tempRecord.setItemID(omT.getItemID());
			tempRecord.setSiteID(omT.getSiteID());
			tempRecord.setUnit1(omT.getUnit1());
			tempRecord.setUnit2(omT.getUnit2());
			tempRecord.setUnit3(omT.getUnit3());
			tempRecord.setQuantity1(omT.getQuantity1());
			tempRecord.setQuantity2(omT.getQuantity2());
			tempRecord.setQuantity3(omT.getQuantity3());
			tempRecord.setKtype(AuditView.KTYPE_Y);


			Products p = new Products();
			p.setCompanyID(tempRecord.getCompanyID());
			p.setItemID(tempRecord.getItemID());
			p.findByKey(DBAdapter);
			if (p.getRid() >= 0) {
				if (iType == TYPE_SUPL && suplID != -1
						&& suplID != p.getSuplID()) {
					continue;
				}

				// Converts the three counted quantities to base units. With ratios 24, 6 and 1 and
				// counts 1, 2 and 3, qty is 24 + 12 + 3 = 39.
				double qty = p.getRatio1() * omT.getQuantity1()
						+ p.getRatio2() * omT.getQuantity2() + p.getRatio3()
						* omT.getQuantity3();

				tempRecord.setMunit(p.getUnit());
				tempRecord.setQty(qty);
				tempRecord.setItemNO(p.getItemNO());
				tempRecord.setItemNM(p.getItemNM());
			}

			if (tmA.get(tempRecord.getKey()) != null) {
				Log.d(TAG, "found,key=" + tempRecord.getKey());
				AuditView r = tmA.get(tempRecord.getKey());
				// qty stays null on both when the product is not found
				if (tempRecord.getQty() != null) {
					double qty = r.getQty() + tempRecord.getQty();
					r.setQty(qty);
				}
			} else {

				Log.d(TAG, "not found,key=" + tempRecord.getKey() + ",qty="
						+ tempRecord.getQty());
				tmA.put(tempRecord.getKey(), tempRecord);
			}

		}

		Log.d(TAG, "tmA.size()=" + tmA.size());

		// stock quantities of the sites, merged into the same keys
		List<SiteStock> ltSS = new ArrayList<SiteStock>();
		SiteStock omS = new SiteStock();
		omS.setCompanyID(omTSD.getCompanyID());
		omS.setWarehouseID(omTSD.getWareID());
		omS.setSiteID(omTSD.getSiteID());
		omS.setSuplID(suplID);
		// Supplier counts take the stock of the chosen supplier, no site takes the whole
		// warehouse, and any chosen site takes that site's stock.
		if (this.iType == TYPE_SUPL) {
			ltSS = omS.getSiteStockBySuplID(DBAdapter);
		} else if (omS.getSiteID() == -1) {
			ltSS = omS.getSiteStockByWarehouseID(DBAdapter);
		} else if (this.iType == TYPE_SITE) {
			ltSS = omS.getSiteStockBySiteID(DBAdapter);
		} else {
			ltSS = omS.getSiteStockBySiteID(DBAdapter);
		}

		Log.d(TAG, "ltSS.size()=" + ltSS.size());

		for (SiteStock omT : ltSS) {
			AuditView tempRecord = new AuditView(iType);

			tempRecord.setCompanyID(omTSD.getCompanyID());
			tempRecord.setPdaID(omTSD.getPdaID());
			tempRecord.setWareID(omTSD.getWareID());
			tempRecord.setItemID(omT.getItemID());
			tempRecord.setSiteID(omT.getSiteID());

			tempRecord.setSunit(omT.getUnit());
			tempRecord.setSiteQty(omT.getSiteQty());

			Products p = new Products();
			p.setCompanyID(tempRecord.getCompanyID());
			p.setItemID(tempRecord.getItemID());
			p.findByKey(DBAdapter);
			if (p.getRid() >= 0) {
				tempRecord.setItemNO(p.getItemNO());
				tempRecord.setItemNM(p.getItemNM());
				tempRecord.setMunit(p.getUnit());
			}

			// Stock joins the counted record with the same key by adding its site quantity; stock
			// with no counted record becomes its own entry with no counted qty.
			if (tmA.get(tempRecord.getKey()) != null) {
				AuditView r = tmA.get(tempRecord.getKey());
				r.setSunit(tempRecord.getSunit());

				double siteQty = r.getSiteQty() + tempRecord.getSiteQty();
				r.setSiteQty(siteQty);
				Log.d(TAG, "found,key=" + tempRecord.getKey() + ",qty="
						+ r.getQty() + ",SiteQty=" + r.getSiteQty());
			} else {
				Log.d(TAG, "not found,key=" + tempRecord.getKey());
				tmA.put(tempRecord.getKey(), tempRecord);
			}

		}

		// Orders print rows by ktype followed by itemNO. Records equal in both are told apart by
		// their key, as the TreeSet keeps only one element of any that compare equal.
		Set<AuditView> ltASet = new TreeSet<AuditView>(
				new Comparator<AuditView>() {
					@Override
					public int compare(AuditView irParm, AuditView irParm2) {

						String s1 = irParm.getKtype() + irParm.getItemNO();
						String s2 = irParm2.getKtype() + irParm2.getItemNO();

						return s1.equals(s2) ? irParm.getKey().compareTo(irParm2.getKey()) : s1.compareTo(s2);
					}
				});

		double qty = 0d;
		for (AuditView tempRecord : tmA.values()) {
			// A key with no counted quantity counts as 0, so the difference is minus the stock.
			// With 39 counted and 40 in stock the difference is -1.
			qty = (tempRecord.getQty() == null) ? 0 : tempRecord.getQty();
			double diff = qty - tempRecord.getSiteQty();
			tempRecord.setDiff(diff);

			ltASet.add(tempRecord);
		}

		for (AuditView tempRecord : ltASet) {
			ltA.add(tempRecord);
		}

		
		List<Record> recordListTab1 = new ArrayList<Record>();
		List<Record> recordListTab2 = new ArrayList<Record>();
		// Sum of all printed differences, printed alone on tab 2.
		double totalDiff = 0;
		for (AuditView av : ltA) {
			Products pTemp = new Products();
			pTemp.setCompanyID(av.getCompanyID());
			pTemp.setItemID(av.getItemID());
			pTemp.findByKey(DBAdapter);

			Record r = new Record();
			r.setColumn1(pTemp.getItemNM());

			double diff = av.getDiff();
			r.setColumn2(nf.format(diff) + av.getMunit());
			recordListTab1.add(r);
			totalDiff += diff;
		}
		Record r = new Record();
		r.setColumn1(nf.format(totalDiff) + "**");
		recordListTab2.add(r);
		recordMap.put(LikBasePrinter.TabKey1, recordListTab1);
		recordMap.put(LikBasePrinter.TabKey2, recordListTab2);

		return recordMap;
	}

	@Override
	public int getFormType() {
		return 1;
	}
}
