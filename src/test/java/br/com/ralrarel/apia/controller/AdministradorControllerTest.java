/*
 * Integration tests for the administrator endpoints and the three login paths. /authee/login
 * answers a boolean, /administrador/autenticar returns the administrator, and /auth/login returns
 * a token that /administrador/getByToken accepts. The tests check that administrators created
 * through either save endpoint, or written straight to the repository, log in the same way. They
 * also check that each path refuses a wrong password.
 */
package br.com.ralrarel.apia.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

import br.com.ralrarel.apia.ApiaTeste;
import br.com.ralrarel.apia.modelo.Administrador;
import br.com.ralrarel.apia.modelo.UserRole;
import br.com.ralrarel.apia.repository.AdministradorRepository;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class AdministradorControllerTest extends ApiaTeste {

	@Autowired
	private AdministradorRepository administradorRepository;

	@Test
	void cadastroAlteracaoEExclusao() throws Exception {
		long id = pedir(json(post("/administrador/save"), "{\"nome\":\"carlos\",\"senha\":\"1\"}"), 200).get("id").asLong();
		assertTrue(get200("/administrador/getAll").findValuesAsText("nome").contains("carlos"));
		// Changes both name and password; the next login uses the new pair.
		pedir(json(put("/administrador/" + id), "{\"nome\":\"carlos2\",\"senha\":\"2\"}"), 200);
		assertTrue(pedir(json(post("/authee/login"), "{\"username\":\"carlos2\",\"password\":\"2\"}"), 200).asBoolean());
		// An update without senha must keep the previous password, as the repeated login shows.
		pedir(json(put("/administrador/" + id), "{\"nome\":\"carlos2\"}"), 200);
		assertTrue(pedir(json(post("/authee/login"), "{\"username\":\"carlos2\",\"password\":\"2\"}"), 200).asBoolean());
		assertEquals(id, get200("/administrador/findByNome?nome=carlos2").get("id").asLong());
		assertEquals(id, get200("/administrador/getIdByNome?nome=carlos2").asLong());
		pedir(delete("/administrador/" + id), 200);
		// After deletion, the lookup by id still answers 200 but with a JSON null, while the name
		// lookups answer 404.
		assertTrue(get200("/administrador/" + id).isNull());
		pedir(get("/administrador/findByNome?nome=carlos2"), 404);
		pedir(get("/administrador/getIdByNome?nome=carlos2"), 404);
	}

	@Test
	void comunidadesDoAdministrador() throws Exception {
		Cenario cenario = cenario();
		String base = "/administrador/" + cenario.administrador();
		// cenario already linked this community, so linking it again is rejected with 400.
		pedir(post(base + "/comunidade/" + cenario.comunidade()), 400);
		assertEquals(cenario.comunidade(), get200(base + "/comunidades").get(0).get("id").asLong());
		assertEquals(cenario.codePay(), get200(base + "/comunidadeAtiva").get("codePay").asText());
		// Unknown community ids give 404 both when linking and when setting the active one.
		pedir(post(base + "/comunidade/999999"), 404);
		pedir(put(base + "/comunidadeAtiva/999999"), 404);
	}

	@Test
	void semComunidadeAtivaResponde404() throws Exception {
		long id = pedir(json(post("/administrador/save"), "{\"nome\":\"sem\",\"senha\":\"1\"}"), 200).get("id").asLong();
		// An administrator that never got an active community answers 404 here.
		pedir(get("/administrador/" + id + "/comunidadeAtiva"), 404);
	}

	@Test
	void loginsConcordam() throws Exception {
		pedir(json(post("/administrador/save"), "{\"nome\":\"dora\",\"senha\":\"d1\"}"), 200);
		// Registered with role ADMIN and master set; the role is checked at the end.
		long registrado = pedir(json(post("/auth/register"), "{\"nome\":\"eva\",\"senha\":\"e1\",\"role\":\"ADMIN\",\"master\":true}"), 200).get("id").asLong();
		// gravado antes das senhas cifradas, com a senha como foi dada
		administradorRepository.save(new Administrador("gil", "g1", UserRole.USER, false));
		// Each account goes through all three login paths, and the token must resolve to the same
		// id that autenticar returned.
		for (String[] login : new String[][] {{"dora", "d1"}, {"eva", "e1"}, {"gil", "g1"}}) {
			String usuario = "{\"username\":\"" + login[0] + "\",\"password\":\"" + login[1] + "\"}";
			assertTrue(pedir(json(post("/authee/login"), usuario), 200).asBoolean());
			JsonNode autenticado = get200("/administrador/autenticar?nome=" + login[0] + "&senha=" + login[1]);
			// senha is write-only in JSON, so it never appears in the reply.
			assertFalse(autenticado.has("senha"));
			long id = autenticado.get("id").asLong();
			String token = pedir(json(post("/auth/login"), "{\"nome\":\"" + login[0] + "\",\"senha\":\"" + login[1] + "\"}"), 200).get("token").asText();
			assertEquals(id, pedir(get("/administrador/getByToken").header("Authorization", "Bearer " + token), 200).get("id").asLong());
		}
		assertEquals("ADMIN", get200("/administrador/" + registrado).get("role").asText());
		// Both endpoints store hashes with the {bcrypt} prefix. gil keeps its password as given,
		// which the default for matches in SecurityConfig still accepts.
		assertTrue(administradorRepository.findByNome("dora").get().getSenha().startsWith("{bcrypt}"));
		assertTrue(administradorRepository.findByNome("eva").get().getSenha().startsWith("{bcrypt}"));
	}

	@Test
	void senhaErradaERecusada() throws Exception {
		pedir(json(post("/administrador/save"), "{\"nome\":\"fabio\",\"senha\":\"f1\"}"), 200);
		// A wrong password gives false with status 200 from /authee/login, 404 from autenticar and
		// 403 from /auth/login.
		assertEquals(false, pedir(json(post("/authee/login"), "{\"username\":\"fabio\",\"password\":\"x\"}"), 200).asBoolean());
		pedir(get("/administrador/autenticar?nome=fabio&senha=x"), 404);
		pedir(json(post("/auth/login"), "{\"nome\":\"fabio\",\"senha\":\"x\"}"), 403);
		// An unknown name gets the same 403 as a wrong password.
		pedir(json(post("/auth/login"), "{\"nome\":\"ninguem\",\"senha\":\"x\"}"), 403);
		// A malformed token fails validation and gets 401.
		pedir(get("/administrador/getByToken").header("Authorization", "Bearer x.y.z"), 401);
	}
}
