package com.ro.lib.web.interceptors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
 * Interceptor pentru erori de autentificare; retine adresele de redirectionare pentru login si pentru
 * autentificare insuficienta.
 *
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ErrorInterceptor extends HandlerInterceptorAdapter {

    private String loginRedirect;
    private String insufficientAuthenticationRedirect;

    @Override
    public void afterCompletion(
        HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex
    ) throws Exception {
    }
}
