/*
 * Spring Data JPA repository for TaxaCemiterio, found by the Asaas payment id that AsaasService
 * stores on each fee.
 */
package br.com.ralrarel.apia.repository;

import br.com.ralrarel.apia.modelo.TaxaCemiterio;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TaxaCemiterioRepository extends JpaRepository<TaxaCemiterio, Long>{

	Optional<TaxaCemiterio> findByIdAsaas(String idPaymentString);

}
