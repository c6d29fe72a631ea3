/*
 * Built either from the auth-token cookie's bytes or from a user id and an expiry when
 * AuthenticationService issues a new session token.
 */
package com.ro.lib.auth.service;

/**
 * The short-lived token of the auth-token ("at") cookie.
 */
public class SessionAuthenticationToken extends AuthenticationToken {

    private static final long serialVersionUID = 1L;

    public SessionAuthenticationToken(long userId, long expiresAt) {
        super(userId, expiresAt);
    }

    public SessionAuthenticationToken(byte[] bytes) {
        super(bytes);
    }
}
