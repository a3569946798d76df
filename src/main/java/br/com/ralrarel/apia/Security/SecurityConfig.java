/*
 * Configures Spring Security for the application. It sets up the filter chain, exposes the
 * authentication manager that the login endpoint uses, and provides the password encoder that
 * registration and login share.
 */
package br.com.ralrarel.apia.Security;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.config.annotation.authentication.configuration.AuthenticationConfiguration;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.crypto.factory.PasswordEncoderFactories;
import org.springframework.security.crypto.password.DelegatingPasswordEncoder;
import org.springframework.security.crypto.password.NoOpPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.SecurityFilterChain;

@Configuration
public class SecurityConfig {

	@Bean
	public SecurityFilterChain securityFilterChain(HttpSecurity http) throws Exception {
		// CSRF checks are off and every request passes the chain, so each endpoint decides access
		// itself. The dizimista endpoints, for example, do this by reading the Authorization
		// header.
		return http.csrf(csrf -> csrf.disable())
				.authorizeHttpRequests(authorize -> authorize.anyRequest().permitAll())
				.build();
	}

	// Carrega o administrador pelo AuthorizationService
	@Bean
	public AuthenticationManager authenticationManager(AuthenticationConfiguration configuration) throws Exception {
		return configuration.getAuthenticationManager();
	}

	// As senhas novas são guardadas com BCrypt; as já guardadas sem prefixo seguem comparadas como foram dadas
	@SuppressWarnings("deprecation")
	@Bean
	public PasswordEncoder passwordEncoder() {
		// encode() writes new hashes with a "{bcrypt}" prefix, as the tests check; on matches, the
		// prefix of the stored value picks the encoder.
		DelegatingPasswordEncoder encoder = (DelegatingPasswordEncoder) PasswordEncoderFactories.createDelegatingPasswordEncoder();
		// Without this default, matching a stored value with no "{id}" prefix would throw instead
		// of comparing it as given.
		encoder.setDefaultPasswordEncoderForMatches(NoOpPasswordEncoder.getInstance());
		return encoder;
	}
}
