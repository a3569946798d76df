/*
 * Checks tither registration and editing. Each saved tither becomes a customer, with the same name
 * and cpf, in the customer list read for the scenario's codePay. It also gets a group of its own
 * with itself as administrator, and appears in the parish and community lists in registration
 * order. An edit made with a valid bearer token reaches the same customer. A malformed token is
 * refused with 401 and nothing is created.
 */
package br.com.ralrarel.apia.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

import br.com.ralrarel.apia.ApiaTeste;
import br.com.ralrarel.apia.modelo.Dizimista;
import br.com.ralrarel.apia.repository.ComunidadeRepository;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class DizimistaControllerTest extends ApiaTeste {

	@Autowired
	private ComunidadeRepository comunidadeRepository;

	@Test
	void cadastroNaComunidadeNoGrupoENaAsaas() throws Exception {
		Cenario cenario = cenario();
		JsonNode joao = salvarDizimista(cenario, "Joao Cadastro", "1980-05-10", 'M', true);
		JsonNode maria = salvarDizimista(cenario, "Maria Cadastro", "1990-06-11", 'F', true);
		JsonNode clientes = clientesNoStub(cenario.codePay());
		assertEquals(2, clientes.size());
		for (JsonNode dizimista : List.of(joao, maria)) {
			// findParents("id") returns every node that holds an id, so each customer is found by
			// matching its id to the tither's idAsaas rather than by its place in the list.
			JsonNode cliente = clientes.findParents("id").stream()
					.filter(c -> c.get("id").equals(dizimista.get("idAsaas"))).findFirst().orElseThrow();
			assertEquals(dizimista.get("nome"), cliente.get("name"));
			assertEquals(dizimista.get("cpf"), cliente.get("cpfCnpj"));
			JsonNode grupo = get200("/grupoCemiterio/getGrupoByDizimista/" + dizimista.get("id"));
			assertEquals(dizimista.get("id"), grupo.get("administrador").get("id"));
			// A newly registered tither's group holds only that tither.
			assertEquals(1, grupo.get("dizimistas").size());
			assertEquals(dizimista.get("id"), grupo.get("dizimistas").get(0).get("id"));
		}
		// The HTTP route and the repository query must both return the names in registration
		// order.
		assertEquals(List.of("Joao Cadastro", "Maria Cadastro"), get200("/paroquia/" + cenario.paroquia() + "/dizimistas").findValuesAsText("nome"));
		assertEquals(List.of("Joao Cadastro", "Maria Cadastro"), comunidadeRepository.findDizimistasById(cenario.comunidade()).stream().map(Dizimista::getNome).toList());
	}

	@Test
	void alteracaoChegaAAsaas() throws Exception {
		Cenario cenario = cenario();
		JsonNode dizimista = salvarDizimista(cenario, "Rui Antigo", "1970-01-01", 'M', true);
		// The saved JSON is edited as text and sent back whole, so every other field, idAsaas
		// included, goes back as stored. The address replacement relies on the saved address
		// containing "Rua A".
		String corpo = dizimista.toString().replace("Rui Antigo", "Rui Novo").replace("Rua A", "Rua Nova");
		JsonNode alterado = pedir(json(put("/dizimista/" + dizimista.get("id")), corpo).header("Authorization", "Bearer " + cenario.token()), 200);
		// The update keeps the same idAsaas, so the customer is changed in place. Entry 0 of the
		// list is that customer, because this scenario registers only one tither.
		assertEquals(dizimista.get("idAsaas"), alterado.get("idAsaas"));
		JsonNode cliente = clientesNoStub(cenario.codePay()).get(0);
		assertEquals("Rui Novo", cliente.get("name").asText());
		assertEquals("Rua Nova", cliente.get("address").asText());
		assertEquals(dizimista.get("id"), get200("/grupoCemiterio/getGrupoByDizimista/" + dizimista.get("id")).get("administrador").get("id"));
		// A valid token on an unknown id gives 404 rather than 401.
		pedir(json(put("/dizimista/999999"), corpo).header("Authorization", "Bearer " + cenario.token()), 404);
	}

	@Test
	void buscaPorParteDoNome() throws Exception {
		Cenario cenario = cenario();
		salvarDizimista(cenario, "Teresa Quintanilha", "1960-02-02", 'F', true);
		assertEquals(List.of("Teresa Quintanilha"), get200("/dizimista/findByNome?nome=Quintan").findValuesAsText("nome"));
	}

	@Test
	void tokenInvalidoERecusado() throws Exception {
		Cenario cenario = cenario();
		// A malformed token is refused on both save and update. Afterwards no customer exists and
		// no tither named X can be found.
		pedir(json(post("/dizimista/save"), "{\"nome\":\"X\"}").header("Authorization", "Bearer x.y.z"), 401);
		pedir(json(put("/dizimista/1"), "{\"nome\":\"X\"}").header("Authorization", "Bearer x.y.z"), 401);
		assertTrue(clientesNoStub(cenario.codePay()).isEmpty());
		assertTrue(get200("/dizimista/findByNome?nome=X").findValuesAsText("nome").stream().noneMatch("X"::equals));
	}
}
