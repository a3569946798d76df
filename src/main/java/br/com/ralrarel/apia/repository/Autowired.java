/*
 * Declares an empty annotation type; without @Retention it keeps class-file retention only.
 */
package br.com.ralrarel.apia.repository;

public @interface Autowired {

}
