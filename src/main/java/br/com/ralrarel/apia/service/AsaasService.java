/*
 * Talks to the Asaas payments REST API over java.net.http: it registers and updates dizimistas as
 * customers, creates charges for contributions and cemetery fees, and marks cash charges as
 * received at once. Each call authenticates with a community's codePay, found through the
 * administrator's active community or the community holding the dizimista. That token is also
 * copied into the shared tokenAcesso field, which listaClientes reads, so listaClientes depends on
 * an earlier call having set it. Charge methods parse the Jackson response, copy id, status, net
 * value and invoice URL onto the entity and save it.
 */
package br.com.ralrarel.apia.service;

import br.com.ralrarel.apia.modelo.Administrador;
import br.com.ralrarel.apia.modelo.Comunidade;
import br.com.ralrarel.apia.modelo.Contribuicao;
import br.com.ralrarel.apia.modelo.Dizimista;
import br.com.ralrarel.apia.modelo.GrupoCemiterio;
import br.com.ralrarel.apia.modelo.TaxaCemiterio;
import br.com.ralrarel.apia.repository.AdministradorRepository;
import br.com.ralrarel.apia.repository.ComunidadeRepository;
import br.com.ralrarel.apia.repository.ContribuicaoRepository;
import br.com.ralrarel.apia.repository.DizimistaRepository;
import br.com.ralrarel.apia.repository.GrupoCemiterioRepository;
import br.com.ralrarel.apia.repository.TaxaCemiterioRepository;

import com.fasterxml.jackson.core.io.JsonStringEncoder;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.LocalDateTime;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class AsaasService {

    /**
     * Base URL of the Asaas API; when asaas.url-api is not configured the sandbox v3 endpoint
     * after the colon is used, and each request appends a path such as /customers or /payments.
     */
    @Value("${asaas.url-api:https://sandbox.asaas.com/api/v3}")
    private String urlApi;
    /**
     * Holds the token most recently set by any method; it is shared across calls on this service
     * instance and is the only token listaClientes sends.
     */
    private String tokenAcesso = ""; //Comunidade conta Asaas
    private String carteiraAdriel = "<WALLET_ID>";
    private float percentualAdriel = 1.50f; //Percentual recebido
    private String carteiraLucas;


    @Autowired
    private DizimistaRepository dizimistaRepository;
    @Autowired
    private ContribuicaoRepository contribuicaoRepository;
    @Autowired
    private GrupoCemiterioRepository grupoCemiterioRepository;
    @Autowired
    private TaxaCemiterioRepository taxaCemiterioRepository;
    @Autowired
    private ComunidadeRepository comunidadeRepository;
    @Autowired
    private AdministradorRepository administradorRepository;


    //Escapa o texto para uso dentro de uma string JSON
    private static String json(Object valor) {
        // quoteAsString escapes quotes, backslashes and control characters without adding
        // surrounding quotes, so the result fits inside the quotes already in the format strings;
        // for example a"b becomes a\"b, and a null value becomes the text null through
        // String.valueOf.
        return new String(JsonStringEncoder.getInstance().quoteAsString(String.valueOf(valor)));
    }

    /**
     * Only stores the named administrator's active community token in tokenAcesso for a later
     * listaClientes call; nothing is returned.
     */
    public void getCodePay (String administrador_nome){

        tokenAcesso = codePayDoAdministrador(administrador_nome);

    }

    /**
     * Resolves administrator name to active community id to that community's codePay; each
     * Optional is opened with get(), so an unknown name or community id ends in
     * NoSuchElementException before any request is sent.
     */
    private String codePayDoAdministrador(String administrador_nome) {
        //recuperando a comunidade
        Optional<Administrador> adm = administradorRepository.findByNome(administrador_nome);
        long comId = adm.get().getComunidadeAtiva();
        Optional<Comunidade> comunidade = comunidadeRepository.findById(comId);
        return comunidade.get().getCodePay();
    }

    /**
     * Lists customers with whatever token tokenAcesso holds and only prints the raw response body;
     * nothing is parsed or returned.
     */
    public void listaClientes() throws IOException, InterruptedException {

        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(urlApi + "/customers"))
                .header("accept", "application/json")
                .header("access_token", tokenAcesso)

                .method("GET", HttpRequest.BodyPublishers.noBody())

                .build();

        // A new HttpClient is built per call; send blocks until the whole body arrives and passes
        // IOException or InterruptedException up to the caller.
        HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
        System.out.println(response.body());

    }

    /**
     * Registers the dizimista as an Asaas customer of the administrator's active community and
     * stores the returned customer id on the entity; the dizimista must have an Endereco, since
     * its fields are read without null checks.
     */
    public void criarClienteAsaas(String nomeAdministrador, Dizimista dizimista) throws IOException, InterruptedException {

        // The token is also kept in tokenAcesso so a later listaClientes call targets the same
        // account.
        String token = codePayDoAdministrador(nomeAdministrador);
        tokenAcesso = token;

        //preparaçao dos dados da requisição
        String jsonBody = String.format("{\"name\":\"%s\",\"cpfCnpj\":\"%s\",\"email\":\"%s\",\"mobilePhone\":\"%s\",\"address\":\"%s\",\"addressNumber\":\"%s\",\"complement\":\"%s\",\"province\":\"%s\",\"postalCode\":\"%s\",\"externalReference\":\"%s\",\"notificationDisabled\":\"true\"}",
                json(dizimista.getNome()), json(dizimista.getCpf()), json(dizimista.getEmail()), json(dizimista.getTelefone()), json(dizimista.getEndereco().getRua()), dizimista.getEndereco().getNumero(), json(dizimista.getEndereco().getComplemento()), json(dizimista.getEndereco().getBairro()), dizimista.getEndereco().getCep(), dizimista.getId());

        //Envio da Requisição
        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(urlApi + "/customers"))
                .header("accept", "application/json")
                .header("content-type", "application/json")
                .header("access_token", token)
                .method("POST", HttpRequest.BodyPublishers.ofString(jsonBody))
                .build();

        HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());

        //recuperando código criado pela asaas

        ObjectMapper objectMapper = new ObjectMapper();
        // The body is parsed whatever the HTTP status; if it has no id field, get returns null and
        // asText throws NullPointerException, so the dizimista is not saved.
        JsonNode rootNode = objectMapper.readTree(response.body());
        String asaasCustomerId = rootNode.get("id").asText(); // Obtém o valor associado à chave "id"

        // The id is set and saved only after it was read, so a failed registration leaves the
        // stored dizimista unchanged.
        dizimista.setIdAsaas(asaasCustomerId);
        dizimistaRepository.save(dizimista);
    }


    /**
     * Creates an Asaas charge for a contribution under the dizimista's community account; the
     * dizimista needs an Asaas customer id already, normally set by criarClienteAsaas, because it
     * is sent as the customer field.
     */
    public void criarCobranca ( Dizimista dizimista, Contribuicao contribuicao) throws IOException, InterruptedException {

        //Pegando o codepay da comunidade do dizimista
        Optional<Comunidade> optionalComunidade  = comunidadeRepository.findByDizimistasId(dizimista.getId());
        // findByDizimistasId picks the community whose dizimistas include this one; get() throws
        // NoSuchElementException if there is none.
        String token = optionalComunidade.get().getCodePay();
        tokenAcesso = token;

        //acertando a data
        LocalDateTime dataContribuicao = contribuicao.getData();
        // Due date is five days after the contribution's date-time; only the date part is sent,
        // written by LocalDate in ISO year-month-day form.
        LocalDateTime dataVencimento = dataContribuicao.plusDays(5);  // Adiciona 5 dias

        // Holds the Asaas billingType for the body below, where valor goes in unquoted as a JSON
        // number and the contribution id as externalReference; a null id is written as the text
        // null.
        String tipoOperacao;

        // Maps the form labels to Asaas billing types; matching is exact and case-sensitive,
        // including the accent in Cartão, and a null operacao throws NullPointerException here.
        if (contribuicao.getOperacao().equals("PIX")) {
            tipoOperacao = "PIX";
        } else if (contribuicao.getOperacao().equals("Dinheiro")) {
            // Dinheiro is sent as UNDEFINED and settled afterwards through the receiveInCash call
            // below.
            tipoOperacao = "UNDEFINED";
        } else if (contribuicao.getOperacao().equals("Cartão")) {
            tipoOperacao = "CREDIT_CARD";
        } else if (contribuicao.getOperacao().equals("Boleto")) {
            tipoOperacao = "BOLETO";
        } else {
            // Any other label, such as lower-case pix, also falls back to UNDEFINED.
            tipoOperacao = "UNDEFINED";
        }

        //Preparando o json
        String jsonBody = String.format("{\"billingType\":\"%s\",\"customer\":\"%s\",\"value\":%s,\"dueDate\":\"%s\",\"description\":\"%s\",\"externalReference\":\"%s\"}",
                tipoOperacao, dizimista.getIdAsaas(), contribuicao.getValor(), dataVencimento.toLocalDate(), json(contribuicao.getDescricao()), contribuicao.getId());

        //Enviando requisição
        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(urlApi + "/payments"))
                .header("accept", "application/json")
                .header("content-type", "application/json")
                .header("access_token", token)
                .method("POST", HttpRequest.BodyPublishers.ofString(jsonBody))
                .build();

        HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());

        //recuperando código criado pela asaas

        ObjectMapper objectMapper = new ObjectMapper();
        // The response must contain id, netValue, status and invoiceUrl; any missing one makes get
        // return null and the following call throw, before the contribution is saved.
        JsonNode rootNode = objectMapper.readTree(response.body());
        String asaasPaymentId = rootNode.get("id").asText(); // Obtém o valor associado à chave "id"
        contribuicao.setIdAsaas(asaasPaymentId);
        // netValue is the amount after Asaas fees, kept apart from the requested valor.
        contribuicao.setValorAsaas(rootNode.get("netValue").floatValue());
        contribuicao.setStatus(rootNode.get("status").asText());
        contribuicao.setUrlPagamento(rootNode.get("invoiceUrl").asText());
        // Links the contribution to its payer here, so callers need not set it beforehand.
        contribuicao.setDizimista(dizimista);

        // Saved before the cash branch, so the charge data persists even if the cash confirmation
        // request fails.
        contribuicaoRepository.save(contribuicao);


        //Se o pagamento for dinheiro chamar a confirmação do recebimento
        if (contribuicao.getOperacao().equals("Dinheiro")){
            // For cash, the charge is marked as received at once; that call overwrites status,
            // valorAsaas and the URLs and saves the contribution again.
            confirmReciveCash(dizimista, contribuicao);
        }

        System.out.println(response.body());
    }

    /**
     * Same flow as criarCobranca for a cemetery fee: the dizimista supplies the community token
     * and the Asaas customer id, while the fee is linked to grupoCemiterio instead of to the
     * dizimista.
     */
    public void criarTaxa(Dizimista dizimista, TaxaCemiterio taxa, GrupoCemiterio grupoCemiterio) throws IOException, InterruptedException {

        //Pegando o codepay da comunidade do dizimista
        Optional<Comunidade> optionalComunidade = comunidadeRepository.findByDizimistasId(dizimista.getId());
        String token = optionalComunidade.get().getCodePay();
        tokenAcesso = token;

        //acertando a data
        LocalDateTime dataContribuicao = taxa.getData();
        LocalDateTime dataVencimento = dataContribuicao.plusDays(5);  // Adiciona 5 dias


        // Holds the billingType; as for contributions, valor is sent as an unquoted number and the
        // fee id as externalReference.
        String tipoOperacao;

        // Same label mapping as in criarCobranca; both copies must change together to keep
        // contributions and fees billed alike.
        if (taxa.getOperacao().equals("PIX")) {
            tipoOperacao = "PIX";
        } else if (taxa.getOperacao().equals("Dinheiro")) {
            tipoOperacao = "UNDEFINED";
        } else if (taxa.getOperacao().equals("Cartão")) {
            tipoOperacao = "CREDIT_CARD";
        } else if (taxa.getOperacao().equals("Boleto")) {
            tipoOperacao = "BOLETO";
        } else {
            tipoOperacao = "UNDEFINED";
        }

        //Preparando o json
        String jsonBody = String.format("{\"billingType\":\"%s\",\"customer\":\"%s\",\"value\":%s,\"dueDate\":\"%s\",\"description\":\"%s\",\"externalReference\":\"%s\"}",
                tipoOperacao, dizimista.getIdAsaas(), taxa.getValor(), dataVencimento.toLocalDate(), json(taxa.getDescricao()), taxa.getId());

        //Enviando requisição
        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(urlApi + "/payments"))
                .header("accept", "application/json")
                .header("content-type", "application/json")
                .header("access_token", token)
                .method("POST", HttpRequest.BodyPublishers.ofString(jsonBody))
                .build();

        HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());

        //Recuperando os dados da resposta do json
        ObjectMapper objectMapper = new ObjectMapper();
        JsonNode rootNode = objectMapper.readTree(response.body());
        // As with contributions, a missing id, netValue, status or invoiceUrl in the response
        // throws before the fee is saved.
        String asaasPaymentId = rootNode.get("id").asText(); // Obtém o valor associado à chave "id"
        taxa.setIdAsaas(asaasPaymentId);
        taxa.setValorAsaas(rootNode.get("netValue").floatValue());
        taxa.setStatus(rootNode.get("status").asText());
        taxa.setUrlPagamento(rootNode.get("invoiceUrl").asText());
        // The fee's owner comes from the grupoCemiterio argument, not from a lookup on the
        // dizimista.
        taxa.setGrupoCemiterio(grupoCemiterio);

        taxaCemiterioRepository.save(taxa);


        //Se o pagamento for dinheiro chamar a confirmação do recebimento
        if (taxa.getOperacao().equals("Dinheiro")){
            // Cash fees are confirmed at once; taxaReciveCash saves the fee a second time with the
            // updated status.
            taxaReciveCash(dizimista, taxa);
        }

        System.out.println(response.body());
    }


    /**
     * Marks an existing Asaas charge as paid in cash on the contribution's own date and for its
     * full valor, with notifyCustomer false so Asaas sends no notice; needs
     * contribuicao.getIdAsaas() set, which criarCobranca does before calling it.
     */
    private void confirmReciveCash (Dizimista dizimista, Contribuicao contribuicao) throws IOException, InterruptedException {

        //Pegando o codepay da comunidade do dizimista
        Optional<Comunidade> optionalComunidade = comunidadeRepository.findByDizimistasId(dizimista.getId());
        // Looks the community up again instead of reusing the token from criarCobranca; for the
        // same dizimista id the query targets the same community.
        String token = optionalComunidade.get().getCodePay();
        tokenAcesso = token;

        //Preparar o corpo
        String jsonBody = String.format("{\"notifyCustomer\":false,\"paymentDate\":\"%s\",\"value\":\"%s\"}",
                contribuicao.getData().toLocalDate(), contribuicao.getValor());

        // This id forms the path /payments/{id}/receiveInCash; if it is null the path contains the
        // text null.
        String idPagamento = contribuicao.getIdAsaas();

        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(urlApi + "/payments/" + idPagamento + "/receiveInCash"))
                .header("accept", "application/json")
                .header("content-type", "application/json")
                .header("access_token", token)
                .method("POST", HttpRequest.BodyPublishers.ofString(jsonBody))
                .build();

        HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());

        //Recuperar o status
        ObjectMapper objectMapper = new ObjectMapper();
        JsonNode rootNode = objectMapper.readTree(response.body());
        // Only status and invoiceUrl are read from this response; a missing field throws before
        // saving.
        String status = rootNode.get("status").asText(); // Obtém o valor associado à chave "status"
        contribuicao.setStatus(status);
        // valorAsaas is set to the gross valor, replacing the netValue written in criarCobranca,
        // since no net amount is read here.
        contribuicao.setValorAsaas(contribuicao.getValor());
        contribuicao.setUrlPagamento(rootNode.get("invoiceUrl").asText());
        // Payment URL and receipt URL both receive the same invoiceUrl.
        contribuicao.setUrlRecibo(rootNode.get("invoiceUrl").asText());

        contribuicaoRepository.save(contribuicao);

        System.out.println(response.body());

    }


    /**
     * Cash confirmation for a cemetery fee, mirroring confirmReciveCash: same request shape, same
     * response fields read, and valorAsaas again set to the gross valor.
     */
    private void taxaReciveCash (Dizimista dizimista, TaxaCemiterio taxaCemiterio) throws IOException, InterruptedException {

        //Pegando o codepay da comunidade do dizimista para confirmar o recebimento em dinheiro
        Optional<Comunidade> optionalComunidade = comunidadeRepository.findByDizimistasId(dizimista.getId());
        String token = optionalComunidade.get().getCodePay();
        tokenAcesso = token;

        // value is sent as a quoted string and paymentDate as the ISO date part of the fee's
        // date-time.
        String jsonBody = String.format("{\"notifyCustomer\":false,\"paymentDate\":\"%s\",\"value\":\"%s\"}",
                taxaCemiterio.getData().toLocalDate(), taxaCemiterio.getValor());

        // Set by criarTaxa from the charge response before this method runs.
        String idPagamento = taxaCemiterio.getIdAsaas();

        //SOLICITAÇÃO
        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(urlApi + "/payments/" + idPagamento + "/receiveInCash"))
                .header("accept", "application/json")
                .header("content-type", "application/json")
                .header("access_token", token)
                .method("POST", HttpRequest.BodyPublishers.ofString(jsonBody))
                .build();

        HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());

        ObjectMapper objectMapper = new ObjectMapper();
        JsonNode rootNode = objectMapper.readTree(response.body());
        String status = rootNode.get("status").asText();
        taxaCemiterio.setStatus(status);
        taxaCemiterio.setValorAsaas(taxaCemiterio.getValor());
        taxaCemiterio.setUrlPagamento(rootNode.get("invoiceUrl").asText());
        taxaCemiterio.setUrlRecibo(rootNode.get("invoiceUrl").asText());


        // Second save of the fee; the first happened in criarTaxa before this call.
        taxaCemiterioRepository.save(taxaCemiterio);
        System.out.println(response.body());

    }


    /**
     * Sends the dizimista's current data to its existing Asaas customer with a POST on
     * /customers/{idAsaas}, using the administrator's active community token; the body is built as
     * in criarClienteAsaas.
     */
    public void atualizarClienteAsaas(String nomeAdministrador, Dizimista dizimista) throws IOException, InterruptedException {

        String token = codePayDoAdministrador(nomeAdministrador);
        tokenAcesso = token;

        //preparaçao dos dados da requisição
        String jsonBody = String.format("{\"name\":\"%s\",\"cpfCnpj\":\"%s\",\"email\":\"%s\",\"mobilePhone\":\"%s\",\"address\":\"%s\",\"addressNumber\":\"%s\",\"complement\":\"%s\",\"province\":\"%s\",\"postalCode\":\"%s\",\"externalReference\":\"%s\",\"notificationDisabled\":\"true\"}",
                json(dizimista.getNome()), json(dizimista.getCpf()), json(dizimista.getEmail()), json(dizimista.getTelefone()), json(dizimista.getEndereco().getRua()), dizimista.getEndereco().getNumero(), json(dizimista.getEndereco().getComplemento()), json(dizimista.getEndereco().getBairro()), dizimista.getEndereco().getCep(), dizimista.getId());

        //Recuperando o id do cliente na asaas
        String idAsaas = dizimista.getIdAsaas();

        // If the dizimista has no Asaas id yet, the path ends in /customers/null.
        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(urlApi + "/customers/" + idAsaas))
                .header("accept", "application/json")
                .header("content-type", "application/json")
                .header("access_token", token)
                .method("POST", HttpRequest.BodyPublishers.ofString(jsonBody))
                .build();

        // The response is only printed; its status and body are not checked.
        HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
        System.out.println(response.body());

        // The local save happens whatever the response, so local and Asaas data can differ when
        // the update is rejected.
        dizimistaRepository.save(dizimista);
    }

}
