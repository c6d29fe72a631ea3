/*
 * Binds a mock request and response to RequestContext before each test and clears them after. It
 * checks the cookie helpers end to end: a value is written to the response, copied back as a
 * request cookie, and read through the same context. The other tests cover the Secure flag, what
 * invalidateSession removes, and that reading session attributes opens no session.
 */
package com.ro.lib.web.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ro.lib.auth.service.AuthenticationDetails;
import com.ro.lib.auth.service.SessionAuthenticationToken;

import javax.servlet.http.Cookie;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

class RequestContextTest {

    private final MockHttpServletRequest request = new MockHttpServletRequest();
    private final MockHttpServletResponse response = new MockHttpServletResponse();
    private RequestContext context;

    @BeforeEach
    void bind() {
        // The context path sets the cookie path, so with "/app" the cookies are expected at
        // "/app/".
        request.setContextPath("/app");
        RequestContext.set(request, response);
        context = RequestContext.get();
    }

    @AfterEach
    void clear() {
        // Without this, the binding made in bind() would remain for whatever runs next.
        RequestContext.clear();
    }

    @Test
    void cookiesAreWrittenEncodedAndReadBack() {
        // The value is URL-encoded when written: the space becomes "+" and the slash "%2F", so "St
        // Helens/GB" is stored as "St+Helens%2FGB".
        context.setCookie(RequestContext.COOKIE_USER_CITY, "St Helens/GB", 60, true);
        // Bytes such as -1 and 0 cannot go into a cookie value as they are, so the token must
        // survive an encoding and read back as the same three bytes.
        context.setAuthTokenCookie(new byte[] { -1, 0, 42 });

        Cookie city = response.getCookie("uc");
        assertEquals("St+Helens%2FGB", city.getValue());
        assertEquals("/app/", city.getPath());
        assertEquals(60, city.getMaxAge());
        assertFalse(city.isHttpOnly());
        assertFalse(city.getSecure());
        assertTrue(response.getCookie("at").isHttpOnly());

        // Copying the response cookies into the request imitates the browser sending them on its
        // next request.
        request.setCookies(response.getCookies());
        assertEquals("St Helens/GB", context.getCookie("uc"));
        assertArrayEquals(new byte[] { -1, 0, 42 }, context.getAuthTokenCookie());
        assertNull(context.getCookie("al"));

        // A value with a broken percent escape reads as null instead of throwing.
        request.setCookies(new Cookie("uc", "%zz"));
        assertNull(context.getCookie("uc"));
    }

    @Test
    void secureFlagOnlyOverHttps() {
        request.setSecure(true);
        context.setAuthTypeCookie("e");
        context.setCookie("guest", "1", 60, false);
        assertTrue(response.getCookie("aty").getSecure());
        // Over HTTPS the auth-type cookie gets the Secure flag, while "guest", written with false
        // as its last argument, does not.
        assertFalse(response.getCookie("guest").getSecure());
    }

    @Test
    void invalidateSessionDeletesTheCookiesSentAndTheDetails() {
        request.setCookies(new Cookie("at", "x"), new Cookie("guest", "1"), new Cookie("uc", "London"));
        context.setSessionAuthenticationDetails(new AuthenticationDetails(new SessionAuthenticationToken(42, Long.MAX_VALUE)));
        assertNotNull(context.getSessionAuthenticationDetails());

        context.invalidateSession();
        // Only some of the cookies the request carried are expired, with max age 0. "al" was not
        // sent and gets no deleting cookie, and "uc" was sent but is left alone.
        assertEquals(0, response.getCookie("at").getMaxAge());
        assertEquals(0, response.getCookie("guest").getMaxAge());
        assertNull(response.getCookie("al"));
        assertNull(response.getCookie("uc"));
        assertNull(context.getSessionAuthenticationDetails());
    }

    @Test
    void readingASessionObjectCreatesNoSession() {
        assertNull(context.getSessionObject(RequestContext.SESSION_AUTHENTICATION, AuthenticationDetails.class));
        // Looking up a missing session attribute must not create a session, so the request still
        // has none afterwards.
        assertNull(request.getSession(false));
    }
}
