/*
 * Parses the auto-login cookie's bytes the same way as a session token, so a parse failure gives
 * an expired token.
 */
package com.ro.lib.auth.service;

/**
 * The long-lived token of the auto-login ("al") cookie.
 */
public class DurableAuthenticationToken extends AuthenticationToken {

    private static final long serialVersionUID = 1L;

    public DurableAuthenticationToken(byte[] bytes) {
        super(bytes);
    }
}
