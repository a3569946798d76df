/*
 * Handles a JSON webhook posted as a raw string: it pulls the CPF, payment form and amount out by
 * text search rather than a JSON parser, then looks up the Dizimista with that CPF. If one is
 * found, it builds a dizimo Contribuicao, saves it through the dizimista and asks AsaasService for
 * a charge. It then replies with a message list showing the amount, CPF, date and payment URL. An
 * unknown CPF gets a fixed reply, and both paths answer HTTP 200.
 */
package br.com.ralrarel.apia.controller;

import br.com.ralrarel.apia.modelo.Contribuicao;
import br.com.ralrarel.apia.modelo.Dizimista;
import br.com.ralrarel.apia.repository.DizimistaRepository;
import br.com.ralrarel.apia.service.AsaasService;

import java.io.IOException;
import java.time.format.DateTimeFormatter;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/webhookWhatsapp")
public class WhatsAppController {
    @Autowired
    private DizimistaRepository dizimistaRepository;

    @Autowired
    private AsaasService asaasService;

    /**
     * CPF and payment form run from their key's colon to the next comma, so neither may be the
     * last field of the object. The amount runs to its closing quote instead, so a comma inside
     * it, as in 1.234,56, survives.
     */
    @PostMapping
    public ResponseEntity<String> handleWebhook(@RequestBody String json) throws IOException, InterruptedException {
    	String cpf_field = "\"cpf\":";
        String opera_field = "\"forma-de-pagamento-79\":";
        String valor_field = "\"valor\":";
        int indexInicioCpf = json.indexOf(cpf_field);
        int indexFimCpf =  json.indexOf(",",indexInicioCpf);   
        int indexInicioFormaPagamento = json.indexOf(opera_field);
        int indexFimFormaPagamento = json.indexOf(",", indexInicioFormaPagamento);
        int indexInicioValor = json.indexOf(valor_field);
        // O valor termina na aspa que fecha o seu texto
        int indexFimValor = json.indexOf("\"", json.indexOf("\"", indexInicioValor + valor_field.length()) + 1);
        // Starts just after the colon, so the opening quote is taken too and then stripped: "R$
        // 1.234,56" becomes R$ 1.234,56.
        String valorStr = json.substring(indexInicioValor+valor_field.length(), indexFimValor).replaceAll("\"","");
        // Um ponto seguido de três dígitos separa os milhares ("R$ 1.234,56")
        valorStr = valorStr.replaceAll("\\.(?=\\d{3}(\\D|$))", "").replaceFirst(",", ".");
        valorStr = valorStr.trim().replace(",", "");
        // Strips R$ and the space, so R$ 1234.56 yields 1234.56f; text that still isn't a number
        // yields 0.0.
        float valor = parseCurrencyString(valorStr);
        // Only quotes and outer spaces are removed, so the lookup needs the CPF in the exact
        // format stored, with any dots or dashes kept as sent.
        String cpf = json.substring(indexInicioCpf+cpf_field.length(), indexFimCpf).replaceAll("\"","").trim();
        String formaPagamento = json.substring(indexInicioFormaPagamento+opera_field.length(), indexFimFormaPagamento).replaceAll("\"","").trim();

        // Verifica se já existe um dizimistas com o CPF fornecido no banco de dados
        Optional<Dizimista> dizimistaOptional = dizimistaRepository.findByCpf(cpf);

        if (dizimistaOptional.isPresent()) {
        	Dizimista dizimista = dizimistaOptional.get();
            
            Contribuicao contribuicao = new Contribuicao(dizimista, valor);
            contribuicao.setTipo("dizimo");
            // Pix becomes PIX and Boleto is kept; Dinheiro or any unlisted label becomes
            // UNDEFINED.
            if (formaPagamento.equals("Pix")){
            	formaPagamento = "PIX";
            }else if (formaPagamento.equals("Dinheiro")) {
            	formaPagamento = "UNDEFINED";
            }else if (formaPagamento.equals("Cart\\u00E3o de Cr\\u00E9dito")) {
            	formaPagamento = "Cartão";
			}else if (formaPagamento.equals("Boleto")) {
				formaPagamento = "Boleto";
			}else {
				formaPagamento = "UNDEFINED";
			}
            System.out.println(formaPagamento);
            contribuicao.setOperacao(formaPagamento);
            contribuicao.setDescricao("Realizada via WhatsApp");
            dizimista.getContribuicoes().add(contribuicao);
            dizimistaRepository.save(dizimista);
            // Called after the save; the reply below reads the contribution's date and payment URL
            // only once this call returns.
            asaasService.criarCobranca(dizimista, contribuicao);
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
            String dataFormatada = contribuicao.getData().format(formatter);
          
         // Construção do objeto JSON de informações do pagamento
            String respostaJson = "{\n" +
                    "    \"messages\": [\n" +
                    "        {\n" +
                    "            \"text\": \"Segue a descrição da contribuição criada." +
                    "           Valor: " + valor +
                    "          Para o CPF: " + cpf +
                    "         Vencimento dia " + dataFormatada +
                    "          Link de para pagamento: "+ contribuicao.getUrlPagamento()+
                    "\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"fileUrl\": \"" + contribuicao.getUrlPagamento() + "\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"template\": {\n" +
                    "                \"id\": \"ab78cd_oferta\",\n" +
                    "                \"parameters\": {\n" +
                    "                    \"valor\": \"" + valor + "\"\n" +
                    "                }\n" +
                    "            }\n" +
                    "        }\n" +
                    "    ]\n" +
                    "}";

            // valor is printed in Java's default float format, so 1234.56 shows as 1234.56 and 50
            // shows as 50.0, in both the text and the template parameter.
            return new ResponseEntity<>(respostaJson, HttpStatus.OK);
        } else {
        	// Nothing is saved and no charge is created; the file URL and template value are
        	// constants.
        	String respostaJson = "{\n" +
                    "    \"messages\": [\n" +
                    "        {\n" +
                    "            \"text\": \"CPF não encontrado!\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"fileUrl\": \"https://xyz.com/boleto.pdf\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"template\": {\n" +
                    "                \"id\": \"ab78cd_oferta\",\n" +
                    "                \"parameters\": {\n" +
                    "                    \"valor\": \"R$ 9,99\"\n" +
                    "                }\n" +
                    "            }\n" +
                    "        }\n" +
                    "    ]\n" +
                    "}";
            return new ResponseEntity<>(respostaJson, HttpStatus.OK);
        }
    }
    /**
     * Keeps digits, dots and commas, turns commas into dots and parses the result. Leftover text
     * with two dots, such as 1.2.3, fails to parse and returns 0.0.
     */
    private Float parseCurrencyString(String currencyString) {
        // Remove todos os caracteres não numéricos, exceto vírgula e ponto
        String cleanedString = currencyString.replaceAll("[^0-9.,]", "");

        // Remove o símbolo da moeda (R$) se presente
        cleanedString = cleanedString.replace("R$", "");

        // Substitui a vírgula pelo ponto, se houver
        cleanedString = cleanedString.replace(',', '.');

        // Converte a string para um float
        try {
            return Float.parseFloat(cleanedString);
        } catch (NumberFormatException e) {
            // Se ocorrer um erro, retorna 0.0
            return 0.0f;
        }
    }
}
