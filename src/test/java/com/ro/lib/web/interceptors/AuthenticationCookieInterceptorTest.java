/*
 * Drives the example page through MockMvc with auth cookies and checks which details the
 * controller saw. Tokens are built the way AuthenticationToken parses them and then encoded as
 * URL-safe Base64. Each request also proves that the request context was cleared afterwards.
 */
package com.ro.lib.web.interceptors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.ro.example.ExampleConfig;
import com.ro.lib.auth.service.AuthenticationDetails;
import com.ro.lib.auth.service.AuthenticationType;
import com.ro.lib.web.util.RequestContext;

import java.nio.charset.StandardCharsets;

import javax.servlet.http.Cookie;

import org.apache.commons.codec.binary.Base64;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.junit.jupiter.web.SpringJUnitWebConfig;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * The cookie sign-in through Spring MVC, with the interceptors registered as the example application does.
 */
@SpringJUnitWebConfig(ExampleConfig.class)
class AuthenticationCookieInterceptorTest {

    /**
     * One hour in milliseconds, used as a token's lifetime measured from now.
     */
    private static final long HOUR = 3_600_000L;

    @Autowired
    private WebApplicationContext context;

    private static Cookie token(String name, long userId, long expiresIn) {
        // With userId 42 and HOUR at clock 1,000,000, the text is "42:4600000".
        String text = userId + ":" + (System.currentTimeMillis() + expiresIn);
        // URL-safe Base64 without padding, the form the cookies carry.
        return new Cookie(name, Base64.encodeBase64URLSafeString(text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * @return the details that the handler found in AuthContext
     */
    private AuthenticationDetails signedIn(MockHttpServletRequestBuilder request) throws Exception {
        // Builds a new MockMvc per call over the same Spring context, so singletons such as
        // AuthContext carry over between calls.
        AuthenticationDetails details = (AuthenticationDetails) MockMvcBuilders.webAppContextSetup(context).build()
            .perform(request).andReturn().getModelAndView().getModel().get("authenticationDetails");
        // MockMvc runs the request on the test thread, so a context left behind would show up
        // here.
        assertNull(RequestContext.get());
        return details;
    }

    @Test
    void authTokenCookieSignsInAndTheSessionKeepsIt() throws Exception {
        MockHttpSession session = new MockHttpSession();
        // The "at" cookie carries the session token and "aty" the sign-in type; "e" maps to EMAIL.
        AuthenticationDetails details = signedIn(get("/").session(session).cookie(token("at", 42, HOUR), new Cookie("aty", "e")));
        assertEquals(42, details.getUserId());
        assertEquals(AuthenticationType.EMAIL, details.getAuthenticationType());

        // There is no token cookie this time. The user comes from the session, while the type
        // follows the new cookie, with "g" for GOOGLE.
        details = signedIn(get("/").session(session).cookie(new Cookie("aty", "g")));
        assertEquals(42, details.getUserId());
        assertEquals(AuthenticationType.GOOGLE, details.getAuthenticationType());
    }

    @Test
    void autoLoginCookieGivesANewSessionToken() throws Exception {
        // With only an auto-login cookie, a fresh session token is issued, and "f" maps to
        // FACEBOOK.
        AuthenticationDetails details = signedIn(get("/").cookie(token("al", 7, 24 * HOUR), new Cookie("aty", "f")));
        assertEquals(7, details.getUserId());
        assertEquals(AuthenticationType.FACEBOOK, details.getAuthenticationType());
        // Checks the newly issued session token, not the cookie's 24-hour token.
        assertFalse(details.getToken().isExpired());

        // A type letter with no match gives UNKNOWN instead of failing.
        assertEquals(AuthenticationType.UNKNOWN, signedIn(get("/").cookie(token("al", 7, HOUR), new Cookie("aty", "x")))
            .getAuthenticationType());
    }

    @Test
    void expiredOrUnreadableCookiesClearTheContext() throws Exception {
        // Signs in first on this thread, so the requests that follow show the thread-local doesn't
        // carry details over.
        signedIn(get("/").cookie(token("at", 42, HOUR)));

        // An offset of -1 makes both tokens already expired.
        assertNull(signedIn(get("/").cookie(token("at", 42, -1), token("al", 7, -1))));
        // An empty token and a value that doesn't read as a token both give no details.
        assertNull(signedIn(get("/").cookie(new Cookie("at", ""), new Cookie("al", "bm90IGEgdG9rZW4"))));
    }
}
