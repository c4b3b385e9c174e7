/*
 * Servlet bound to every path under /manager/ that answers each GET with a fixed text body; on
 * init it fetches the Setup instance into a protected field.
 */
package ru.seltevo.bgbilling.kernel.base.server.servlet_ui;

import jakarta.servlet.ServletContext;
import jakarta.servlet.ServletException;
import jakarta.servlet.annotation.WebServlet;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import ru.seltevo.bgbilling.server.util.Setup;

@WebServlet(urlPatterns = "/manager/*", name = "BgUi")
public class BgUiManager extends HttpServlet
{
    protected Setup setup;
    protected ServletContext servletContext;

    @Override
    public void init() throws ServletException
    {
        super.init();

        // Fetched once per servlet instance after the base initialisation, not per request.
        setup = Setup.getSetup();
    }

    @Override
    protected void doGet( HttpServletRequest request, HttpServletResponse response )
        throws ServletException, IOException
    {
        // The text goes through the raw output stream with no content type set, so the body is
        // just the bytes of Manager UI.
        response.getOutputStream().print( "Manager UI" );
    }
}
