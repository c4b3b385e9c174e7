/*
 * Fills @Resource fields of a bean by reflection and tracks the adapter-backed values it hands
 * out, so they can be committed and released together. inject walks the bean's class hierarchy and
 * picks a source for each annotated field: an adapter registered for the resource type, the
 * service adapter, values passed to register, or JNDI lookups in the container context. commit and
 * close then go through the recorded entries in injection order. Values passed to register(Class,
 * String, Object) are seen only by inject calls made after registration. As an AutoCloseable, an
 * instance fits try-with-resources.
 */
package ru.seltevo.bgbilling.kernel.container.resource;

import jakarta.annotation.Resource;
import jakarta.jws.WebService;
import jakarta.servlet.ServletContext;
import jakarta.xml.ws.WebServiceContext;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.NamingException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.container.managed.ContainerContext;
import ru.seltevo.bgbilling.server.util.DefaultServerSetup;

public class ResourceManager
    implements AutoCloseable
{
    final private static Logger logger = LogManager.getLogger();

    /**
     * Static, so it is shared by every manager. It is keyed by the resource class (the
     * annotation's type, or else the field type), and a hit here takes precedence over every other
     * source.
     */
    private static Map<Class<?>, ResourceAdapter<? super Object>> resourceAdapterMap = new ConcurrentHashMap<>();
    public static final JDBCResourceAdapter JDBC_RESOURCE_ADAPTER;
    public static final ServiceResourceAdapter SERVICE_RESOURCE_ADAPTER;
    static {
        Context env = null;
        try
        {
            // If the server environment cannot be obtained, the error is only logged and the JDBC
            // adapter is built with a null context.
            env = DefaultServerSetup.getEnvironment();
        }
        catch (NamingException e)
        {
            logger.error(e.getMessage(), e);
        }
        JDBC_RESOURCE_ADAPTER = new JDBCResourceAdapter(env);
        SERVICE_RESOURCE_ADAPTER = new ServiceResourceAdapter();
    }

    /**
     * Holds one handed-out resource and the adapter that commits and recycles it. bean and field
     * are null for resources added through register(ResourceAdapter, Object).
     */
    final class Entry {
        final Object bean;
        final Field field;
        final Object resource;
        final ResourceAdapter<? super Object> resourceAdapter;

        public Entry(Object bean, Field field, Object resource, ResourceAdapter<? super Object> resourceAdapter) {
            this.bean = bean;
            this.field = field;
            this.resource = resource;
            this.resourceAdapter = resourceAdapter;
        }
    }

    /**
     * Kept in the order the resources were obtained, which is also the order of commit and
     * recycle.
     */
    private List<Entry> entries = new ArrayList<Entry>(8);

    /**
     * Both maps are created lazily by register(Class, String, Object). inject treats null as
     * having no registered values.
     */
    private Map<String, Object> keyMap = null;
    private Map<Class<?>, Object> typeMap = null;

    public void inject(ContainerContext ctx, final Object t, int moduleId) throws Exception {
        Class<?> clazz = t.getClass();
        // Climbs to Object, so @Resource fields declared in superclasses are injected too, after
        // the subclass's own fields.
        while(clazz != null) {
            for(Field f : clazz.getDeclaredFields()) {
                Resource r = f.getAnnotation(Resource.class);
                if(r != null) {
                    inject(ctx, t, clazz, moduleId, r, f);
                }
            }
            clazz = clazz.getSuperclass();
        }
    }

    @SuppressWarnings("unchecked")
    private void inject(ContainerContext ctx, final Object t, Class<?> clazz, int moduleId, Resource resource, Field f) throws Exception {
        Class<?> fieldClass = f.getType();
        ResourceAdapter<? super Object> ra;

        // Context fields are only made accessible and read here. If the field already holds a
        // value, injection is skipped so that a context set elsewhere is not replaced.
        if(fieldClass.equals(WebServiceContext.class) || fieldClass.equals(ServletContext.class)) {
            if(!f.isAccessible() && (f.getModifiers() & Modifier.PUBLIC) == 0) {
                f.setAccessible(true);
            }

            // контекст уже установлен - не перезаписываем
            if(f.get(t) != null) {
                return;
            }
        }

        Object o = null;
        // Example: a Connection field with no annotation type gives resourceClass Connection. With
        // type = DataSource.class it becomes DataSource, even though the field type differs.
        Class<?> resourceClass = resource.type() != Object.class ? resource.type() : fieldClass;
        ra = resourceAdapterMap.get(resourceClass);

        if(ra != null) {
            o = ra.borrow(ctx, moduleId, resource, clazz, resourceClass, fieldClass, t);
        } else {
            if(resource != null) {
                String name = resource.name();
                if(!"".equals(name)) {
                    // The name "ws" forces service injection whatever the field type.
                    if("ws".equals(name)) {
                        ra = SERVICE_RESOURCE_ADAPTER;
                        o = ra.borrow(ctx, moduleId, resource, clazz, resourceClass, fieldClass, t);
                    } else {
                        // Named lookup order is: the value registered under this key, then the
                        // value registered for the resource class, then the container's naming
                        // context, then its environment. A NamingException from the environment
                        // propagates out of inject.
                        if(keyMap != null) {
                            o = keyMap.get(name);
                        }
                        if(o == null && typeMap != null) {
                            o = typeMap.get(resourceClass);
                        }
                        if(o == null) {
                            try {
                                o = ctx.getNamingContext().lookup(name);
                            } catch(NamingException e) {
                                o = ctx.getEnvironment().lookup(name);
                            }
                        }
                    }
                } else {
                    // For an unnamed resource, a field type carrying @WebService gets a service.
                    // Otherwise the value registered for the type is used, or else the type's
                    // simple name is looked up; for example, a DataSource field looks up
                    // "DataSource".
                    if(fieldClass.getAnnotation(WebService.class) != null) {
                        ra = SERVICE_RESOURCE_ADAPTER;
                        o = ra.borrow(ctx, moduleId, resource, clazz, resourceClass, fieldClass, t);
                    } else {
                        if(typeMap != null) {
                            o = typeMap.get(resourceClass);
                        }
                        if(o == null) {
                            try {
                                o = ctx.getNamingContext().lookup(resourceClass.getSimpleName());
                            } catch(NamingException e) {
                                o = ctx.getEnvironment().lookup(resourceClass.getSimpleName());
                            }
                        }
                    }
                }
                // найденный объект сам является адаптером - берём ресурс через него
                if(o instanceof ResourceAdapter<?>) {
                    // The value is now adapter-backed, so it gets an entry below and is later
                    // committed and recycled.
                    ra = (ResourceAdapter<? super Object>) o;
                    o = ra.borrow(ctx, moduleId, resource, clazz, resourceClass, fieldClass, t);
                }
            }
        }

        {
            logger.debug("Inject to " + f + " " + o);
            // A null result leaves the field untouched and records no entry.
            if(o != null) {
                if(!f.isAccessible() && (f.getModifiers() & Modifier.PUBLIC) == 0) {
                    f.setAccessible(true);
                }
                // Values from register or from plain lookups have no adapter, so they are set on
                // the field but never committed or recycled.
                if(ra != null) {
                    entries.add(new Entry(t, f, o, ra));
                }
                f.set(t, o);
            }
        }
    }

    /**
     * Loops by index up to the size taken at the start. An exception from one adapter ends the
     * loop, so later entries stay uncommitted.
     */
    public void commit() {
        int size = entries.size();
        for(int i = 0; i < size; ++i) {
            Entry e = entries.get(i);
            e.resourceAdapter.commit(e.resource);
        }
    }

    /**
     * Recycles entries in order, including those added by register(ResourceAdapter, Object), then
     * clears the list so a second close does nothing. keyMap and typeMap are kept.
     */
    @Override
    public void close() {
        int size = entries.size();
        for(int i = 0; i < size; ++i) {
            Entry e = entries.get(i);
            e.resourceAdapter.recycle(e.resource);
        }
        entries.clear();
    }

    @SuppressWarnings("unchecked")
    public void register(ResourceAdapter<?> ra, Object resource) {
        entries.add(new Entry(null, null, resource, (ResourceAdapter<? super Object>) ra));
    }

    /**
     * Either argument may be null to register under the other one only. Registering the same class
     * or key again replaces the earlier value.
     */
    public void register(Class<?> clazz, String key, Object resource) {
        if(clazz != null) {
            if(typeMap == null) {
                typeMap = new HashMap<Class<?>, Object>(8);
            }
            typeMap.put(clazz, resource);
        }
        if(key != null) {
            if(keyMap == null) {
                keyMap = new HashMap<String, Object>(8);
            }
            keyMap.put(key, resource);
        }
    }
}
