/*
 * Builds a titled dialog holding the latency help layout and shows it at once from the
 * constructor; the instance keeps the dialog only in a private field.
 */
package com.zenrotro.app;

import android.app.Activity;
import android.app.Dialog;

import com.zenrotro.tv.R;

public class LatencyHelpWindow {
	protected static final String TAG = "RS "+LatencyHelpWindow.class.getName();

	private Dialog myDialog;
	
	/**
	 * Shows the dialog straight away.
	 */
	public LatencyHelpWindow(Activity context) {
		myDialog = new Dialog(context);
		myDialog.setContentView(R.layout.latency_help_window);
		myDialog.setTitle(R.string.ADJUST_LATENCY);
		myDialog.show();
	}
	
}
