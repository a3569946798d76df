/*
 * Spring Data JPA queries on Comunidade, including lookups through its dizimistas and
 * administradores collections.
 */
package br.com.ralrarel.apia.repository;

import br.com.ralrarel.apia.modelo.Comunidade;
import br.com.ralrarel.apia.modelo.Dizimista;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface ComunidadeRepository extends JpaRepository<Comunidade, Long> {

	@Override
	Optional<Comunidade> findById(Long id);

	/**
	 * Joins through the dizimistas collection; AsaasService opens the result with get(), and two
	 * matching communities make Spring Data throw.
	 */
	Optional<Comunidade> findByDizimistasId(Long id);

	/**
	 * Same kind of lookup, through administradores.
	 */
	Optional<Comunidade> findByAdministradoresId(Long id);

	/**
	 * Pesquisando os dizimistas de uma comunidade
	 */
	@Query("SELECT d FROM Comunidade c JOIN c.dizimistas d WHERE c.id = :comunidadeId")
	List<Dizimista> findDizimistasById(@Param("comunidadeId") Long comunidadeId);

}
