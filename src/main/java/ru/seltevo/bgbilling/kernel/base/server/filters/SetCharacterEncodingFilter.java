/*
 * A servlet filter that fills in a missing request charset from its init parameter "encoding" and
 * always passes the request on down the chain. Without that parameter, requests pass through
 * unchanged.
 */
package ru.seltevo.bgbilling.kernel.base.server.filters;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;

import java.io.IOException;

/**
 * Decodes the parameters of requests that name no charset with the init parameter "encoding".
 */
public class SetCharacterEncodingFilter
    implements Filter
{
    private String encoding;

    @Override
    public void init(FilterConfig filterConfig)
    {
        encoding = filterConfig.getInitParameter("encoding");
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
        throws IOException, ServletException
    {
        // A charset the client sent is left alone. The charset must be set before anything reads a
        // parameter or the body, which is why this runs ahead of the chain.
        if(encoding != null && request.getCharacterEncoding() == null)
        {
            request.setCharacterEncoding(encoding);
        }
        chain.doFilter(request, response);
    }
}
