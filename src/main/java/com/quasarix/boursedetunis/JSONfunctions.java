package com.quasarix.boursedetunis;

import android.util.Base64;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * Fetches a JSON object with an HTTP GET. On any failure it logs and returns null, and the
 * callers' parsing then fails inside their own try blocks.
 */
public class JSONfunctions {

	public static JSONObject getJSONfromURL(String url) {
		return getJSONfromURLAuth(url, null, null);
	}

	public static JSONObject getJSONfromURLAuth(String url, String username, String password) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			if (username != null) {
				String credentials = username + ":" + password;
				connection.setRequestProperty("Authorization", "Basic "
						+ Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP));
			}
			InputStream in = connection.getInputStream();
			try {
				return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e("bvmt_json", "Error loading " + url + " " + e.toString());
			return null;
		}
	}
}
