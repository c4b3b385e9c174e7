/*
 * Supplies DynamicJaxWsHandler with the endpoint class lookup, the logging setting name and the
 * URL path for dynamically loaded web-service APIs. The endpoint class is loaded only when
 * api.enable is true. When that setting is off, or when loading fails and is logged, no class is
 * returned.
 */
package ru.seltevo.bgbilling.server.api;

import jakarta.servlet.ServletContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.ws.server.DynamicJaxWsHandler;
import ru.seltevo.bgbilling.kernel.container.ws.server.ModuleKey;
import ru.seltevo.bgbilling.kernel.dynamic.server.DynamicClassManager;
import ru.seltevo.bgbilling.server.util.Setup;

public class CustomApiWsHandler extends DynamicJaxWsHandler
{
    private static final Logger logger = LogManager.getLogger();

    public CustomApiWsHandler(ServletContext servletContext) throws BGException
    {
        super(servletContext);
    }

    @Override
    protected Class<?> findEndpointClass(ModuleKey moduleKey)
    {
        Class<?> clazz = null;
        try
        {
            Setup setup = Setup.getSetup();
            // For module "billing" and service "Status" this gives "api.billing.impl.StatusImpl".
            String className = "api." + moduleKey.module + ".impl." + moduleKey.service + "Impl";

            if(setup.getBoolean("api.enable", false))
            {
                clazz = DynamicClassManager.getInstance().loadClass(className);
            }
        }
        catch(Exception ex)
        {
            logger.error(ex.getMessage(), ex);
        }
        return clazz;
    }

    @Override
    protected String getLoggingEnabledParam()
    {
        return "api.ws.log";
    }

    @Override
    protected String getUrlPatternName(ModuleKey moduleKey, Class<?> implementorClass)
    {
        // The module id is included only when positive: module "m", id 2, service "S" gives
        // "/api/m/2/S", while id 0 gives "/api/m/S".
        return "/api/" + moduleKey.module + "/" + (moduleKey.moduleId > 0 ? moduleKey.moduleId + "/" : "") + moduleKey.service;
    }
}
