/*
 * Maps a service class or interface to a cached ManagedBeanInfo subclass that creates and
 * initializes it, and runs one service call with setup, commit and teardown. For an interface, the
 * implementing class name is derived from the package layout and loaded by name. Helpers live in a
 * static concurrent map keyed by the requested class, and the interface and its implementation
 * share one when the implementation's helper already exists. postConstruct fills AbstractService
 * fields from the ServerContext before the parent class's own step runs.
 */
package ru.seltevo.bgbilling.kernel.container.service.server;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.container.managed.ManagedBeanInfo;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.server.util.Setup;

public class ServiceInfo<B> extends ManagedBeanInfo<B> {
    private static final Logger logger = LogManager.getLogger();

    private static final ConcurrentMap<Class<?>, ServiceInfo<?>> helpers = new ConcurrentHashMap<Class<?>, ServiceInfo<?>>();

    /**
     * Worked cases: a.b.common.service.FooService maps to a.b.server.service.FooServiceImpl;
     * a.b.common.Foo maps to a.b.server.FooImpl; a.b.Foo maps to a.b.server.FooImpl. The first
     * setLength removes ".Foo" so that only the package remains.
     */
    private static Class<?> getImplementorClass(Class<?> iface) throws ClassNotFoundException {
        StringBuilder name = new StringBuilder(iface.getName());
        String simpleName = iface.getSimpleName();
        name.setLength(name.length() - simpleName.length() - 1);
        if (name.toString().endsWith(".common.service")) {
            name.setLength(name.length() - ".common.service".length());
            name.append(".server.service.").append(simpleName).append("Impl");
        } else if (name.toString().endsWith(".common")) {
            name.setLength(name.length() - ".common".length());
            name.append(".server.").append(simpleName).append("Impl");
        } else {
            // сервис в том же пакете, что и у модуля
            name.append(".server.").append(simpleName).append("Impl");
        }
        return Class.forName(name.toString());
    }

    @SuppressWarnings("unchecked")
    public static <B> ServiceInfo<B> getServiceHelper(final Class<B> clazz) {
        ServiceInfo<B> helper = (ServiceInfo<B>) helpers.get(clazz);
        if (helper == null) {
            Class<?> implementorClass = clazz;
            if(clazz.isInterface()) {
                try {
                    implementorClass = getImplementorClass(clazz);
                    // Reuses a helper already cached for the implementation class and registers it
                    // under the interface too.
                    helper = (ServiceInfo<B>) helpers.get(implementorClass);
                    if (helper != null) {
                        helpers.putIfAbsent(clazz, helper);
                    }
                } catch (ClassNotFoundException e) {
                    logger.error(e.getMessage(), e);
                }
            }
            if(helper == null) {
                // Stored only under the requested class, not under the implementation class, so a
                // later lookup by the implementation class builds a separate helper.
                helpers.putIfAbsent(clazz, helper = new ServiceInfo<B>((Class<B>) implementorClass));
            }
        }
        return helper;
    }

    public ServiceInfo(Class<B> clazz) {
        super(clazz);
    }

    final static Pattern patternSlash = Pattern.compile("/");

    /**
     * Sets up the service, calls the method, commits only when the method returns normally, and
     * always runs the pre-destroy step. Commit comes before teardown. An InvocationTargetException
     * from the method passes through as it is, and any other exception, such as one from
     * postConstruct or commit, is wrapped in one.
     */
    public Object invoke(ServerContext ctx, Setup setup, Object t, Method m, Object[] args, int moduleId, int userId) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        try {
            {
                postConstruct(ctx, moduleId, t);
                try {
                    Object result = m.invoke(t, args);
                    ctx.commit();
                    return result;
                } finally {
                    preDestroy(t);
                }
            }
        } catch (InvocationTargetException e) {
            throw e;
        } catch (Exception e) {
            throw new InvocationTargetException(e);
        }
    }

    @Override
    public void postConstruct(ServerContext context, int moduleId, Object t) throws Exception {
        // Objects that are not AbstractService skip the field setup and go straight to the parent
        // step.
        if( t instanceof AbstractService) {
            AbstractService service = (AbstractService) t;

            service.context = context;
            service.setup = context.getSetup();
            service.userId = context.getUserId();
            service.connectionSet = context.getConnectionSet();

            // A moduleId of zero or below, such as the -1 from newService, leaves moduleId at 0
            // and moduleSetup at null on a fresh instance, so getModuleSetup keeps returning null.
            if(moduleId > 0) {
                service.moduleId = moduleId;

                // With context module 5, moduleId 5 reuses the context's module setup, while
                // moduleId 7 loads it through setup.getModuleSetup(7).
                if (moduleId == context.getModuleId()) {
                    service.moduleSetup = context.getModuleSetup();
                } else {
                    service.moduleSetup = service.setup.getModuleSetup(moduleId);
                }
            }
        }
        // Runs only after the service fields are filled.
        super.postConstruct(context, moduleId, t);
    }
}
