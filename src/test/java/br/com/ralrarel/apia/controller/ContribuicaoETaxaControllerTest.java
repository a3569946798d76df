/*
 * Runs one create, read, update and delete cycle against both /contribuicao and /taxacemiterio, so
 * both must keep the same routes and status codes. Save answers 201 and fills in data even though
 * the body sends none. Put replaces valor and descricao, and delete answers 204. After deletion,
 * get, delete and put on the same id all answer 404, even with an empty put body.
 */
package br.com.ralrarel.apia.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

import br.com.ralrarel.apia.ApiaTeste;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class ContribuicaoETaxaControllerTest extends ApiaTeste {

	@ParameterizedTest
	@ValueSource(strings = {"/contribuicao", "/taxacemiterio"})
	void cadastroConsultaEExclusao(String base) throws Exception {
		JsonNode salva = pedir(json(post(base + "/save"), "{\"valor\":12.5,\"descricao\":\"oferta\"}"), 201);
		long id = salva.get("id").asLong();
		assertTrue(salva.get("data").isTextual());
		assertEquals(12.5, get200(base + "/" + id).get("valor").asDouble());
		assertTrue(get200(base + "/getAll").findValuesAsText("descricao").contains("oferta"));
		pedir(json(put(base + "/" + id), "{\"valor\":7,\"descricao\":\"editada\"}"), 200);
		JsonNode editada = get200(base + "/" + id);
		assertEquals(7.0, editada.get("valor").asDouble());
		assertEquals("editada", editada.get("descricao").asText());
		pedir(delete(base + "/" + id), 204);
		pedir(get(base + "/" + id), 404);
		pedir(delete(base + "/" + id), 404);
		pedir(json(put(base + "/" + id), "{}"), 404);
	}
}
