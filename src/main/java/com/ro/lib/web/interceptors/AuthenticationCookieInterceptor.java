/*
 * Resolves who is signed in before each request reaches its handler, and stores the result in the
 * shared auth context or clears it there. It tries three sources in a fixed order: details already
 * cached in the RequestContext, then the session token cookie checked by the authentication
 * service, then the auto-login cookie turned into a durable token and authenticated. Whichever
 * source succeeds first gets the authentication type read from a separate cookie. preHandle always
 * returns true, so a request with no valid credentials still proceeds, only without authentication
 * details.
 */
package com.ro.lib.web.interceptors;

import com.ro.lib.auth.service.AuthContext;
import com.ro.lib.auth.service.AuthenticationDetails;
import com.ro.lib.auth.service.AuthenticationService;
import com.ro.lib.auth.service.AuthenticationType;
import com.ro.lib.auth.service.DurableAuthenticationToken;
import com.ro.lib.auth.service.SessionAuthenticationToken;
import com.ro.lib.auth.service.request.DurableTokenAuthenticationRequest;
import com.ro.lib.web.util.RequestContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

public class AuthenticationCookieInterceptor extends HandlerInterceptorAdapter {
    @Autowired
    private AuthContext authContext;
    @Autowired
    private AuthenticationService authenticationService;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        AuthenticationDetails authenticationDetails = getAuthenticationDetails();

        if (authenticationDetails != null) {
            authContext.setAuthenticationDetails(authenticationDetails);
        } else {
            // Clearing here means no earlier details stay in the context when none resolve for
            // this request.
            authContext.clearAuthenticationDetails();
        }
        return true;
    }


    private AuthenticationDetails getAuthenticationDetails() {
        AuthenticationType authenticationType = getAuthenticationType();

        RequestContext context = RequestContext.get();

        /* daca exita session authentication in RequestContext, e-valid si nu e expirat, il folosim */
        AuthenticationDetails authenticationDetails = context.getSessionAuthenticationDetails();
        // Cached details are reused only while their token is unexpired. Expired ones fall through
        // to the cookie checks below.
        if ((authenticationDetails != null) && !authenticationDetails.getToken().isExpired()){
            authenticationDetails.setAuthenticationType(authenticationType);
            return authenticationDetails;
        }

        /* daca avem cookie de authentication, cream un token din el, si daca e inca valid (nu e expirat) incercam
         * sa validam si userul */
        byte[] authTokenCookie = RequestContext.get().getAuthTokenCookie();
        if ((authTokenCookie != null) && (authTokenCookie.length != 0)) {
            SessionAuthenticationToken token = new SessionAuthenticationToken(authTokenCookie);
            // Expiry is checked locally on the parsed cookie first, so an expired cookie never
            // reaches the authentication service.
            if (!token.isExpired()) {
                authenticationDetails = authenticationService.validate(authTokenCookie);
                // A null or expired result from validate falls through to the auto-login cookie. A
                // good result is cached in the RequestContext so later calls in the same request
                // take the first branch.
                if ((authenticationDetails != null) && !authenticationDetails.getToken().isExpired()) {
                    /* am validat user-ul cu success, acum salvam in RequestContext, pt a reutiliza pana la final request-ului */
                    context.setSessionAuthenticationDetails(authenticationDetails);
                    authenticationDetails.setAuthenticationType(authenticationType);
                    return  authenticationDetails;
                }
            }
        }

        /* daca nu avem session token, cream un durable token din auto login cookie, si daca e valid, incercam
         * sa autenticam userul.
         */
        byte[] autoLoginCookie = RequestContext.get().getAutoLoginCookie();
        if ((autoLoginCookie != null) && (autoLoginCookie.length != 0)) {
            DurableAuthenticationToken token  = new DurableAuthenticationToken(autoLoginCookie);
            if (!token.isExpired()) {
                DurableTokenAuthenticationRequest authRequest = new DurableTokenAuthenticationRequest(token);
                // Unlike the session path, this result is not stored in the RequestContext.
                authenticationDetails = authenticationService.authenticate(authRequest);
                authenticationDetails.setAuthenticationType(authenticationType);
                return  authenticationDetails;
            }
        }

        // Reached when none of the three sources yields usable details, and preHandle then clears
        // the context.
        return null;
    }

    /**
     * Maps the auth type cookie to the enum. A missing, empty or unrecognised value gives UNKNOWN,
     * and matching is exact and case-sensitive.
     */
    public AuthenticationType getAuthenticationType() {
        String authTypeCookie = RequestContext.get().getAuthTypeCookie();
        // A switch on a null String throws NullPointerException, so the null case must be handled
        // here. isEmpty covers both null and empty.
        if(StringUtils.isEmpty(authTypeCookie)) {
            return AuthenticationType.UNKNOWN;
        }

        switch (authTypeCookie) {
            case RequestContext.COOKIE_AUTH_TYPE_FACEBOOK:
                return AuthenticationType.FACEBOOK;
            case RequestContext.COOKIE_AUTH_TYPE_GOOGLE:
                return AuthenticationType.GOOGLE;
            case RequestContext.COOKIE_AUTH_TYPE_TWITTER:
                return AuthenticationType.TWITTER;
            case RequestContext.COOKIE_AUTH_TYPE_EMAIL:
                return AuthenticationType.EMAIL;
            default:
                return AuthenticationType.UNKNOWN;
        }
    }
}
