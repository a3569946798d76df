/*
 * Spring Data JPA repository for GrupoCemiterio, found through its administrador's id, giving an
 * empty Optional on no match.
 */
package br.com.ralrarel.apia.repository;

import br.com.ralrarel.apia.modelo.GrupoCemiterio;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface GrupoCemiterioRepository extends JpaRepository<GrupoCemiterio, Long> {

	Optional<GrupoCemiterio> findByAdministradorId(Long id);

}
