/*
 * Parses and holds a user id and an expiry time, and tells whether that time has passed.
 */
package com.ro.lib.auth.service;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

import lombok.Data;

/**
 * A token as the auth cookies carry it: the UTF-8 text "userId:expiresAt", the expiry in milliseconds since the
 * epoch. Bytes that can't be read give an expired token.
 */
@Data
public abstract class AuthenticationToken implements Serializable {

    private static final long serialVersionUID = 1L;

    private long userId;
    private long expiresAt;

    protected AuthenticationToken(long userId, long expiresAt) {
        this.userId = userId;
        this.expiresAt = expiresAt;
    }

    protected AuthenticationToken(byte[] bytes) {
        try {
            // Only the first two parts are read, so "1:2:3" gives user 1 and expiry 2. A missing
            // part, a non-number or null bytes throw and land in the catch.
            String[] parts = new String(bytes, StandardCharsets.UTF_8).split(":");
            userId = Long.parseLong(parts[0]);
            expiresAt = Long.parseLong(parts[1]);
        } catch (RuntimeException e) {
            // The user id may already hold a parsed value here. Forcing expiresAt to 0 makes the
            // token count as expired whatever the id is.
            expiresAt = 0;
        }
    }

    public boolean isExpired() {
        // The expiry instant itself already counts as expired.
        return expiresAt <= System.currentTimeMillis();
    }
}
