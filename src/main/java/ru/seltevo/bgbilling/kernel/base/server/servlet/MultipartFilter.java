/*
 * Filter on /webexecuter that replaces multipart/form-data requests with a MultipartWrapper before
 * passing them on, and leaves other requests untouched. The servlet context is captured in init()
 * to reach the container's temporary directory and released in destroy().
 */
package ru.seltevo.bgbilling.kernel.base.server.servlet;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletContext;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.annotation.WebFilter;
import jakarta.servlet.http.HttpServletRequest;

import java.io.File;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.base.server.wrapper.MultipartWrapper;
import ru.seltevo.bgbilling.kernel.pc.server.BGPCFilter;

@BGPCFilter
@WebFilter(filterName = "MultipartFilter", urlPatterns= "/webexecuter")
public class MultipartFilter implements Filter {
    private ServletContext servletContext = null;

    protected static final Logger logger = LogManager.getLogger();

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        servletContext = filterConfig.getServletContext();
        if (logger.isDebugEnabled()){
            logger.debug("init filter " + filterConfig.getFilterName());
        }
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) servletRequest;
        String type = request.getHeader("Content-Type");
        // startsWith also matches a header that carries parameters, such as 'multipart/form-data;
        // boundary=x'.
        if (type != null && type.startsWith("multipart/form-data")) {
            // The servlet container supplies its temporary directory as a File under
            // ServletContext.TEMPDIR; the wrapper receives its absolute path.
            File tempdir = (File) servletContext.getAttribute(ServletContext.TEMPDIR);
            servletRequest = new MultipartWrapper(request, tempdir.getAbsolutePath());
        }
        // The chain always continues, with the wrapper in place of the request when one was
        // created.
        filterChain.doFilter(servletRequest, servletResponse);
    }

    @Override
    public void destroy() {
        servletContext = null;
    }
}
