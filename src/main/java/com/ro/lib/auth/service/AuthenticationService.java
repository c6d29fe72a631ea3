/*
 * Validates a session token from its cookie bytes, or issues a fresh session token for the user of
 * a durable token. It keeps no state between calls.
 */
package com.ro.lib.auth.service;

import com.ro.lib.auth.service.request.DurableTokenAuthenticationRequest;

import org.springframework.stereotype.Service;

/**
 * Turns the tokens of the auth cookies into {@link AuthenticationDetails}.
 */
@Service
public class AuthenticationService {

    /**
     * Lifetime of a session token made from a durable token: 30 minutes.
     */
    private static final long SESSION_TOKEN_TTL = 30 * 60 * 1000L;

    /**
     * @return the details for a session token that is not expired, else null
     */
    public AuthenticationDetails validate(byte[] authToken) {
        // Unreadable bytes give a token with expiresAt 0, which counts as expired, so they end in
        // null just like a late token.
        SessionAuthenticationToken token = new SessionAuthenticationToken(authToken);
        if (token.isExpired()) {
            return null;
        }
        return new AuthenticationDetails(token);
    }

    /**
     * @return details holding a new session token for the durable token's user
     */
    public AuthenticationDetails authenticate(DurableTokenAuthenticationRequest request) {
        long userId = request.getToken().getUserId();
        // Only the user id is taken from the durable token; its own expiry isn't checked here. A
        // token issued at 1,000,000 ms expires at 2,800,000 ms.
        return new AuthenticationDetails(new SessionAuthenticationToken(userId, System.currentTimeMillis() + SESSION_TOKEN_TTL));
    }
}
