package com.torbeno.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torbeno.android.tstock.R;
import com.torbeno.core.om.Account;
import com.torbeno.core.om.SysProfile;
import com.torbeno.core.printer.LikBasePrinter;
import com.torbeno.core.printer.PrinterInterface;
import com.torbeno.core.view.CompanyNameView;

/**
 * The main menu: a header with the company, a message line, progress and icons, and below it one
 * MainMenuFragment at a time. The app's subclass handles the menu and the scanned barcodes.
 */
public abstract class MainMenuActivity extends Activity {

	protected static final String TAG = "MainMenuActivity";
	public static final String KEY_COMPANYID = "KEY_COMPANYID";
	public static final String KEY_ACCOUNT = "KEY_ACCOUNT";
	public static final String KEY_SYSPROFILE = "KEY_SYSPROFILE";

	/** The database of the whole process; the services read it too. */
	public static LikDBAdapter DBAdapter;

	public CompanyNameView currentCompany;
	public Account omCurrentAccount;
	public SysProfile omCurrentSysProfile;

	public TextView gtv;
	protected ProgressBar gbar;
	public ImageView giv, iv3, ivBT4, ivBT5, ivBT6;

	/** True when the system re-created the activity. */
	public boolean abnormalFlag;
	public boolean isStopCalled;
	public VerifyApkVersionTask verifyApkVersionTask;

	/** Characters of the barcode the scanner is typing. */
	private final StringBuilder scanBuffer = new StringBuilder();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		abnormalFlag = savedInstanceState != null;
		setContentView(R.layout.main);

		Intent intent = getIntent();
		// The subclass sets the company only while it opens the database; on a later start the
		// shared adapter is switched to the company handed in.
		if (currentCompany == null) {
			currentCompany = (CompanyNameView) intent.getSerializableExtra(KEY_COMPANYID);
			DBAdapter.setCtx(this);
			DBAdapter.setCompanyID(currentCompany.getCompanyID());
		}
		omCurrentAccount = (Account) intent.getSerializableExtra(KEY_ACCOUNT);
		omCurrentSysProfile = (SysProfile) intent.getSerializableExtra(KEY_SYSPROFILE);
		MainMenuFragment.DEVICEID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

		gtv = (TextView) findViewById(R.id.global_textView2);
		gbar = (ProgressBar) findViewById(R.id.global_progressBar1);
		giv = (ImageView) findViewById(R.id.global_imageView1);
		iv3 = (ImageView) findViewById(R.id.global_imageView3);
		ivBT4 = (ImageView) findViewById(R.id.global_imageView4);
		ivBT5 = (ImageView) findViewById(R.id.global_imageView5);
		ivBT6 = (ImageView) findViewById(R.id.global_imageView6);

		// Scanner stand-in: the scanner types in keyboard mode, so connecting only changes the icon.
		ivBT4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ivBT4.setVisibility(View.GONE);
				ivBT6.setVisibility(View.VISIBLE);
				doForConnectBluetooth();
			}
		});
		ivBT6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ivBT6.setVisibility(View.GONE);
				ivBT4.setVisibility(View.VISIBLE);
				doForDisconnectBluetooth();
				getAlertDialogForDisconnectBluetooth(getString(R.string.Message38a), getString(R.string.Message38b)).show();
			}
		});
		findViewById(R.id.global_imageViewPrinter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				print();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		isStopCalled = false;
	}

	@Override
	protected void onStop() {
		isStopCalled = true;
		super.onStop();
	}

	/** The installer asks the user to confirm an update that VerifyApkVersionTask handed it. */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
		if (intent.getIntExtra(PackageInstaller.EXTRA_STATUS, 0) == PackageInstaller.STATUS_PENDING_USER_ACTION
				&& confirm != null) {
			startActivity(confirm);
		}
	}

	/** Shows a screen in the frame below the header. */
	public void showMainMenuFragment(MainMenuFragment fragment) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		// the screen left stops (and saves its state) before the next one builds its view
		ft.setReorderingAllowed(false);
		ft.replace(R.id.main_frameLayout1, fragment);
		ft.commit();
	}

	/**
	 * The scanner types a barcode and ENTER. Its keys are gathered here while it is connected or
	 * no text field has the focus, and the whole barcode goes to doAddByBarCode.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean scanning = ivBT6.getVisibility() == View.VISIBLE || !(getCurrentFocus() instanceof EditText);
		if (scanning && event.getAction() == KeyEvent.ACTION_DOWN) {
			int c = event.getUnicodeChar();
			if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && scanBuffer.length() > 0) {
				String barCode = scanBuffer.toString();
				scanBuffer.setLength(0);
				doAddByBarCode(barCode);
				return true;
			} else if (c > 0 && !Character.isISOControl(c)) {
				scanBuffer.append((char) c);
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/** Prints what the shown screen offers, after the user confirms. */
	private void print() {
		Fragment current = getFragmentManager().findFragmentById(R.id.main_frameLayout1);
		if (!(current instanceof PrinterInterface)) {
			Toast.makeText(this, R.string.printer_printNoData, Toast.LENGTH_SHORT).show();
			return;
		}
		final PrinterInterface printable = (PrinterInterface) current;
		new AlertDialog.Builder(this).setTitle(R.string.printer_confirm).setMessage(R.string.printer_printConfirm)
				.setPositiveButton(R.string.printer_printConfirm_y, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new LikBasePrinter(MainMenuActivity.this).print(printable);
					}
				}).setNegativeButton(R.string.printer_printConfirm_n, null).show();
	}

	/** A scanned barcode, on the UI thread. */
	protected abstract void doAddByBarCode(String barCode);

	/** The dialog shown when the scanner is disconnected. */
	protected abstract AlertDialog getAlertDialogForDisconnectBluetooth(String msg1, String msg2);

	protected abstract void doForConnectBluetooth();

	protected abstract void doForDisconnectBluetooth();
}
