/*
 * JPA entity for a dizimista: personal and contact data, an address, an Asaas customer id, an
 * active flag, one GrupoCemiterio and the contributions that point to it. DizimistaController
 * binds it straight from request bodies. Because the group is hidden from JSON, the update
 * endpoint carries it over from the stored row.
 */
package br.com.ralrarel.apia.modelo;

import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.OneToOne;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

@Entity
public class Dizimista {
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	private String nome;
	private String cpf;
	private String email;
	private String telefone;
	/**
	 * Cascade ALL saves, updates and deletes the address along with the dizimista, so the same
	 * save stores a nested endereco from the request body.
	 */
	@OneToOne(cascade = CascadeType.ALL)
	private Endereco endereco;
	/**
	 * On update, the stored value overwrites whatever the body sent here.
	 */
	private String idAsaas;
	private LocalDate nascimento;
	// 'M' para masculino
	private char sexo;
	/**
	 * When the JSON omits ativo, it stays false.
	 */
	private boolean ativo;
	/**
	 * This is the owning side of the group link. It is ignored in JSON in both directions, so only
	 * code sets it.
	 */
	@JsonIgnore
	@ManyToOne
	private GrupoCemiterio grupoCemiterio;
	/**
	 * This is the inverse side: the list is filled from Contribuicao.dizimista, and adding here
	 * alone stores nothing.
	 */
	@OneToMany(mappedBy = "dizimista")
	private List<Contribuicao> contribuicoes = new ArrayList<>();
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public String getCpf() {
		return cpf;
	}
	public void setCpf(String cpf) {
		this.cpf = cpf;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getTelefone() {
		return telefone;
	}
	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}
	public Endereco getEndereco() {
		return endereco;
	}
	public void setEndereco(Endereco endereco) {
		this.endereco = endereco;
	}
	public String getIdAsaas() {
		return idAsaas;
	}
	public void setIdAsaas(String idAsaas) {
		this.idAsaas = idAsaas;
	}
	public LocalDate getNascimento() {
		return nascimento;
	}
	public void setNascimento(LocalDate nascimento) {
		this.nascimento = nascimento;
	}
	public char getSexo() {
		return sexo;
	}
	public void setSexo(char sexo) {
		this.sexo = sexo;
	}
	public boolean isAtivo() {
		return ativo;
	}
	public void setAtivo(boolean ativo) {
		this.ativo = ativo;
	}
	public GrupoCemiterio getGrupoCemiterio() {
		return grupoCemiterio;
	}
	public void setGrupoCemiterio(GrupoCemiterio grupoCemiterio) {
		this.grupoCemiterio = grupoCemiterio;
	}
	public List<Contribuicao> getContribuicoes() {
		return contribuicoes;
	}
	public void setContribuicoes(List<Contribuicao> contribuicoes) {
		this.contribuicoes = contribuicoes;
	}
}
