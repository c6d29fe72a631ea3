/*
 * Lists the sign-in methods, with UNKNOWN for a type cookie that matches none of them.
 */
package com.ro.lib.auth.service;

/**
 * How the user signed in, as the one-letter auth type cookie tells.
 */
public enum AuthenticationType {
    UNKNOWN,
    EMAIL,
    FACEBOOK,
    TWITTER,
    GOOGLE
}
