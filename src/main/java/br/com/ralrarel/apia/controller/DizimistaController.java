/*
 * Handles Dizimista records: creating one inside the calling administrator's active community,
 * updating one, and searching by name. The save and update endpoints take a bearer token and turn
 * it into an administrator name through TokenService, answering 401 when that name is empty. They
 * then pass the name on to AsaasService along with the record.
 */
package br.com.ralrarel.apia.controller;

import br.com.ralrarel.apia.Security.TokenService;
import br.com.ralrarel.apia.modelo.Administrador;
import br.com.ralrarel.apia.modelo.Comunidade;
import br.com.ralrarel.apia.modelo.Dizimista;
import br.com.ralrarel.apia.modelo.GrupoCemiterio;
import br.com.ralrarel.apia.repository.AdministradorRepository;
import br.com.ralrarel.apia.repository.ComunidadeRepository;
import br.com.ralrarel.apia.repository.DizimistaRepository;
import br.com.ralrarel.apia.repository.GrupoCemiterioRepository;
import br.com.ralrarel.apia.service.AsaasService;

import java.io.IOException;
import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.CrossOrigin;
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
@RequestMapping("/dizimista")
@CrossOrigin
public class DizimistaController {

    @Autowired
    private DizimistaRepository dizimistaRepository;

    @Autowired
    private ComunidadeRepository comunidadeRepository;

    @Autowired
    private AdministradorRepository administradorRepository;

    @Autowired
    private GrupoCemiterioRepository grupoCemiterioRepository;

    @Autowired
    private AsaasService asaasService;

    @Autowired
    private TokenService tokenService;

    // Salva o dizimista na comunidade ativa do administrador, com um grupo de cemitério próprio, e o cadastra na Asaas
    @Transactional
    @PostMapping("/save")
    public ResponseEntity<Dizimista> salvarDizimista(@RequestHeader("Authorization") String authorizationHeader,
                                                     @RequestBody Dizimista dizimista) throws IOException, InterruptedException {
        // replace strips every "Bearer " occurrence; a header without the prefix goes to
        // validation unchanged.
        String nomeAdministrador = tokenService.validateToken(authorizationHeader.replace("Bearer ", ""));
        // validateToken returns an empty string for a bad or expired token, so an empty name is
        // the only failure signal checked here.
        if (nomeAdministrador.isEmpty()) {
            return ResponseEntity.status(HttpStatus.UNAUTHORIZED).body(null);
        }
        // get() throws if no administrator has this name. The next line throws in the same way if
        // the active community id matches no row.
        Administrador administrador = administradorRepository.findByNome(nomeAdministrador).get();
        // With no active community set, the id is null, and Spring Data's findById rejects a null
        // id with an exception.
        Comunidade comunidade = comunidadeRepository.findById(administrador.getComunidadeAtiva()).get();

        // The record is saved first so it has its generated id before the community list and the
        // group refer to it.
        dizimistaRepository.save(dizimista);
        // The community was loaded in this transaction, so adding to its list is written to the
        // join table at commit without an explicit save.
        comunidade.getDizimistas().add(dizimista);

        // Each new dizimista gets a group of its own, built from it and also given it as a member
        // before the group is saved.
        GrupoCemiterio grupoCemiterio = new GrupoCemiterio(dizimista);
        grupoCemiterio.addDizimista(dizimista);
        grupoCemiterioRepository.save(grupoCemiterio);

        // The Asaas customer is created last, with the administrator's name and the saved record.
        // An unchecked exception from this call rolls back the writes above.
        asaasService.criarClienteAsaas(nomeAdministrador, dizimista);
        return ResponseEntity.ok(dizimista);
    }

    @PutMapping("/{id}")
    public ResponseEntity<Dizimista> atualizarDizimista(@RequestHeader("Authorization") String authorizationHeader,
                                                        @PathVariable Long id,
                                                        @RequestBody Dizimista dizimista) throws IOException, InterruptedException {
        // This runs the same token check as the save endpoint.
        String nomeAdministrador = tokenService.validateToken(authorizationHeader.replace("Bearer ", ""));
        if (nomeAdministrador.isEmpty()) {
            return ResponseEntity.status(HttpStatus.UNAUTHORIZED).body(null);
        }
        // The id in the path, not any id in the body, selects the record; a missing record answers
        // 404.
        Optional<Dizimista> optionalDizimista = dizimistaRepository.findById(id);
        if (optionalDizimista.isEmpty()) {
            return ResponseEntity.notFound().build();
        }
        // Mantém o que o corpo não traz: o cliente na Asaas, o grupo e as contribuições
        Dizimista existente = optionalDizimista.get();
        // Setting the path id makes the body object stand for the stored row. grupoCemiterio is
        // @JsonIgnore, so a request body can never carry it, and it has to be copied over.
        dizimista.setId(id);
        dizimista.setIdAsaas(existente.getIdAsaas());
        dizimista.setGrupoCemiterio(existente.getGrupoCemiterio());
        dizimista.setContribuicoes(existente.getContribuicoes());
        asaasService.atualizarClienteAsaas(nomeAdministrador, dizimista);
        // The response is re-read from the repository after the Asaas call rather than echoing the
        // request body.
        return ResponseEntity.ok(dizimistaRepository.findById(id).get());
    }

    @GetMapping("/findByNome")
    public List<Dizimista> findByNome(@RequestParam String nome) {
        // This is a substring match on the name; no token is read for this search.
        return dizimistaRepository.findByNomeContaining(nome);
    }
}
