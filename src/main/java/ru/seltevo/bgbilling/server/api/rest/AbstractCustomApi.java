/*
 * Base class for custom REST API implementations that holds the request, response, server context
 * and Setup it is given and hands them to subclasses through protected getters.
 * CustomRestApiHandler creates implementations reflectively through a declared constructor with
 * exactly these four parameter types in this order, so each implementation class needs such a
 * constructor of its own.
 */
package ru.seltevo.bgbilling.server.api.rest;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.server.util.Setup;

public class AbstractCustomApi implements CustomApi
{
    private final HttpServletRequest request;
    private final HttpServletResponse response;
    private final ServerContext serverContext;
    private final Setup setup;

    public AbstractCustomApi(HttpServletRequest request, HttpServletResponse response,
                             ServerContext serverContext, Setup setup)
    {
        this.request = request;
        this.response = response;
        this.serverContext = serverContext;
        this.setup = setup;
    }

    protected HttpServletRequest getRequest()
    {
        return request;
    }

    protected HttpServletResponse getResponse()
    {
        return response;
    }

    protected ServerContext getServerContext()
    {
        return serverContext;
    }

    protected Setup getSetup()
    {
        return setup;
    }
}
