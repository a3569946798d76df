/*
 * Checks the /dashboard figures against a parish built once for the whole class: two communities
 * and five tithers with chosen sex, age, active flag and payment status, so every expected count,
 * sum and percentage can be worked out by hand. Every query is scoped to ids created here, which
 * keeps the numbers exact. Tests that need other data build their own scenario so the shared one
 * stays untouched. One test backdates contributions through the repository to check the
 * twelve-month window.
 */
package br.com.ralrarel.apia.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import br.com.ralrarel.apia.ApiaTeste;
import br.com.ralrarel.apia.repository.ContribuicaoRepository;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.beans.factory.annotation.Autowired;

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class DashboardControllerTest extends ApiaTeste {

	/**
	 * Used only to move contributions into the past after they are created over HTTP.
	 */
	@Autowired
	private ContribuicaoRepository contribuicaoRepository;

	private Cenario primeira;
	private Cenario segunda;

	/**
	 * Birth date idade years and one more month ago, so the tither has already had this year's
	 * birthday and is idade whole years old whatever today is; anos(46) gives an age of 46.
	 */
	private String anos(int idade) {
		return LocalDate.now().minusYears(idade).minusMonths(1).toString();
	}

	// Charges a contribution through the chatbot and, unless status is null, marks it as Asaas would
	private JsonNode contribuir(JsonNode dizimista, String valor, String status) throws Exception {
		pedir(post("/webhookWhatsapp").content("{\"cpf\": \"" + dizimista.get("cpf").asText() + "\", \"forma-de-pagamento-79\": \"Pix\", \"valor\": \"R$ " + valor + "\", \"mensagem\": \"ok\"}"), 200);
		// The newest contribution is the last one in the tither's list, which is the one the
		// chatbot call just made.
		JsonNode contribuicoes = get200("/dizimista/findByNome?nome=" + dizimista.get("nome").asText()).get(0).get("contribuicoes");
		JsonNode contribuicao = contribuicoes.get(contribuicoes.size() - 1);
		if (status != null) {
			// Only payment.id and status are sent, with no event name, so the status alone decides
			// what the dashboard counts as received.
			pedir(json(post("/webhookAsaas"), "{\"payment\":{\"id\":\"" + contribuicao.get("idAsaas").asText() + "\",\"status\":\"" + status + "\"}}"), 200);
		}
		return contribuicao;
	}

	// Community 1: a man of 46 (50 received), an inactive woman of 31 (30 pending).
	// Community 2: men of 76 (100 in cash) and 26 (10 received), a woman of 16 (20 confirmed, not yet received).
	@BeforeAll
	void paroquiaComDuasComunidades() throws Exception {
		// segunda is created inside primeira's parish, so parish-level figures add up both
		// communities.
		primeira = cenario();
		segunda = cenario(primeira.paroquia());
		contribuir(salvarDizimista(primeira, "Dash Joao", anos(46), 'M', true), "50,00", "RECEIVED");
		contribuir(salvarDizimista(primeira, "Dash Maria", anos(31), 'F', false), "30,00", null);
		contribuir(salvarDizimista(segunda, "Dash Pedro", anos(76), 'M', true), "100,00", "RECEIVED_IN_CASH");
		contribuir(salvarDizimista(segunda, "Dash Lucas", anos(26), 'M', true), "10,00", "RECEIVED");
		contribuir(salvarDizimista(segunda, "Dash Rita", anos(16), 'F', true), "20,00", "CONFIRMED");
	}

	private String mesAtual() {
		return LocalDate.now().format(DateTimeFormatter.ofPattern("MM-yyyy"));
	}

	@Test
	void generoDaComunidadeArredondaOsPercentuais() throws Exception {
		// Community 1 has one man and one woman, giving 50/50; the inactive woman is still
		// counted. Community 2 has two men and one woman, and 2/3 = 66.666… is rounded to two
		// decimals as 66.67 and 33.33.
		assertEquals(mapper.readTree("{\"totalDizimistas\":2,\"totalMasculino\":1,\"totalFeminino\":1,\"percentualMasculino\":50.0,\"percentualFeminino\":50.0}"),
				get200("/dashboard/genero?communityId=" + primeira.comunidade()));
		assertEquals(mapper.readTree("{\"totalDizimistas\":3,\"totalMasculino\":2,\"totalFeminino\":1,\"percentualMasculino\":66.67,\"percentualFeminino\":33.33}"),
				get200("/dashboard/genero?communityId=" + segunda.comunidade()));
	}

	@Test
	void totalRecebidoSoContaRecebidas() throws Exception {
		// Only RECEIVED and RECEIVED_IN_CASH count. Community 1 gives 50, with Maria's pending 30
		// left out. Community 2 gives 100 + 10 = 110, with Rita's CONFIRMED 20 left out. The
		// parish gives 50 + 110 = 160.
		assertEquals(50.0, get200("/dashboard/totalRecebidoComunidade/" + primeira.comunidade()).asDouble());
		assertEquals(110.0, get200("/dashboard/totalRecebidoComunidade/" + segunda.comunidade()).asDouble());
		assertEquals(160.0, get200("/dashboard/totalRecebidoParoquia/" + primeira.paroquia()).asDouble());
	}

	@Test
	void totalRecebidoMensal() throws Exception {
		JsonNode comunidade = get200("/dashboard/totalRecebidoMensal/" + segunda.comunidade());
		JsonNode paroquia = get200("/dashboard/totalRecebidoMensalParoquia/" + primeira.paroquia());
		// Each month is keyed as MM-yyyy over twelve months, with the current month first. All
		// contributions here were made today, so the current month holds the whole total.
		assertEquals(12, comunidade.size());
		assertEquals(110.0, comunidade.get(mesAtual()).asDouble());
		assertEquals(mesAtual(), paroquia.fieldNames().next());
		assertEquals(160.0, paroquia.get(mesAtual()).asDouble());
		assertEquals(12, paroquia.size());
	}

	@Test
	void faixasEtarias() throws Exception {
		// Ages fall into ten-year buckets, and only buckets with someone in them appear. Community
		// 1 has ages 46 and 31. The parish adds 76, 26 and 16.
		assertEquals(mapper.readTree("{\"30 a 39 anos\":1,\"40 a 49 anos\":1}"), get200("/dashboard/idadesDizimistas/" + primeira.comunidade()));
		assertEquals(mapper.readTree("{\"10 a 19 anos\":1,\"20 a 29 anos\":1,\"30 a 39 anos\":1,\"40 a 49 anos\":1,\"70 a 79 anos\":1}"),
				get200("/dashboard/idadesDizimistasParoquia/" + primeira.paroquia()));
	}

	@Test
	void dizimistasDaParoquia() throws Exception {
		assertEquals(mapper.readTree("{\"totalDizimistas\":5,\"totalMasculino\":3,\"totalFeminino\":2,\"percentualMasculino\":60.0,\"percentualFeminino\":40.0}"),
				get200("/dashboard/generoParoquia/" + primeira.paroquia()));
		// Maria is the only inactive tither, which gives 4 active and 1 inactive, while
		// quantidadeDizimistasFieis counts all five.
		assertEquals(4, get200("/dashboard/quantidadeDizimistasAtivos/" + primeira.paroquia()).asLong());
		assertEquals(1, get200("/dashboard/quantidadeDizimistasInativos/" + primeira.paroquia()).asLong());
		assertEquals(5, get200("/dashboard/quantidadeDizimistasFieis/" + primeira.paroquia()).asLong());
	}

	@Test
	void janelaDeDozeMesesDoMaisNovoAoMaisAntigo() throws Exception {
		Cenario cenario = cenario();
		JsonNode dizimista = salvarDizimista(cenario, "Dash Janela", anos(40), 'F', true);
		LocalDateTime agora = LocalDateTime.now();
		// Three received contributions are created and then backdated 1, 11 and 12 months. Each is
		// loaded through the repository by id, then setData changes its date before it is saved
		// again.
		for (int mesesAtras : new int[] {1, 11, 12}) {
			var contribuicao = contribuicaoRepository.findById(contribuir(dizimista, "5,00", "RECEIVED").get("id").asLong()).orElseThrow();
			contribuicao.setData(agora.minusMonths(mesesAtras));
			contribuicaoRepository.save(contribuicao);
		}
		JsonNode meses = get200("/dashboard/totalRecebidoMensal/" + cenario.comunidade());
		DateTimeFormatter formato = DateTimeFormatter.ofPattern("MM-yyyy");
		int i = 0;
		for (var mes = meses.fields(); mes.hasNext(); i++) {
			Map.Entry<String, JsonNode> entrada = mes.next();
			// Entry i is the month i months before now. With twelve entries, i runs from 0 to 11,
			// so the 12-month-old contribution falls outside the window and the current month is
			// 0.
			assertEquals(agora.minusMonths(i).format(formato), entrada.getKey());
			assertEquals(i == 1 || i == 11 ? 5.0 : 0.0, entrada.getValue().asDouble());
		}
		assertEquals(12, i);
		// The community total ignores the window and counts all three contributions: 3 × 5 = 15.
		assertEquals(15.0, get200("/dashboard/totalRecebidoComunidade/" + cenario.comunidade()).asDouble());
	}

	@Test
	void limitesDasFaixasEtarias() throws Exception {
		Cenario cenario = cenario();
		LocalDate hoje = LocalDate.now();
		// Bucket edges: a child one day short of 10 is 9 and a person born exactly 100 years ago
		// is 100, and both go to Outras faixas etárias. A tither of exactly 10 or one day short of
		// 20 is in 10 a 19. A tither one day short of 100 is 99, in 90 a 99. That gives 2, 1 and
		// 2.
		salvarDizimista(cenario, "Dash Nove", hoje.minusYears(10).plusDays(1).toString(), 'M', true);
		salvarDizimista(cenario, "Dash Dez", hoje.minusYears(10).toString(), 'M', true);
		salvarDizimista(cenario, "Dash Dezenove", hoje.minusYears(20).plusDays(1).toString(), 'M', true);
		salvarDizimista(cenario, "Dash Noventa", hoje.minusYears(100).plusDays(1).toString(), 'M', true);
		salvarDizimista(cenario, "Dash Cem", hoje.minusYears(100).toString(), 'M', true);
		assertEquals(mapper.readTree("{\"10 a 19 anos\":2,\"90 a 99 anos\":1,\"Outras faixas etárias\":2}"),
				get200("/dashboard/idadesDizimistas/" + cenario.comunidade()));
	}

	@Test
	void semDizimistasOsPercentuaisSaoZero() throws Exception {
		// With no tithers, both percentages come out as 0.0 rather than a division by zero.
		Cenario vazia = cenario();
		JsonNode esperado = mapper.readTree("{\"totalDizimistas\":0,\"totalMasculino\":0,\"totalFeminino\":0,\"percentualMasculino\":0.0,\"percentualFeminino\":0.0}");
		assertEquals(esperado, get200("/dashboard/genero?communityId=" + vazia.comunidade()));
		assertEquals(esperado, get200("/dashboard/generoParoquia/" + vazia.paroquia()));
	}

	@Test
	void idsDesconhecidos() throws Exception {
		// An unknown community or parish makes the gender routes answer 404. Totals and counts
		// give 0, and the monthly route still returns twelve months.
		pedir(get("/dashboard/genero?communityId=999999"), 404);
		pedir(get("/dashboard/generoParoquia/999999"), 404);
		assertEquals(0.0, get200("/dashboard/totalRecebidoComunidade/999999").asDouble());
		assertEquals(0, get200("/dashboard/quantidadeDizimistasFieis/999999").asLong());
		assertEquals(12, get200("/dashboard/totalRecebidoMensalParoquia/999999").size());
	}
}
