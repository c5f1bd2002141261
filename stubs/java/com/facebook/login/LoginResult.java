// Stand-in for the Facebook SDK's successful login result (the new token is then current).
package com.facebook.login;

public class LoginResult {

	LoginResult() {
	}
}
