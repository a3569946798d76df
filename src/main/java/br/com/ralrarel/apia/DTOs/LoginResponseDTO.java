/*
 * Immutable record wrapping a single token string for a login reply.
 */
package br.com.ralrarel.apia.DTOs;

public record LoginResponseDTO(String token){
}
