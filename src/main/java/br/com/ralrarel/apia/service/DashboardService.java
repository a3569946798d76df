/*
 * Computes dashboard statistics for one community or for a whole parish: sex counts and
 * percentages, received contribution totals, per-month received totals and age-band counts. Each
 * community method loads the community through ComunidadeRepository and walks its dizimistas and
 * their contributions in memory. Each parish method loads the parish through ParoquiaRepository
 * and either repeats the same counting over all its communities or calls the community method for
 * each community id and merges the results. The methods share no mutable state, so calls may come
 * in any order.
 */
package br.com.ralrarel.apia.service;

import br.com.ralrarel.apia.DTOs.DashboardDTO;
import br.com.ralrarel.apia.modelo.Comunidade;
import br.com.ralrarel.apia.modelo.Contribuicao;
import br.com.ralrarel.apia.modelo.Dizimista;
import br.com.ralrarel.apia.modelo.Paroquia;
import br.com.ralrarel.apia.repository.ComunidadeRepository;
import br.com.ralrarel.apia.repository.ParoquiaRepository;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Stateless Spring service; the two repositories are its only fields and are used only for lookups
 * by id.
 */
@Service

public class DashboardService {
    @Autowired
    private ComunidadeRepository comunidadeRepository;
    @Autowired
    private ParoquiaRepository paroquiaRepository;

    /**
     * Returns null when the community id is not found, so callers must check for it before reading
     * the DTO.
     */
    public DashboardDTO calcularEstatisticasSexo(Long comunidadeId) {//metodo para calcular estatisticas de sexo
        Comunidade comunidade = comunidadeRepository.findById(comunidadeId).orElse(null);
        if (comunidade == null) {
            return null;
        }

        List<Dizimista> dizimistas = comunidade.getDizimistas();
        long totalDizimistas = dizimistas.size();
        // Only a sex of exactly 'M' counts as masculine; every other value, whatever it is, falls
        // into the feminine count derived on the next line.
        long totalMasculino = dizimistas.stream().filter(d -> 'M' == d.getSexo()).count();
        long totalFeminino = totalDizimistas - totalMasculino;

        // Formatting with "#.##" and parsing back rounds each percentage to at most two decimals.
        // For example, 2 men out of 3 gives 66.666…, which becomes 66.67, and the feminine share
        // becomes 33.33. With no dizimistas both are 0.
        DecimalFormat df = new DecimalFormat("#.##");
        // Math.max(total, 1) keeps the divisor at least 1, so an empty community gives 0 / 1 = 0
        // instead of NaN.
        double percentualMasculino = parseDoubleSafely(df.format(((double) totalMasculino / Math.max(totalDizimistas, 1)) * 100));
        double percentualFeminino = parseDoubleSafely(df.format(((double) totalFeminino / Math.max(totalDizimistas, 1)) * 100));

        // The constructor and the setters below receive the same five values.
        DashboardDTO estatisticasSexo = new DashboardDTO(
                totalDizimistas,
                totalMasculino,
                totalFeminino,
                percentualMasculino,
                percentualFeminino);

        estatisticasSexo.setTotalDizimistas(totalDizimistas);
        estatisticasSexo.setTotalMasculino(totalMasculino);
        estatisticasSexo.setTotalFeminino(totalFeminino);
        estatisticasSexo.setPercentualMasculino(percentualMasculino);
        estatisticasSexo.setPercentualFeminino(percentualFeminino);

        return estatisticasSexo;
    }

    /**
     * Reads back a string produced by a DecimalFormat; both use the default locale, so the decimal
     * separator written is the one parsed. A ParseException prints its stack trace and yields 0.0.
     */
    private double parseDoubleSafely(String value) {
        try {
            return DecimalFormat.getInstance().parse(value).doubleValue();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0.0;
        }
    }

    /**
     * Sums the values of contributions whose status is "RECEIVED_IN_CASH" or "RECEIVED" across all
     * dizimistas of the community; an unknown id gives 0.0.
     */
    public double calcularTotalRecebido(Long comunidadeId) {//método para o calculo total de recebido na comunidade 
        Comunidade comunidade = comunidadeRepository.findById(comunidadeId).orElse(null);
        if (comunidade == null) {
            return 0.0;
        }

        List<Dizimista> dizimistas = comunidade.getDizimistas();

        double totalRecebido = 0.0;
        for (Dizimista dizimista : dizimistas) {
            List<Contribuicao> contribuicoes = dizimista.getContribuicoes();

            List<Contribuicao> contribuicoesFiltradas = contribuicoes.stream()
                    .filter(contribuicao -> List.of("RECEIVED_IN_CASH", "RECEIVED").contains(contribuicao.getStatus()))
                    .toList();

            // A null value adds 0.0, and each non-null value passes through floatValue before
            // being added as a double.
            totalRecebido += contribuicoesFiltradas.stream()
                    .mapToDouble(contribuicao -> contribuicao.getValor() != null ? contribuicao.getValor().floatValue() : 0.0)
                    .sum();
        }

        return totalRecebido;
    }

    /**
     * Returns exactly twelve month keys, current month first and going back eleven months, each
     * mapped to the received total for that month. An unknown id gives the same twelve keys with
     * 0.0.
     */
    public Map<String, Double> calcularTotalRecebidoPorMes(Long comunidadeId) {//método para o calculo total de recebido na comunidade ordenado por meses 
        Comunidade comunidade = comunidadeRepository.findById(comunidadeId).orElse(null);
        if (comunidade == null) {
            return gerarMapaMesesVazios();
        }

        List<Dizimista> dizimistas = comunidade.getDizimistas();

        // Groups received contributions by "MM-yyyy" of their date and sums their values per key;
        // months outside the twelve-month window are computed here but left out of the result.
        Map<String, Double> totalRecebidoMensal = dizimistas.stream()
                .flatMap(dizimista -> dizimista.getContribuicoes().stream())
                .filter(contribuicao -> List.of("RECEIVED_IN_CASH", "RECEIVED").contains(contribuicao.getStatus()))
                .collect(Collectors.groupingBy(
                        contribuicao -> contribuicao.getData().format(DateTimeFormatter.ofPattern("MM-yyyy")),
                        Collectors.summingDouble(contribuicao -> contribuicao.getValor() != null ? contribuicao.getValor().floatValue() : 0.0)
                ));

        // LinkedHashMap keeps insertion order, which is newest month first.
        Map<String, Double> totalRecebidoOrdenado = new LinkedHashMap<>();

        LocalDate dataAtual = LocalDate.now();
        for (int i = 0; i < 12; i++) {
            // Only month and year are used as the key, so day clamping in minusMonths (such as the
            // 31st in a 30-day month) has no effect on the keys.
            LocalDate dataMes = dataAtual.minusMonths(i);
            String mesAno = dataMes.format(DateTimeFormatter.ofPattern("MM-yyyy"));
            // Months with no received contribution get 0.0, so every one of the twelve keys is
            // present.
            totalRecebidoOrdenado.putIfAbsent(mesAno, totalRecebidoMensal.getOrDefault(mesAno, 0.0));
        }

        return totalRecebidoOrdenado;
    }

    /**
     * Builds the same twelve newest-first "MM-yyyy" keys as calcularTotalRecebidoPorMes, all set
     * to 0.0, for lookups that find nothing.
     */
    private Map<String, Double> gerarMapaMesesVazios() {
        Map<String, Double> mesesVazios = new LinkedHashMap<>();
        LocalDate dataAtual = LocalDate.now();

        for (int i = 0; i < 12; i++) {
            LocalDate dataMes = dataAtual.minusMonths(i);
            String mesAno = dataMes.format(DateTimeFormatter.ofPattern("MM-yyyy"));
            mesesVazios.put(mesAno, 0.0);
        }

        return mesesVazios;
    }

    /**
     * Counts dizimistas per ten-year age band; returns null for an unknown community id.
     */
    public Map<String, Long> calcularIdadesEDistribuicao(Long comunidadeId) {//método para calcular a idade nas comunidades e contar quantos por faixa etaria
        Comunidade comunidade = comunidadeRepository.findById(comunidadeId).orElse(null);
        if (comunidade == null) {
            return null;
        }

        List<Dizimista> dizimistas = comunidade.getDizimistas();

        // A TreeMap sorts bands by string, so "10 a 19 anos" through "90 a 99 anos" come in
        // numeric order and "Outras faixas etárias" sorts last, since digits sort before uppercase
        // letters.
        Map<String, Long> faixasEtarias = new TreeMap<>();

        for (Dizimista dizimista : dizimistas) {
            int idade = calcularIdade(dizimista.getNascimento());
            atualizarContagemFaixasEtarias(faixasEtarias, idade);
        }

        System.out.println("Contagem de Dizimistas por Faixa Etária: " + faixasEtarias);

        return faixasEtarias;
    }

    /**
     * Full years between the birth date and today, e.g. born on a date 34 years and 11 months ago
     * gives 34.
     */
    private int calcularIdade(LocalDate dataNascimento) {
        LocalDate dataAtual = LocalDate.now();
        return Period.between(dataNascimento, dataAtual).getYears();
    }

    private void atualizarContagemFaixasEtarias(Map<String, Long> faixasEtarias, int idade) {
        String faixaEtaria = determinarFaixaEtaria(idade);

        // merge inserts 1 for a new band or adds 1 to the existing count.
        faixasEtarias.merge(faixaEtaria, 1L, Long::sum);
    }

    /**
     * Ages 10 through 99 map to their decade band, e.g. 45 goes to "40 a 49 anos"; ages below 10,
     * including negative ones, and 100 or more go to "Outras faixas etárias".
     */
    private String determinarFaixaEtaria(int idade) {
        if (idade >= 10 && idade < 20) {
            return "10 a 19 anos";
        } else if (idade >= 20 && idade < 30) {
            return "20 a 29 anos";
        } else if (idade >= 30 && idade < 40) {
            return "30 a 39 anos";
        } else if (idade >= 40 && idade < 50) {
            return "40 a 49 anos";
        } else if (idade >= 50 && idade < 60) {
            return "50 a 59 anos";
        } else if (idade >= 60 && idade < 70) {
            return "60 a 69 anos";
        } else if (idade >= 70 && idade < 80) {
            return "70 a 79 anos";
        } else if (idade >= 80 && idade < 90) {
            return "80 a 89 anos";
        } else if (idade >= 90 && idade < 100) {
            return "90 a 99 anos";
        } else {
            return "Outras faixas etárias";
        }
    }

    /**
     * Adds up each community's masculine and feminine counts, then rounds the percentages from the
     * parish totals the same way as the community version; returns null for an unknown parish id.
     */
    public DashboardDTO calcularEstatisticasSexoParoquia(Long paroquiaId) { //metodo para calcular estatisticas dos dizimistas por paroquia
        Paroquia paroquia = paroquiaRepository.findById(paroquiaId).orElse(null);
        if (paroquia == null) {
            return null;
        }

        List<Comunidade> comunidades = paroquia.getComunidades();
        long totalDizimistasParoquia = 0;
        long totalMasculinoParoquia = 0;
        long totalFemininoParoquia = 0;

        for (Comunidade comunidade : comunidades) {
            List<Dizimista> dizimistas = comunidade.getDizimistas();
            long totalDizimistasComunidade = dizimistas.size();
            long totalMasculinoComunidade = dizimistas.stream().filter(d -> 'M' == d.getSexo()).count();
            long totalFemininoComunidade = totalDizimistasComunidade - totalMasculinoComunidade;

            totalDizimistasParoquia += totalDizimistasComunidade;
            totalMasculinoParoquia += totalMasculinoComunidade;
            totalFemininoParoquia += totalFemininoComunidade;
        }

        DecimalFormat df = new DecimalFormat("#.##");
        // With no dizimistas in any community, the divisor is 1 and both percentages are 0.
        double percentualMasculinoParoquia = parseDoubleSafely(df.format(((double) totalMasculinoParoquia / Math.max(totalDizimistasParoquia, 1)) * 100));
        double percentualFemininoParoquia = parseDoubleSafely(df.format(((double) totalFemininoParoquia / Math.max(totalDizimistasParoquia, 1)) * 100));

        DashboardDTO estatisticasSexoParoquia = new DashboardDTO(
                totalDizimistasParoquia,
                totalMasculinoParoquia,
                totalFemininoParoquia,
                percentualMasculinoParoquia,
                percentualFemininoParoquia);

        estatisticasSexoParoquia.setTotalDizimistas(totalDizimistasParoquia);
        estatisticasSexoParoquia.setTotalMasculino(totalMasculinoParoquia);
        estatisticasSexoParoquia.setTotalFeminino(totalFemininoParoquia);
        estatisticasSexoParoquia.setPercentualMasculino(percentualMasculinoParoquia);
        estatisticasSexoParoquia.setPercentualFeminino(percentualFemininoParoquia);

        return estatisticasSexoParoquia;
    }

    /**
     * Calls calcularTotalRecebido for each community, which loads each community again by id.
     */
    public double calcularTotalRecebidoParoquia(Long paroquiaId) {//metodo para calcular total recebido na paroquia
        Paroquia paroquia = paroquiaRepository.findById(paroquiaId).orElse(null);
        if (paroquia == null) {
            return 0.0;
        }

        List<Comunidade> comunidades = paroquia.getComunidades();

        double totalRecebidoParoquia = 0.0;
        for (Comunidade comunidade : comunidades) {
            totalRecebidoParoquia += calcularTotalRecebido(comunidade.getId());
        }

        return totalRecebidoParoquia;
    }

    /**
     * Returns twelve month keys all set to 0.0 for an unknown parish, but an empty map for a
     * parish with no communities.
     */
    public Map<String, Double> calcularTotalRecebidoMensalParoquia(Long paroquiaId) {//metodo para calcular total recebido na paroquia ordenado por meses
        Paroquia paroquia = paroquiaRepository.findById(paroquiaId).orElse(null);
        if (paroquia == null) {
            return gerarMapaMesesVazios();
        }

        List<Comunidade> comunidades = paroquia.getComunidades();

        Map<String, Double> totalRecebidoMensalParoquia = new LinkedHashMap<>();

        for (Comunidade comunidade : comunidades) {
            Map<String, Double> totalRecebidoMensalComunidade = calcularTotalRecebidoPorMes(comunidade.getId());
            for (Map.Entry<String, Double> entry : totalRecebidoMensalComunidade.entrySet()) {
                String mesAno = entry.getKey();
                double valor = entry.getValue();
                // Each community map has the same twelve keys in the same order, so the first
                // community fixes the newest-first order and later communities only add to the
                // sums.
                totalRecebidoMensalParoquia.merge(mesAno, valor, Double::sum);
            }
        }

        return totalRecebidoMensalParoquia;
    }

    /**
     * Merges each community's age-band counts into one sorted map; a parish with no communities
     * gives an empty map and an unknown id gives null.
     */
    public Map<String, Long> calcularIdadesEDistribuicaoParoquia(Long paroquiaId) { //metodo para calcular as idades e trazer distribuicao por faixa etaria 
        Paroquia paroquia = paroquiaRepository.findById(paroquiaId).orElse(null);
        if (paroquia == null) {
            return null;
        }

        List<Comunidade> comunidades = paroquia.getComunidades();

        Map<String, Long> faixasEtariasParoquia = new TreeMap<>();

        for (Comunidade comunidade : comunidades) {
            Map<String, Long> faixasEtariasComunidade = calcularIdadesEDistribuicao(comunidade.getId());
            for (Map.Entry<String, Long> entry : faixasEtariasComunidade.entrySet()) {
                String faixaEtaria = entry.getKey();
                long count = entry.getValue();
                faixasEtariasParoquia.merge(faixaEtaria, count, Long::sum);
            }
        }

        return faixasEtariasParoquia;
    }

    /**
     * Counts dizimistas across all communities of the parish whose isAtivo is true; an unknown id
     * gives 0.
     */
    public long calcularDizimistasAtivosParoquia(Long paroquiaId) {//metodo para calcular dizimistas ativos na paroquia
        Paroquia paroquia = paroquiaRepository.findById(paroquiaId).orElse(null);
        if (paroquia == null) {
            return 0;
        }

        List<Comunidade> comunidades = paroquia.getComunidades();
        return comunidades.stream()
                .flatMap(comunidade -> comunidade.getDizimistas().stream())
                .filter(Dizimista::isAtivo)
                .count();
    }

    /**
     * Counts dizimistas whose isAtivo is false, so for any parish the active and inactive counts
     * add up to calcularTotalFieisParoquia.
     */
    public long calcularDizimistasInativosParoquia(Long paroquiaId) {//metodo para calcular dizimistas inativos na paroquia
        Paroquia paroquia = paroquiaRepository.findById(paroquiaId).orElse(null);
        if (paroquia == null) {
            return 0;
        }

        List<Comunidade> comunidades = paroquia.getComunidades();
        return comunidades.stream()
                .flatMap(comunidade -> comunidade.getDizimistas().stream())
                .filter(dizimista -> !dizimista.isAtivo())
                .count();
    }

    /**
     * Counts every dizimista of every community in the parish, active or not; an unknown id gives
     * 0.
     */
    public long calcularTotalFieisParoquia(Long paroquiaId) {//metodo para calcular total de fiéis na paroquia
        Paroquia paroquia = paroquiaRepository.findById(paroquiaId).orElse(null);
        if (paroquia == null) {
            return 0;
        }

        List<Comunidade> comunidades = paroquia.getComunidades();
        return comunidades.stream()
                .flatMap(comunidade -> comunidade.getDizimistas().stream())
                .count();
    }
}
