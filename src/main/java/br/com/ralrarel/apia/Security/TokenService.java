package br.com.ralrarel.apia.Security;

import br.com.ralrarel.apia.modelo.Administrador;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTVerificationException;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class TokenService {

	@Value("${api.security.token.secret}")
	private String secret;

	// Token assinado cujo subject é o nome do administrador, válido por 2 horas
	public String generateToken(Administrador administrador) {
		return JWT.create()
				.withIssuer("apia")
				.withSubject(administrador.getNome())
				.withExpiresAt(Instant.now().plus(2, ChronoUnit.HOURS))
				.sign(Algorithm.HMAC256(secret));
	}

	// Devolve o nome do administrador, ou "" para um token inválido ou expirado
	public String validateToken(String token) {
		try {
			return JWT.require(Algorithm.HMAC256(secret))
					.withIssuer("apia")
					.build()
					.verify(token)
					.getSubject();
		} catch (JWTVerificationException e) {
			return "";
		}
	}
}
