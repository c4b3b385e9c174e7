/*
 * Exposes a servlet context to the JAX-WS runtime as its container. Endpoints are bound into one
 * ServletModule created with the instance, and getSPI answers lookups for the servlet context and
 * for that module, passing any other type to the base Container.
 */
package ru.seltevo.bgbilling.kernel.container.ws.server;

import com.sun.xml.ws.api.server.BoundEndpoint;
import com.sun.xml.ws.api.server.Container;
import com.sun.xml.ws.api.server.Module;
import com.sun.xml.ws.transport.http.servlet.ServletModule;

import jakarta.servlet.ServletContext;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The web application as the web service runtime sees it: it hands out the servlet context and the module that
 * keeps the endpoints bound in it.
 */
public class ServletContainer
    extends Container
{
    private final ServletContext servletContext;

    /**
     * getModule and getSPI both return this one instance, so endpoints bound through either land
     * in the same list.
     */
    private final ServletModule module = new ServletModule()
    {
        // Copy-on-write lets the runtime iterate the bound endpoints while another thread adds
        // one; each iterator sees a snapshot.
        private final List<BoundEndpoint> endpoints = new CopyOnWriteArrayList<>();

        @Override
        public List<BoundEndpoint> getBoundEndpoints()
        {
            return endpoints;
        }

        @Override
        public String getContextPath()
        {
            return servletContext.getContextPath();
        }
    };

    public ServletContainer(ServletContext servletContext)
    {
        this.servletContext = servletContext;
    }

    public Module getModule()
    {
        return module;
    }

    @Override
    public <T> T getSPI(Class<T> spiType)
    {
        if(spiType == ServletContext.class)
        {
            return spiType.cast(servletContext);
        }
        // Matches any type that is both a Module and a supertype of ServletModule, such as Module
        // or ServletModule itself; other Module subtypes fall through to the base lookup.
        if(Module.class.isAssignableFrom(spiType) && spiType.isAssignableFrom(ServletModule.class))
        {
            return spiType.cast(module);
        }
        return super.getSPI(spiType);
    }
}
