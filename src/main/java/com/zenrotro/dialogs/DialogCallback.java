package com.zenrotro.dialogs;

/**
 * Callback pair for dialog buttons; UniversalDialog in this package calls only okPress.
 */
public interface DialogCallback {
	public void okPress();
	public void noPress();
}
