package com.zenrotro.dialogs;

/**
 * One-method callback that hands its implementer a code string.
 */
public interface PromoCodeDialogCallback {
	public void finished(String code);
}
