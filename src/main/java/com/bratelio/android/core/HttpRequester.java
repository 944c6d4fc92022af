/*
 * Sends one blocking POST of URL-encoded form fields with 15-second connect and read timeouts, and
 * returns the body decoded as UTF-8. Every failure collapses to "", so callers test for the empty
 * string. It must run off the main thread, as Android forbids network calls there.
 */
package com.bratelio.android.core;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * The SDK's HTTP helper: posts a form and answers the body.
 */
public class HttpRequester {

	/**
	 * Returns the answer's body, or "" when the request fails or is not answered with 200.
	 */
	public String fetch(String url, Map<String, String> params) {
		try {
			StringBuilder form = new StringBuilder();
			// Each key and value is URL-encoded as UTF-8 and the pairs are joined with &, e.g. p =
			// "a b" gives p=a+b; the map's iteration order decides the field order.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			// setDoOutput makes this a POST, and writing the body before reading the response code
			// sends the request.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// Any status other than 200, including other 2xx codes, gives "".
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads until read returns -1 at the end of the stream. The whole body is buffered
			// before decoding, so a multibyte character split across chunks still decodes
			// correctly.
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
