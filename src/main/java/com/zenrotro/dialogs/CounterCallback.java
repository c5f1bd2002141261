package com.zenrotro.dialogs;

/**
 * One-method callback that CounterDialog.DismissWindow calls after it dismisses the countdown
 * dialog.
 */
public interface CounterCallback {
	public void counterfinished();
}
