/*
 * Sends one HTTP request and returns the whole answer; post builds a URL-encoded form body from
 * key/value maps and passes it to request, which opens the connection, checks the status and reads
 * the answer.
 */
package com.solvito.tiku.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

/** Talks to the app's server. */
public class HttpUtil {

	/** Posts the maps' "key" and "value" pairs as a UTF-8 form and returns the answer. */
	public static String post(String url, List<HashMap<String, String>> params) throws IOException {
		StringBuilder body = new StringBuilder();
		// Example: one map {key: "a b", value: "1&2"} gives a+b=1%262; an empty list gives an
		// empty body, still sent as a POST since it is not null.
		for (HashMap<String, String> param : params) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(param.get("key"), "UTF-8")).append('=')
					.append(URLEncoder.encode(param.get("value"), "UTF-8"));
		}
		return new String(request(url, body.toString(), "application/x-www-form-urlencoded; charset=UTF-8"), "UTF-8");
	}

	/** GET when body is null, else a POST of body; fails unless the server answers 200. */
	public static byte[] request(String url, String body, String contentType) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// Any other code, even 201 or 204, throws here, before the body is read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " from " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				content.write(buf, 0, n);
			}
			in.close();
			return content.toByteArray();
		} finally {
			// Runs on success and on every throw, so the connection is freed either way.
			conn.disconnect();
		}
	}
}
