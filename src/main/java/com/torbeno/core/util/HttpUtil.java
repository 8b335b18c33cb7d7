package com.torbeno.core.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** GET requests to the ERP server. */
public class HttpUtil {

	private static final int TIMEOUT = 10000;

	/** Returns the answer's text, trimmed. A status of 300 or more throws. */
	public static String httpConnect(String url) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		httpDownload(url, body);
		return body.toString("UTF-8").trim();
	}

	/** Copies the answer's body to out. */
	public static void httpDownload(String url, OutputStream out) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		try {
			int status = conn.getResponseCode();
			if (status >= 300) {
				throw new IOException("HTTP " + status + " from " + url);
			}
			InputStream in = conn.getInputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			in.close();
		} finally {
			conn.disconnect();
		}
	}
}
