package com.torbeno.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.torbeno.android.tstock.R;
import com.torbeno.core.om.Account;
import com.torbeno.core.om.Company;
import com.torbeno.core.om.SysProfile;
import com.torbeno.core.view.CompanyNameView;

import java.util.List;

/**
 * Stand-in for the sign-in, whose service is not rebuilt: no password is checked. It takes the
 * account number, offers the downloaded companies and opens the app's main menu, the activity
 * that answers ACTION_MAIN_MENU.
 */
public class LikSysAdvActivity extends Activity {

	public static final String ACTION_MAIN_MENU = "com.torbeno.core.MAIN_MENU";

	/** An adapter the sign-in hands on. This stand-in hands none, so the app opens its own. */
	public static LikDBAdapter DBAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		final EditText account = (EditText) findViewById(R.id.login_editText1);
		final Spinner companies = (Spinner) findViewById(R.id.login_spinner1);
		List<CompanyNameView> list = new Company().getCompanyNameList(new LikDBAdapter(this));
		companies.setAdapter(new ArrayAdapter<CompanyNameView>(this, R.layout.login_company_name,
				R.id.login_company_name_textView1, list));

		findViewById(R.id.login_button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String accountNo = account.getText().toString().trim();
				if (Constant.isEmpty(accountNo)) {
					Toast.makeText(LikSysAdvActivity.this, R.string.Message1, Toast.LENGTH_SHORT).show();
					return;
				}
				// With no company downloaded yet, company 0 opens the company screen.
				CompanyNameView company = (CompanyNameView) companies.getSelectedItem();
				if (company == null) {
					company = new CompanyNameView();
				}
				SysProfile profile = new SysProfile(company.getCompanyNO() == null ? "" : company.getCompanyNO(),
						getString(R.string.app_code), Integer.parseInt(getString(R.string.Test_Tablet)));
				Intent intent = new Intent(ACTION_MAIN_MENU).setPackage(getPackageName());
				intent.putExtra(MainMenuActivity.KEY_COMPANYID, company);
				intent.putExtra(MainMenuActivity.KEY_ACCOUNT, new Account(accountNo));
				intent.putExtra(MainMenuActivity.KEY_SYSPROFILE, profile);
				startActivity(intent);
				finish();
			}
		});
	}
}
