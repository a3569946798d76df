/*
 * JPA entity for a single contribution by a dizimista. It records the amount, time, type and
 * operation, plus fields holding an Asaas id, amount, status, and payment and receipt links. It is
 * the owning side of its link to Dizimista, so the dizimista field decides which record lists it.
 */
package br.com.ralrarel.apia.modelo;

import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.ManyToOne;

import java.time.LocalDateTime;

@Entity
public class Contribuicao {
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	/**
	 * Float keeps about seven significant digits, so an amount of 1234567.89 is held and printed
	 * as 1234567.9.
	 */
	private Float valor;
	private LocalDateTime data;
	private String tipo;
	private String operacao;
	private String descricao;
	private String idAsaas;
	private Float valorAsaas;
	private String status;
	private String urlPagamento;
	private String urlRecibo;
	/**
	 * Hidden from JSON because Dizimista serializes its contributions, and following this link
	 * back would recurse.
	 */
	@JsonIgnore
	@ManyToOne
	private Dizimista dizimista;
	public Contribuicao() {
        // Construtor padrão
    }
	/**
	 * The primitive amount is boxed into the Float field, and the time is stamped from the local
	 * clock at construction. Every other field starts null.
	 */
	public Contribuicao(Dizimista dizimista, float valor) {
		this.dizimista = dizimista;
		this.valor = valor;
		this.data = LocalDateTime.now();
	}
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Float getValor() {
		return valor;
	}
	public void setValor(Float valor) {
		this.valor = valor;
	}
	public LocalDateTime getData() {
		return data;
	}
	public void setData(LocalDateTime data) {
		this.data = data;
	}
	public String getTipo() {
		return tipo;
	}
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
	public String getOperacao() {
		return operacao;
	}
	public void setOperacao(String operacao) {
		this.operacao = operacao;
	}
	public String getDescricao() {
		return descricao;
	}
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
	public String getIdAsaas() {
		return idAsaas;
	}
	public void setIdAsaas(String idAsaas) {
		this.idAsaas = idAsaas;
	}
	public Float getValorAsaas() {
		return valorAsaas;
	}
	public void setValorAsaas(Float valorAsaas) {
		this.valorAsaas = valorAsaas;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getUrlPagamento() {
		return urlPagamento;
	}
	public void setUrlPagamento(String urlPagamento) {
		this.urlPagamento = urlPagamento;
	}
	public String getUrlRecibo() {
		return urlRecibo;
	}
	public void setUrlRecibo(String urlRecibo) {
		this.urlRecibo = urlRecibo;
	}
	public Dizimista getDizimista() {
		return dizimista;
	}
	public void setDizimista(Dizimista dizimista) {
		this.dizimista = dizimista;
	}
}
