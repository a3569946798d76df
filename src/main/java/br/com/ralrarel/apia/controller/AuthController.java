/*
 * Checks a username and password posted to /authee/login against the stored administrators and
 * answers with a boolean. The username is matched to the administrator name through
 * AdministradorRepository. The password is compared with the stored encoded value through
 * PasswordEncoder.matches, so it works only for administrators whose password was saved through
 * the encoding paths.
 */
package br.com.ralrarel.apia.controller;

import br.com.ralrarel.apia.modelo.Administrador;
import br.com.ralrarel.apia.modelo.LoginRequest;
import br.com.ralrarel.apia.repository.AdministradorRepository;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/authee")
@CrossOrigin
public class AuthController {

    @Autowired
    private AdministradorRepository administradorRepository;

    @Autowired
    private PasswordEncoder passwordEncoder;

    private static final Logger logger = LoggerFactory.getLogger(DizimistaController.class);

    @PostMapping("/login")
    public ResponseEntity<Boolean> login(@RequestBody LoginRequest loginRequest) {
        String username = loginRequest.getUsername();
        String password = loginRequest.getPassword();

        Optional<Administrador> optionalAdministrador = administradorRepository.findByNome(username);


        logger.info("Tentou autenticar");
        if (optionalAdministrador.isPresent()) {
            Administrador administrador = optionalAdministrador.get();
            if (passwordEncoder.matches(password, administrador.getSenha())) {
                return ResponseEntity.ok(true);
            }
        }

        // An unknown user and a wrong password both reach this line. The status is 200 either way,
        // so the caller must read the body, true or false, to learn the outcome.
        return ResponseEntity.ok(false);
    }
}
