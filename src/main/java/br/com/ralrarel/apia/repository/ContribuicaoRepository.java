/*
 * Spring Data JPA repository for Contribuicao, with lookup by the Asaas payment id stored on it.
 */
package br.com.ralrarel.apia.repository;

import br.com.ralrarel.apia.modelo.Contribuicao;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ContribuicaoRepository extends JpaRepository<Contribuicao, Long>{

	Optional<Contribuicao> findByIdAsaas(String id);

}
