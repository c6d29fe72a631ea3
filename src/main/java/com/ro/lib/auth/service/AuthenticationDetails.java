/*
 * Pairs a session token with the sign-in type. Lombok's generated constructor takes only the final
 * token, so the type is null until it is set.
 */
package com.ro.lib.auth.service;

import java.io.Serializable;

import lombok.Data;

/**
 * Who is signed in, with the session token that proves it and how the user signed in. Kept in the HTTP session.
 */
@Data
public class AuthenticationDetails implements Serializable {

    private static final long serialVersionUID = 1L;

    private final SessionAuthenticationToken token;
    private AuthenticationType authenticationType;

    public long getUserId() {
        return token.getUserId();
    }
}
