/*
 * Exposes resolved Spring placeholder values, OAuth keys and callbacks for three social services
 * and a reCAPTCHA site key, through static getters that view code can call without a bean
 * reference. The Spring-built instance passes its bean factory to a static field, and every getter
 * resolves through that field, so none of them works before the bean is constructed.
 */
package com.ro.lib.web.util;

import org.springframework.beans.factory.support.AbstractBeanFactory;
import org.springframework.stereotype.Component;

@Component
public class JspConfigurationHelper {

    private static AbstractBeanFactory beanFactory;

    public JspConfigurationHelper(AbstractBeanFactory beanFactory) {
        setBeanFactory(beanFactory);
    }

    public static String getFacebookApikey() {
        return beanFactory.resolveEmbeddedValue("${app.config.oauth.facebook.apikey}");
    }

    /**
     * Builds a per-client key such as app.config.oauth.facebook.42.apikey for client 42; any
     * exception while resolving returns null, which getFacebookShareLink treats as a signal to use
     * the global key.
     */
    public static String getFacebookApikey(long clientId) {
        String property = "${app.config.oauth.facebook." + clientId + ".apikey}";
        try {
            return beanFactory.resolveEmbeddedValue(property);
        } catch (Exception e) {
        }
        return null;
    }

    public static String getFacebookCallback() {
        return beanFactory.resolveEmbeddedValue("${app.config.oauth.facebook.callback}");
    }

    public static String getTwitterApikey() {
        return beanFactory.resolveEmbeddedValue("${app.config.oauth.twitter.apikey}");
    }

    public static String getTwitterCallback() {
        return beanFactory.resolveEmbeddedValue("${app.config.oauth.twitter.callback}");
    }

    public static String getGoogleApikey() {
        return beanFactory.resolveEmbeddedValue("${app.config.oauth.google.apikey}");
    }

    public static String getGoogleCallback() {
        return beanFactory.resolveEmbeddedValue("${app.config.oauth.google.callback}");
    }

    public static String getGoogleRecaptchaSiteKey() {
        return beanFactory.resolveEmbeddedValue("${google.recaptcha.siteKey}");
    }

    public static void setBeanFactory(AbstractBeanFactory beanFactory) {
        JspConfigurationHelper.beanFactory = beanFactory;
    }
}
