/*
 * Spring Data JPA repository for Formacao, filtered by the Paroquia it belongs to.
 */
package br.com.ralrarel.apia.repository;

import br.com.ralrarel.apia.modelo.Formacao;
import br.com.ralrarel.apia.modelo.Paroquia;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface FormacaoRepository extends JpaRepository<Formacao, Long> {
	/**
	 * Compares the association by entity identity, so the Paroquia argument needs its id set;
	 * returns an empty list when none match.
	 */
	@Query("SELECT f FROM Formacao f WHERE f.paroquia = :paroquia")
    List<Formacao> findByParoquia(@Param("paroquia") Paroquia paroquia);
	
	
}
