/*
 * Two-outcome callback: success() when the step worked, failed() otherwise.
 */
package com.zenrotro.payment;

public interface PaybackCallback {
	public void success();
	public void failed();
}
