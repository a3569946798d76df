/*
 * Boots the Spring application, with component scanning set to the br.com.ralrarel.apia package so
 * that the controllers and repositories beneath it are picked up as beans.
 */
package br.com.ralrarel.apia;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.ComponentScan;

@SpringBootApplication
@ComponentScan(basePackages = "br.com.ralrarel.apia")
public class ApiaApplication {

	public static void main(String[] args) {
		SpringApplication.run(ApiaApplication.class, args);
	}

}
