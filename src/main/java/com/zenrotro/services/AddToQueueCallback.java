/*
 * Two-outcome callback: ok() on success, failed() otherwise.
 */
package com.zenrotro.services;

public interface AddToQueueCallback {
	public void ok();
	public void failed();
}
