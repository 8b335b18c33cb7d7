/*
 * Edits the server address, web port and queue port held in the site record returned by
 * getSiteIP("U"). The three fields are filled from that record. On save, the input is checked and
 * written back through SiteIPList.write, and a message in the activity's header text reports the
 * result.
 */
package com.torbeno.android.tstock;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.torbeno.core.MainMenuFragment;
import com.torbeno.core.om.SiteIPList;

/**
 * Sets the ERP server that downloads and uploads go to: its address, web (HTTP) port and queue
 * (XMPP) port.
 */
public class SetupIpPortFragment extends TstockMainMenuFragment {

	EditText et1, et2, et3;
	SiteIPList omSIP;

	public static MainMenuFragment newInstance(int index) {
		SetupIpPortFragment fragment = new SetupIpPortFragment();
		Bundle arguments = new Bundle();
		arguments.putInt("index", index);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.uir003, container, false);
		// The same record is read by the download screen, which sends these values to the download
		// service.
		omSIP = getSiteIP("U");
		et1 = (EditText) view.findViewById(R.id.uir003_editText1);
		et2 = (EditText) view.findViewById(R.id.uir003_editText2);
		et3 = (EditText) view.findViewById(R.id.uir003_editText3);
		et1.setText(omSIP.getIp());
		et2.setText(String.valueOf(omSIP.getWebPort()));
		et3.setText(String.valueOf(omSIP.getQueuePort()));

		view.findViewById(R.id.uir003_button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String ip = et1.getText().toString().trim();
				int webPort, queuePort;
				// If either port is not a number, both are set to 0 so that the check below
				// rejects the input. For example, a web port of "80a" gives Message2 even when the
				// queue port is valid.
				try {
					webPort = Integer.parseInt(et2.getText().toString().trim());
					queuePort = Integer.parseInt(et3.getText().toString().trim());
				} catch (NumberFormatException e) {
					webPort = queuePort = 0;
				}
				// Ports must be positive and the address non-empty after trimming; nothing is
				// stored otherwise.
				if (ip.length() == 0 || webPort <= 0 || queuePort <= 0) {
					myActivity.gtv.setText(R.string.Message2);
					return;
				}
				omSIP.setIp(ip);
				omSIP.setWebPort(webPort);
				omSIP.setQueuePort(queuePort);
				// Only the object's fields change before this call, so nothing is persisted until
				// write runs.
				omSIP.write(myActivity);
				myActivity.gtv.setText(R.string.Message3);
			}
		});
		return view;
	}
}
