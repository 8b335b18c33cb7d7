package com.torbeno.core.om;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.torbeno.android.tstock.R;

import java.io.Serializable;

/**
 * A server entry of one type ("U": the ERP server that downloads and uploads go to): its address,
 * HTTP (web) port and XMPP (queue) port. Kept in the activity's preferences; the resources give
 * the defaults.
 */
public class SiteIPList implements Serializable {

	private static final long serialVersionUID = -5191783016412350263L;

	public static final String KEY_PREFIX = "SiteIPList.";

	private String type;
	private String ip;
	private int webPort;
	private int queuePort;

	public static SiteIPList read(Activity activity, String type) {
		SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
		SiteIPList site = new SiteIPList();
		site.type = type;
		site.ip = prefs.getString(KEY_PREFIX + type + ".IpKey", activity.getString(R.string.LikHostURL));
		site.webPort = prefs.getInt(KEY_PREFIX + type + ".WebPortKey",
				Integer.parseInt(activity.getString(R.string.http_port)));
		site.queuePort = prefs.getInt(KEY_PREFIX + type + ".QueuePortKey",
				Integer.parseInt(activity.getString(R.string.queue_port)));
		return site;
	}

	public void write(Activity activity) {
		SharedPreferences.Editor editor = activity.getPreferences(Context.MODE_PRIVATE).edit();
		editor.putString(KEY_PREFIX + type + ".IpKey", ip);
		editor.putInt(KEY_PREFIX + type + ".WebPortKey", webPort);
		editor.putInt(KEY_PREFIX + type + ".QueuePortKey", queuePort);
		editor.commit();
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getWebPort() {
		return webPort;
	}

	public void setWebPort(int webPort) {
		this.webPort = webPort;
	}

	public int getQueuePort() {
		return queuePort;
	}

	public void setQueuePort(int queuePort) {
		this.queuePort = queuePort;
	}
}
