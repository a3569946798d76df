/*
 * Exercises /grupoCemiterio. A tither starts in a group of its own and can be moved into another
 * group and made its administrator. When removed again, the tither lands in a new group where it
 * is administrator. Fees paid by PIX start PENDING with a payment URL, while fees paid in Dinheiro
 * are marked RECEIVED_IN_CASH. Unknown group or tither ids answer 404 on every route.
 */
package br.com.ralrarel.apia.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

import br.com.ralrarel.apia.ApiaTeste;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

import org.junit.jupiter.api.Test;

class GrupoCemiterioControllerTest extends ApiaTeste {

	/**
	 * Looks the group up again on each call, so the path follows the tither after a move.
	 */
	private String grupoDe(JsonNode dizimista) throws Exception {
		return "/grupoCemiterio/" + get200("/grupoCemiterio/getGrupoByDizimista/" + dizimista.get("id")).get("id").asText();
	}

	@Test
	void dizimistaEntraSaiEViraResponsavel() throws Exception {
		Cenario cenario = cenario();
		JsonNode ana = salvarDizimista(cenario, "Ana Grupo", "1970-01-01", 'F', true);
		JsonNode beto = salvarDizimista(cenario, "Beto Grupo", "1972-01-01", 'M', true);
		String grupoAna = grupoDe(ana);
		String grupoAntigoBeto = grupoDe(beto);

		// After joining, Beto's group lookup gives Ana's group, and the member list keeps
		// insertion order.
		pedir(post(grupoAna + "/addDizimista/" + beto.get("id")), 200);
		assertEquals(grupoAna, grupoDe(beto));
		assertEquals(List.of("Ana Grupo", "Beto Grupo"), get200(grupoAna + "/listarDizimistas").get("dizimistas").findValuesAsText("nome"));
		// Beto becomes administrator, and Ana stays in the list as a member.
		pedir(put(grupoAna + "/setResponsavel/" + beto.get("id")), 200);
		assertEquals(beto.get("id"), get200(grupoAna + "/listarDizimistas").get("administrador").get("id"));

		// Removing Beto puts him in a group other than Ana's, with him as administrator. Ana's
		// group goes back to holding only her.
		pedir(delete(grupoAna + "/removeDizimista/" + beto.get("id")), 200);
		String grupoNovoBeto = grupoDe(beto);
		assertNotEquals(grupoAna, grupoNovoBeto);
		assertEquals(beto.get("id"), get200(grupoNovoBeto + "/listarDizimistas").get("administrador").get("id"));
		assertEquals(List.of("Ana Grupo"), get200(grupoAna + "/listarDizimistas").get("dizimistas").findValuesAsText("nome"));

		// Beto's first group, left behind when he joined Ana, can still be deleted by id, and
		// afterwards it answers 404.
		pedir(delete(grupoAntigoBeto), 200);
		pedir(get(grupoAntigoBeto + "/listarDizimistas"), 404);
	}

	@Test
	void taxaCobradaAoAdministradorDoGrupo() throws Exception {
		Cenario cenario = cenario();
		String grupo = grupoDe(salvarDizimista(cenario, "Caio Taxa", "1960-01-01", 'M', true));
		JsonNode pix = pedir(json(post(grupo + "/addTaxaCemiterio"), "{\"valor\":120.5,\"data\":\"2026-01-10T10:00:00\",\"operacao\":\"PIX\",\"descricao\":\"Taxa anual\"}"), 200);
		JsonNode dinheiro = pedir(json(post(grupo + "/addTaxaCemiterio"), "{\"valor\":80,\"data\":\"2026-01-10T10:00:00\",\"operacao\":\"Dinheiro\",\"descricao\":\"Em dinheiro\"}"), 200);

		// Fees come back in insertion order with their idAsaas and statuses: PENDING for the PIX
		// fee and RECEIVED_IN_CASH for the cash fee.
		JsonNode taxas = get200(grupo + "/listarTaxasCemiterio");
		assertEquals(List.of(pix.get("idAsaas").asText(), dinheiro.get("idAsaas").asText()), taxas.findValuesAsText("idAsaas"));
		assertEquals(List.of("PENDING", "RECEIVED_IN_CASH"), taxas.findValuesAsText("status"));
		assertTrue(taxas.get(0).get("urlPagamento").asText().startsWith(URL_STUB));
		// For the cash fee, the receipt URL is the same as the payment URL.
		assertEquals(taxas.get(1).get("urlPagamento"), taxas.get(1).get("urlRecibo"));

		pedir(delete(grupo + "/removeTaxaCemiterio/" + pix.get("id")), 200);
		assertEquals(List.of(dinheiro.get("idAsaas").asText()), get200(grupo + "/listarTaxasCemiterio").findValuesAsText("idAsaas"));
	}

	@Test
	void idsDesconhecidosRespondem404() throws Exception {
		String grupo = grupoDe(salvarDizimista(cenario(), "Davi Grupo", "1960-01-01", 'M', true));
		// Each read route is checked with an id that no record holds.
		for (String caminho : new String[] {"/grupoCemiterio/999999/listarDizimistas", "/grupoCemiterio/999999/listarTaxasCemiterio", "/grupoCemiterio/getGrupoByDizimista/999999"}) {
			pedir(get(caminho), 404);
		}
		// Each write route gets an unknown tither in a real group, or an unknown group; either
		// case gives 404.
		pedir(post(grupo + "/addDizimista/999999"), 404);
		pedir(post("/grupoCemiterio/999999/addDizimista/1"), 404);
		pedir(delete(grupo + "/removeDizimista/999999"), 404);
		pedir(put(grupo + "/setResponsavel/999999"), 404);
		pedir(json(post("/grupoCemiterio/999999/addTaxaCemiterio"), "{}"), 404);
		pedir(delete("/grupoCemiterio/999999/removeTaxaCemiterio/1"), 404);
		pedir(delete("/grupoCemiterio/999999"), 404);
	}
}
