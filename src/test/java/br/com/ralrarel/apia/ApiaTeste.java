/*
 * Base class for integration tests that run the full application through MockMvc on an H2
 * in-memory database. The database is kept for the JVM's lifetime, so data from earlier tests
 * stays. The static initializer starts a stub Asaas server in a separate JVM process, and the
 * dynamic property source waits for it before pointing the app's Asaas and WhatsApp URLs at it.
 * Helpers send JSON requests, check status codes and set up a Paroquia, a Comunidade and a
 * logged-in administrator. A shared counter keeps names and codes distinct across tests.
 */
package br.com.ralrarel.apia;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.TextNode;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * The whole service on an in-memory database, with the Asaas stand-in from stubs/ started once
 * for all tests; its output (the messages it received) goes to SAIDA_STUB.
 */
@SpringBootTest(properties = "spring.datasource.url=jdbc:h2:mem:apia;DB_CLOSE_DELAY=-1")
@AutoConfigureMockMvc
public abstract class ApiaTeste {

	/**
	 * Temp file that collects the stub's stdout and stderr; enderecos reads it to detect startup.
	 */
	protected static final Path SAIDA_STUB;
	protected static final String URL_STUB;
	private static final AtomicInteger sequencia = new AtomicInteger();

	static {
		// Port 0 asks the OS for a free port. The socket closes when this try ends, leaving the
		// port for the stub to bind.
		try (ServerSocket socket = new ServerSocket(0)) {
			URL_STUB = "http://localhost:" + socket.getLocalPort();
			SAIDA_STUB = Files.createTempFile("stub", ".log");
			// Launches the stub source file with the same JDK that runs the tests, with stderr
			// merged into the log file.
			Process stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/AsaasStub.java",
					String.valueOf(socket.getLocalPort())).redirectErrorStream(true).redirectOutput(SAIDA_STUB.toFile()).start();
			// The shutdown hook stops the stub process when the test JVM exits.
			Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
		} catch (Exception e) {
			// Any failure here fails class initialization, so no test in a subclass runs.
			throw new ExceptionInInitializerError(e);
		}
	}

	@DynamicPropertySource
	static void enderecos(DynamicPropertyRegistry registro) throws Exception {
		// Polls the log every 100 ms until the stub prints its startup line. i passes 600 after
		// 601 sleeps, about 60 seconds, and the error then shows what the stub printed.
		for (int i = 0; !Files.readString(SAIDA_STUB).contains("stand-in on"); i++) {
			if (i > 600) {
				throw new IllegalStateException("stub did not start: " + Files.readString(SAIDA_STUB));
			}
			Thread.sleep(100);
		}
		// These are registered only after the stub is up, so the application context starts
		// already pointing at it.
		registro.add("asaas.url-api", () -> URL_STUB);
		registro.add("whatsapp.endpoint-url", () -> URL_STUB + "/mensagens");
	}

	@Autowired
	protected MockMvc mvc;

	@Autowired
	protected ObjectMapper mapper;

	protected record Cenario(long paroquia, long comunidade, long administrador, String codePay, String token) {
	}

	/**
	 * Shared by all tests in the JVM; each call returns the next integer, starting at 1.
	 */
	protected static int unico() {
		return sequencia.incrementAndGet();
	}

	protected static MockHttpServletRequestBuilder json(MockHttpServletRequestBuilder pedido, String corpo) {
		return pedido.contentType(MediaType.APPLICATION_JSON).content(corpo);
	}

	/**
	 * Asserts the status before the body is read.
	 */
	protected JsonNode pedir(MockHttpServletRequestBuilder pedido, int esperado) throws Exception {
		MockHttpServletResponse resposta = mvc.perform(pedido).andExpect(status().is(esperado)).andReturn().getResponse();
		String corpo = resposta.getContentAsString(StandardCharsets.UTF_8);
		boolean texto = resposta.getContentType() != null && resposta.getContentType().startsWith("text/");
		return corpo.isEmpty() ? null : texto ? TextNode.valueOf(corpo) : mapper.readTree(corpo);
	}

	// A parish with one community and an administrator whose active community it is, logged in
	protected Cenario cenario() throws Exception {
		// Creates a new Paroquia from an empty JSON object and builds the rest of the scenario on
		// its id.
		return cenario(pedir(json(post("/paroquia/save"), "{}"), 200).get("id").asLong());
	}

	// One more community in this parish, with its own administrator
	protected Cenario cenario(long paroquia) throws Exception {
		String codePay = "tok-" + unico();
		// codePay is made unique, such as tok-5, so clientesNoStub can tell this community's stub
		// account apart.
		JsonNode comunidades = pedir(json(put("/paroquia/" + paroquia + "/addComunidade"), "{\"codePay\":\"" + codePay + "\"}"), 200).get("comunidades");
		// Takes the last community in the returned list as the one just added.
		long comunidade = comunidades.get(comunidades.size() - 1).get("id").asLong();
		String nome = "adm" + unico();
		// Each scenario administrator has the password s and a unique name such as adm6.
		long administrador = pedir(json(post("/administrador/save"), "{\"nome\":\"" + nome + "\",\"senha\":\"s\"}"), 200).get("id").asLong();
		pedir(post("/administrador/" + administrador + "/comunidade/" + comunidade), 200);
		pedir(put("/administrador/" + administrador + "/comunidadeAtiva/" + comunidade), 200);
		// Logs in last, after the active community is set. The token is kept so salvarDizimista
		// can send it as a bearer header.
		String token = pedir(json(post("/auth/login"), "{\"nome\":\"" + nome + "\",\"senha\":\"s\"}"), 200).get("token").asText();
		return new Cenario(paroquia, comunidade, administrador, codePay, token);
	}

	protected JsonNode salvarDizimista(Cenario cenario, String nome, String nascimento, char sexo, boolean ativo) throws Exception {
		// %011d zero-pads a counter value to an 11-digit cpf, so 7 becomes 00000000007. 9%04d
		// turns 8 into the phone (011) 90008-0000. Two separate unico calls keep cpf and phone
		// distinct.
		String corpo = String.format("{\"nome\":\"%s\",\"cpf\":\"%011d\",\"email\":\"d@x.com\",\"telefone\":\"(011) 9%04d-0000\","
				+ "\"nascimento\":\"%s\",\"sexo\":\"%s\",\"ativo\":%s,\"endereco\":{\"rua\":\"Rua A\",\"numero\":\"1\",\"bairro\":\"Centro\",\"cep\":\"01000-000\"}}",
				nome, unico(), unico(), nascimento, sexo, ativo);
		return pedir(json(post("/dizimista/save"), corpo).header("Authorization", "Bearer " + cenario.token()), 200);
	}

	// The customers that the stand-in holds for the account of this codePay
	protected JsonNode clientesNoStub(String codePay) throws Exception {
		// Queries the stub directly, outside MockMvc, sending codePay as the access_token header.
		HttpRequest pedido = HttpRequest.newBuilder(URI.create(URL_STUB + "/customers")).header("access_token", codePay).GET().build();
		return mapper.readTree(HttpClient.newHttpClient().send(pedido, HttpResponse.BodyHandlers.ofString()).body()).get("data");
	}

	/**
	 * Shortcut for a GET that must answer 200.
	 */
	protected JsonNode get200(String caminho) throws Exception {
		return pedir(get(caminho), 200);
	}
}
