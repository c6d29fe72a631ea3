/*
 * Wraps every handled request with RequestContext.set and RequestContext.clear, so the thread's
 * context lasts exactly as long as the request.
 */
package com.ro.lib.web.interceptors;

import com.ro.lib.web.util.RequestContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
 * Binds the {@link RequestContext} to the request's thread at its start and clears it at its end. Register it
 * before {@link AuthenticationCookieInterceptor}, which reads the context.
 */
public class RequestContextInterceptor extends HandlerInterceptorAdapter {

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        RequestContext.set(request, response);
        // Always true, so the chain goes on to the next interceptor and then the handler.
        return true;
    }

    @Override
    public void afterCompletion(
        HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex
    ) throws Exception {
        // Spring calls this once preHandle has returned true, even when the handler threw, so the
        // context is cleared after a failure too.
        RequestContext.clear();
    }
}
