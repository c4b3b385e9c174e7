/*
 * Creates service objects for a server context. When an interface's name has a remote address in
 * the distribution setup, the object is a web-service client port; otherwise it is a local
 * instance built and initialized through ServiceInfo. The instance method create records each
 * local non-proxy instance so that recycle can later run its pre-destroy step, either for one
 * object or for all of them. The static newService variants record nothing and throw BGException,
 * where create returns null.
 */
package ru.seltevo.bgbilling.kernel.container.service.server;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.kernel.container.ws.common.Distribution;
import ru.seltevo.common.worker.ThreadContext;

public class ServiceFactory {
    private static final Logger logger = LogManager.getLogger();

    /**
     * Backed by a ConcurrentHashMap; holds only objects that create built locally, never ports or
     * proxies.
     */
    private Set<Object> serviceInstanceSet = Collections.newSetFromMap(new ConcurrentHashMap<Object, Boolean>());   // locally created service instances

    /**
     * @param serviceClass service class
     */
    public <T> T create(ServerContext ctx, final Class<T> serviceClass, int moduleId) {
        T po = null;
        try {
            if (serviceClass.isInterface()) {
                Distribution.Address address = ctx.getSetup().getDistribution().getAddress(serviceClass.getName());
                if (address != null) {
                    // The port gets the moduleId argument, while the static newService passes the
                    // context's own module id instead.
                    return ctx.getSetup().getWSClient().getPort(address.url, serviceClass, moduleId);
                }
            }
            final ServiceInfo<T> helper = ServiceInfo.getServiceHelper(serviceClass);
            po = helper.newInstance();
            helper.postConstruct(ctx, moduleId, po);
        } catch (Exception e) {
            po = null;
            String message = e.getMessage();
            logger.error(message, e);
        }

        // Ports returned earlier never reach this check; the proxy tests keep dynamic proxy
        // objects out of the set.
        if (po != null && !(po instanceof Proxy) && ! Proxy.isProxyClass(serviceClass)) {
            serviceInstanceSet.add(po);
        }
        return po;
    }

    public void recycle(Object r) {
        try {
            // A null argument throws NullPointerException at getClass, which the catch below logs.
            if ( ! (r instanceof Proxy) && ! Proxy.isProxyClass(r.getClass())) {
                serviceInstanceSet.remove(r);
                ServiceInfo<Object> helper = ServiceInfo.getServiceHelper((Class<Object>) r.getClass());
                helper.preDestroy(r);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Each object leaves the set before its pre-destroy step, so one that throws is still dropped;
     * the error is logged and the loop goes on to the next. The set's iterator is weakly
     * consistent, so objects added during the loop may or may not be visited.
     */
    public void recycle() {
       Iterator<Object> iter = serviceInstanceSet.iterator();
       while (iter.hasNext()) {
           Object r = iter.next();
           iter.remove();
           try {
               if ( ! (r instanceof Proxy) && ! Proxy.isProxyClass(r.getClass())) {
                   ServiceInfo<Object> helper = ServiceInfo.getServiceHelper((Class<Object>) r.getClass());
                   helper.preDestroy(r);
               }
           } catch (Exception e) {
               logger.error(e.getMessage(), e);
           }
       }
    }

    public static <T> T newService(final Class<T> serviceClass) throws BGException {
        // A module id of -1 makes ServiceInfo.postConstruct leave the service's module id and
        // module setup unset.
        return newService(serviceClass, -1);
    }

    public static <T> T newService(final Class<T> serviceClass, int moduleId) throws BGException {
        ServerContext ctx = ThreadContext.get(ServerContext.class);
        return newService(ctx, serviceClass, moduleId);
    }

    public static <T> T newService(final ServerContext ctx, final Class<T> serviceClass, int moduleId) throws BGException {
        try {
            if (serviceClass.isInterface()) {
                Distribution.Address address = ctx.getSetup().getDistribution().getAddress(serviceClass.getName());
                if (address != null) {
                    return ctx.getSetup().getWSClient().getPort(address.url, serviceClass, ctx.getModuleId());
                }
            }

            final ServiceInfo<T> helper = ServiceInfo.getServiceHelper(serviceClass);

            T t = helper.newInstance();
            helper.postConstruct(ctx, moduleId, t);
            return t;
        } catch (BGException e) {
            throw e;
        } catch (Exception e) {
            throw new BGException(e);
        }
    }

}
