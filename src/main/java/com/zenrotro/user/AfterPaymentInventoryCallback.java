/*
 * Declares one no-argument execute method that callers implement as a callback.
 */
package com.zenrotro.user;

public interface AfterPaymentInventoryCallback {
    public void execute();
}
