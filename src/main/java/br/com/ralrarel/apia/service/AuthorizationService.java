/*
 * Supplies Spring Security with administrator accounts looked up by name during authentication.
 */
package br.com.ralrarel.apia.service;

import br.com.ralrarel.apia.repository.AdministradorRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Service;

@Service
public class AuthorizationService implements UserDetailsService {

	@Autowired
	private AdministradorRepository administradorRepository; 
	
	@Override
	public UserDetails loadUserByUsername(String username) throws UsernameNotFoundException {

		// Returns the repository result unchanged; when no administrator has this nome it is null,
		// as this method throws no UsernameNotFoundException itself.
		return administradorRepository.findUserDetailsByNome(username);
	}
}
