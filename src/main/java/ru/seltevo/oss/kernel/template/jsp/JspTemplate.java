/*
 * Renders a JSP page from WEB-INF into any OutputStream without a real client request, by
 * including it through a RequestDispatcher with its own request and response objects. Those two
 * objects are built once per template and reused, so each transform call replaces the attributes
 * and output stream left by the previous one.
 */
package ru.seltevo.oss.kernel.template.jsp;

import jakarta.servlet.RequestDispatcher;
import jakarta.servlet.ServletContext;
import jakarta.servlet.ServletException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

/**
 * Шаблон на основе jsp.
 */
public class JspTemplate
{
    private final Request request;
    private final Response response;
    private final RequestDispatcher dispatcher;

    public JspTemplate(ServletContext context, RequestDispatcher dispatcher)
    {
        this.request = new Request(context, null);
        this.response = new Response(null);
        this.dispatcher = dispatcher;
    }

    public static JspTemplate getTemplate(final ServletContext context, final String path)
    {
        // The path is resolved under WEB-INF, e.g. "mail/report.jsp" becomes
        // "/WEB-INF/mail/report.jsp".
        RequestDispatcher dispatcher = context.getRequestDispatcher("/WEB-INF/" + path);
        return new JspTemplate(context, dispatcher);
    }

    /**
     * Производит генерацию на основе данного шаблона, подставляя значения атрибутов request в скрипт шаблона
     * @param attributes аттрибуты запроса
     * @param out выходной поток
     * @throws IOException
     */
    public void transform(Map<String, Object> attributes, OutputStream out)
            throws IOException
    {
        request.setAttributes(attributes);
        response.setOutputStream(out);
        try
        {
            dispatcher.include(request, response);
        }
        catch (ServletException ex)
        {
            // Wrapping leaves IOException as the only checked exception callers handle.
            throw new IOException(ex);
        }
        // Runs after include so output still held by the response reaches out before the method
        // returns.
        response.flushBuffer();
    }
}
