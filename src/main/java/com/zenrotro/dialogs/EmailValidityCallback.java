package com.zenrotro.dialogs;

/**
 * One-method callback that hands its implementer an int validity result.
 */
public interface EmailValidityCallback {
	public void finished(int validity);
}
