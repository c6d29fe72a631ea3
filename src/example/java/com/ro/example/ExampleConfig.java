/*
 * Spring MVC configuration shared by the example application and the tests. It scans the library
 * and example packages, registers two interceptors in a fixed order, and declares the beans that
 * the library's services and JSP helpers look up. The cities come from an in-memory H2 database
 * filled by two SQL scripts. The geolocation reader comes from a gzip file named by a system
 * property. Placeholders resolve from example.properties on the class path.
 */
package com.ro.example;

import com.maxmind.geoip2.DatabaseReader;
import com.ro.lib.web.interceptors.AuthenticationCookieInterceptor;
import com.ro.lib.web.interceptors.RequestContextInterceptor;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import javax.sql.DataSource;

import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseBuilder;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseType;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;
import org.springframework.web.servlet.view.InternalResourceViewResolver;

/**
 * What an application hands the library: its interceptors in order, the cities DataSource, the "geoLookUp" GeoLite2
 * reader, a MessageSource with the library's bundle and the placeholders of JspConfigurationHelper.
 */
@Configuration
@EnableWebMvc
@ComponentScan({ "com.ro.lib", "com.ro.example" })
public class ExampleConfig implements WebMvcConfigurer {

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // Registered first, so the request context is bound before the cookie interceptor runs and
        // is cleared after it finishes.
        registry.addInterceptor(new RequestContextInterceptor());
        // Goes through the bean method, so the interceptor is the Spring-managed singleton with
        // its dependencies injected, not a bare new object.
        registry.addInterceptor(authenticationCookieInterceptor());
    }

    @Bean
    public AuthenticationCookieInterceptor authenticationCookieInterceptor() {
        return new AuthenticationCookieInterceptor();
    }

    @Bean
    public DataSource dataSource() {
        // A unique name gives every application context its own database, so test contexts don't
        // share rows. The scripts run in the listed order, the schema before the rows that need
        // it.
        return new EmbeddedDatabaseBuilder().setType(EmbeddedDatabaseType.H2).generateUniqueName(true)
            .addScripts("schema/common.sql", "example-cities.sql").build();
    }

    @Bean
    public DatabaseReader geoLookUp() throws IOException {
        // The geolite.file system property must name a gzip-compressed database. If it is unset or
        // the file can't be read, the bean fails and the context does not start.
        try (InputStream database = new GZIPInputStream(new FileInputStream(System.getProperty("geolite.file")))) {
            return new DatabaseReader.Builder(database).build();
        }
    }

    @Bean
    public MessageSource messageSource() {
        ResourceBundleMessageSource messageSource = new ResourceBundleMessageSource();
        messageSource.setBasename("config/messages");
        return messageSource;
    }

    @Bean
    public static PropertySourcesPlaceholderConfigurer placeholderConfigurer() {
        PropertySourcesPlaceholderConfigurer configurer = new PropertySourcesPlaceholderConfigurer();
        configurer.setLocation(new ClassPathResource("example.properties"));
        return configurer;
    }

    @Bean
    public InternalResourceViewResolver viewResolver() {
        // Maps a view name to a JSP, so "example" becomes /WEB-INF/jsp/example.jsp.
        return new InternalResourceViewResolver("/WEB-INF/jsp/", ".jsp");
    }
}
