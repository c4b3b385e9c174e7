/*
 * Provides service objects for injection. Inside a ServerContext it asks that context for the
 * service; under any other container context it creates one through ServiceFactory, in both cases
 * by field type and module id. commit does nothing, and recycle runs the service's pre-destroy
 * handling unless the object is a proxy.
 */
package ru.seltevo.bgbilling.kernel.container.resource;

import jakarta.annotation.Resource;

import java.lang.reflect.Proxy;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.managed.ContainerContext;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.kernel.container.service.server.ServiceFactory;
import ru.seltevo.bgbilling.kernel.container.service.server.ServiceInfo;

class ServiceResourceAdapter
    implements ResourceAdapter<Object>
{
    final private static Logger logger = LogManager.getLogger();

    public ServiceResourceAdapter() {
    }

    @Override
    public Object borrow(ContainerContext ctx, int moduleId, Resource resource, Class<?> clazz, Class<?> resourceClazz, Class<?> serviceClass, Object bean) throws BGException {
        if(ctx instanceof ServerContext) {
            return ((ServerContext)ctx).getService(serviceClass, moduleId);
        } else {
            return ServiceFactory.newService(serviceClass, moduleId);
        }
    }

    @Override
    public void commit(Object r) {
    }

    @Override
    public void recycle(Object r) {
        try
        {
            // прокси-объекты не уничтожаем
            if(!(r instanceof Proxy || Proxy.isProxyClass(r.getClass()))) {
                ServiceInfo helper = ServiceInfo.getServiceHelper(r.getClass());
                helper.preDestroy(r);
            }
        }
        catch(Exception e)
        {
            // Pre-destroy failures are logged together with the object and then swallowed, so
            // ResourceManager.close goes on recycling the remaining entries.
            logger.error(r + ":" + e.getMessage(), e);
        }
    }
}
