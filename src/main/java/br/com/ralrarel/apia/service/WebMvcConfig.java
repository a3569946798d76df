/*
 * Registers a yyyy-MM-dd formatter with Spring MVC so date values bound from web requests and
 * rendered in responses use that pattern.
 */
package br.com.ralrarel.apia.service;

import java.time.format.DateTimeFormatter;

import org.springframework.context.annotation.Configuration;
import org.springframework.format.FormatterRegistry;
import org.springframework.format.datetime.standard.DateTimeFormatterRegistrar;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
public class WebMvcConfig implements WebMvcConfigurer {

    @Override
    public void addFormatters(FormatterRegistry registry) {//metodo para formatar a data
        // setDateFormatter on this registrar applies to LocalDate values; registerFormatters then
        // adds them to the registry passed in by Spring MVC.
        DateTimeFormatterRegistrar registrar = new DateTimeFormatterRegistrar();
        DateTimeFormatter customFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        registrar.setDateFormatter(customFormatter);
        registrar.registerFormatters(registry);
    }
}
