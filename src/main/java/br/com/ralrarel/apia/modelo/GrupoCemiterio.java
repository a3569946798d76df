/*
 * JPA entity for a group of Dizimistas with one Dizimista as administrador and its own list of
 * TaxaCemiterio entries. The add helpers and removeTaxaCemiterio change the list and also the
 * back-reference held by the other entity.
 */
package br.com.ralrarel.apia.modelo;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;

import java.util.ArrayList;
import java.util.List;

@Entity
public class GrupoCemiterio {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * mappedBy makes Dizimista's grupoCemiterio the owning side, so membership is stored only
	 * through that field, which addDizimista sets.
	 */
	@OneToMany(mappedBy = "grupoCemiterio")
	private List<Dizimista> dizimistas = new ArrayList<>();

	/**
	 * Many-to-one, so one Dizimista may administer several groups; setResponsavel writes this same
	 * field.
	 */
	@ManyToOne
	private Dizimista administrador;

	// Lista de TaxaCemiterio associada a este grupo de cemitério
	@OneToMany(mappedBy = "grupoCemiterio", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<TaxaCemiterio> taxasCemiterio = new ArrayList<>();
	
	public GrupoCemiterio() {
	}
	 public GrupoCemiterio(Dizimista administrador) {
	        this.administrador = administrador;
	    }
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public List<Dizimista> getDizimistas() {
		return dizimistas;
	}

	public void setDizimistas(List<Dizimista> dizimistas) {
		this.dizimistas = dizimistas;
	}

	public Dizimista getAdministrador() {
		return administrador;
	}

	public void setAdministrador(Dizimista administrador) {
		this.administrador = administrador;
	}

	public List<TaxaCemiterio> getTaxasCemiterio() {
		return taxasCemiterio;
	}

	public void setTaxasCemiterio(List<TaxaCemiterio> taxasCemiterio) {
		this.taxasCemiterio = taxasCemiterio;
	}

	public void addDizimista(Dizimista dizimista) {
		dizimistas.add(dizimista);
		dizimista.setGrupoCemiterio(this);
	}

	public void removeDizimista(Dizimista dizimista) {
		// Touches only this list; the Dizimista's grupoCemiterio is left unchanged.
		dizimistas.remove(dizimista);
	}

	// Métodos para gerenciar a lista de TaxaCemiterio
	public void addTaxaCemiterio(TaxaCemiterio taxaCemiterio) {
		taxasCemiterio.add(taxaCemiterio);
		taxaCemiterio.setGrupoCemiterio(this);
	}

	public void removeTaxaCemiterio(TaxaCemiterio taxaCemiterio) {
		// With orphanRemoval, a fee taken out of the list is deleted on flush, not just unlinked.
		taxasCemiterio.remove(taxaCemiterio);
		taxaCemiterio.setGrupoCemiterio(null);
	}
	 public void setResponsavel(Dizimista administrador) {
	        this.administrador = administrador;
	    }

	    public void removeTaxaCemiterioById(Long taxaCemiterioId) {
	        // Compares ids, so a fee not yet saved has a null id and makes the lambda throw.
	        // Matched fees are deleted by orphan removal, and their back-reference is left as is.
	        taxasCemiterio.removeIf(t -> t.getId().equals(taxaCemiterioId));
	    }
}
