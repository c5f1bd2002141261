package com.zenrotro.util;

import java.io.File;

public class MemoryStatus {

	/**
	 * Bytes free for the app in the folder where it keeps its files (USSettings.APP_DEFAULT_DIR).
	 */
	public static long getAvailableExternalMemorySize() {
		return new File(USSettings.APP_DEFAULT_DIR).getUsableSpace();
	}
}
