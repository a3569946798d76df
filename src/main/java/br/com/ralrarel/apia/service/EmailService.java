/*
 * Declares an empty service class with no fields or methods.
 */
package br.com.ralrarel.apia.service;

public class EmailService {

}
