/*
 * Runs every morning, finds dizimistas whose birthday is today and posts a JSON message for each
 * one to a configured webhook URL. The scheduled method loads all communities with their
 * dizimistas in one query and filters by month and day. For each match it calls the sending
 * method, which normalizes the phone, builds the JSON body and sends it asynchronously, logging
 * success or failure when the response arrives.
 */
package br.com.ralrarel.apia.service;

import br.com.ralrarel.apia.modelo.Comunidade;
import br.com.ralrarel.apia.modelo.Dizimista;
import br.com.ralrarel.apia.repository.ComunidadeRepository;

import jakarta.persistence.EntityManager;
import jakarta.persistence.PersistenceContext;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
@EnableScheduling
public class EnvioWhatsappService {

    @Autowired
    private ComunidadeRepository comunidadeRepository;

    @PersistenceContext
    private EntityManager entityManager;

    /**
     * The endpoint comes from the whatsapp.endpoint-url property, with a default used when the
     * property is not set.
     */
    @Value("${whatsapp.endpoint-url:https://hook.us1.make.com/YOUR_WEBHOOK_ID}")
    private String endpointUrl;

    /**
     * The cron fields are second, minute, hour, day, month and weekday, so this fires daily at
     * 08:00:00 in the server's time zone.
     */
    @Scheduled(cron = "0 00 08 * * *")
    public void verificarAniversariantes() {//método para verificar se existe aniversariante 
        LocalDate hoje = LocalDate.now();

        // Obtenha todos os dizimistas de todas as comunidades
        List<Comunidade> comunidades = entityManager.createQuery(
                "SELECT DISTINCT c FROM Comunidade c JOIN FETCH c.dizimistas", Comunidade.class
        ).getResultList();

        // Matching on month and day alone ignores the year, so a birthday on February 29 matches
        // only in leap years.
        comunidades.forEach(comunidade -> comunidade.getDizimistas().stream()
                .filter(dizimista -> dizimista.getNascimento().getMonth() == hoje.getMonth()
                        && dizimista.getNascimento().getDayOfMonth() == hoje.getDayOfMonth())
                .forEach(dizimista -> {

                    System.out.println("Mensagem para " + dizimista.getNome());
                    try {
                        enviarMensagemAniversario(dizimista);
                    } catch (IOException | InterruptedException e) {
                        e.printStackTrace();
                    }

                }));
    }

    /**
     * The returned future completes after the response is logged, but verificarAniversariantes
     * does not wait on it, so messages go out concurrently.
     */
    private CompletableFuture<Void> enviarMensagemAniversario(Dizimista dizimista) throws IOException, InterruptedException {
        try {

            String telefoneFormatado = dizimista.getTelefone().replaceAll("[^0-9]", "");
            // Strips leading zeros but keeps the last digit, so "0055" becomes "55" and "000"
            // becomes "0".
            telefoneFormatado = telefoneFormatado.replaceFirst("^0+(?!$)", "");
            // After the previous step a string can start with "0" only when it is exactly "0",
            // which then becomes "40".
            if (telefoneFormatado.startsWith("0")) {
                telefoneFormatado = "4" + telefoneFormatado;
            }

            // escapa o nome para que não quebre o JSON
            String nomeEscapado = String.valueOf(dizimista.getNome()).replace("\\", "\\\\").replace("\"", "\\\"");
            String jsonBody = "{\"nome\": \"" + nomeEscapado + "\", \"telefone\": \"" + telefoneFormatado + "\", \"tipo\": \"aniversario\"}";

            HttpClient client = HttpClient.newHttpClient();

            HttpRequest request = HttpRequest.newBuilder()
                    .uri(new URI(endpointUrl))
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(jsonBody))
                    .build();


            return client.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                    .handle((response, erro) -> {
                        // Only status 200 is logged as success; any other code, including other
                        // 2xx codes, and a failed connection are logged as a failure.
                        if (erro == null && response.statusCode() == 200) {
                            System.out.println("Mensagem de aniversário enviada com sucesso para: " + dizimista.getNome());
                        } else {
                            System.out.println("Falha ao enviar mensagem de aniversário para: " + dizimista.getNome());
                        }
                        return null;
                    });

        } catch (URISyntaxException e) {
            e.printStackTrace();
            return CompletableFuture.completedFuture(null);
        }
    }

}
