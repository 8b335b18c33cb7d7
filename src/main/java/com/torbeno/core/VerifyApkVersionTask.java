package com.torbeno.core;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.torbeno.android.tstock.R;
import com.torbeno.core.om.SiteIPList;
import com.torbeno.core.util.HttpMessage;
import com.torbeno.core.util.HttpUtil;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Asks the ERP server for the newest version of the app. A newer one is fetched and handed to the
 * installer, which asks the user to confirm, when doExtraCheck allows it; otherwise the user is
 * told to finish first.
 */
@SuppressWarnings("deprecation")
public class VerifyApkVersionTask extends AsyncTask<Void, Void, Boolean> {

	private static final String TAG = "VerifyApkVersionTask";

	protected MainMenuActivity myActivity;

	public VerifyApkVersionTask(MainMenuActivity activity) {
		this.myActivity = activity;
	}

	/** Whether an update may be installed now. */
	public boolean doExtraCheck() {
		return true;
	}

	/** True when a newer version waits and doExtraCheck refused it. */
	@Override
	protected Boolean doInBackground(Void... params) {
		SiteIPList site = SiteIPList.read(myActivity, "U");
		String base = "http://" + site.getIp() + ":" + site.getWebPort();
		String systemNo = "?systemNo=" + myActivity.getString(R.string.app_code);
		try {
			HttpMessage hm = new HttpMessage();
			if (!hm.parseMessage(HttpUtil.httpConnect(base + myActivity.getString(R.string.fetchApkInfoAction) + systemNo))
					|| !hm.getReturnCode().equals("0000")) {
				return false;
			}
			int installed = myActivity.getPackageManager().getPackageInfo(myActivity.getPackageName(), 0).versionCode;
			if (Integer.parseInt(hm.getReturnMessage().trim()) <= installed) {
				return false;
			}
			if (!doExtraCheck()) {
				return true;
			}
			PackageInstaller installer = myActivity.getPackageManager().getPackageInstaller();
			int sessionId = installer.createSession(new PackageInstaller.SessionParams(
					PackageInstaller.SessionParams.MODE_FULL_INSTALL));
			PackageInstaller.Session session = installer.openSession(sessionId);
			OutputStream out = session.openWrite(myActivity.getString(R.string.apkFileName), 0, -1);
			HttpUtil.httpDownload(base + myActivity.getString(R.string.downloadApkAction) + systemNo, out);
			session.fsync(out);
			out.close();
			// The installer's answer comes back to the activity, which shows its confirmation.
			Intent back = new Intent(myActivity, myActivity.getClass());
			session.commit(PendingIntent.getActivity(myActivity, sessionId, back,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE).getIntentSender());
			session.close();
		} catch (IOException e) {
			Log.i(TAG, "no version check: " + e.getMessage());
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean uploadFirst) {
		if (uploadFirst) {
			Toast.makeText(myActivity, R.string.Message38c, Toast.LENGTH_LONG).show();
		}
	}
}
