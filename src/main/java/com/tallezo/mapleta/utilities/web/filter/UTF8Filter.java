/*
 * A servlet filter that makes UTF-8 the request encoding when the client named none. It always
 * makes UTF-8 the response encoding, before the rest of the chain runs.
 */
package com.tallezo.mapleta.utilities.web.filter;

import com.tallezo.mapleta.application.Constants;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Reads requests and writes responses as UTF-8.
 */
public class UTF8Filter implements Filter {

    /** The languages of the client as the application serves them. */
    public static class ClientLocales {
        public String getAppLanguage() {
            // Returns the language of the application's resource locale, whatever the request.
            return Constants.getAppResourceLocale().getLanguage();
        }
    }

    public static ClientLocales clientLocales() {
        return new ClientLocales();
    }

    public void init(FilterConfig config) {
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        if (request.getCharacterEncoding() == null) {
            // This must happen before any parameter is read, or the container has already decoded
            // the parameters.
            request.setCharacterEncoding("UTF-8");
        }
        response.setCharacterEncoding("UTF-8");
        chain.doFilter(request, response);
    }

    public void destroy() {
    }
}
