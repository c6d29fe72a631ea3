/*
 * Loads a Spring web context from ExampleConfig, then calls the JSP helpers only through their
 * static methods. It checks that visit statuses map to group labels and that the configuration
 * getters return the placeholder values.
 */
package com.ro.lib.web.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ro.example.ExampleConfig;

import org.junit.jupiter.api.Test;
import org.springframework.test.context.junit.jupiter.web.SpringJUnitWebConfig;

/**
 * The helpers get the MessageSource and the placeholders of a context that scans com.ro.lib, with no setter called.
 */
@SpringJUnitWebConfig(ExampleConfig.class)
class JspHelperWiringTest {

    @Test
    void visitStatusesShowTheLabelOfTheirGroup() {
        // Each status is checked against the label of its group, not against its own name; the
        // "ar" call still expects the English "Confirmed".
        assertEquals("Pending", JspVisitHelper.getVisitStatus("WRONG_NUMBER", "en"));
        assertEquals("Confirmed", JspVisitHelper.getVisitStatus("LATE", "ar"));
        assertEquals("On going", JspVisitHelper.getVisitStatus("SEATED", "en"));
        assertEquals("Honored", JspVisitHelper.getVisitStatus("DEPARTED", "en"));
        // A status that belongs to no group throws instead of giving null or an empty label.
        assertThrows(IllegalArgumentException.class, () -> JspVisitHelper.getVisitStatus("LOST", "en"));
    }

    @Test
    void configurationLookupsResolveTheApplicationsPlaceholders() {
        assertEquals("example-facebook-app-id", JspConfigurationHelper.getFacebookApikey());
        // Client 7 has its own Facebook key, while client 8 gets null rather than falling back to
        // the key from the no-argument call.
        assertEquals("example-facebook-app-id-of-client-7", JspConfigurationHelper.getFacebookApikey(7));
        assertNull(JspConfigurationHelper.getFacebookApikey(8));
        assertEquals("example-twitter-key", JspConfigurationHelper.getTwitterApikey());
        assertEquals("example-google-key", JspConfigurationHelper.getGoogleApikey());
        assertEquals("http://localhost:8080/", JspConfigurationHelper.getGoogleCallback());
        assertEquals("example-recaptcha-site-key", JspConfigurationHelper.getGoogleRecaptchaSiteKey());
    }
}
