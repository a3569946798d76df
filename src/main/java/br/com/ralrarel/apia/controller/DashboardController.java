package br.com.ralrarel.apia.controller;

import br.com.ralrarel.apia.DTOs.DashboardDTO;
import br.com.ralrarel.apia.service.DashboardService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/dashboard")
@CrossOrigin
public class DashboardController {

    private final DashboardService dashboardService;

    @Autowired
    public DashboardController(DashboardService dashboardService) {
        this.dashboardService = dashboardService;
    }

    @GetMapping("/genero")
    public ResponseEntity<DashboardDTO> getStatisticsByCommunity(@RequestParam Long communityId) {
        if (communityId == null) {
            // Se o ID da comunidade não for fornecido, retorne um erro 400 Bad Request
            return ResponseEntity.badRequest().build();
        }

        DashboardDTO dashboard = dashboardService.calcularEstatisticasSexo(communityId);

        if (dashboard == null) {
            // Se não houver dados para o ID da comunidade fornecido, retorne um erro 404 Not Found
            return ResponseEntity.notFound().build();
        }

        return ResponseEntity.ok(dashboard);
    }
    
    @GetMapping("/totalRecebidoComunidade/{communityId}")
    public ResponseEntity<Double> getTotalRecebidoByCommunity(@PathVariable Long communityId) {
        if (communityId == null) {
            // Se o ID da comunidade não for fornecido, retorne um erro 400 Bad Request
            return ResponseEntity.badRequest().build();
        }

        double totalRecebido = dashboardService.calcularTotalRecebido(communityId);

        return ResponseEntity.ok(totalRecebido);
    }

    @GetMapping("/totalRecebidoMensal/{communityId}")
    public ResponseEntity<Map<String, Double>> getTotalRecebidoMensalByCommunity(@PathVariable Long communityId) {
        if (communityId == null) {
            // Se o ID da comunidade não for fornecido, retorne um erro 400 Bad Request
            return ResponseEntity.badRequest().build();
        }

        Map<String, Double> totalRecebidoMensal = dashboardService.calcularTotalRecebidoPorMes(communityId);

        return ResponseEntity.ok(totalRecebidoMensal);
    }
    
    @GetMapping("/idadesDizimistas/{communityId}")
    public ResponseEntity<Map<String, Long>> getIdadesEDistribuicaoByCommunity(@PathVariable Long communityId) {
        if (communityId == null) {
            // Se o ID da comunidade não for fornecido, retorne um erro 400 Bad Request
            return ResponseEntity.badRequest().build();
        }

        Map<String, Long> idadesEDistribuicao = dashboardService.calcularIdadesEDistribuicao(communityId);

        return ResponseEntity.ok(idadesEDistribuicao);
    }
    
    //PARÓQUIA//
    
    // Método para obter o total de dinheiro recebido por paróquia
    @GetMapping("/totalRecebidoParoquia/{paroquiaId}")
    public ResponseEntity<Double> getTotalRecebidoForParoquia(@PathVariable Long paroquiaId) {
    	if (paroquiaId == null) {
            // Se o ID da paróquia não for fornecido, retorne um erro 400 Bad Request
            return ResponseEntity.badRequest().build();
        }

        double totalRecebidoParoquia = dashboardService.calcularTotalRecebidoParoquia(paroquiaId);

        return ResponseEntity.ok(totalRecebidoParoquia);
    }

    // Método para obter dados mensais de recebimentos de dízimos para uma paróquia
    @GetMapping("/totalRecebidoMensalParoquia/{paroquiaId}")
    public ResponseEntity<Map<String, Double>> getTotalRecebidoMensalForParoquia(@PathVariable Long paroquiaId) {
        if (paroquiaId == null) {
            // Se o ID da paróquia não for fornecido, retorne um erro 400 Bad Request
            return ResponseEntity.badRequest().build();
        }

        Map<String, Double> totalRecebidoMensalParoquia = dashboardService.calcularTotalRecebidoMensalParoquia(paroquiaId);

        return ResponseEntity.ok(totalRecebidoMensalParoquia);
    }
    
    // Método para obter as idades de todos os dizimistas de uma paróquia e suas distribuições
    @GetMapping("/idadesDizimistasParoquia/{paroquiaId}")
    public ResponseEntity<Map<String, Long>> getIdadesDizimistasForParoquia(@PathVariable Long paroquiaId) {
        if (paroquiaId == null) {
            // Se o ID da paróquia não for fornecido, retorne um erro 400 Bad Request
            return ResponseEntity.badRequest().build();
        }

        Map<String, Long> idadesDizimistasParoquia = dashboardService.calcularIdadesEDistribuicaoParoquia(paroquiaId);

        return ResponseEntity.ok(idadesDizimistasParoquia);
    }
    
    // Método para obter as estatísticas de dizimistas (masculino/feminino) para uma paróquia
    @GetMapping("/generoParoquia/{paroquiaId}")
    public ResponseEntity<DashboardDTO> getStatisticsForParoquia(@PathVariable Long paroquiaId) {
        if (paroquiaId == null) {
            // Se o ID da paróquia não for fornecido, retorne um erro 400 Bad Request
            return ResponseEntity.badRequest().build();
        }

        DashboardDTO dashboard = dashboardService.calcularEstatisticasSexoParoquia(paroquiaId);

        if (dashboard == null) {
            // Se não houver dados para o ID da paróquia fornecido, retorne um erro 404 Not Found
            return ResponseEntity.notFound().build();
        }

        return ResponseEntity.ok(dashboard);
    }

    // Método para obter a quantidade de dizimistas ativos para uma paróquia
    @GetMapping("/quantidadeDizimistasAtivos/{paroquiaId}")
    public ResponseEntity<Long> getQuantidadeDizimistasAtivosForParoquia(@PathVariable Long paroquiaId) {
        if (paroquiaId == null) {
            // Se o ID da paróquia não for fornecido, retorne um erro 400 Bad Request
            return ResponseEntity.badRequest().build();
        }

        long totalAtivos = dashboardService.calcularDizimistasAtivosParoquia(paroquiaId);

        return ResponseEntity.ok(totalAtivos);
    }

    // Método para obter a quantidade de dizimistas inativos para uma paróquia
    @GetMapping("/quantidadeDizimistasInativos/{paroquiaId}")
    public ResponseEntity<Long> getQuantidadeDizimistasInativosForParoquia(@PathVariable Long paroquiaId) {
        if (paroquiaId == null) {
            // Se o ID da paróquia não for fornecido, retorne um erro 400 Bad Request
            return ResponseEntity.badRequest().build();
        }

        long totalInativos = dashboardService.calcularDizimistasInativosParoquia(paroquiaId);

        return ResponseEntity.ok(totalInativos);
    }

    // Método para obter a quantidade de dizimistas fiéis para uma paróquia
    @GetMapping("/quantidadeDizimistasFieis/{paroquiaId}")
    public ResponseEntity<Long> getQuantidadeDizimistasFieisForParoquia(@PathVariable Long paroquiaId) {
        if (paroquiaId == null) {
            // Se o ID da paróquia não for fornecido, retorne um erro 400 Bad Request
            return ResponseEntity.badRequest().build();
        }

        long totalFieis = dashboardService.calcularTotalFieisParoquia(paroquiaId);

        return ResponseEntity.ok(totalFieis);
    }
    
}
