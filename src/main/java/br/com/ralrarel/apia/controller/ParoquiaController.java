/*
 * Serves /paroquia endpoints for reading and saving parishes and for reaching the communities,
 * dizimistas and formações attached to them. Handlers load a Paroquia by id and return an empty
 * 404 when it is missing; otherwise they read from or extend its lists and save it. The dizimista
 * listing is not stored anywhere: it is built on each request by walking the parish's communities.
 * CrossOrigin lets the endpoints be called from pages served by other origins.
 */
package br.com.ralrarel.apia.controller;

import br.com.ralrarel.apia.modelo.Comunidade;
import br.com.ralrarel.apia.modelo.Dizimista;
import br.com.ralrarel.apia.modelo.Formacao;
import br.com.ralrarel.apia.modelo.Paroquia;
import br.com.ralrarel.apia.repository.ComunidadeRepository;
import br.com.ralrarel.apia.repository.FormacaoRepository;
import br.com.ralrarel.apia.repository.ParoquiaRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/paroquia")
@CrossOrigin
public class ParoquiaController {

	@Autowired
    private ParoquiaRepository paroquiaRepository;
	
    @Autowired
	private ComunidadeRepository comunidadeRepository;
    
    @Autowired
	private FormacaoRepository formacaoRepository;
    
	/**
	 * Returns every parish in one response with no paging, so the response grows with the table.
	 */
	@GetMapping("/getAll")
    public List<Paroquia> getAllParoquias() {
        return paroquiaRepository.findAll();
    }
	
    /**
     * orElse(null) turns the Optional into a null check, so any missing id gives an empty 404.
     */
    @GetMapping("/{paroquiaId}")
    public ResponseEntity<Paroquia> getParoquiaById(@PathVariable Long paroquiaId) {
        Paroquia paroquia = paroquiaRepository.findById(paroquiaId).orElse(null);
        if (paroquia != null) {
            return ResponseEntity.ok(paroquia);
        } else {
            return ResponseEntity.notFound().build();
        }
    }
    
    @GetMapping("/{paroquiaId}/comunidades")
    public ResponseEntity<List<Comunidade>> getComunidadesDaParoquia(@PathVariable Long paroquiaId) {
        Optional<Paroquia> optionalParoquia = paroquiaRepository.findById(paroquiaId);

        if (optionalParoquia.isPresent()) {
            Paroquia paroquia = optionalParoquia.get();
            List<Comunidade> comunidades = paroquia.getComunidades();
            return ResponseEntity.ok(comunidades);
        } else {
            return ResponseEntity.notFound().build();
        }
    }
	
	/**
	 * Spring Data's save inserts when the body has no id and updates when it has one. The returned
	 * entity carries the id that was assigned.
	 */
	@PostMapping("/save")
    public Paroquia saveParoquia(@RequestBody Paroquia paroquia) {
        return paroquiaRepository.save(paroquia);
    }
	
	/**
	 * The community from the body is attached through adicionarComunidade and is persisted only by
	 * saving the parish. The reply is the entity returned by that save.
	 */
	@PutMapping("/{paroquiaId}/addComunidade")
    public ResponseEntity<Paroquia> addComunidadeToParoquia(@PathVariable Long paroquiaId, @RequestBody Comunidade comunidade) {
        Optional<Paroquia> optionalParoquia = paroquiaRepository.findById(paroquiaId);

        if (optionalParoquia.isPresent()) {
            Paroquia paroquia = optionalParoquia.get();
            paroquia.adicionarComunidade(comunidade); // Adiciona a comunidade à paroquia
            Paroquia updatedParoquia = paroquiaRepository.save(paroquia); // Salva a paroquia atualizada
            return ResponseEntity.ok(updatedParoquia);
        } else {
            return ResponseEntity.notFound().build();
        }
    }

	/**
	 * Makes two lookups: the community by id, then the parish that holds it through
	 * findParoquiaByComunidade. A missing community and a community with no parish both fall
	 * through to the same 404.
	 */
	@GetMapping("/paroquiaByComunidadeId/{comunidadeId}")
    public ResponseEntity<Paroquia> getParoquiaByComunidadeId(@PathVariable Long comunidadeId) {
        Optional<Comunidade> optionalComunidade = comunidadeRepository.findById(comunidadeId);
        
        if (optionalComunidade.isPresent()) {
            Comunidade comunidade = optionalComunidade.get();
            Paroquia paroquia = paroquiaRepository.findParoquiaByComunidade(comunidade);
            if (paroquia != null) {
                return ResponseEntity.ok(paroquia);
            }
        }
        
        return ResponseEntity.notFound().build();
    }
	
	/**
	 * Builds the list by concatenating each community's dizimistas in community order, without
	 * removing duplicates. For communities holding 3 and 2 dizimistas the reply lists 5, with the
	 * first community's three first. A parish whose community list is empty gives 200 with an
	 * empty list.
	 */
	@GetMapping("/{paroquiaId}/dizimistas")
    public ResponseEntity<List<Dizimista>> getDizimistasDaParoquia(@PathVariable Long paroquiaId) {
        Optional<Paroquia> optionalParoquia = paroquiaRepository.findById(paroquiaId);

        if (optionalParoquia.isPresent()) {
            Paroquia paroquia = optionalParoquia.get();
            List<Comunidade> comunidades = paroquia.getComunidades();
            List<Dizimista> dizimistasDaParoquia = new ArrayList<>();

            for (Comunidade comunidade : comunidades) {
                List<Dizimista> dizimistasDaComunidade = comunidade.getDizimistas();
                dizimistasDaParoquia.addAll(dizimistasDaComunidade);
            }

            return ResponseEntity.ok(dizimistasDaParoquia);
        } else {
            return ResponseEntity.notFound().build();
        }
    }
	
	@PostMapping("/{paroquiaId}/addFormacao")
    public ResponseEntity<Paroquia> addFormacaoToParoquia(@PathVariable Long paroquiaId, @RequestBody Formacao formacao) {
        Optional<Paroquia> optionalParoquia = paroquiaRepository.findById(paroquiaId);

        if (optionalParoquia.isPresent()) {
            Paroquia paroquia = optionalParoquia.get();
            // The formação gets its parish before it is saved, so the stored record already refers
            // to the parish. The instance returned by save, not the request body, is then added to
            // the parish's list and the parish is saved.
            formacao.setParoquia(paroquia); // Adiciona a paroquia à formação
            Formacao savedFormacao = formacaoRepository.save(formacao); // Salva a formação
            paroquia.adicionarFormacao(savedFormacao); // Adiciona a formação à paroquia
            paroquiaRepository.save(paroquia); // Salva a paroquia atualizada
            return ResponseEntity.ok(paroquia);
        } else {
            return ResponseEntity.notFound().build();
        }
    }
	
	/**
	 * Reads the list kept on the parish entity; no separate query on FormacaoRepository is made.
	 */
	@GetMapping("/{paroquiaId}/formacoes")
    public ResponseEntity<List<Formacao>> getFormacoesDaParoquia(@PathVariable Long paroquiaId) {
        Optional<Paroquia> optionalParoquia = paroquiaRepository.findById(paroquiaId);

        if (optionalParoquia.isPresent()) {
            Paroquia paroquia = optionalParoquia.get();
            List<Formacao> formacoes = paroquia.getFormacoes(); // Obtém a lista de formações da paroquia
            return ResponseEntity.ok(formacoes);
        } else {
            return ResponseEntity.notFound().build();
        }
    }

}
