/*
 * Provides create, read, update and delete endpoints under /taxacemiterio for cemetery fees, each
 * backed directly by TaxaCemiterioRepository. Unknown ids give an empty 404. Creation and update
 * apply small server-side rules before saving.
 */
package br.com.ralrarel.apia.controller;

import br.com.ralrarel.apia.modelo.TaxaCemiterio;
import br.com.ralrarel.apia.repository.TaxaCemiterioRepository;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/taxacemiterio")
@CrossOrigin
public class TaxaCemiterioController {

	@Autowired
    private TaxaCemiterioRepository taxaCemiterioRepository;
	
	/**
	 * Any data sent in the body is overwritten with the server's current time. The reply is 201
	 * Created with the saved fee.
	 */
	@PostMapping("/save")
    public ResponseEntity<TaxaCemiterio> createTaxaCemiterio(@RequestBody TaxaCemiterio taxaCemiterio) {
        taxaCemiterio.setData(LocalDateTime.now()); // Define a data atual
        TaxaCemiterio novaTaxaCemiterio = taxaCemiterioRepository.save(taxaCemiterio);
        return ResponseEntity.status(HttpStatus.CREATED).body(novaTaxaCemiterio);
    }

    @GetMapping("/getAll")
    public List<TaxaCemiterio> getAllTaxasCemiterio() {
        return taxaCemiterioRepository.findAll();
    }

    @GetMapping("/{taxaCemiterioId}")
    public ResponseEntity<TaxaCemiterio> getTaxaCemiterioById(@PathVariable Long taxaCemiterioId) {
        Optional<TaxaCemiterio> optionalTaxaCemiterio = taxaCemiterioRepository.findById(taxaCemiterioId);
        // map turns a found fee into a 200, and orElseGet builds the 404 only when nothing was
        // found.
        return optionalTaxaCemiterio.map(ResponseEntity::ok)
                .orElseGet(() -> ResponseEntity.notFound().build());
    }

    /**
     * The body replaces the stored fee as a whole. Its id is forced to the path id and its group
     * is copied from the stored record, so neither can be changed through this call. Every other
     * field is saved as the body carries it.
     */
    @PutMapping("/{taxaCemiterioId}")
    public ResponseEntity<TaxaCemiterio> updateTaxaCemiterio(@PathVariable Long taxaCemiterioId, @RequestBody TaxaCemiterio taxaCemiterioAtualizada) {
        Optional<TaxaCemiterio> optionalTaxaCemiterio = taxaCemiterioRepository.findById(taxaCemiterioId);
        if (optionalTaxaCemiterio.isPresent()) {
            taxaCemiterioAtualizada.setId(taxaCemiterioId);
            taxaCemiterioAtualizada.setGrupoCemiterio(optionalTaxaCemiterio.get().getGrupoCemiterio());
            return ResponseEntity.ok(taxaCemiterioRepository.save(taxaCemiterioAtualizada));
        } else {
            return ResponseEntity.notFound().build();
        }
    }

    /**
     * Replies 204 No Content after deleting, or 404 when the id is unknown.
     */
    @DeleteMapping("/{taxaCemiterioId}")
    public ResponseEntity<Void> deleteTaxaCemiterio(@PathVariable Long taxaCemiterioId) {
        Optional<TaxaCemiterio> optionalTaxaCemiterio = taxaCemiterioRepository.findById(taxaCemiterioId);
        if (optionalTaxaCemiterio.isPresent()) {
            taxaCemiterioRepository.deleteById(taxaCemiterioId);
            return ResponseEntity.noContent().build();
        } else {
            return ResponseEntity.notFound().build();
        }
    }
	
	
}
