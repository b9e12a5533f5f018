package com.solsatix.english.audiostory.connect;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Posts form parameters to the server on its own thread and hands the reply's JSON object to a
 * ConnectApiListener. Callers touch views only through runOnUiThread or a Handler.
 */
public class ConnectSupport {
	public static final int TIMEOUT_SOCKET = 15000;
	public static final int TIMEOUT_CONNECTION = 15000;

	public static NameValuePair getParam(String name, String value) {
		return new BasicNameValuePair(name, value);
	}

	/**
	 * connectSucessfull gets the parsed reply; a failed request or a reply that is not a JSON
	 * object ends in connectError.
	 */
	public void getJSONFromUrl(final String url, final List<NameValuePair> params,
			final ConnectApiListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject object;
				try {
					object = new JSONObject(post(url, params));
				} catch (Exception e) {
					e.printStackTrace();
					listener.connectError();
					return;
				}
				try {
					listener.connectSucessfull(object);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	String post(String url, List<NameValuePair> params) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(TIMEOUT_CONNECTION);
			connection.setReadTimeout(TIMEOUT_SOCKET);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(URLEncodedUtils.format(params, "UTF-8").getBytes("UTF-8"));
			out.close();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				body.write(buffer, 0, read);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
