/*
 * Exposes create, read, update and delete endpoints for Contribuicao records under /contribuicao,
 * each going straight to ContribuicaoRepository. Creation stamps the record with the current
 * server time. Updates replace the stored record with the request body but carry over its
 * dizimista. Lookups, updates and deletes of an unknown id answer 404.
 */
package br.com.ralrarel.apia.controller;

import br.com.ralrarel.apia.modelo.Contribuicao;
import br.com.ralrarel.apia.repository.ContribuicaoRepository;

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
@RequestMapping("/contribuicao")
@CrossOrigin
public class ContribuicaoController {

    @Autowired
    private ContribuicaoRepository contribuicaoRepository;

    // Criar uma nova contribuição
    @PostMapping("/save")
    public ResponseEntity<Contribuicao> createContribuicao(@RequestBody Contribuicao contribuicao) {
        // Any data value sent in the body is overwritten with the server clock, so the client
        // cannot choose the creation time. The reply is 201 with the entity as save returned it.
        contribuicao.setData(LocalDateTime.now());
        Contribuicao novaContribuicao = contribuicaoRepository.save(contribuicao);
        return ResponseEntity.status(HttpStatus.CREATED).body(novaContribuicao);
    }

    // Obter todas as contribuições
    @GetMapping("/getAll")
    public List<Contribuicao> getAllContribuicoes() {
        // Returns every stored contribution, with no paging or filtering by dizimista.
        return contribuicaoRepository.findAll();
    }

    // Obter uma contribuição por ID
    @GetMapping("/{contribuicaoId}")
    public ResponseEntity<Contribuicao> getContribuicaoById(
            @PathVariable Long contribuicaoId) {
        Optional<Contribuicao> optionalContribuicao = contribuicaoRepository.findById(contribuicaoId);
        // map wraps a found entity in a 200, and orElseGet builds the 404 only when the Optional
        // is empty.
        return optionalContribuicao.map(ResponseEntity::ok)
                .orElseGet(() -> ResponseEntity.notFound().build());
    }

    // Atualizar uma contribuição por ID, mantendo o dizimista da contribuição salva
    @PutMapping("/{contribuicaoId}")
    public ResponseEntity<Contribuicao> updateContribuicao(
            @PathVariable Long contribuicaoId,
            @RequestBody Contribuicao contribuicaoAtualizada) {
        Optional<Contribuicao> optionalContribuicao = contribuicaoRepository.findById(contribuicaoId);
        if (optionalContribuicao.isPresent()) {
            // Forcing the path id makes save overwrite the existing row. Every other field, data
            // included, is taken from the body as sent, so leaving one out replaces the stored
            // value with whatever the body maps to, unlike on creation.
            contribuicaoAtualizada.setId(contribuicaoId);
            contribuicaoAtualizada.setDizimista(optionalContribuicao.get().getDizimista());
            return ResponseEntity.ok(contribuicaoRepository.save(contribuicaoAtualizada));
        } else {
            return ResponseEntity.notFound().build();
        }
    }

    // Excluir uma contribuição por ID
    @DeleteMapping("/{contribuicaoId}")
    public ResponseEntity<Void> deleteContribuicao(
            @PathVariable Long contribuicaoId) {
        // The lookup only decides between 204 and 404, and deleteById runs only when the record
        // exists.
        Optional<Contribuicao> optionalContribuicao = contribuicaoRepository.findById(contribuicaoId);
        if (optionalContribuicao.isPresent()) {
            contribuicaoRepository.deleteById(contribuicaoId);
            return ResponseEntity.noContent().build();
        } else {
            return ResponseEntity.notFound().build();
        }
    }
}
