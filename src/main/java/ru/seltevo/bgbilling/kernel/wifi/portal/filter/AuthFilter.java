package ru.seltevo.bgbilling.kernel.wifi.portal.filter;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletContext;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import ru.seltevo.bgbilling.kernel.wifi.GlobalConfig;
import ru.seltevo.bgbilling.kernel.wifi.WiFiManager;
import ru.seltevo.bgbilling.kernel.wifi.common.WiFiUtil;
import ru.seltevo.bgbilling.server.util.ServletUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.logging.BGNestedContext;

/**
 * Данный фильтр проверяет, наличие клиента в списке авторизованных и в
 * зависимости от этого перенаправляет на страницу авторизации или пропускает
 * дальше.
 * 
 */
public class AuthFilter
    implements Filter
{
    ServletContext context = null;
    private WiFiManager manager = null;

    public AuthFilter()
    {
    }

    @Override
    public void destroy()
    {
    }

    @Override
    public void doFilter( ServletRequest req, ServletResponse resp, FilterChain chain )
        throws IOException, ServletException
    {
        BGNestedContext.push( "portal" );
        try
        {
            HttpServletRequest request = (HttpServletRequest)req;
            HttpServletResponse response = (HttpServletResponse)resp;

            String target = request.getParameter( "target" );
            if( !Utils.isEmptyString( target ) )
            {
                // The target is stored before the login check, so that once the client has logged
                // in, auth() can send them back to the page they first asked for.
                request.getSession().setAttribute( "originalTarget", target );
            }

            // doAuth returns true only after it has already sent a redirect. The chain must not
            // run then, because the response is already committed.
            if( !doAuth( request, response ) )
            {
                chain.doFilter( request, response );
            }
        }
        finally
        {
            // The pop runs in finally so the logging context stays balanced even when the chain
            // throws.
            BGNestedContext.pop();
        }

    }

    /**
     * Перенаправляет неавторизированного клиента на страницу ввода логина и
     * пароля.
     * 
     * @param request
     * @param response
     * @return flag. true if redirect to auth page, false if user is authorized
     * @throws ServletException
     * @throws IOException
     */
    private boolean doAuth( HttpServletRequest request, HttpServletResponse response )
        throws ServletException, IOException
    {
        GlobalConfig cfg = GlobalConfig.getGlobalConfig();

        String ip = ServletUtils.getIpFromHeader( request, cfg.getHeaderNameRemoteAddress() );
        // Path parameters are stripped and the URI is lowercased so the suffix checks still match.
        // For example, "/img/Logo.PNG;jsessionid=1" becomes "/img/logo.png".
        String uri = request.getRequestURI().replaceAll( ";[^/]*", "" ).toLowerCase();
        // Unknown clients are let through only to the login pages (the "/auth" prefix also covers
        // "/auth/activate"), the password reminder and static files. Any other URI is redirected
        // to "/auth.do".
        if( !isUserLoged( ip ) && // не авторизован
                        !uri.startsWith( "/auth" ) && // уже проходит авторизацию
                        !uri.endsWith( ".css" ) && // не css
                        !uri.endsWith( ".jpg" ) && // не картинка jpg
                        !uri.endsWith( ".gif" ) && // не картинка gif
                        !uri.endsWith( ".html" ) && // не html страничка
                        !uri.endsWith( ".shtml" ) && // не html страничка
                        !uri.startsWith( "/password.do" ) && !uri.endsWith( ".js" ) && !uri.endsWith( ".png" ) &&
                        !uri.endsWith( ".svg" ) && !uri.endsWith( ".woff" ) )
        {
            // отправка на страничку авторизации
            response.sendRedirect( "/auth.do" );
            return true;
        }
        return false;
    }

    @Override
    public void init( FilterConfig cfg )
        throws ServletException
    {
        context = cfg.getServletContext();
        // The "manager" context attribute must already be set when the filter is initialised,
        // because isUserLoged uses it on every request.
        manager = (WiFiManager)context.getAttribute( "manager" );
    }

    private boolean isUserLoged( String ip )
    {
        return manager.isIpAlive( WiFiUtil.getIp( ip ), false );
    }

}
