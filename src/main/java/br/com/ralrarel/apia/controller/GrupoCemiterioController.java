/*
 * Exposes REST endpoints under /grupoCemiterio for managing a cemetery group's members, its
 * responsavel and its cemetery fees. Each handler loads the group, the dizimista or both through
 * the repositories. If any lookup finds nothing it returns an empty 404; otherwise it changes the
 * loaded entity and saves it. Moving a member out of a group also creates and saves a new group
 * for that member. Adding a fee goes through AsaasService before the group is saved.
 */
package br.com.ralrarel.apia.controller;

import br.com.ralrarel.apia.modelo.Dizimista;
import br.com.ralrarel.apia.modelo.GrupoCemiterio;
import br.com.ralrarel.apia.modelo.TaxaCemiterio;
import br.com.ralrarel.apia.repository.DizimistaRepository;
import br.com.ralrarel.apia.repository.GrupoCemiterioRepository;
import br.com.ralrarel.apia.service.AsaasService;

import java.io.IOException;
import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/grupoCemiterio")
public class GrupoCemiterioController {

    @Autowired
    private DizimistaRepository dizimistaRepository;

    @Autowired
    private GrupoCemiterioRepository grupoCemiterioRepository;

    /**
     * Used only by addTaxaCemiterioToGrupo, which passes it the fee, the group and the group's
     * administrador.
     */
    @Autowired
    private AsaasService asaasService;

    /**
     * The group is looked up first and the dizimista second. If either is absent the reply is the
     * same empty 404, so a client cannot tell which id was wrong. On success the group is saved,
     * and the loaded instance is returned as the body.
     */
    @PostMapping("/{grupoId}/addDizimista/{dizimistaId}")
    public ResponseEntity<GrupoCemiterio> addDizimistaToGrupo(@PathVariable Long grupoId, @PathVariable Long dizimistaId) {
        Optional<GrupoCemiterio> optionalGrupo = grupoCemiterioRepository.findById(grupoId);

        if (optionalGrupo.isPresent()) {
            GrupoCemiterio grupoCemiterio = optionalGrupo.get();

            Optional<Dizimista> optionalDizimista = dizimistaRepository.findById(dizimistaId);

            if (optionalDizimista.isPresent()) {
                Dizimista dizimista = optionalDizimista.get();
                grupoCemiterio.addDizimista(dizimista);
                grupoCemiterioRepository.save(grupoCemiterio);
                return ResponseEntity.ok(grupoCemiterio);
            } else {
                return ResponseEntity.notFound().build();
            }
        } else {
            return ResponseEntity.notFound().build();
        }
    }

    /**
     * Despite the DELETE verb, no row is deleted. The dizimista is moved from grupoId into a newly
     * created group, with itself as responsavel and member, and the response is the old group
     * after the removal.
     */
    @DeleteMapping("/{grupoId}/removeDizimista/{dizimistaId}")
    public ResponseEntity<GrupoCemiterio> removeDizimistaFromGrupo(@PathVariable Long grupoId, @PathVariable Long dizimistaId) {
        Optional<GrupoCemiterio> optionalGrupo = grupoCemiterioRepository.findById(grupoId);

        if (optionalGrupo.isPresent()) {
            GrupoCemiterio grupoCemiterio = optionalGrupo.get();

            Optional<Dizimista> optionalDizimista = dizimistaRepository.findById(dizimistaId);

            if (optionalDizimista.isPresent()) {
                Dizimista dizimista = optionalDizimista.get();
                
                // Crie um novo grupo para o dizimista a ser removido
                GrupoCemiterio novoGrupo = new GrupoCemiterio();
                novoGrupo.setResponsavel(dizimista); // Define o dizimista como responsável do novo grupo
                novoGrupo.addDizimista(dizimista);
                // The new group is stored before the dizimista is pointed at it, so the reference
                // set below is to a group that has already been saved.
                grupoCemiterioRepository.save(novoGrupo);
                
                // Atribua o novo grupo ao dizimista
                dizimista.setGrupoCemiterio(novoGrupo);
                dizimistaRepository.save(dizimista);
                
                // Remova o dizimista do grupo atual
                grupoCemiterio.removeDizimista(dizimista);
                // Taking the dizimista out of the old group is the last step. If an earlier save
                // throws, this step is not reached and the old group keeps the dizimista.
                grupoCemiterioRepository.save(grupoCemiterio);
                
                return ResponseEntity.ok(grupoCemiterio);
            } else {
                return ResponseEntity.notFound().build();
            }
        } else {
            return ResponseEntity.notFound().build();
        }
    }



    /**
     * Replaces the group's responsavel with the looked-up dizimista. Membership is left as it is,
     * and the code does not require the responsavel to be a member of the group.
     */
    @PutMapping("/{grupoId}/setResponsavel/{responsavelId}")
    public ResponseEntity<GrupoCemiterio> setResponsavelDoGrupo(@PathVariable Long grupoId, @PathVariable Long responsavelId) {
        Optional<GrupoCemiterio> optionalGrupo = grupoCemiterioRepository.findById(grupoId);

        if (optionalGrupo.isPresent()) {
            GrupoCemiterio grupoCemiterio = optionalGrupo.get();

            Optional<Dizimista> optionalResponsavel = dizimistaRepository.findById(responsavelId);

            if (optionalResponsavel.isPresent()) {
                Dizimista responsavel = optionalResponsavel.get();
                grupoCemiterio.setResponsavel(responsavel);
                grupoCemiterioRepository.save(grupoCemiterio);
                return ResponseEntity.ok(grupoCemiterio);
            } else {
                return ResponseEntity.notFound().build();
            }
        } else {
            return ResponseEntity.notFound().build();
        }
    }

    /**
     * Returns the whole group rather than a bare list, so clients read the members from the
     * returned group.
     */
    @GetMapping("/{grupoId}/listarDizimistas")
    public ResponseEntity<GrupoCemiterio> listarDizimistasDoGrupo(@PathVariable Long grupoId) {
        Optional<GrupoCemiterio> optionalGrupo = grupoCemiterioRepository.findById(grupoId);

        if (optionalGrupo.isPresent()) {
            GrupoCemiterio grupoCemiterio = optionalGrupo.get();
            return ResponseEntity.ok(grupoCemiterio);
        } else {
            return ResponseEntity.notFound().build();
        }
    }

    /**
     * Answers 404 both when the dizimista does not exist and when it exists but has no group
     * assigned.
     */
    @GetMapping("/getGrupoByDizimista/{dizimistaId}")
    public ResponseEntity<GrupoCemiterio> getGrupoByDizimista(@PathVariable Long dizimistaId) {
        Optional<Dizimista> optionalDizimista = dizimistaRepository.findById(dizimistaId);

        if (optionalDizimista.isPresent()) {
            Dizimista dizimista = optionalDizimista.get();

            if (dizimista.getGrupoCemiterio() != null) {
                return ResponseEntity.ok(dizimista.getGrupoCemiterio());
            } else {
                return ResponseEntity.notFound().build();
            }
        } else {
            return ResponseEntity.notFound().build();
        }
    }

    /**
     * The fee from the body is added to the group first. AsaasService.criarTaxa then receives the
     * group's administrador, the fee and the group, and the group is saved only after that call
     * returns. If criarTaxa throws IOException or InterruptedException, the save is skipped and
     * the exception leaves the handler. The response body is the fee object as it stands after
     * these calls.
     */
    @PostMapping("/{grupoId}/addTaxaCemiterio")
    public ResponseEntity<TaxaCemiterio> addTaxaCemiterioToGrupo(@PathVariable Long grupoId, @RequestBody TaxaCemiterio taxaCemiterio) throws IOException, InterruptedException {
        Optional<GrupoCemiterio> optionalGrupo = grupoCemiterioRepository.findById(grupoId);

        if (optionalGrupo.isPresent()) {
            GrupoCemiterio grupoCemiterio = optionalGrupo.get();
            Dizimista dizimista = grupoCemiterio.getAdministrador();
            grupoCemiterio.addTaxaCemiterio(taxaCemiterio);
            asaasService.criarTaxa(dizimista, taxaCemiterio, grupoCemiterio);
            grupoCemiterioRepository.save(grupoCemiterio); // Salve a GrupoCemiterio após adicionar a TaxaCemiterio
            return ResponseEntity.ok(taxaCemiterio);
        } else {
            return ResponseEntity.notFound().build();
        }
    }


    
    /**
     * Removal goes by fee id through the group's own removeTaxaCemiterioById. This handler does
     * not itself check that the fee exists; it saves and returns the group.
     */
    @DeleteMapping("/{grupoId}/removeTaxaCemiterio/{taxaCemiterioId}")
    public ResponseEntity<GrupoCemiterio> removeTaxaCemiterioFromGrupo(@PathVariable Long grupoId, @PathVariable Long taxaCemiterioId) {
        Optional<GrupoCemiterio> optionalGrupo = grupoCemiterioRepository.findById(grupoId);

        if (optionalGrupo.isPresent()) {
            GrupoCemiterio grupoCemiterio = optionalGrupo.get();
            grupoCemiterio.removeTaxaCemiterioById(taxaCemiterioId);
            grupoCemiterioRepository.save(grupoCemiterio);
            return ResponseEntity.ok(grupoCemiterio);
        } else {
            return ResponseEntity.notFound().build();
        }
    }

    

    /**
     * The existence check gives an empty 404 for an unknown id, and a found group is deleted and
     * answered with an empty 200.
     */
    @DeleteMapping("/{grupoId}")
    public ResponseEntity<?> removerGrupoCemiterio(@PathVariable Long grupoId) {
        Optional<GrupoCemiterio> optionalGrupo = grupoCemiterioRepository.findById(grupoId);
        if (optionalGrupo.isPresent()) {
            grupoCemiterioRepository.deleteById(grupoId);
            return ResponseEntity.ok().build();
        } else {
            return ResponseEntity.notFound().build();
        }
    }

    /**
     * Returns the fee list held by the group entity; no query is made on a fee repository.
     */
    @GetMapping("/{grupoId}/listarTaxasCemiterio")
    public ResponseEntity<List<TaxaCemiterio>> listarTaxasCemiterioDoGrupo(@PathVariable Long grupoId) {
        Optional<GrupoCemiterio> optionalGrupo = grupoCemiterioRepository.findById(grupoId);

        if (optionalGrupo.isPresent()) {
            GrupoCemiterio grupoCemiterio = optionalGrupo.get();
            List<TaxaCemiterio> taxasCemiterio = grupoCemiterio.getTaxasCemiterio();
            return ResponseEntity.ok(taxasCemiterio);
        } else {
            return ResponseEntity.notFound().build();
        }
    }

}
