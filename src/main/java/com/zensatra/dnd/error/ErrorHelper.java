package com.zensatra.dnd.error;

import android.text.TextUtils;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends native crash dumps to the collect URL that the native game sets (AndroidHelper code 10005),
 * as a multipart/form-data POST with the device's "uuid" field and the "dump" file.
 */
public class ErrorHelper {

	private static final String TAG = "ErrorHelper";

	private static final String BOUNDARY = "----ErrorHelperBoundary7d3a1c";

	private static String sErrorCollectUrl = null;

	public static void setErrorCollectUrl(String url) {
		sErrorCollectUrl = url;
	}

	/**
	 * Posts the dump on a background thread. Without a collect URL or a dump file nothing is sent;
	 * failures are logged only.
	 */
	public static void sendErrorToGMServer(String dumpPath, final String uuid) {
		// The URL is read once, so the thread posts to the URL set at call time even if it changes
		// later.
		final String url = sErrorCollectUrl;
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(dumpPath)) {
			Log.d(TAG, "no collect url or dump path, nothing sent");
			return;
		}
		final File dump = new File(dumpPath);
		// isFile also rejects a directory or a missing path.
		if (!dump.isFile()) {
			Log.d(TAG, "no dump file at " + dumpPath + ", nothing sent");
			return;
		}
		// Network I/O on the main thread throws NetworkOnMainThreadException on Android, hence the
		// separate thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				post(url, dump, uuid);
			}
		}, "ErrorHelper").start();
	}

	private static void post(String url, File dump, String uuid) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			// This boundary must match the "--" + BOUNDARY lines below exactly, or the server
			// cannot split the parts.
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

			DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			out.writeBytes("--" + BOUNDARY + "\r\n");
			out.writeBytes("Content-Disposition: form-data; name=\"uuid\"\r\n\r\n");
			// This is written as UTF-8 bytes because writeBytes keeps only the low byte of each
			// char. A null uuid throws here and ends in the log below.
			out.write(uuid.getBytes("UTF-8"));
			out.writeBytes("\r\n--" + BOUNDARY + "\r\n");
			// writeBytes drops each char's high byte, so the file name arrives intact only if it
			// is ASCII.
			out.writeBytes("Content-Disposition: form-data; name=\"dump\"; filename=\"" + dump.getName() + "\"\r\n");
			out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
			InputStream in = new FileInputStream(dump);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			} finally {
				in.close();
			}
			// The closing delimiter is the boundary followed by "--"; without it the multipart
			// body is unterminated.
			out.writeBytes("\r\n--" + BOUNDARY + "--\r\n");
			out.close();

			// getResponseCode waits for the server's answer. Any code is only logged, and there is
			// no retry.
			Log.d(TAG, "dump " + dump.getName() + " sent, response code " + connection.getResponseCode());
		} catch (Exception e) {
			Log.e(TAG, "sending the dump failed", e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
