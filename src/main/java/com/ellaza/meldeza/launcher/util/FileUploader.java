/*
 * Sends form fields and one file to a fixed upload endpoint as a single multipart POST and parses
 * the reply as a JSON object. Each param becomes its own part, followed by the file part and the
 * closing boundary. Any exception, or a status other than 200, returns null, and the connection is
 * disconnected in every case.
 */
package com.ellaza.meldeza.launcher.util;

import com.ellaza.android.net.HttpHandler;
import com.ellaza.meldeza.launcher.LogManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Uploads a recorded voice message (multipart/form-data: the params as fields, the file as
 * "file") and returns the server's JSON answer.
 */
public class FileUploader {
	private static final String TAG = "FileUploader";
	private static final String UPLOAD_URL = "https://wdservice.example/welink/uploadAudio";
	private static final String BOUNDARY = "----WeLinkBoundary7MA4YWxkTrZu0gW";
	private static final String LINE_END = "\r\n";

	/** The answer, or null when the upload fails. */
	public static JSONObject uploadFile(Map<String, String> params, File file) {
		HttpURLConnection conn = null;
		try {
			// The endpoint address is passed through HttpHandler.rewriteUrl before a connection is
			// opened.
			conn = (HttpURLConnection) new URL(HttpHandler.rewriteUrl(UPLOAD_URL)).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// Each part is the boundary line, its header, a blank line, then the value;
					// writeBytes keeps only the low byte of each char, so keys must be ASCII while
					// values go out as UTF-8 bytes.
					out.writeBytes("--" + BOUNDARY + LINE_END);
					out.writeBytes("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
					out.writeBytes(LINE_END);
					out.write(entry.getValue().getBytes("UTF-8"));
					out.writeBytes(LINE_END);
				}
			}
			out.writeBytes("--" + BOUNDARY + LINE_END);
			// The file name also passes through writeBytes, so it arrives intact only when it is
			// ASCII.
			out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\""
					+ LINE_END);
			out.writeBytes("Content-Type: application/octet-stream" + LINE_END);
			out.writeBytes(LINE_END);
			FileInputStream in = new FileInputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			try {
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				in.close();
			}
			out.writeBytes(LINE_END);
			// The final boundary ends with "--", which tells the server no more parts follow.
			out.writeBytes("--" + BOUNDARY + "--" + LINE_END);
			out.flush();
			out.close();

			// Reading the status code sends the request and waits for the reply.
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				LogManager.e(TAG, "upload http " + code);
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// The 4096-byte buffer and len are reused to read the reply body.
			while ((len = is.read(buffer)) != -1) {
				body.write(buffer, 0, len);
			}
			is.close();
			// A body that is not a JSON object throws here and ends in the catch, which returns
			// null.
			return new JSONObject(new String(body.toByteArray(), "UTF-8"));
		} catch (Exception e) {
			LogManager.e(TAG, "upload failed: " + e.getMessage());
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
