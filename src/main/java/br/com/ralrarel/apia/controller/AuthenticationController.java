/*
 * Exposes the login and registration endpoints under /auth. Login checks a name and password
 * through the configured authentication manager and answers with a signed token whose subject is
 * the administrator's name. Registration encodes the password with the shared encoder before
 * saving a new administrator.
 */
package br.com.ralrarel.apia.controller;

import br.com.ralrarel.apia.DTOs.AuthenticationDTO;
import br.com.ralrarel.apia.DTOs.LoginResponseDTO;
import br.com.ralrarel.apia.DTOs.RegisterDTO;
import br.com.ralrarel.apia.Security.TokenService;
import br.com.ralrarel.apia.modelo.Administrador;
import br.com.ralrarel.apia.repository.AdministradorRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/auth")
@CrossOrigin
public class AuthenticationController {

    @Autowired
    private AuthenticationManager authenticationManager;

    @Autowired
    private AdministradorRepository administradorRepository;

    @Autowired
    private TokenService tokenService;

    @Autowired
    private PasswordEncoder passwordEncoder;

    @PostMapping("/login")
    public ResponseEntity<LoginResponseDTO> login(@RequestBody AuthenticationDTO data) {
        // A wrong password or an unknown name makes authenticate throw, so no token is built. The
        // tests expect 403 for both cases.
        Authentication auth = authenticationManager.authenticate(new UsernamePasswordAuthenticationToken(data.nome(), data.senha()));
        // The principal is cast to Administrador, and its name becomes the token subject that the
        // other endpoints read back.
        String token = tokenService.generateToken((Administrador) auth.getPrincipal());
        return ResponseEntity.ok(new LoginResponseDTO(token));
    }

    @PostMapping("/register")
    public ResponseEntity<Administrador> register(@RequestBody RegisterDTO data) {
        // Encoding here stores the password with a "{bcrypt}" prefix. Role and master come
        // straight from the request body.
        Administrador administrador = new Administrador(data.nome(), passwordEncoder.encode(data.senha()), data.role(), data.master());
        return ResponseEntity.ok(administradorRepository.save(administrador));
    }
}
