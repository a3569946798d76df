/*
 * Exposes REST endpoints under /administrador to create, read, update and delete administrators,
 * link them to communities, set the community they work in and check their credentials. Every
 * handler reads or writes through AdministradorRepository, and the community endpoints first load
 * the Comunidade through ComunidadeRepository before changing the administrator. Passwords go
 * through the injected PasswordEncoder on save and update, and authentication later compares
 * against that stored value with matches, so both write paths must keep encoding. The token
 * endpoint relies on TokenService to turn a bearer token into an administrator name, which it then
 * looks up.
 */
package br.com.ralrarel.apia.controller;

import br.com.ralrarel.apia.Security.TokenService;
import br.com.ralrarel.apia.modelo.Administrador;
import br.com.ralrarel.apia.modelo.Comunidade;
import br.com.ralrarel.apia.repository.AdministradorRepository;
import br.com.ralrarel.apia.repository.ComunidadeRepository;

import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/administrador")
public class AdministradorController {

    private static final Logger logger = LoggerFactory.getLogger(DizimistaController.class);

    @Autowired
    private AdministradorRepository administradorRepository;

    @Autowired
    private ComunidadeRepository comunidadeRepository;

    @Autowired
    private TokenService tokenService;

    @Autowired
    private PasswordEncoder passwordEncoder;

    /**
     * Returns every stored administrator, with no paging or filtering.
     */
    @GetMapping("/getAll")
    public List<Administrador> listarAdministradores() {
        return administradorRepository.findAll();
    }

    /**
     * Unlike the other lookups here, this handler chooses no 404 status itself. It returns the
     * repository's Optional as it is.
     */
    @GetMapping("/{id}")
    public Optional<Administrador> getAdministradorPorId(@PathVariable Long id) {
        return administradorRepository.findById(id);
    }
    @GetMapping("/getByToken")
    public ResponseEntity<Optional<Administrador>> getAdministradorByToken(@RequestHeader("Authorization") String authorizationHeader) {
        try {
            // replace strips every occurrence of the prefix, not only a leading one. A header
            // without the prefix is passed on unchanged.
            String token = authorizationHeader.replace("Bearer ", "");
            String nomeAdministrador = tokenService.validateToken(token);

            // An empty name from validateToken gives 401 with a null body. A name with no stored
            // administrator still gives 200 with an empty Optional.
            if (!nomeAdministrador.isEmpty()) {
                Optional<Administrador> administrador = administradorRepository.findByNome(nomeAdministrador);
                return ResponseEntity.ok(administrador);
            } else {
                return ResponseEntity.status(HttpStatus.UNAUTHORIZED).body(null);
            }
        } catch (Exception e) {
            // Any exception raised in the steps above, including one from validateToken, becomes a
            // 500 with a null body.
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(null);
        }
    }

    @PostMapping("/save")
    public Administrador salvarAdministrador(@RequestBody Administrador administrador) {
        // The raw password from the body is encoded before saving, so the stored value is the form
        // that passwordEncoder.matches compares against during authentication.
        administrador.setSenha(passwordEncoder.encode(administrador.getSenha()));
        return administradorRepository.save(administrador);
    }
    @PostMapping("/{administradorId}/comunidade/{comunidadeId}")
    public ResponseEntity<String> associarAdministradorAComunidade(@PathVariable Long administradorId,
                                                                   @PathVariable Long comunidadeId) {
        Optional<Administrador> optionalAdministrador = administradorRepository.findById(administradorId);
        Optional<Comunidade> optionalComunidade = comunidadeRepository.findById(comunidadeId);

        if (optionalAdministrador.isPresent() && optionalComunidade.isPresent()) {
            Administrador administrador = optionalAdministrador.get();
            Comunidade comunidade = optionalComunidade.get();

            // Membership is checked from the community's side, so the result depends on how
            // Administrador equality is defined. Only the administrator is saved, after
            // adicionarComunidade has updated the link from its side.
            if (!comunidade.getAdministradores().contains(administrador)) {
                administrador.adicionarComunidade(comunidade);
                administradorRepository.save(administrador);
                return ResponseEntity.ok("Administrador associado à comunidade com sucesso.");
            } else {
                return ResponseEntity.badRequest().body("O administrador já está associado a esta comunidade.");
            }
        } else {
            // Either id being unknown gives the same bare 404, without saying which one was
            // missing.
            return ResponseEntity.notFound().build();
        }
    }

    @PutMapping("/{id}")
    public Administrador atualizarAdministrador(@PathVariable Long id, @RequestBody Administrador administrador) {
        if (administradorRepository.existsById(id)) {
            // The path id overrides any id in the body, so save writes over the existing row
            // instead of adding a new one.
            administrador.setId(id);
            // A senha não volta nas respostas: sem senha no corpo, fica a já guardada
            administrador.setSenha(administrador.getSenha() == null ? administradorRepository.findById(id).get().getSenha() : passwordEncoder.encode(administrador.getSenha()));
            return administradorRepository.save(administrador);
        } else {
            // An unknown id ends in a RuntimeException instead of a ResponseEntity, so the reply
            // status is left to Spring's exception handling.
            throw new RuntimeException("Administrador não encontrado com o ID: " + id);
        }
    }

    @PutMapping("/{id}/comunidadeAtiva/{comunidadeId}")
    public ResponseEntity<Administrador> atualizarComunidadeAtiva(@PathVariable Long id,
                                                                  @PathVariable Long comunidadeId) {
        Optional<Administrador> optionalAdministrador = administradorRepository.findById(id);
        Optional<Comunidade> optionalComunidade = comunidadeRepository.findById(comunidadeId);

        if (optionalAdministrador.isPresent() && optionalComunidade.isPresent()) {
            Administrador administrador = optionalAdministrador.get();
            Comunidade novaComunidadeAtiva = optionalComunidade.get();

            // Only the community id is stored, not the entity. The community must exist, but the
            // administrator's own community list is not consulted here.
            administrador.setComunidadeAtiva(novaComunidadeAtiva.getId());
            administradorRepository.save(administrador);

            return ResponseEntity.ok(administrador);
        } else {
            return ResponseEntity.notFound().build();
        }
    }

    @DeleteMapping("/{id}")
    public void excluirAdministrador(@PathVariable Long id) {
        // Uses the same existence check and exception path as the update handler.
        if (administradorRepository.existsById(id)) {
            administradorRepository.deleteById(id);
        } else {
            throw new RuntimeException("Administrador não encontrado com o ID: " + id);
        }
    }

    /**
     * Credentials arrive as query parameters of a GET, and a match returns the whole Administrador
     * entity.
     */
    @GetMapping("/autenticar")
    public ResponseEntity<Administrador> autenticarAdministrador(@RequestParam String nome,
                                                                 @RequestParam String senha) {
        Optional<Administrador> optionalAdministrador = administradorRepository.findByNome(nome);


        logger.info("Tentou autenticar admin");
        if (optionalAdministrador.isPresent()) {
            Administrador administrador = optionalAdministrador.get();
            if (passwordEncoder.matches(senha, administrador.getSenha())) {
                return ResponseEntity.ok(administrador);
            }
        }

        // An unknown name and a wrong password both end here with the same 404, so the reply does
        // not tell the two apart.
        return ResponseEntity.notFound().build();
    }

    /**
     * Returns the whole entity stored for the name, or a 404 when findByNome finds none.
     */
    @GetMapping("/findByNome")
    public ResponseEntity<Administrador> getAdministradorPorNome(@RequestParam String nome) {
        Optional<Administrador> optionalAdministrador = administradorRepository.findByNome(nome);

        if (optionalAdministrador.isPresent()) {
            Administrador administrador = optionalAdministrador.get();
            return ResponseEntity.ok(administrador);
        } else {
            return ResponseEntity.notFound().build();
        }
    }

    @GetMapping("/{id}/comunidades")
    public ResponseEntity<List<Comunidade>> getComunidadesByAdministradorId(@PathVariable Long id) {
        Optional<Administrador> optionalAdministrador = administradorRepository.findById(id);

        if (optionalAdministrador.isPresent()) {
            Administrador administrador = optionalAdministrador.get();
            // Returns the administrator's community list as loaded with the entity, without a
            // separate query through ComunidadeRepository.
            List<Comunidade> comunidades = administrador.getComunidades();
            return ResponseEntity.ok(comunidades);
        } else {
            return ResponseEntity.notFound().build();
        }
    }

    @GetMapping("/{id}/comunidadeAtiva")
    public ResponseEntity<Comunidade> getComunidadeAtivaByAdministradorId(@PathVariable Long id) {
        Optional<Administrador> optionalAdministrador = administradorRepository.findById(id);

        if (optionalAdministrador.isPresent()) {
            Administrador administrador = optionalAdministrador.get();
            Long comunidadeAtivaId = administrador.getComunidadeAtiva();

            // A null active id skips the community lookup and falls through to the final 404.
            if (comunidadeAtivaId != null) {
                Optional<Comunidade> optionalComunidade = comunidadeRepository.findById(comunidadeAtivaId);
                if (optionalComunidade.isPresent()) {
                    Comunidade comunidadeAtiva = optionalComunidade.get();
                    return ResponseEntity.ok(comunidadeAtiva);
                } else {
                    // Se a comunidade não existir com o ID fornecido
                    return ResponseEntity.notFound().build();
                }
            }
        }

        // Administrador inexistente ou sem comunidade ativa definida
        return ResponseEntity.notFound().build();
    }
    /**
     * Returns only the numeric id stored for the name, or a 404 when none matches.
     */
    @GetMapping("/getIdByNome")
    public ResponseEntity<Long> getIdByNome(@RequestParam String nome) {
        Optional<Administrador> optionalAdministrador = administradorRepository.findByNome(nome);

        if (optionalAdministrador.isPresent()) {
            Administrador administrador = optionalAdministrador.get();
            return ResponseEntity.ok(administrador.getId());
        } else {
            return ResponseEntity.notFound().build();
        }
    }

}
