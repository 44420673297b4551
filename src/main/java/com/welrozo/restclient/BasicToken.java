package com.welrozo.restclient;

/**
 * Username and password for Basic authorization, stored under "username" and "password".
 */
public class BasicToken extends AuthToken {

	public String getUsername() {
		return (String) get("username");
	}

	public String getPassword() {
		return (String) get("password");
	}
}
