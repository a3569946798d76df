/*
 * Spring Data JPA repository for Paroquia with two ways of finding the parish that contains a
 * given Comunidade.
 */
package br.com.ralrarel.apia.repository;

import br.com.ralrarel.apia.modelo.Comunidade;
import br.com.ralrarel.apia.modelo.Paroquia;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface ParoquiaRepository extends JpaRepository<Paroquia, Long> {
	/**
	 * Explicit JPQL join on comunidades; returns null when no parish contains the given community.
	 */
	@Query("SELECT p FROM Paroquia p JOIN p.comunidades c WHERE c = :comunidade")
    Paroquia findParoquiaByComunidade(@Param("comunidade") Comunidade comunidade);

	/**
	 * Derived-query form of the same lookup, navigating the comunidades collection by name.
	 */
	Paroquia findParoquiaByComunidades(Comunidade comunidade);

}
