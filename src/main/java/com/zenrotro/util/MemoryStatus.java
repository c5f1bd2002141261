package com.zenrotro.util;

import android.os.StatFs;

public class MemoryStatus {

	/**
	 * Bytes free for the app in the folder where it keeps its files (USSettings.APP_DEFAULT_DIR).
	 */
	public static long getAvailableExternalMemorySize() {
		return new StatFs(USSettings.APP_DEFAULT_DIR).getAvailableBytes();
	}
}
