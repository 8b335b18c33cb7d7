/*
 * Builds the product-picking panel shown beside a CollectFragment that must sit in
 * main_frameLayout1: a category spinner, a search-method spinner with a text box and search
 * button, and a product list filled by SubProductsAddDataAdapter. Tapping a list row checks it
 * against CF's site or supplier, marks it activated, stores it in CF.viewSPAV and fills CF's top
 * fields through setTopProductInfo. onStop saves spinner positions, search text and the selected
 * row to the activity's preferences, and productAdd reads them back. The spinner listeners then
 * replay that state once: sp1 restores its category, and sp2 restores its method, reruns the saved
 * search and quiets sp1 through lastSelectedCategoryNoTrigger. Header taps widen a column, and
 * header long-clicks start a drag that carries the data adapter.
 */
package com.torbeno.android.tstock;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.torbeno.android.tstock.om.Products;
import com.torbeno.android.tstock.om.SiteStock;
import com.torbeno.android.tstock.om.Varydims;
import com.torbeno.android.tstock.view.QueryStoreSiteView;
import com.torbeno.android.tstock.view.QuerySuppliersView;
import com.torbeno.android.tstock.view.SubProductsAddCalssifyDataAdapter;
import com.torbeno.android.tstock.view.SubProductsAddCalssifyView;
import com.torbeno.android.tstock.view.SubProductsAddDataAdapter;
import com.torbeno.android.tstock.view.SubProductsAddView;
import com.torbeno.core.Constant;
import com.torbeno.core.view.LikEditText;

import java.util.List;
import java.util.TreeMap;

public class SubProductsAddFragment extends TstockMainMenuFragment implements View.OnLongClickListener, View.OnClickListener {

    /**
     * Log tag
     */
    private static final String TAG = SubProductsAddFragment.class.getName();

    /**
     * Keys into the activity's private preferences: onStop writes them and productAdd reads them
     * back, so the panel resumes where it was left.
     */
    public static final String LAST_SELECTED_CATEGORY_KEY = "SubProductsAddFragment.LastSelectedCategoryKey";
    public static final String LAST_SELECTED_SEARCH_KEY = "SubProductsAddFragment.LastSelectedSearchKey";
    public static final String LAST_SELECTED_SEARCHVALUE_KEY = "SubProductsAddFragment.LastSelectedSearchValueKey";
    public static final String LAST_SELECTED_LVPOSITION_KEY = "SubProductsAddFragment.LastSelectedLVPositionKey";

    /**
     * These stay null when productAdd returns early (no CollectFragment, or CF.omQTV null), which
     * is why onStop checks sp1, sp2 and et before reading them.
     */
    protected Spinner sp1;
    protected Spinner sp2;
    protected EditText et;
    protected ListView lv;
    /**
     * Set only when the main frame holds a CollectFragment; every listener below reads and writes
     * that fragment's shared fields through it.
     */
    CollectFragment CF;
    SubProductsAddCalssifyDataAdapter adapterClassify;

    /**
     * Restored category position, -1 for none; the sp1 listener consumes it once and then resets
     * it to -1.
     */
    private int lastSelectedCategory = -1;
    /**
     * Set by the sp2 listener just before it calls sp1.setSelection, so the sp1 callback that
     * follows returns at once instead of reloading the list and replacing the search results.
     */
    private int lastSelectedCategoryNoTrigger = -1;
    /**
     * Restored search-method position; -1 comes from a missing preference and means nothing to
     * restore.
     */
    private int lastSelectedSearch;
    /**
     * Restored search text. While it is non-empty, sp1 selections do not load a category, and the
     * sp2 listener clears it after rerunning the search, so the search replays only once.
     */
    private String lastSelectedSearchValue;
    /**
     * Adapter index of the activated row, -1 for none; persisted in onStop so it can be scrolled
     * to and reactivated after recreation.
     */
    protected int lastSelectedLVposition = -1;

    /**
     * Keeps the restored row from being scrolled to and activated more than once per view
     * creation; a user tap also sets it.
     */
    private boolean isLastSelectedLVpositionTriggered = false;


    /**
     * The view id is stored under "index" in the fragment arguments.
     */
    public static TstockMainMenuFragment newInstance(int viewId) {
        Log.v(TAG, "in SubProductsAddFragment newInstance(" + viewId + ")");
        TstockMainMenuFragment tstockMainMenuFragment = new SubProductsAddFragment();
        Bundle args = new Bundle();
        args.putInt("index", viewId);
        tstockMainMenuFragment.setArguments(args);
        return tstockMainMenuFragment;
    }
    @Override
    public void onStop() {
        Log.d(TAG, "onStop start!");
        super.onStop();
        SharedPreferences settings = myActivity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        if ( sp1 != null ) {
            editor.putInt(LAST_SELECTED_CATEGORY_KEY, sp1.getSelectedItemPosition());
        }
        if ( sp2 != null ) {
            editor.putInt(LAST_SELECTED_SEARCH_KEY, sp2.getSelectedItemPosition());
        }
        if ( et != null && et.getText() != null && !et.getText().equals("") ) {
            editor.putString(LAST_SELECTED_SEARCHVALUE_KEY, et.getText().toString());
        }
        // Written even when no row was chosen, so -1 overwrites any earlier saved row.
        editor.putInt(LAST_SELECTED_LVPOSITION_KEY, lastSelectedLVposition);
        editor.commit();

        // 狀態回復
        if (adapter != null && lastSelectedLVposition != -1 && lastSelectedLVposition < adapter.getCount()) {
            SubProductsAddView view = (SubProductsAddView) adapter.getItem(lastSelectedLVposition);
            view.setActivated(false);
        }
        if (myActivity != null && myActivity.gtv != null) {
            myActivity.gtv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The whole view is built in productAdd, which may return an unwired layout.
        return productAdd(inflater, container, savedInstanceState);
    }

    /**
     * Builds and wires the panel only when main_frameLayout1 holds a CollectFragment that has an
     * omQTV. Otherwise it either returns the bare layout or swaps in QueryTstockFragment, and in
     * both cases lv, sp1, sp2 and et are left unset.
     */
    private View productAdd(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState){

        View rootView = inflator.inflate(R.layout.sub_productsadd, container, false);
        Fragment f = getFragmentManager().findFragmentById(R.id.main_frameLayout1);
        if ( f instanceof CollectFragment ) {

            CF = (CollectFragment) f;
            // 如果沒有進貨單
            if ( CF.omQTV == null ) {
                // The layout is returned with no adapters or listeners attached.
                return rootView;
            }

            SharedPreferences settings = myActivity.getPreferences(Context.MODE_PRIVATE);
            lastSelectedCategory = settings.getInt(LAST_SELECTED_CATEGORY_KEY, -1);
            Log.d(TAG, "lastSelectedCategory=" + lastSelectedCategory);
            lastSelectedSearch = settings.getInt(LAST_SELECTED_SEARCH_KEY, -1);
            lastSelectedSearchValue = settings.getString(LAST_SELECTED_SEARCHVALUE_KEY, null);
            lastSelectedLVposition = settings.getInt(LAST_SELECTED_LVPOSITION_KEY, -1);
            isLastSelectedLVpositionTriggered = false;



            // 判斷是否由加號POP過來,
            // 如true,清除lastSelectedCategory等變數
            if ( !CF.isTabAddTriggered ) {
                Log.d(TAG, "reset Category Supplier -1");
                lastSelectedCategory = -1;
                lastSelectedSearchValue = null;
                lastSelectedLVposition = -1;
                CF.isTabAddTriggered = true;
            }

            // With no row to restore, CF's top product fields are cleared and CF is put back into
            // scan mode.
            if ( lastSelectedLVposition == -1 ) {
                CF.clearTopProductsInfo();
                CF.resetToScanMode();
            }

            lv = (ListView) rootView.findViewById(R.id.sub_productsadd_listView1);
            sp1 = (Spinner) rootView.findViewById(R.id.sub_productsadd_spinner1);
            sp2 = (Spinner) rootView.findViewById(R.id.sub_productsadd_spinner2);
            et = (EditText) rootView.findViewById(R.id.sub_productsadd_editText1);

            adapter = new SubProductsAddDataAdapter(myActivity, DBAdapter);
            adapterClassify = new SubProductsAddCalssifyDataAdapter(myActivity, DBAdapter);
            // 進貨決定是供應商 / 調貨決定門市
            String siteId = null;
            String supplierId = null;
            if ( CF.iType == CollectFragment.TYPE_SUPL ) {
                if ( CF.sp1b.getSelectedItemPosition() != 0 ) {
                    QuerySuppliersView qSV = (QuerySuppliersView) CF.sp1b.getSelectedItem();
                    supplierId = qSV.getSuplID() + "," + qSV.getSuplNM();
                }
            } else {
                if (CF.selectedQSS != null) {
                    QueryStoreSiteView qSV = CF.selectedQSS;
                    siteId = qSV.getSiteID() + "," + qSV.getSiteNO();
                }
            }
            // The category adapter is filled before being attached. The spinner's first selection
            // callback, which fires after layout, is what performs the first product load through
            // the listener set below.
            adapterClassify.gatherData(String.valueOf(myActivity.currentCompany.getCompanyID()), siteId, supplierId);
            sp1.setAdapter(adapterClassify);




            TextView tv1 = (TextView) rootView.findViewById(R.id.sub_productsadd_header_textView1);
            tv1.setOnLongClickListener(this);
            tv1.setOnClickListener(this);
            TextView tv2 = (TextView) rootView.findViewById(R.id.sub_productsadd_header_textView2);
            tv2.setOnLongClickListener(this);
            tv2.setOnClickListener(this);
            TextView tv3 = (TextView) rootView.findViewById(R.id.sub_productsadd_header_textView3);
            tv3.setOnLongClickListener(this);
            tv3.setOnClickListener(this);
            TextView tv4 = (TextView) rootView.findViewById(R.id.sub_productsadd_header_textView4);
            tv4.setOnLongClickListener(this);
            tv4.setOnClickListener(this);
    
            // Headers are removed and re-added in the order given by adapter.getSequences().
            // Values 0 to 3 map to tv1 to tv4, any other value is skipped, and a header absent
            // from the sequence stays off screen.
            ViewGroup viewGroup = (ViewGroup) tv1.getParent();
            viewGroup.removeAllViews();
            for (int i : adapter.getSequences() ) {
                switch (i){
                    case 0:
                        viewGroup.addView(tv1);
                        break;
                    case 1:
                        viewGroup.addView(tv2);
                        break;
                    case 2:
                        viewGroup.addView(tv3);
                        break;
                    case 3:
                        viewGroup.addView(tv4);
                        break;
                }
            }

            // 設定Header寬度
            TreeMap<Integer, Integer> tMap = adapter.getColumns();
            // Stored column widths are keyed by column index 0 to 3, and a width of 0 keeps the
            // layout's own width; for example, key 2 with value 180 sets tv3 to 180 pixels.
            for ( int i : tMap.keySet() ) {
                int j = tMap.get(i);
                if ( j == 0 ) continue;
                switch(i) {
                case 0:
                    LinearLayout.LayoutParams trParams1 = (LinearLayout.LayoutParams) tv1.getLayoutParams();
                    trParams1.width = j;
                    break;
                case 1:
                    LinearLayout.LayoutParams trParams2 = (LinearLayout.LayoutParams) tv2.getLayoutParams();
                    trParams2.width = j;
                    break;
                case 2:
                    LinearLayout.LayoutParams trParams3 = (LinearLayout.LayoutParams) tv3.getLayoutParams();
                    trParams3.width = j;
                    break;
                case 3:
                    LinearLayout.LayoutParams trParams4 = (LinearLayout.LayoutParams) tv4.getLayoutParams();
                    trParams4.width = j;
                    break;
                }
            }

    
            // Checks run in a fixed order. First a callback caused by the sp2 restore is
            // swallowed. Then, while saved search text is pending, the category load is skipped so
            // sp2 can rerun the search. Then a restored category is jumped to, and only after that
            // is the list loaded.
            sp1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1,int index, long id) {
                    
                    SubProductsAddCalssifyView view = (SubProductsAddCalssifyView) adapterClassify.getItem(index);
                    Log.d("LikSys", "sp1 onItemClick index="+index+",name="+view.getClassify());

                    if ( lastSelectedCategoryNoTrigger != -1 ) {
                        Log.d(TAG, "lastSelectedCategoryNoTrigger called");
                        lastSelectedCategoryNoTrigger = -1;
                        return;
                    }
                    if ( lastSelectedSearchValue != null && !lastSelectedSearchValue.equals("") ) {
                        lastSelectedCategory = -1;
                        return;
                    }

                    et.setText("");

                    Log.d(TAG, "11--->lastSelectedCategory=" + lastSelectedCategory);
                    // 重新定位sp1
                    if ( lastSelectedCategory != -1 && lastSelectedCategory != 0 && lastSelectedCategory < sp1.getCount() ) {
                        sp1.setSelection(lastSelectedCategory);
                        lastSelectedCategory = -1;
                        return;
                    }

                    // Loads the category list with mode "v1". An entry whose id is -1 passes null
                    // for its id and type arguments, so only its classify name filters the list.
                    adapter.gatherData(
                            String.valueOf(myActivity.currentCompany.getCompanyID()), String.valueOf(CF.omQTV.getWareID()),
                            "v1", view.getClassify(), view.getId() == -1 ? null : String.valueOf(view.getId()),
                            null, view.getId() == -1 ? null : String.valueOf(view.getId()) ,
                            view.getId() != -1 ? String.valueOf(view.getType()): null
                    );
                    // Setting the adapter again makes the list show the freshly gathered rows.
                    lv.setAdapter(adapter);

                    // 重新定位lv
                    if ( lastSelectedLVposition != -1 && lastSelectedLVposition < adapter.getCount()
                            && !isLastSelectedLVpositionTriggered ) {
                        lv.smoothScrollToPosition(lastSelectedLVposition);
                        SubProductsAddView spav = (SubProductsAddView) adapter.getItem(lastSelectedLVposition);
                        spav.setActivated(true);
                        adapter.notifyDataSetChanged();
                        CF.viewSPAV = spav;
                        isLastSelectedLVpositionTriggered = true;
                        setTopProductInfo();
                    } else {
                        CF.clearTopProductsInfo();
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });


            String[] search_method = getResources().getStringArray(R.array.AddProducts__search_method);
            ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(getActivity(), R.layout.sub_productsadd_search_method, search_method);
            sp2 = (Spinner) rootView.findViewById(R.id.sub_productsadd_spinner2);
            sp2.setAdapter(adapter2);

            // Replays the saved search once. The saved method position is applied first; as with
            // sp1, 0 is excluded because it is already selected. That selection re-enters this
            // listener, which then finds the pending text already placed in et by the code after
            // this listener.
            sp2.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1,int index, long id) {
                    Log.d("LikSys", "sp3 onItemClick index="+index);

                    if ( lastSelectedSearch != -1 && lastSelectedSearch != 0 ) {
                    	sp2.setSelection(lastSelectedSearch);
                        lastSelectedSearch = -1;
                    	return;
                    } 
                    if ( lastSelectedSearchValue != null && !lastSelectedSearchValue.equals("") ) {
                    	// Cleared before the search runs, so later method changes do not rerun the
                    	// search.
                    	lastSelectedSearchValue = null;
                        String searchName = (String) sp2.getSelectedItem();
                        String searchValue = et.getText().toString();

                        // Mode "v2" searches by the chosen method name and the text box value,
                        // without a category.
                        adapter.gatherData(
                                String.valueOf(myActivity.currentCompany.getCompanyID()),
                                String.valueOf(CF.omQTV.getWareID()),
                                "v2",
                                null,
                                searchValue,
                                searchName
                        );
                        lv.setAdapter(adapter);

                        // 重新定位lv
                        if ( lastSelectedLVposition != -1 && lastSelectedLVposition < adapter.getCount() ) {
                            if ( !isLastSelectedLVpositionTriggered ) {
                                lv.smoothScrollToPosition(lastSelectedLVposition);
                                SubProductsAddView spav = (SubProductsAddView) adapter.getItem(lastSelectedLVposition);
                                spav.setActivated(true);
                                adapter.notifyDataSetChanged();
                                CF.viewSPAV = spav;
                                isLastSelectedLVpositionTriggered = true;
                                setTopProductInfo();
                            }
                        }

                        // 讓sp1不再被動觸發
                        SharedPreferences settings = myActivity.getPreferences(Context.MODE_PRIVATE);
                        // The saved category position is applied to sp1 only for display. Because
                        // lastSelectedCategoryNoTrigger is now not -1, the sp1 callback this
                        // causes returns without replacing the search results.
                        lastSelectedCategoryNoTrigger = settings.getInt(LAST_SELECTED_CATEGORY_KEY, -1);
                        if ( lastSelectedCategoryNoTrigger != -1 ) {
                            sp1.setSelection(lastSelectedCategoryNoTrigger);
                        }

                    }
                }
    
                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            // Filled before the spinner callbacks run, because the sp2 replay reads the search
            // value from et.
            if ( lastSelectedSearchValue != null && !lastSelectedSearchValue.equals("") ) {
                et.setText(lastSelectedSearchValue);
            }
            et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if ( hasFocus ) {
                        Log.d(TAG, "input focus=" + v.getId());
                        // CF.currentInputFocus records which input last gained focus.
                        CF.currentInputFocus = v.getId();
                    } else {
                        Log.d(TAG, "input leave focus=" + v.getId());
                    }
                }
            });

            // A long press flips the LikEditText's hide-soft-keyboard flag. gtv is hidden while
            // the keyboard is allowed and shown while it is hidden, and returning true consumes
            // the press.
            et.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if ( et instanceof LikEditText ) {
                        ((LikEditText) et).setHideSoftKeyBoard(!((LikEditText) et).isHideSoftKeyBoard());
                    }
                    if (!((LikEditText) et).isHideSoftKeyBoard()) {
                        myActivity.gtv.setVisibility(View.GONE);
                    } else {
                        myActivity.gtv.setVisibility(View.VISIBLE);
                    }
                    return true;
                }
            });

            // The icon always enables the keyboard, hides gtv, focuses the search box and asks the
            // input method to show itself.
            ImageView iv = (ImageView) rootView.findViewById(R.id.sub_productsadd_imageView1);
            iv.setOnClickListener(new ImageView.OnClickListener(){
                @Override
                public void onClick(View v) {
                    ((LikEditText) et).setHideSoftKeyBoard(false);
                    myActivity.gtv.setVisibility(View.GONE);
                    et.requestFocus();
                    InputMethodManager inputMgr=(InputMethodManager)myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // 輸入法顯示
                    inputMgr.showSoftInput(et,InputMethodManager.SHOW_IMPLICIT);
                }
            });

            // A manual search. With the third search method, a value longer than 4 characters is
            // rejected ("12345" fails, "1234" passes), and an empty value is rejected for every
            // method. Otherwise the "v2" list is loaded and CF's top fields are cleared.
            Button btn = (Button) rootView.findViewById(R.id.sub_productsadd_button2);
            btn.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String searchName = (String)sp2.getSelectedItem();
                    String searchValue = et.getText().toString();
                    
                    InputMethodManager imm = (InputMethodManager)myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                    
                    if ( searchName.equals(search_method[2]) && searchValue.length() > 4 ) {
                        getAlertDialogForMessage(getResources().getString(R.string.Collect_dialogMessage2), getResources().getString(R.string.Collect_message2)).show();
                        return;
                    }
                    if ( searchValue != null && searchValue.equals("") ) {
                        getAlertDialogForMessage(getResources().getString(R.string.Collect_dialogMessage2), getResources().getString(R.string.Collect_message7)).show();
                        return;
                    }
                    adapter.gatherData(
                        String.valueOf(myActivity.currentCompany.getCompanyID()),
                        String.valueOf(CF.omQTV.getWareID()),
                        "v2",
                        null,
                        searchValue,
                        searchName
                    );
                    lv.setAdapter(adapter);
                    CF.clearTopProductsInfo();
                }
            });
    
            // A tap first checks the row against CF's filter. Under TYPE_SITE, when both
            // CF.act1a's text and the row's site number are non-empty and differ, the row is
            // refused. Under TYPE_SUPL, when the chosen supplier id is not -1 and differs from the
            // row's supplier, the row is refused. A refused row is deactivated and CF's top fields
            // are cleared.
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,int index, long id) {
                    Log.d("LikSys", "onItemClick index="+index);
                    SubProductsAddView view = (SubProductsAddView) adapter.getItem(index);
                    //產品明檔

                    if ( CF.iType == CollectFragment.TYPE_SITE ) {
                        Log.d(TAG, "view.getSiteNO()=" + view.getSiteNO() + ":CF.act1a.getText()=" + CF.act1a.getText());
                        if ( !Constant.isEmpty(CF.act1a.getText().toString()) && !Constant.isEmpty(view.getSiteNO())
                                && !view.getSiteNO().equals(CF.act1a.getText().toString()) ) {
                            getAlertDialogForMessage(getResources().getString(R.string.Collect_dialogMessage2), getResources().getString(R.string.Collect_message14)).show();
                            CF.clearTopProductsInfo();
                            view.setActivated(false);
                            adapter.notifyDataSetChanged();
                            return;
                        }
                    } else if ( CF.iType == CollectFragment.TYPE_SUPL ) {
                        QuerySuppliersView qSV = (QuerySuppliersView) CF.sp1b.getSelectedItem();
                        int suplId = qSV.getSuplID();
                        if ( suplId != -1 ) {
                            if ( view.getSuplID() != suplId ) {
                                getAlertDialogForMessage(getResources().getString(R.string.Collect_dialogMessage2), getResources().getString(R.string.Collect_message15)).show();
                                CF.clearTopProductsInfo();
                                view.setActivated(false);
                                adapter.notifyDataSetChanged();
                                return;
                            }
                        }
                    }




                    // 狀態回復
                    if ( lastSelectedLVposition != -1 && lastSelectedLVposition < adapter.getCount() ) {
                        // The previously activated row is switched off first, so only the tapped
                        // row shows as activated.
                        SubProductsAddView unSPAV = (SubProductsAddView) adapter.getItem(lastSelectedLVposition);
                        unSPAV.setActivated(false);
                    }

                    // 狀態紀錄
                    lastSelectedLVposition = index;
                    isLastSelectedLVpositionTriggered = true;
                    // The tapped row becomes CF.viewSPAV, which setTopProductInfo reads.
                    CF.viewSPAV = (SubProductsAddView) adapter.getItem(index);
                    CF.viewSPAV.setActivated(true);
                    adapter.notifyDataSetChanged();

                    setTopProductInfo();
                }
            });

            // CF's b2 button is shown once the panel is wired.
            if (CF.b2 != null )
                CF.b2.setVisibility(View.VISIBLE);

        } else {
            // Without a CollectFragment, this panel is replaced by QueryTstockFragment, and the
            // unwired root view is still returned to the framework.
            TstockMainMenuFragment tstockMainMenuFragment = QueryTstockFragment.newInstance(R.id.mainmenu_item32);
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
            fragTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            fragTransaction.replace(R.id.main_frameLayout1, tstockMainMenuFragment );
            fragTransaction.commit();
        }
        return rootView;
    }

    /**
     * Fills CF's top area from the row in CF.viewSPAV, which must be set first, plus database
     * lookups: the product line, the stock summary, the unit inputs, the site field and the size
     * choices. It also switches b2 to the edit label.
     */
    private void setTopProductInfo() {

        Products condOM = new Products();
        condOM.setCompanyID(myActivity.currentCompany.getCompanyID());
        condOM.setItemID(CF.viewSPAV.getItemID());
        Log.d(TAG, condOM.getCompanyID() + ":" + condOM.getItemID());
        // Looks up the product by company and item id to get its dimension text, the isStrade flag
        // and its unit names. Products with isStrade equal to 1 show their text in red.
        condOM.findByKey(DBAdapter);

        CF.tv2.setText(CF.viewSPAV.getItemNO() + " " + CF.viewSPAV.getItemNM() + " [" + CF.getDimension(condOM)
        + "]");
        if ( condOM.getIsStrade() == 1 ) {
            CF.tv2.setTextColor(getResources().getColor(R.color.red));
            CF.tv3.setTextColor(getResources().getColor(R.color.red));
        } else {
            CF.tv2.setTextColor(getResources().getColor(R.color.black));
            CF.tv3.setTextColor(getResources().getColor(R.color.black));
        }

        StringBuffer stockQuantity = new StringBuffer().append(getString(R.string.Collect_textView2));

        // Units are handled in the order 3, 2, 1, and each present unit requests focus, so focus
        // ends on the lowest-numbered unit that exists; for example, with unit1 null and unit2
        // set, et2 keeps focus. A missing unit leaves its input empty and disabled.
        if (condOM.getUnit3() != null) {
            CF.et3.setEnabled(true);
            CF.et3.setHint(condOM.getUnit3());
            CF.et3.setText("");
            CF.et3.requestFocus();
        } else {
            CF.et3.setText("");
            CF.et3.setHint("");
            CF.et3.setEnabled(false);
        }
        if (condOM.getUnit2() != null) {
            CF.et2.setEnabled(true);
            CF.et2.setHint(condOM.getUnit2());
            CF.et2.setText("");
            CF.et2.requestFocus();
        } else {
            CF.et2.setText("");
            CF.et2.setHint("");
            CF.et2.setEnabled(false);
        }
        if (condOM.getUnit1() != null) {
            CF.et1.setEnabled(true);
            CF.et1.setHint(condOM.getUnit1());
            CF.et1.setText("");
            CF.et1.requestFocus();
        } else {
            CF.et1.setText("");
            CF.et1.setHint("");
            CF.et1.setEnabled(false);
        }

        // Stock is looked up by company, warehouse, site and item. A rid of 0 or more is treated
        // as found, and the unit quantities are appended to the label.
        SiteStock condSP = new SiteStock();
        condSP.setCompanyID(myActivity.currentCompany.getCompanyID());
        condSP.setWarehouseID(CF.omQTV.getWareID());
        condSP.setSiteID(CF.viewSPAV.getSiteID());
        condSP.setItemID(CF.viewSPAV.getItemID());
        condSP.findByKey(DBAdapter);
        if ( condSP.getRid() >= 0 ) {
            stockQuantity.append(CF.getSummary(condSP.getUnit1Qty(), condSP.getUnit2Qty(), condSP.getUnit3Qty(), condSP.getUnit1(), condSP.getUnit2(), condSP.getUnit3()));
            CF.tv3.setText(stockQuantity.toString());
        } else {
            CF.tv3.setText("");
        }
        Log.d(TAG, "測試");
        // For iTypes other than TYPE_SITE and TYPE_ALL the site field is taken from the row. The adapter is
        // detached while the text is set and reattached after, so the change does not go through
        // the adapter.
        if ( CF.iType == CollectFragment.TYPE_SITE || CF.iType == CollectFragment.TYPE_ALL ) {

        } else {
            CF.act1a.setAdapter(null);
            CF.act1a.setText(CF.viewSPAV.getSiteNO());
            CF.act1a.setAdapter(CF.storeSiteAdapter);
            // selectedQSS is replaced by a new object holding only the row's site id and number.
            CF.selectedQSS = new QueryStoreSiteView();
            CF.selectedQSS.setSiteID(CF.viewSPAV.getSiteID());
            CF.selectedQSS.setSiteNO(CF.viewSPAV.getSiteNO());
        }

        // In TYPE_ALL a site mismatch only warns and the row stays selected. The first "xxx" in the
        // message is replaced by the row's site number.
        if ( CF.iType == CollectFragment.TYPE_ALL ) {
            if ( !Constant.isEmpty(CF.act1a.getText().toString()) && !Constant.isEmpty(CF.viewSPAV.getSiteNO())
                    && !CF.viewSPAV.getSiteNO().equals(CF.act1a.getText().toString()) ) {
                String msg = getResources().getString(R.string.Message34b).replaceFirst("xxx", CF.viewSPAV.getSiteNO());
                getAlertDialogForMessage(getResources().getString(R.string.Message34a), msg).show();
            }
        }

        // The b2 button switches to the edit label once a product is loaded.
        CF.b2.setText(R.string.Collect_status_edit);
        CF.b2.setVisibility(View.VISIBLE);

        // Size choices are built only when CF.varydims is "1" and CF.isSize is "Y". Entry 0 is a
        // prompt and lot numbers follow, so entry i+1 holds lot i; two lots give a three-entry
        // spinner.
        if (CF.varydims != null && CF.varydims.equals("1") && CF.isSize.equals("Y")) {
            //查詢該品號的尺寸
            Varydims condVD = new Varydims();
            condVD.setCompanyID(myActivity.currentCompany.getCompanyID());
            condVD.setItemID(CF.viewSPAV.getItemID());
            List<Varydims> varydims = condVD.queryVarydimsByItemID(DBAdapter);

            String[] strSize = new String[varydims.size() + 1];
            strSize[0] = getResources().getString(R.string.Message34);
            for (int i = 0; i < varydims.size(); i++) {
                condVD = varydims.get(i);
                strSize[i + 1] = condVD.getLotNO();
            }
            ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(getActivity(), R.layout.collect_varydims_select, strSize );
            CF.spov1.setAdapter(adapter2);
        }
    }

    @Override
    public void onClick(View v) {
        TextView textView = (TextView) v;
        Log.d("LikSys", "onClick index="+textView.getText()+textView.getContentDescription()+",width="+textView.getWidth());

        int w = textView.getWidth() + 10;
        adapter.setColumnWidth(Integer.parseInt(textView.getContentDescription().toString()), w);
        textView.setLayoutParams(new LinearLayout.LayoutParams(w, textView.getHeight()));
    }

    @Override
    public boolean onLongClick(View v) {
        TextView textView = (TextView) v;
        Log.d(TAG, "onLongClick index=" + textView.getText() + textView.getContentDescription()+",width="+textView.getWidth());
        // attach the data adapter to the dragged header
        textView.setTag(adapter);
        // Starts a drag and drop operation.
        textView.startDrag(null, new View.DragShadowBuilder(v), v, 0);

        return true;    
    }

}
