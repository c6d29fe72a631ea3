/*
 * Holds the current request's authentication details in a thread-local, so each request thread
 * sees only what was set on it.
 */
package com.ro.lib.auth.service;

import org.springframework.stereotype.Component;

/**
 * The authentication details of the request that the current thread serves.
 */
@Component
public class AuthContext {

    /**
     * Servlet threads are reused, so whoever sets a value must clear it when the request ends.
     * Otherwise the next request on that thread inherits the previous user.
     */
    private final ThreadLocal<AuthenticationDetails> authenticationDetails = new ThreadLocal<>();

    public AuthenticationDetails getAuthenticationDetails() {
        return authenticationDetails.get();
    }

    public void setAuthenticationDetails(AuthenticationDetails authenticationDetails) {
        this.authenticationDetails.set(authenticationDetails);
    }

    public void clearAuthenticationDetails() {
        authenticationDetails.remove();
    }
}
