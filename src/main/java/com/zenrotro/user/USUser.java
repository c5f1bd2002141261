package com.zenrotro.user;

/**
 * A user of the service: the logged-in one (UStarApp.gMokaUser) or one shown in lists and
 * profile popups. Counts are kept as the text the server sends.
 */
public class USUser {

	public String userid;
	public String username;
	public String email;
	public String password;
	public String tokenID;
	public String privileges;
	public String avatarURL;
	public String about;
	public String credits;
	public String songs;
	public String votes;
	public String favs = "0";
	public String likes;
	public String plays;
	public String status;
	public String phone;
	public String banned;
	public String country;
	public boolean mPremium = false;

	private String facebookID;
	private String firstName;
	private String lastName;

	public USUser() {
	}

	public String getFacebookID() {
		return facebookID;
	}

	public void setFacebookID(String facebookID) {
		this.facebookID = facebookID;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
