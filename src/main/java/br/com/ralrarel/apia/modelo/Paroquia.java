/*
 * JPA entity owning a list of communities and a list of Formacao entries, with helpers that append
 * to each.
 */
package br.com.ralrarel.apia.modelo;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.OneToMany;

import java.util.ArrayList;
import java.util.List;

@Entity
public class Paroquia {
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	/**
	 * There is no mappedBy, so the link lives in a join table. Cascade ALL persists a new
	 * Comunidade added here when the Paroquia is saved or merged.
	 */
	@OneToMany(cascade = CascadeType.ALL)
	private List<Comunidade> comunidades = new ArrayList<>();
	@OneToMany(mappedBy = "paroquia")
	private List<Formacao> formacoes = new ArrayList<>();
	public Long getId() {
		return id;
	}
	public List<Comunidade> getComunidades() {
		return comunidades;
	}
	public List<Formacao> getFormacoes() {
		return formacoes;
	}
	/**
	 * Adds only to the in-memory list; the join row is written when this Paroquia is saved or
	 * flushed.
	 */
	public void adicionarComunidade(Comunidade comunidade) {
		comunidades.add(comunidade);
	}
	/**
	 * For formacoes, the link is stored only once the Formacao's own paroquia field is set.
	 */
	public void adicionarFormacao(Formacao formacao) {
		formacoes.add(formacao);
	}
}
