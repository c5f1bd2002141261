package com.zenrotro.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class AppUtil {
	protected static final String TAG = "US " + AppUtil.class.getName();

	/**
	 * Logs an exception that the caller has caught and goes on without.
	 */
	public static void universalException(Throwable ex, String tag) {
		Log.e(tag, "" + ex.getMessage(), ex);
	}

	/**
	 * Reads a whole text file; null when it can't be read.
	 */
	public static String ReadTextFile(String path) {
		StringBuilder text = new StringBuilder();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				text.append(line).append('\n');
			}
		} catch (Exception ex) {
			universalException(ex, TAG);
			return null;
		}
		return text.toString();
	}
}
