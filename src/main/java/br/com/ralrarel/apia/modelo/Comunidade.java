/*
 * JPA entity for a community. It holds its list of dizimistas, the administrators linked to it,
 * and the access token of its Asaas account.
 */
package br.com.ralrarel.apia.modelo;

import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.ManyToMany;
import jakarta.persistence.OneToMany;

import java.util.ArrayList;
import java.util.List;

@Entity
public class Comunidade {
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	// Token de acesso da conta Asaas da comunidade
	private String codePay;
	/**
	 * This is a one-to-many with no mappedBy, so JPA keeps it in a join table. DizimistaController
	 * adds to this list when it saves a dizimista.
	 */
	@OneToMany
	private List<Dizimista> dizimistas = new ArrayList<>();
	/**
	 * Hidden from JSON because Administrador lists its communities, and following this back would
	 * loop. This is the inverse side and is not persisted from here.
	 */
	@JsonIgnore
	@ManyToMany(mappedBy = "comunidades")
	private List<Administrador> administradores = new ArrayList<>();
	public Long getId() {
		return id;
	}
	public String getCodePay() {
		return codePay;
	}
	public void setCodePay(String codePay) {
		this.codePay = codePay;
	}
	public List<Dizimista> getDizimistas() {
		return dizimistas;
	}
	public List<Administrador> getAdministradores() {
		return administradores;
	}
}
