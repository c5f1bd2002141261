/*
 * Declares one callback method, execute, taking a single boolean login_state.
 */
package com.zenrotro.user;

public interface USAfterLoginCallback {
    public void execute(boolean login_state);
}
