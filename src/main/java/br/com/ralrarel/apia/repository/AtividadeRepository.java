/*
 * Spring Data JPA repository for Atividade with only the inherited CRUD, paging and sorting
 * methods.
 */
package br.com.ralrarel.apia.repository;

import br.com.ralrarel.apia.modelo.Atividade;

import org.springframework.data.jpa.repository.JpaRepository;

public interface AtividadeRepository extends JpaRepository<Atividade, Long> {

	
}
