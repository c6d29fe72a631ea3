/*
 * Shortens a URL with one blocking HTTP GET to the configured service. On any failure it logs why
 * and falls back to the long URL.
 */
package com.ro.lib.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * Client of the URL-shortening web service whose endpoint is "urlshortener.endpoint" in config/general.
 */
public class TRIMURLShortener {
    private static Logger log = Logger.getLogger(TRIMURLShortener.class.getName());

    /**
     * Read once when the class loads. A missing bundle or key makes the class fail to initialize,
     * so every call then throws instead of falling back.
     */
    private static final String endpoint = ResourceBundle.getBundle("config/general").getString("urlshortener.endpoint");

    /**
     * GETs the endpoint with the long URL as the "url" query parameter; the reply body is the short URL.
     *
     * @return the short URL, or the given URL when the service fails
     */
    public static String urlShortening(String url) {
        try {
            // The long URL is encoded as one parameter value, so its own "?", "&" and "=" don't
            // become parameters of this request.
            URL request = new URL(endpoint + "?url=" + URLEncoder.encode(url, StandardCharsets.UTF_8));
            HttpURLConnection connection = (HttpURLConnection) request.openConnection();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                try (InputStream body = connection.getInputStream()) {
                    // Trimmed so that a trailing line break from the service isn't part of the
                    // short URL.
                    return new String(body.readAllBytes(), StandardCharsets.UTF_8).trim();
                }
            }
            log.warn("URL shortener answered " + connection.getResponseCode() + " for " + url);
        } catch (IOException e) {
            log.warn("URL shortener failed for " + url + ": " + e);
        }
        // Reached after a non-200 answer or an I/O error.
        return url;
    }
}
