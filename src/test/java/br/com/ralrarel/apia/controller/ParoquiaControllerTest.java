/*
 * Checks /paroquia routes. A scenario's parish lists its community with that community's codePay,
 * and the community maps back to its parish. getAll includes the parish, and addFormacao keeps
 * every entry added. The dizimistas route gathers tithers from the parish's communities. Unknown
 * ids answer 404 on reads and writes.
 */
package br.com.ralrarel.apia.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

import br.com.ralrarel.apia.ApiaTeste;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

class ParoquiaControllerTest extends ApiaTeste {

	@Test
	void paroquiaGuardaSuasComunidades() throws Exception {
		Cenario cenario = cenario();
		String base = "/paroquia/" + cenario.paroquia();
		assertEquals(cenario.codePay(), get200(base + "/comunidades").get(0).get("codePay").asText());
		assertEquals(cenario.comunidade(), get200(base).get("comunidades").get(0).get("id").asLong());
		assertEquals(cenario.paroquia(), get200("/paroquia/paroquiaByComunidadeId/" + cenario.comunidade()).get("id").asLong());
		assertEquals(true, get200("/paroquia/getAll").findValues("id").stream().anyMatch(id -> id.asLong() == cenario.paroquia()));
	}

	@Test
	void formacoesDaParoquia() throws Exception {
		// A parish saved from an empty body answers 200, not the 201 that /contribuicao/save
		// gives. Two addFormacao calls with empty bodies give two separate entries.
		long paroquia = pedir(json(post("/paroquia/save"), "{}"), 200).get("id").asLong();
		pedir(json(post("/paroquia/" + paroquia + "/addFormacao"), "{}"), 200);
		pedir(json(post("/paroquia/" + paroquia + "/addFormacao"), "{}"), 200);
		assertEquals(2, get200("/paroquia/" + paroquia + "/formacoes").size());
	}

	@Test
	void dizimistasDeTodasAsComunidades() throws Exception {
		Cenario cenario = cenario();
		JsonNode dizimista = salvarDizimista(cenario, "Ana Paroquia", "1990-01-01", 'F', true);
		JsonNode dizimistas = get200("/paroquia/" + cenario.paroquia() + "/dizimistas");
		// The fresh scenario's parish holds just this tither, so the list has one entry.
		assertEquals(1, dizimistas.size());
		assertEquals(dizimista.get("cpf"), dizimistas.get(0).get("cpf"));
	}

	@Test
	void idsDesconhecidosRespondem404() throws Exception {
		for (String caminho : new String[] {"/paroquia/999999", "/paroquia/999999/comunidades", "/paroquia/999999/dizimistas",
				"/paroquia/999999/formacoes", "/paroquia/paroquiaByComunidadeId/999999"}) {
			pedir(get(caminho), 404);
		}
		pedir(json(put("/paroquia/999999/addComunidade"), "{}"), 404);
		pedir(json(post("/paroquia/999999/addFormacao"), "{}"), 404);
	}
}
