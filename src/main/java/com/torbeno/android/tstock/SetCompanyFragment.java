/*
 * Lists the companies stored in the local database in a spinner and preselects the one the
 * activity is working in. The button makes the chosen company current for the activity and the
 * database adapter, and shows its name in the header text. It then opens the stock query screen.
 */
package com.torbeno.android.tstock;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.torbeno.core.MainMenuFragment;
import com.torbeno.core.om.Company;
import com.torbeno.core.view.CompanyNameView;

import java.util.List;

/**
 * Chooses the company to work in among those downloaded. Its tables are created on the switch,
 * and the home screen follows.
 */
public class SetCompanyFragment extends TstockMainMenuFragment {

	/**
	 * Kept as a field because the button's click handler reads the selection after onCreateView
	 * has returned.
	 */
	Spinner sp1;

	public static MainMenuFragment newInstance(int index) {
		SetCompanyFragment fragment = new SetCompanyFragment();
		Bundle arguments = new Bundle();
		arguments.putInt("index", index);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.main_set_company, container, false);

		// Read from the database each time the view is built, so a newly downloaded company
		// appears the next time this screen opens.
		List<CompanyNameView> companies = new Company().getCompanyNameList(DBAdapter);
		sp1 = (Spinner) view.findViewById(R.id.set_company_spinner1);
		sp1.setAdapter(new ArrayAdapter<CompanyNameView>(myActivity, R.layout.login_company_name,
				R.id.login_company_name_textView1, companies));
		// Matches by company ID because the listed entries are new objects. With no match the
		// spinner keeps its default first row, and if two entries share an ID the later one is
		// selected.
		for (int i = 0; i < companies.size(); i++) {
			if (companies.get(i).getCompanyID() == myActivity.currentCompany.getCompanyID()) {
				sp1.setSelection(i);
			}
		}

		view.findViewById(R.id.set_company_button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CompanyNameView company = (CompanyNameView) sp1.getSelectedItem();
				// The selection is null only when the company list is empty; the screen then stays
				// open with a message.
				if (company == null) {
					myActivity.gtv.setText(R.string.Message38d);
					return;
				}
				myActivity.currentCompany = company;
				DBAdapter.setCompanyID(company.getCompanyID());
				((TextView) myActivity.findViewById(R.id.global_textView1)).setText(company.getCompanyNM());
				// The menu item ID is passed as the fragment's index argument, the same way
				// newInstance stores it here.
				myActivity.showMainMenuFragment(QueryTstockFragment.newInstance(R.id.mainmenu_item32));
			}
		});
		return view;
	}
}
