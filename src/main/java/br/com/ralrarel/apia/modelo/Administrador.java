/*
 * JPA entity for an administrator that also serves Spring Security as its UserDetails. The name is
 * the username, and the stored, possibly prefixed, password value is the password. It links to
 * many communities and keeps the id of the one it is working in.
 */
package br.com.ralrarel.apia.modelo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.ManyToMany;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * The ignored properties are UserDetails getters, so JSON replies show only the entity fields.
 * Without this, password and username would repeat senha and nome.
 */
@Entity
@JsonIgnoreProperties({"authorities", "password", "username", "accountNonExpired", "accountNonLocked", "credentialsNonExpired", "enabled"})
public class Administrador implements UserDetails {
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	// The name is the login username and the JWT subject. findByNome returns an Optional, so the
	// lookups assume one administrator per name.
	private String nome;
	// Lida nos cadastros, mas nunca devolvida nas respostas
	@JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
	private String senha;
	@Enumerated(EnumType.STRING)
	private UserRole role;
	private boolean master;
	// This is the owning side of the many-to-many. Comunidade.administradores is mapped by this
	// field, so only changes to this list reach the join table.
	@ManyToMany
	private List<Comunidade> comunidades = new ArrayList<>();
	// Id da comunidade em que o administrador trabalha
	private Long comunidadeAtiva;
	public Administrador() {
	}
	public Administrador(String nome, String senha, UserRole role, boolean master) {
		this.nome = nome;
		this.senha = senha;
		this.role = role;
		this.master = master;
	}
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
	public String getSenha() {
		return senha;
	}
	public void setSenha(String senha) {
		this.senha = senha;
	}
	public UserRole getRole() {
		return role;
	}
	public void setRole(UserRole role) {
		this.role = role;
	}
	public boolean isMaster() {
		return master;
	}
	public void setMaster(boolean master) {
		this.master = master;
	}
	public List<Comunidade> getComunidades() {
		return comunidades;
	}
	// Updates both sides so the in-memory inverse list stays in step; only the add to comunidades
	// is persisted.
	public void adicionarComunidade(Comunidade comunidade) {
		comunidades.add(comunidade);
		comunidade.getAdministradores().add(this);
	}
	public Long getComunidadeAtiva() {
		return comunidadeAtiva;
	}
	public void setComunidadeAtiva(Long comunidadeAtiva) {
		this.comunidadeAtiva = comunidadeAtiva;
	}
	@Override
	public Collection<? extends GrantedAuthority> getAuthorities() {
		// ADMIN gets both ROLE_ADMIN and ROLE_USER; USER or a null role gets only ROLE_USER.
		if (role == UserRole.ADMIN) {
			return List.of(new SimpleGrantedAuthority("ROLE_ADMIN"), new SimpleGrantedAuthority("ROLE_USER"));
		}
		return List.of(new SimpleGrantedAuthority("ROLE_USER"));
	}
	@Override
	public String getPassword() {
		return senha;
	}
	@Override
	public String getUsername() {
		return nome;
	}
}
