/*
 * Drives /webhookAsaas the way the payment service would call it. A contribution created through
 * the /webhookWhatsapp chatbot and a fee added to the tither's cemetery group each carry an
 * idAsaas. A posted event naming that id moves the matching record to the status sent and stores
 * transactionReceiptUrl as its urlRecibo. An unknown id is refused with 404, and a body without a
 * payment object is refused with 400.
 */
package br.com.ralrarel.apia.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import br.com.ralrarel.apia.ApiaTeste;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

class AsaasWebhookControllerTest extends ApiaTeste {

	/**
	 * Sends a PAYMENT_RECEIVED event whose receipt URL is built from the id, so the assertions can
	 * rebuild it; esperado is the HTTP status the call must get.
	 */
	private void receber(String idAsaas, String status, int esperado) throws Exception {
		pedir(json(post("/webhookAsaas"), "{\"event\":\"PAYMENT_RECEIVED\",\"payment\":{\"id\":\"" + idAsaas + "\",\"status\":\"" + status
				+ "\",\"transactionReceiptUrl\":\"http://recibo/" + idAsaas + "\"}}"), esperado);
	}

	@Test
	void pagamentoDeContribuicaoEDeTaxa() throws Exception {
		Cenario cenario = cenario();
		JsonNode dizimista = salvarDizimista(cenario, "Eli Webhook", "1980-01-01", 'M', true);
		pedir(post("/webhookWhatsapp").content("{\"cpf\": \"" + dizimista.get("cpf").asText() + "\", \"forma-de-pagamento-79\": \"Boleto\", \"valor\": \"R$ 30,00\", \"mensagem\": \"ok\"}"), 200);
		JsonNode contribuicao = get200("/dizimista/findByNome?nome=Eli Webhook").get(0).get("contribuicoes").get(0);
		String grupo = "/grupoCemiterio/" + get200("/grupoCemiterio/getGrupoByDizimista/" + dizimista.get("id")).get("id").asText();
		JsonNode taxa = pedir(json(post(grupo + "/addTaxaCemiterio"), "{\"valor\":10,\"data\":\"2026-01-10T10:00:00\",\"operacao\":\"PIX\",\"descricao\":\"Taxa\"}"), 200);

		// Both kinds of record are found through one endpoint by idAsaas alone. The event name is
		// the same each time but the statuses differ, which shows that the stored status is the
		// one in the payload.
		receber(contribuicao.get("idAsaas").asText(), "RECEIVED", 200);
		receber(taxa.get("idAsaas").asText(), "CONFIRMED", 200);

		JsonNode paga = get200("/contribuicao/" + contribuicao.get("id"));
		assertEquals("RECEIVED", paga.get("status").asText());
		assertEquals("http://recibo/" + contribuicao.get("idAsaas").asText(), paga.get("urlRecibo").asText());
		JsonNode taxaPaga = get200("/taxacemiterio/" + taxa.get("id"));
		assertEquals("CONFIRMED", taxaPaga.get("status").asText());
		assertEquals("http://recibo/" + taxa.get("idAsaas").asText(), taxaPaga.get("urlRecibo").asText());
	}

	@Test
	void pagamentoDesconhecidoOuAusente() throws Exception {
		// An id no record holds gives 404, while an event lacking the payment object is rejected
		// outright with 400.
		receber("pay_desconhecido", "RECEIVED", 404);
		pedir(json(post("/webhookAsaas"), "{\"event\":\"PAYMENT_RECEIVED\"}"), 400);
	}
}
