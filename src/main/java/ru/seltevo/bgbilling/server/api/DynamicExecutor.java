/*
 * A servlet that hands every HTTP method to an HttpService proxy built from a dynamic class name
 * fixed at construction. init reads the global Setup and asks the dynamic class manager for the
 * proxy. Each request then runs inside a fresh ServerContext pushed onto the thread context and
 * popped in a finally block, so the caller's context comes back even when the service throws.
 * serviceImpl relies on the setup and httpService fields that init fills, so init has to run
 * before any request.
 */
package ru.seltevo.bgbilling.server.api;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.kernel.dynamic.server.DynamicClassManager;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.SerialUtils;
import ru.seltevo.common.worker.ThreadContext;

public class DynamicExecutor extends HttpServlet
{
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(DynamicExecutor.class);
    private static final Logger logger = LogManager.getLogger();
    /**
     * Dynamic class name behind the HttpService proxy; one per servlet instance.
     */
    private final String className;
    private Setup setup;
    private HttpService httpService;

    public DynamicExecutor(final String className)
    {
        this.className = className;
    }

    @Override
    public void init() throws ServletException
    {
        try
        {
            logger.info("Init " + className);
            setup = Setup.getSetup();
            // Requests are served through this proxy, created by the dynamic class manager for
            // className and the HttpService interface.
            httpService = DynamicClassManager.getInstance().newProxyInstance(HttpService.class, className);
        }
        catch(Exception e)
        {
            // Only the message is logged and init does not rethrow, so the servlet container sees
            // a normal start.
            logger.error(e.getMessage());
        }
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse response) throws ServletException, IOException
    {
        // Every do* override funnels into serviceImpl, so the dynamic service itself decides how
        // each HTTP method is handled.
        serviceImpl(req, response);
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse response) throws ServletException, IOException
    {
        serviceImpl(req, response);
    }

    @Override
    protected void doHead(HttpServletRequest req, HttpServletResponse response) throws ServletException, IOException
    {
        serviceImpl(req, response);
    }

    @Override
    protected void doPut(HttpServletRequest req, HttpServletResponse response) throws ServletException, IOException
    {
        serviceImpl(req, response);
    }

    @Override
    protected void doDelete(HttpServletRequest req, HttpServletResponse response) throws ServletException, IOException
    {
        serviceImpl(req, response);
    }

    @Override
    protected void doOptions(HttpServletRequest req, HttpServletResponse response) throws ServletException, IOException
    {
        serviceImpl(req, response);
    }

    @Override
    protected void doTrace(HttpServletRequest req, HttpServletResponse response) throws ServletException, IOException
    {
        serviceImpl(req, response);
    }

    private void serviceImpl(HttpServletRequest req, HttpServletResponse response)
    {
        // The context uses the Setup captured in init, with both numeric arguments zero.
        ServerContext ctx = new ServerContext(setup, 0, 0);
        // push returns the context that was active before, which is kept so it can be reinstated
        // afterwards.
        ThreadContext parent = ThreadContext.push(ctx);

        try
        {
            httpService.service(req, response);
        }
        finally
        {
            // Runs even when the service throws, restoring the earlier thread context.
            ThreadContext.pop(ctx, parent);
        }
    }
}
