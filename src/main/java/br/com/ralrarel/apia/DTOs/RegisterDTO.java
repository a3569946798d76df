/*
 * Immutable record for registration input: name, password, role and a master flag.
 */
package br.com.ralrarel.apia.DTOs;

import br.com.ralrarel.apia.modelo.UserRole;

public record RegisterDTO(
        String nome,
        String senha,
        UserRole role,
        boolean master
) {
}
