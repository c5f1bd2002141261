package com.zenrotro.dialogs;

/**
 * One-method callback that passes no data, for code that reacts to a successful Karabucks buy.
 */
public interface AfterKarabucksCallback {
	public void successKarabucksBuy();
}
