/*
 * Receives payment notifications posted to /webhookAsaas and copies the payment's status and
 * receipt URL onto the matching local record. The payment id is looked up first among Contribuicao
 * records and then among TaxaCemiterio records, both by their idAsaas field. The first match is
 * updated and saved. A body without payment data gets a 400, and an id that matches neither kind
 * of record gets a 404.
 */
package br.com.ralrarel.apia.controller;

import br.com.ralrarel.apia.modelo.AsaasWebhook;
import br.com.ralrarel.apia.modelo.Contribuicao;
import br.com.ralrarel.apia.modelo.TaxaCemiterio;
import br.com.ralrarel.apia.repository.ContribuicaoRepository;
import br.com.ralrarel.apia.repository.TaxaCemiterioRepository;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/webhookAsaas")
@CrossOrigin
public class AsaasWebhookController {

    @Autowired
    private ContribuicaoRepository contribuicaoRepository;
    @Autowired
    private TaxaCemiterioRepository taxaCemiterioRepository;


    @PostMapping
    public ResponseEntity<String> handleWebhook(@RequestBody AsaasWebhook webhook) {
        // The presence check comes first because each of the next three lines dereferences
        // getPayment().
        if (webhook.getPayment() == null) {
            return ResponseEntity.badRequest().body("Payment information is missing");
        }

        String paymentId = webhook.getPayment().getId();
        String status = webhook.getPayment().getStatus();
        String transactionReceiptUrl = webhook.getPayment().getTransactionReceiptUrl();

        // Contribuicao is checked first. If the same payment id were stored on both kinds of
        // record, only the Contribuicao would be updated.
        Optional<Contribuicao> optionalContribuicao = contribuicaoRepository.findByIdAsaas(paymentId);

        if (optionalContribuicao.isPresent()) {
            Contribuicao contribuicao = optionalContribuicao.get();
            // Status and receipt URL are copied verbatim, so a notification that carries a null
            // URL clears any URL stored earlier.
            contribuicao.setStatus(status);
            contribuicao.setUrlRecibo(transactionReceiptUrl);
            contribuicaoRepository.save(contribuicao);
            return ResponseEntity.ok("Webhook processed successfully");
        }

        // Se não encontrou contribuição, verifica pagamento de taxa de cemitério
        Optional<TaxaCemiterio> optionalTaxa = taxaCemiterioRepository.findByIdAsaas(paymentId);
        if (optionalTaxa.isPresent()) {
            TaxaCemiterio taxaCemiterio = optionalTaxa.get();
            // Updated in the same way as the contribution branch: status and URL are overwritten
            // with the incoming values, whatever they are.
            taxaCemiterio.setStatus(status);
            taxaCemiterio.setUrlRecibo(transactionReceiptUrl);
            taxaCemiterioRepository.save(taxaCemiterio);
            return ResponseEntity.ok("Webhook processed successfully");
        }

        // Reached only when neither repository knows the payment id. Nothing is saved in that
        // case.
        return ResponseEntity.status(HttpStatus.NOT_FOUND).body("Payment not found");
    }
}
