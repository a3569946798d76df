/*
 * JPA entity linked to one Paroquia. It is the owning side, so setParoquia writes the link, not
 * Paroquia.adicionarFormacao.
 */
package br.com.ralrarel.apia.modelo;

import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.ManyToOne;

@Entity
public class Formacao {
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	/**
	 * Hidden from JSON because Paroquia serializes its formacoes.
	 */
	@JsonIgnore
	@ManyToOne
	private Paroquia paroquia;
	public Long getId() {
		return id;
	}
	public void setParoquia(Paroquia paroquia) {
		this.paroquia = paroquia;
	}
}
