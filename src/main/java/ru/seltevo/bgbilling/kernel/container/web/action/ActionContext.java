/*
 * Per-request context that adds the servlet request, response and servlet context, the XML root
 * node, the action's ActionInfo and the web mode to the server context. ActionHandler builds it,
 * and action code reads and writes request data through it.
 */
package ru.seltevo.bgbilling.kernel.container.web.action;

import seltevo.billing.server.ActionResultContentType;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.w3c.dom.Node;

import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.sql.ConnectionSet;

public class ActionContext
    extends ServerContext
{
    protected final HttpServletRequest request;
    protected final HttpServletResponse response;
    protected final ServletContext servletContext;
    protected final Node rootNode;
    protected final ActionInfo instance;
    /**
     * Only isView reads it; null counts as a view.
     */
    protected final Object webMode;

    public ActionContext(Setup setup, ConnectionSet connectionSet, int moduleId, int userId,
        HttpServletRequest request, HttpServletResponse response, ServletContext servletContext, Object webMode, Node rootNode, ActionInfo instance)
    {
        super(setup, connectionSet, moduleId, userId);
        this.request = request;
        this.response = response;
        this.servletContext = servletContext;
        this.rootNode = rootNode;
        this.instance = instance;
        this.webMode = webMode;
    }

    public ServletContext getServletContext()
    {
        return servletContext;
    }

    public HttpServletRequest getRequest()
    {
        return request;
    }

    public HttpServletResponse getResponse()
    {
        return response;
    }

    public Node getRootNode()
    {
        return rootNode;
    }

    public boolean isView()
    {
        // True for no mode, or for the html or jsp content type; any other mode is treated as a
        // non-view answer.
        return webMode == null || ActionResultContentType.html.isEquals(webMode) || ActionResultContentType.jsp.isEquals(webMode);
    }
}
