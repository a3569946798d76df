/*
 * Spring Data JPA repository for Dizimista: substring search on nome, returning an empty list on
 * no match, and exact lookup by cpf.
 */
package br.com.ralrarel.apia.repository;

import br.com.ralrarel.apia.modelo.Dizimista;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface DizimistaRepository extends JpaRepository<Dizimista, Long> {
	
	List<Dizimista> findByNomeContaining(String nome);
	
	Optional<Dizimista> findByCpf(String cpf);
	
	
}
