/*
 * Spring Data JPA access to Administrador rows, looked up by exact nome.
 */
package br.com.ralrarel.apia.repository;

import br.com.ralrarel.apia.modelo.Administrador;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.stereotype.Repository;

@Repository
public interface AdministradorRepository extends JpaRepository<Administrador, Long>{
	Optional<Administrador> findByNome(String nome);
	/**
	 * Returns the match as UserDetails for AuthorizationService, or null when no administrator
	 * matches.
	 */
	UserDetails findUserDetailsByNome(String nome);
}
