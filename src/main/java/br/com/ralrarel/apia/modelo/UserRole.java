/*
 * Administrador maps ADMIN to ROLE_ADMIN plus ROLE_USER, and USER to ROLE_USER.
 */
package br.com.ralrarel.apia.modelo;

public enum UserRole {
	ADMIN,
	USER
}
