/*
 * Posts chatbot form data to /webhookWhatsapp. A known cpf yields one PENDING PIX dizimo
 * contribution on the tither, charged at the amount sent and given a payment URL. The reply
 * message quotes the value, the cpf, the URL and today's date. Amounts with a thousands dot, or
 * with valor as the last field, are read correctly. An unknown cpf gets a 200 reply carrying an
 * error text.
 */
package br.com.ralrarel.apia.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

import br.com.ralrarel.apia.ApiaTeste;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.jupiter.api.Test;

class WhatsAppControllerTest extends ApiaTeste {

	@Test
	void contribuicaoCobradaNaAsaas() throws Exception {
		Cenario cenario = cenario();
		JsonNode dizimista = salvarDizimista(cenario, "Lia Zap", "1985-04-04", 'F', true);
		String cpf = dizimista.get("cpf").asText();
		// The answer arrives as a JSON string whose text is itself the reply document, hence
		// asText followed by readTree.
		String texto = mapper.readTree(pedir(post("/webhookWhatsapp").content("{\"cpf\": \"" + cpf + "\", \"forma-de-pagamento-79\": \"Pix\", \"valor\": \"R$ 50,00\", \"mensagem\": \"ok\"}"), 200).asText())
				.get("messages").get(0).get("text").asText();

		JsonNode daDizimista = get200("/dizimista/findByNome?nome=Lia Zap").get(0).get("contribuicoes");
		assertEquals(1, daDizimista.size());
		JsonNode contribuicao = daDizimista.get(0);
		// The idAsaas occurs exactly once across /contribuicao/getAll, so the chatbot call created
		// a single contribution.
		assertEquals(1, get200("/contribuicao/getAll").findValuesAsText("idAsaas").stream().filter(contribuicao.get("idAsaas").asText()::equals).count());
		assertEquals("dizimo", contribuicao.get("tipo").asText());
		// The form sends "Pix", and it is stored upper-cased as PIX.
		assertEquals("PIX", contribuicao.get("operacao").asText());
		assertEquals("Realizada via WhatsApp", contribuicao.get("descricao").asText());
		assertEquals("PENDING", contribuicao.get("status").asText());
		assertEquals(50.0, contribuicao.get("valorAsaas").asDouble());
		assertTrue(contribuicao.get("urlPagamento").asText().startsWith(URL_STUB));
		// The reply shows the amount as 50.0, not in the R$ 50,00 form it arrived in.
		assertTrue(texto.contains("Valor: 50.0") && texto.contains(cpf) && texto.contains(contribuicao.get("urlPagamento").asText()));
		assertTrue(texto.contains(LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))));

		// A plain put on the contribution also changes its status, and the tither's list shows the
		// change.
		pedir(json(put("/contribuicao/" + contribuicao.get("id")), "{\"valor\":50,\"status\":\"RECEIVED\"}"), 200);
		assertEquals("RECEIVED", get200("/dizimista/findByNome?nome=Lia Zap").get(0).get("contribuicoes").get(0).get("status").asText());
	}

	@Test
	void valorNoFimOuComMilhares() throws Exception {
		String cpf = salvarDizimista(cenario(), "Ivo Zap", "1985-04-04", 'M', true).get("cpf").asText();
		// valor is the last field here, with no mensagem after it.
		pedir(post("/webhookWhatsapp").content("{\"cpf\": \"" + cpf + "\", \"forma-de-pagamento-79\": \"Pix\", \"valor\": \"R$ 50,00\"}"), 200);
		// A dot marks thousands and a comma marks decimals, so 1.234,56 is read as 1234.56.
		pedir(post("/webhookWhatsapp").content("{\"cpf\": \"" + cpf + "\", \"forma-de-pagamento-79\": \"Pix\", \"valor\": \"R$ 1.234,56\", \"mensagem\": \"ok\"}"), 200);
		assertEquals(List.of(50.0, 1234.56), get200("/dizimista/findByNome?nome=Ivo Zap").get(0).get("contribuicoes").findValues("valor").stream().map(JsonNode::asDouble).toList());
	}

	@Test
	void cpfDesconhecido() throws Exception {
		// An unknown cpf still answers 200, with the error carried in the message text.
		JsonNode resposta = mapper.readTree(pedir(post("/webhookWhatsapp").content("{\"cpf\": \"000\", \"forma-de-pagamento-79\": \"Pix\", \"valor\": \"R$ 5,00\", \"mensagem\": \"ok\"}"), 200).asText());
		assertEquals("CPF não encontrado!", resposta.get("messages").get(0).get("text").asText());
	}
}
