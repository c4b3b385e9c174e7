/*
 * Holds the process-wide manager that loads classes stored in the database and creates instances
 * of them. The singleton is fixed the first time getInstance runs: whatever setInstance stored
 * before then is used, otherwise a ReadOnlyClassManager over the thread's context class loader.
 * Loaded classes are cached by name, and a miss loads through a fresh DatabaseClassLoader, so once
 * a subclass flushes the cache the same name can yield a new Class. Subclasses register their
 * cache-refreshing listeners in addListeners, which the constructor calls.
 */
package ru.seltevo.bgbilling.kernel.dynamic.server;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;

public abstract class DynamicClassManager
{
    private static DynamicClassManager instanceToInit;

    /**
     * The JVM initializes this holder on the first access to its field, so the choice is made once
     * and lazily.
     */
    private static class InstanceHolder {
        static volatile DynamicClassManager instance;
        static
        {
            if( instanceToInit != null ) {
                instance = instanceToInit;
            } else {
                instance = new  ReadOnlyClassManager(Thread.currentThread().getContextClassLoader());
            }
        }
    }

    /**
     * Takes effect only if called before the first getInstance; later calls change nothing
     * getInstance returns.
     */
    public static void setInstance(DynamicClassManager instance) {
        DynamicClassManager.instanceToInit = instance;
    }

    public static DynamicClassManager getInstance() {
        return InstanceHolder.instance;
    }

    protected final Logger logger = LogManager.getLogger();

    private ConcurrentHashMap<String, Class<?>> loadedClasses = new ConcurrentHashMap<>();

    protected ClassLoader parentClassLoader;

    protected void addLoadedClass( String key, Class<?> cls )
    {
        loadedClasses.put( key, cls );
    }

    protected void flushLoadedClassCache() {
        loadedClasses.clear();
    }

    /**
     * addListeners runs before subclass field initializers and constructor bodies, so an override
     * should only register callbacks; a BGException from it is logged and construction still
     * completes.
     */
    protected DynamicClassManager(ClassLoader parentClassLoader) {
        this.parentClassLoader = parentClassLoader;
        try {
            addListeners();
        } catch (BGException ex) {
            logger.error(ex.getMessage(), ex);
        }
    }

    protected abstract void addListeners() throws BGException;

    public Class<?> loadClass( String className )
        throws ClassNotFoundException
    {
        Class<?> loaded = loadedClasses.get( className );
        if( loaded == null ) {
            // Standard delegation tries the parent first, so only names the parent cannot resolve
            // are read from the database.
            loaded = new DatabaseClassLoader(parentClassLoader).loadClass( className );
            addLoadedClass( className, loaded );
        }
        return loaded;
    }

    //create hot-reloading proxy
    public final <T> T newProxyInstance( final Class<T> interfaceClass, final String implClassName )
    {
        // The proxy is defined in the interface's class loader, and every call on it goes through
        // the handler, which looks up the current class each time.
        InvocationHandler invocationHandler = new UpdatingInvocationHandler( implClassName );
        return (T) Proxy.newProxyInstance( interfaceClass.getClassLoader(), new Class[] { interfaceClass }, invocationHandler );
    }

    public final <T> T newInstance( final Class<T> interfaceClass, final String implClassName )
        throws BGException
    {
        try {
            // Needs a public no-argument constructor; the result is cast unchecked to T, and any
            // failure, loading included, arrives as a BGException.
            return (T) loadClass(implClassName).getConstructor().newInstance();
        } catch( Exception ex ) {
            throw new BGException( ex );
        }
    }

    public final <T> T newInstance( final Class<T> interfaceClass, final String implClassName, Class<?>[] types, Object[] initargs)
        throws BGException
    {
        try {
            // asSubclass throws ClassCastException for a class not assignable to interfaceClass,
            // which becomes a BGException; exceptions thrown by the constructor stay inside
            // InvocationTargetException within it.
            Class<? extends T> clazz = loadClass(implClassName).asSubclass(interfaceClass);
            Constructor<? extends T> constructor = clazz.getConstructor(types);
            return constructor.newInstance(initargs);
        } catch( InvocationTargetException ex ) {
            throw new BGException(ex);
        } catch( Exception ex ) {
            throw new BGException(ex);
        }
    }

    //recreates the backend instance whenever its class has been reloaded
    private class UpdatingInvocationHandler implements InvocationHandler
    {
        private String backendClassName;
        /**
         * Created on the first call and replaced whenever loadClass returns a different Class
         * object, e.g. after a flush reloaded the name; state in the old instance is not carried
         * over.
         */
        private Object backend;

        public UpdatingInvocationHandler( String className )
        {
            backendClassName = className;
        }

        @Override
        public Object invoke( Object proxy, Method method, Object[] args )
            throws Throwable
        {
            Class<?> clz = loadClass( backendClassName );
            if( backend == null || backend.getClass() != clz )
                backend = clz.getConstructor().newInstance();

            // Any method named instanceOf is answered by testing the backend against the Class in
            // the first argument, since the proxy itself is not an instance of the implementation
            // class.
            if("instanceOf".equals(method.getName())) {
                Class<?> clazz = (Class<?>) args[0];
                return clazz.isInstance(backend);
            } else {
                try {
                    return method.invoke( backend, args );
                } catch( InvocationTargetException ex ) {
                    // Unwraps so callers see the exception the backend threw, not the reflection
                    // wrapper.
                    throw ex.getCause();
                }
            }
        }
    }

}
