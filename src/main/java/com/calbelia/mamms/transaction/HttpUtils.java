package com.calbelia.mamms.transaction;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/** The MMS HTTP transport: posts a PDU to or gets one from the MMSC, through the APN's proxy if set (port 80 when the APN gives none). */
public class HttpUtils {
	public static final int HTTP_POST_METHOD = 1;
	public static final int HTTP_GET_METHOD = 2;

	public static byte[] httpConnection(Context context, long token, String url, byte[] pdu,
			int method, boolean isProxySet, String proxyHost, int proxyPort) throws IOException {
		Proxy proxy = isProxySet && proxyHost != null && proxyHost.length() > 0
				? new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort < 0 ? 80 : proxyPort))
				: Proxy.NO_PROXY;
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection(proxy);
		try {
			conn.setRequestProperty("Accept", "*/*, application/vnd.wap.mms-message, application/vnd.wap.sic");
			if (method == HTTP_POST_METHOD) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/vnd.wap.mms-message");
				OutputStream out = conn.getOutputStream();
				out.write(pdu);
				out.close();
			} else if (method != HTTP_GET_METHOD) {
				throw new IllegalArgumentException("Unknown HTTP method: " + method);
			}
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP error: " + status);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toByteArray();
		} finally {
			conn.disconnect();
		}
	}
}
