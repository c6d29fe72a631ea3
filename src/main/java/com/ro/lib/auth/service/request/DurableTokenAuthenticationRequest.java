/*
 * Wraps the durable token as the argument to AuthenticationService.authenticate; Lombok generates
 * a constructor that takes the token.
 */
package com.ro.lib.auth.service.request;

import com.ro.lib.auth.service.DurableAuthenticationToken;

import lombok.Data;

/**
 * Asks for a sign-in with the durable token of the auto-login cookie.
 */
@Data
public class DurableTokenAuthenticationRequest {

    private final DurableAuthenticationToken token;
}
