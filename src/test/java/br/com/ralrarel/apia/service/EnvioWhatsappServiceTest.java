/*
 * Calls verificarAniversariantes directly and checks the lines printed to SAIDA_STUB. Tithers born
 * on today's month and day get exactly one aniversario message each, with their name and a
 * digits-only phone. A tither whose birthday is tomorrow gets none.
 */
package br.com.ralrarel.apia.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import br.com.ralrarel.apia.ApiaTeste;

import com.fasterxml.jackson.databind.JsonNode;

import java.nio.file.Files;
import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class EnvioWhatsappServiceTest extends ApiaTeste {

	@Autowired
	private EnvioWhatsappService envioWhatsappService;

	/**
	 * Picks the output lines that contain the quoted name, so one tither's messages are not mixed
	 * with another's.
	 */
	private List<String> mensagensPara(String nome) throws Exception {
		return Files.readAllLines(SAIDA_STUB).stream().filter(linha -> linha.contains("\"" + nome + "\"")).toList();
	}

	@Test
	void mensagemParaCadaAniversarianteDoDia() throws Exception {
		Cenario cenario = cenario();
		LocalDate hoje = LocalDate.now();
		JsonNode um = salvarDizimista(cenario, "Aniversario Um", hoje.minusYears(30).toString(), 'M', true);
		JsonNode dois = salvarDizimista(cenario, "Aniversario Dois", hoje.minusYears(41).toString(), 'F', true);
		salvarDizimista(cenario, "Aniversario Amanha", hoje.minusYears(41).plusDays(1).toString(), 'F', true);

		envioWhatsappService.verificarAniversariantes();

		// The messages may land after the call returns, so the output is polled up to 100 times at
		// 100 ms intervals, about ten seconds, until both appear.
		for (int i = 0; i < 100 && (mensagensPara("Aniversario Um").isEmpty() || mensagensPara("Aniversario Dois").isEmpty()); i++) {
			Thread.sleep(100);
		}
		for (JsonNode dizimista : List.of(um, dois)) {
			// The expected phone keeps only digits and drops leading zeros, matching the form the
			// message is sent with.
			String telefone = dizimista.get("telefone").asText().replaceAll("[^0-9]", "").replaceFirst("^0+", "");
			String mensagem = "{\"nome\": \"" + dizimista.get("nome").asText() + "\", \"telefone\": \"" + telefone + "\", \"tipo\": \"aniversario\"}";
			// Exactly one matching line is expected, so a tither messaged twice fails the test.
			assertEquals(List.of("Mensagem recebida em /mensagens: " + mensagem), mensagensPara(dizimista.get("nome").asText()));
		}
		assertEquals(List.of(), mensagensPara("Aniversario Amanha"));
	}
}
