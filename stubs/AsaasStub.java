// Stand-in for the Asaas payments API (customers and charges) and for the messaging webhook
// of the birthday messages; not the real services. Plain JDK, state kept in memory.
// Start: java stubs/AsaasStub.java 8089
// Asaas paths need an access_token header; each token is an account with its own customers and charges.
// Any other POST is a message: it is printed and answered 200.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AsaasStub {

    // A flat JSON object: "name": "text" or "name": literal
    private static final Pattern CAMPO = Pattern.compile("\"([^\"\\\\]*)\"\\s*:\\s*(\"(?:[^\"\\\\]|\\\\.)*\"|[^,}\\s]+)");

    // access_token -> id -> object, each value kept as its JSON text
    private static final Map<String, Map<String, Map<String, String>>> clientes = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, Map<String, String>>> cobrancas = new ConcurrentHashMap<>();
    private static final AtomicLong sequencia = new AtomicLong();
    private static int porta;

    public static void main(String[] args) throws IOException {
        porta = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        server.createContext("/", AsaasStub::atender);
        server.start();
        System.out.println("Asaas stand-in on http://localhost:" + porta);
    }

    private static void atender(HttpExchange troca) throws IOException {
        String metodo = troca.getRequestMethod();
        String caminho = troca.getRequestURI().getPath();
        String corpo = new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String[] partes = caminho.split("/");
        boolean asaas = partes.length > 1 && (partes[1].equals("customers") || partes[1].equals("payments"));
        if (!asaas) {
            System.out.println("Mensagem recebida em " + caminho + ": " + corpo);
            responder(troca, 200, "{}");
            return;
        }
        String token = troca.getRequestHeaders().getFirst("access_token");
        if (token == null || token.isEmpty()) {
            responder(troca, 401, erro("access_token", "Token de acesso ausente."));
            return;
        }
        Map<String, Map<String, String>> meusClientes = clientes.computeIfAbsent(token, t -> new ConcurrentHashMap<>());
        Map<String, Map<String, String>> minhasCobrancas = cobrancas.computeIfAbsent(token, t -> new ConcurrentHashMap<>());
        Map<String, String> dados = ler(corpo);

        if (partes[1].equals("customers") && partes.length == 2 && metodo.equals("GET")) {
            StringBuilder lista = new StringBuilder();
            for (Map<String, String> cliente : meusClientes.values()) {
                lista.append(lista.length() > 0 ? "," : "").append(escrever(cliente));
            }
            responder(troca, 200, "{\"object\":\"list\",\"totalCount\":" + meusClientes.size() + ",\"data\":[" + lista + "]}");
        } else if (partes[1].equals("customers") && partes.length == 2 && metodo.equals("POST")) {
            // A customer is stored with whatever fields arrive. Asaas requires name and cpfCnpj to
            // create a customer, but this stub checks neither.
            Map<String, String> cliente = new LinkedHashMap<>();
            cliente.put("object", "\"customer\"");
            cliente.put("id", "\"cus_" + sequencia.incrementAndGet() + "\"");
            cliente.putAll(dados);
            meusClientes.put(texto(cliente.get("id")), cliente);
            responder(troca, 200, escrever(cliente));
        } else if (partes[1].equals("customers") && partes.length == 3 && metodo.equals("POST")) {
            Map<String, String> cliente = meusClientes.get(partes[2]);
            if (cliente == null) {
                responder(troca, 404, erro("not_found", "Cliente não encontrado."));
                return;
            }
            dados.remove("id");
            cliente.putAll(dados);
            responder(troca, 200, escrever(cliente));
        } else if (partes[1].equals("payments") && partes.length == 2 && metodo.equals("POST")) {
            // Only the customer and the due date are checked here. Asaas also rejects a charge
            // without billingType or value, and this stub accepts one.
            if (!meusClientes.containsKey(texto(dados.get("customer")))) {
                responder(troca, 400, erro("invalid_customer", "Customer inválido ou não informado."));
                return;
            }
            if (!dataValida(dados.get("dueDate"))) {
                responder(troca, 400, erro("invalid_dueDate", "Data de vencimento inválida; use aaaa-mm-dd."));
                return;
            }
            String id = "pay_" + sequencia.incrementAndGet();
            Map<String, String> cobranca = new LinkedHashMap<>();
            cobranca.put("object", "\"payment\"");
            cobranca.put("id", "\"" + id + "\"");
            cobranca.put("dateCreated", "\"" + LocalDate.now() + "\"");
            cobranca.putAll(dados);
            // netValue simply copies the charged value, while Asaas reports the value minus its
            // fees.
            cobranca.put("netValue", dados.get("value"));
            cobranca.put("status", "\"PENDING\"");
            cobranca.put("invoiceUrl", "\"http://localhost:" + porta + "/i/" + id + "\"");
            minhasCobrancas.put(id, cobranca);
            responder(troca, 200, escrever(cobranca));
        } else if (partes[1].equals("payments") && partes.length == 4 && partes[3].equals("receiveInCash") && metodo.equals("POST")) {
            Map<String, String> cobranca = minhasCobrancas.get(partes[2]);
            if (cobranca == null) {
                responder(troca, 404, erro("not_found", "Cobrança não encontrada."));
                return;
            }
            if (dados.containsKey("paymentDate") && !dataValida(dados.get("paymentDate"))) {
                responder(troca, 400, erro("invalid_paymentDate", "Data de pagamento inválida; use aaaa-mm-dd."));
                return;
            }
            cobranca.put("status", "\"RECEIVED_IN_CASH\"");
            if (dados.containsKey("paymentDate")) {
                cobranca.put("paymentDate", dados.get("paymentDate"));
            }
            responder(troca, 200, escrever(cobranca));
        } else {
            responder(troca, 404, erro("not_found", "Recurso não encontrado."));
        }
    }

    private static Map<String, String> ler(String corpo) {
        Map<String, String> dados = new LinkedHashMap<>();
        Matcher campo = CAMPO.matcher(corpo);
        while (campo.find()) {
            dados.put(campo.group(1), campo.group(2));
        }
        return dados;
    }

    private static String escrever(Map<String, String> objeto) {
        StringBuilder json = new StringBuilder("{");
        objeto.forEach((nome, valor) -> json.append(json.length() > 1 ? "," : "").append('"').append(nome).append("\":").append(valor));
        return json.append('}').toString();
    }

    private static String texto(String valor) {
        return valor != null && valor.startsWith("\"") ? valor.substring(1, valor.length() - 1) : String.valueOf(valor);
    }

    // Datas vão como texto aaaa-mm-dd
    private static boolean dataValida(String valor) {
        try {
            LocalDate.parse(texto(valor));
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static String erro(String codigo, String descricao) {
        return "{\"errors\":[{\"code\":\"" + codigo + "\",\"description\":\"" + descricao + "\"}]}";
    }

    private static void responder(HttpExchange troca, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        troca.getResponseHeaders().set("Content-Type", "application/json");
        troca.sendResponseHeaders(status, bytes.length);
        try (OutputStream saida = troca.getResponseBody()) {
            saida.write(bytes);
        }
    }
}
