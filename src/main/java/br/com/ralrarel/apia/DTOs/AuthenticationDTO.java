/*
 * Immutable record holding a name and password pair read from a request body.
 */
package br.com.ralrarel.apia.DTOs;

public record AuthenticationDTO(String nome, String senha){
}
