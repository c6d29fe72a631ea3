package com.ro.lib.web.util;

import com.ro.lib.auth.service.AuthenticationDetails;
import com.ro.lib.util.pool.ObjectPool;
import com.ro.lib.util.pool.PoolableObjectFactory;
import com.ro.lib.util.pool.UnboundedObjectPool;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.NoSuchElementException;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import lombok.Data;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * The Request context keeps a {@link ThreadLocal} instance of {@link RequestContext} variable providing access
 * to all the resources of a single request, including {@link HttpServletRequest} and {@link HttpServletResponse}.
 */
@Data
public class RequestContext {

    /**
     * Auth token time-to-live, enough to last until the browser is closed.
     */
    private static final int COOKIE_AUTH_TOKEN_TTL = -1;

    public static final String COOKIE_AUTH_TOKEN = "at";
    public static final String COOKIE_AUTO_LOGIN = "al";
    public static final String COOKIE_GUEST = "guest";
    public static final String COOKIE_FACEBOOK = "facebook";

    public static final String COOKIE_AUTH_TYPE = "aty";
    public static final String COOKIE_AUTH_TYPE_EMAIL = "e";
    public static final String COOKIE_AUTH_TYPE_FACEBOOK = "f";
    public static final String COOKIE_AUTH_TYPE_TWITTER = "t";
    public static final String COOKIE_AUTH_TYPE_GOOGLE = "g";


    public static final String COOKIE_USER_CITY = "uc";


    public static final String SESSION_AUTHENTICATION = "sessionAuthentication";

    private static ThreadLocal<RequestContext> threadRequestContext = new ThreadLocal<>();

    private static ObjectPool<RequestContext, Void> requestContextPool = new UnboundedObjectPool<>(new PoolableObjectFactory<RequestContext, Void>() {
        public RequestContext makeObject() {
            return new RequestContext();
        }


        public void validateObject(RequestContext object, Void validationObject) {
        }

    }, 3);

    private HttpServletRequest request;
    private HttpServletResponse response;

    public static final void destroy() {
        threadRequestContext = null;
    }

    public final static RequestContext get() {
        return threadRequestContext.get();
    }

    public final static void set(HttpServletRequest request, HttpServletResponse response) {
        try {
            // Every set must be paired with clear at the end of the request. Otherwise the context
            // stays bound to a reused worker thread and is never returned to the pool.
            RequestContext requestContext = requestContextPool.borrowObject(null);
            requestContext.setRequest(request);
            requestContext.setResponse(response);
            threadRequestContext.set(requestContext);
        } catch (NoSuchElementException | IllegalStateException e) {
        } catch (Exception e) {
        }
    }

    public final static void clear() {
        RequestContext requestContext = threadRequestContext.get();
        if (requestContext != null) {
            try {
                requestContextPool.returnObject(requestContext);
            } catch (Exception e) {
            }
            // The thread-local is removed even when returning the object to the pool throws.
            threadRequestContext.remove();
        }
    }

    /**
     * Instances are created only by the pool factory.
     */
    private RequestContext() {
    }

    /**
     * @return the remote address of the connecting client
     */
    public String getRemoteAddress() {
        return request.getRemoteAddr();
    }

    public String getRemoteHost() {
        return request.getRemoteHost();
    }

    public String getContextPath() {
        return request.getContextPath();
    }

    public String getRequestURI() {
        return request.getRequestURI();
    }

    public String getRequestURL() {
        return request.getRequestURL().toString();
    }

    /**
     * Builds the application baseUrl.
     * 
     * @return the base url of the application.
     */
    public String getBaseUrl() {
        String url = request.getRequestURL().toString();
        String uri = request.getRequestURI();
        String context = request.getContextPath();

        return StringUtils.join(new String[] { StringUtils.substringBefore(url, uri), context });
    }

    /**
     * Retrieves an object from the current {@link HttpServletRequest}'s session.
     * 
     * @param name
     *            the name of the session object
     * @param cast
     *            the type of the session object.
     * 
     * @return T the session object
     */
    @SuppressWarnings("unchecked")
    public <T> T getSessionObject(String name, Class<T> cast) {
        // Passing false means reading never creates a session. With no session the result is null.
        // The cast is unchecked, so a wrong type fails at the caller's assignment, not here.
        HttpSession session = request.getSession(false);
        if (session != null) {
            return (T) session.getAttribute(name);
        }

        return null;
    }

    /**
     * Stores the {@link Object}
     * 
     * @param name
     *            the name of the session object
     * @param object
     */
    public void setSessionObject(String name, Object object) {
        // Creates a session if none exists yet.
        request.getSession().setAttribute(name, object);
    }

    /**
     * @return true if the request has cookies.
     */
    public boolean hasCookies() {
        // The servlet API returns null, not an empty array, when the request has no cookies.
        if ((request.getCookies() != null) && (request.getCookies().length > 0)) {
            return true;
        }
        return false;
    }

    /**
     * Retrieves a cookie with the given name.
     * 
     * @param name
     *            the name of the cookie to retrieve
     * 
     * @return the URL-decoded value of the cookie with the matching name.
     */
    public String getCookie(String name) {
        if (hasCookies()) {
            for (Cookie cookie : request.getCookies()) {
                // The first cookie with a matching name wins.
                if (cookie.getName().equals(name)) {
                    try {
                        // Values are URL-decoded as UTF-8 to undo the encoding in setCookie. A
                        // malformed value gives null, the same as a missing cookie.
                        return URLDecoder.decode(cookie.getValue(), "UTF-8");
                    } catch (Exception ex) {
                        return null;
                    }
                }
            }
        } else {
            return null;
        }
        return null;
    }

    /**
     * Retrieves a cookie with the given name.
     * 
     * @param name
     *            the name of the cookie to retrieve
     * 
     * @return the Base64-decoded value of the cookie with the matching name.
     */
    public final byte[] getDecodedCookie(String name) {
        String value = getCookie(name);
        if (value != null) {
            // Decoding also accepts the URL-safe, unpadded form written by setCookie(String,
            // byte[], ...).
            return Base64.decodeBase64(value);
        }

        return null;
    }

    public void setCookie(String name, String value, int maxAge, boolean secure) {
        try {
            Cookie cookie = new Cookie(name, URLEncoder.encode(value, "UTF-8"));
            cookie.setMaxAge(maxAge);
            // Secure is set only when the caller asks for it and the current request came over
            // HTTPS, so on plain HTTP the cookie is still sent, just without the Secure flag.
            cookie.setSecure(secure && request.isSecure());
            // Only the auth-token and auto-login cookies are HttpOnly. Every other name stays
            // readable from page scripts.
            cookie.setHttpOnly(COOKIE_AUTH_TOKEN.equals(name) || COOKIE_AUTO_LOGIN.equals(name));

            /* Apply path according to application's context path */
            String contextPath = request.getContextPath();
            // The path is the context path plus a slash, so "/app" gives "/app/" and the root
            // context "" gives "/". Deletion relies on the same path, since a browser drops a
            // cookie only when name and path match.
            cookie.setPath(contextPath + "/");
            response.addCookie(cookie);
        } catch (Exception ex) {
        }
    }
    public final void setCookie(String name, byte[] value, int maxAge, boolean secure) {
        setCookie(name, Base64.encodeBase64URLSafeString(value), maxAge, secure);
    }

    public void deleteCookie(String name) {
        if (getCookie(name) != null) {
            // A max age of 0 tells the browser to drop the cookie now. It is sent only when this
            // request actually carried the cookie.
            setCookie(name, "", 0, true);
        }
    }

    public AuthenticationDetails getSessionAuthenticationDetails() {
        return getSessionObject(SESSION_AUTHENTICATION, AuthenticationDetails.class);
    }

    public void setSessionAuthenticationDetails(AuthenticationDetails authenticationDetails) {
        setSessionObject(SESSION_AUTHENTICATION, authenticationDetails);
    }

    /**
     * Retrieves the auto-login(refresh-token) cookie stored in the browser.
     * 
     * @return the decoded bytes of the auto-login cookie value
     */
    public byte[] getAutoLoginCookie() {
        return getDecodedCookie(COOKIE_AUTO_LOGIN);
    }

    /**
     * Retrieves the auth-token cookie stored in the browser.
     * 
     * @return the decoded bytes of the auth-token cookie value
     */
    public byte[] getAuthTokenCookie() {
        return getDecodedCookie(COOKIE_AUTH_TOKEN);
    }

    /**
     * Retrieves the authentication type used for authentication.
     * 
     * @return a {@link String} that represents the authentication type.
     */
    public String getAuthTypeCookie() {
        return getCookie(COOKIE_AUTH_TYPE);
    }

    /**
     * Sets an auto-login(refresh-token) cookie in the user's browser.
     * 
     * @param autoLogin
     *            the refresh-token value.
     */
    public void setAutoLoginCookie(byte[] autoLogin, int maxAge) {
        setCookie(COOKIE_AUTO_LOGIN, autoLogin, maxAge, true);
    }

    /**
     * Sets an auto-login(refresh-token) cookie in the user's browser.
     * 
     * @param autoLogin
     *            the refresh-token value.
     */
    public void setAutoLoginCookie(String autoLogin, int maxAge) {
        setCookie(COOKIE_AUTO_LOGIN, autoLogin, maxAge, true);
    }

    /**
     * Sets an auth-token(access-token) cookie in the user's browser.
     * 
     * @param autoLogin
     *            the authentication value.
     */
    public void setAuthTokenCookie(byte[] autoLogin) {
        setCookie(COOKIE_AUTH_TOKEN, autoLogin, COOKIE_AUTH_TOKEN_TTL, true);
    }

    /**
     * Sets an auth-token(access-token) cookie in the user's browser.
     * 
     * @param autoLogin
     *            the authentication value.
     */
    public void setAuthTokenCookie(String autoLogin) {
        setCookie(COOKIE_AUTH_TOKEN, autoLogin, COOKIE_AUTH_TOKEN_TTL, true);
    }

    /**
     * Sets the authentication type cookie in the user's browser.
     * 
     * @param authType
     *            the authentication type.
     */
    public void setAuthTypeCookie(String authType) {
        // Uses the same browser-session lifetime as the auth token.
        setCookie(COOKIE_AUTH_TYPE, authType, COOKIE_AUTH_TOKEN_TTL, true);
    }

    public void setAuthTypeCookie(String authType, int maxAge) {
        setCookie(COOKIE_AUTH_TYPE, authType, maxAge, true);
    }

    /**
     * Removes all traces of the current user.
     */
    public void invalidateSession() {
        deleteCookie(COOKIE_AUTO_LOGIN);
        deleteCookie(COOKIE_AUTH_TOKEN);
        deleteCookie(COOKIE_AUTH_TYPE);

        deleteCookie(COOKIE_GUEST);
        deleteCookie(COOKIE_FACEBOOK);

        // Setting a session attribute to null removes it. This call creates a session if the
        // request had none.
        setSessionAuthenticationDetails(null);
    }

    private void setRequest(HttpServletRequest request) {
        this.request = request;
    }

    private void setResponse(HttpServletResponse response) {
        this.response = response;
    }
}
