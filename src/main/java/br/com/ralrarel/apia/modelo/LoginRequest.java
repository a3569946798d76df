/*
 * Holds a username and password, readable only through its getters.
 */
package br.com.ralrarel.apia.modelo;

public class LoginRequest {
	private String username;
	private String password;
	public String getUsername() {
		return username;
	}
	public String getPassword() {
		return password;
	}
}
