/*
 * Routes JAX-WS servlet requests to per-module endpoint adapters and runs each service call inside
 * a server context. A request URL pattern is split into a module key. The key is looked up in a
 * cache of adapters, and a missing adapter is built from the endpoint class that a subclass finds.
 * Calls reach the endpoint through a resolver that makes a new instance per request and fills its
 * @Resource fields. They then pass to invoke, which installs a fresh thread context and restores
 * the caller's afterwards. Script updates and configuration changes for module 0 drop every cached
 * adapter.
 */
package ru.seltevo.bgbilling.kernel.container.ws.server;

import com.sun.xml.ws.api.message.Packet;
import com.sun.xml.ws.api.server.InstanceResolver;
import com.sun.xml.ws.api.server.Invoker;
import com.sun.xml.ws.api.server.WSEndpoint;
import com.sun.xml.ws.api.server.WSWebServiceContext;
import com.sun.xml.ws.server.AbstractMultiInstanceResolver;
import com.sun.xml.ws.transport.http.servlet.ServletAdapter;
import com.sun.xml.ws.transport.http.servlet.ServletAdapterList;

import jakarta.annotation.Resource;
import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.xml.ws.Provider;
import jakarta.xml.ws.WebServiceContext;
import jakarta.xml.ws.handler.MessageContext;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import javax.security.auth.Subject;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.config.Configurator;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.kernel.container.service.server.ServiceInfo;
import ru.seltevo.bgbilling.kernel.dynamic.server.event.ScriptUpdatedEvent;
import ru.seltevo.bgbilling.kernel.event.EventListener;
import ru.seltevo.bgbilling.kernel.event.EventListenerContext;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.event.events.system.ModuleConfigModifiedEvent;
import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginManagerServer;
import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginServer;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.Utils;
import ru.seltevo.common.worker.ThreadContext;

public abstract class AbstractJaxWsHandler extends JaxWSAdapter

{
	private static final Logger logger = LogManager.getLogger();

	protected final Setup setup;
    protected final boolean loggingEnabled;

    /**
     * Builds adapters. It is replaced together with the cache in clear, so adapters made after a
     * reset come from a fresh list.
     */
    private ServletAdapterList adapterFactory;

    public AbstractJaxWsHandler(ServletContext servletContext) throws BGException
    {
    	super(servletContext);
    	
    	this.setup = Setup.getSetup();
    	
    	adapterFactory = new ServletAdapterList(servletContext);
    	
    	// Subclasses may name their own setup key; without one, "ws.log" is used as the key.
    	String loggingEnabledParam = getLoggingEnabledParam();
    	
        if( loggingEnabledParam == null )
        	loggingEnabledParam = "ws.log";

        // A script update clears every cached adapter, so the next request for any key rebuilds
        // its adapter.
        EventProcessor.getInstance().addListener(new EventListener<ScriptUpdatedEvent>() {
            @Override
            public void notify(ScriptUpdatedEvent e, EventListenerContext ctx) throws BGException
            {
                clear();
            }
        }, ScriptUpdatedEvent.class);

        EventProcessor.getInstance().addListener(new EventListener<ModuleConfigModifiedEvent>() {
        	@Override
        	public void notify(ModuleConfigModifiedEvent e, EventListenerContext ctx) {
        		// Only configuration changes for module id 0 reset the cache; changes to other
        		// modules leave adapters in place.
        		if( e.getModuleId() == 0 )
        			clear();
        	}
        }, ModuleConfigModifiedEvent.class);

        // The named key wins, then "ws.log", then 0. Example: with the key unset and ws.log=1 the
        // flag is true; with both unset the value is 0 and logging stays off.
        loggingEnabled = setup.getInt(loggingEnabledParam, setup.getInt( "ws.log", 0)) > 0;

		// отключение дополнительного логирования в EndpointMethodHandler
		Logger logger = LogManager.getLogger("com.sun.xml.ws.server.sei.EndpointMethodHandler");
		Configurator.setLevel(logger.getName(), Level.OFF);
    }

	@Override
	protected ServletAdapter getTarget(String urlPatternName, HttpServletRequest httpServletRequest)
	{
		ModuleKey moduleKey = getModuleKey( urlPatternName);
		if( moduleKey != null )
			return getTarget( moduleKey);
		
		return null;		
	}

	@Override
	protected  ModuleKey getModuleKey( String urlPatternName)
	{
		if( urlPatternName != null )
        {
            // The pattern starts with a slash, so params[0] is empty. Example: "/inet/3/Contract"
            // gives four parts: module "inet", mid 3, service "Contract". "/inet/Contract" gives
            // three parts and mid 0. Fewer than three parts yields null.
            String params[] = patternSlash.split( urlPatternName);

            if( params.length >= 4 )
            {
                String module = params[1];
                int mid = Utils.parseInt(params[2]);
                String service = params[3];
                return new ModuleKey( module, mid, service);
            }
            else if( params.length >= 3 )
            {
            	String module = params[1];
                String service = params[2];
                return new ModuleKey( module, 0, service);
            }
        }
		
		return null;
	}

    protected abstract Class<?> findEndpointClass( ModuleKey moduleKey);

    protected abstract String getUrlPatternName( ModuleKey moduleKey, Class<?> implementorClass);

    /**
     * Cache of built adapters per module key. Only non-null adapters are stored, so a key whose
     * class or adapter is missing is looked up again on each request.
     */
    private Map<ModuleKey, ServletAdapter> adapterMap = new ConcurrentHashMap<ModuleKey, ServletAdapter>();

	private ServletAdapter getTarget( ModuleKey moduleKey)
	{
		// A service name containing a dot never gets an adapter.
		if( moduleKey.service != null && moduleKey.service.contains("."))
			return null;
		
		ServletAdapter target = adapterMap.get( moduleKey);
		if( target == null && !adapterMap.containsKey( moduleKey))
		{
			Class<?> implementorClass = findEndpointClass( moduleKey);
			logger.debug("getTarget: implementorClass = {}", implementorClass);
			if( implementorClass != null )
			{
				// Creation holds the same lock as clear, so an adapter is not built while the
				// factory and bound endpoints are being reset.
				synchronized(this)
				{
					target = adapterFactory.createAdapter( moduleKey.service, getUrlPatternName( moduleKey, implementorClass),
							createWsEndpoint(implementorClass));
				}
				
				if( target == null )
					logger.warn("getTarget: Target not found for {} (but class exist)", moduleKey);
			}
			else
				logger.warn("getTarget: Class not found for {}", moduleKey);
			
			logger.debug("getTarget: moduleKey = {}; target = {}", moduleKey, target);
			if( target != null )
				adapterMap.put( moduleKey, target);
		}
		return target;
	}
	
    protected void inject(Object t, WebServiceContext wsc, MessageContext mc) throws IllegalArgumentException, IllegalAccessException {
    	for( Class<?> clazz = t.getClass(); clazz != Object.class; clazz = clazz.getSuperclass())
    	{
	    	for( final Field f : clazz.getDeclaredFields())
	    	{
		        final Resource r = f.getAnnotation(Resource.class);
		        if( r!=null)
		        {
		            // An explicit type on the annotation overrides the field's declared type.
		            final Class<?> resourceClass = (r.type() != Object.class) ? r.type():f.getType();
		            if( WebServiceContext.class.isAssignableFrom(resourceClass))
		            {
		                if( !f.isAccessible() && (f.getModifiers() & Modifier.PUBLIC) == 0 )
		                    f.setAccessible( true );
		
		                f.set( t, wsc);
		            }
		            else if( ServletContext.class.isAssignableFrom(resourceClass))
		            {
		            	if( !f.isAccessible() && (f.getModifiers() & Modifier.PUBLIC) == 0 )
		            		f.setAccessible( true );
		
		            	f.set( t, mc.get(MessageContext.SERVLET_CONTEXT));
		            }
		        }
	    	}
    	}
    }

	/**
	 * Drops cached adapters, the container's bound endpoints and the adapter factory under the
	 * lock used for adapter creation, so the next request rebuilds its endpoint from scratch.
	 */
	protected void clear()
	{
		synchronized( this)
		{
			adapterMap.clear();
			servletContainer.getModule().getBoundEndpoints().clear();
			adapterFactory = new ServletAdapterList( servletContext);
		}
	}

	protected <T> Object invoke(final String module, final String midString, final Integer userId, final InstanceResolver<T> resolver, final Class<T> clazz, final WebServiceContext wsc, final MessageContext mc, final Packet p, final Method m, final Object[] args)
    	throws InvocationTargetException, IllegalArgumentException, IllegalAccessException
	{
		// Overridable entry point used by the invoker; by default it just delegates with no
		// subject.
		return invoke0(module, midString, userId, resolver, clazz, wsc, mc, p, m, args);
	}

	private <T> Object invoke0(final String module, final String midString, final Integer userId, final InstanceResolver<T> resolver, final Class<T> clazz, final WebServiceContext wsc, final MessageContext mc, final Packet p, final Method m, final Object[] args)
		    	throws InvocationTargetException, IllegalArgumentException, IllegalAccessException
    {
		// The module id is parsed with 0 as the fallback value.
		int mid = Utils.parseInt(midString, 0);

	    // Each call gets its own endpoint instance from the resolver.
	    T t = resolver.resolve(p);
	    ServiceInfo<T> helper = ServiceInfo.getServiceHelper(clazz);

	    try
	    {
	    	long time = System.currentTimeMillis();
	        inject(t, wsc, mc);

	        // The caller's thread context is saved so finally can restore it even when init or the
	        // call fails; ctx is destroyed only if it was created.
	        ThreadContext parent = ThreadContext.get();
	        ServerContext ctx = null;
	        try
	        {
	        	ctx = new ServerContext( setup, mid, userId);
	        	ctx.init();
	        	ThreadContext.set( ctx);

		        Object result = helper.invoke(ctx, setup, t, m, args, mid, userId);
                if( logger.isDebugEnabled() )
                    logger.debug( "executing " + clazz.getName() + "." + m.getName() + "; time => " + (System.currentTimeMillis() - time) + " ms.");

		        return result;
	        }
	        finally
	        {
	        	if( ctx != null )
	        		ctx.destroy();
	        	ThreadContext.set( parent);
	        }
	    }
	    catch( final InvocationTargetException e )
	    {
	    	Throwable cause = e.getCause();

	    	// Causes of type BGMessageException are passed on without an error log entry; every
	    	// InvocationTargetException is rethrown unchanged.
	    	if(!(cause instanceof BGMessageException))
    		{
    			logger.error( "error executing " + clazz.getName() + "." + m.getName(), e);
    		}

    		throw e;
	    }
	}

	/**
	 * Like the other invoke, but runs the call inside Subject.doAs with the given subject,
	 * unboxing userId before the action is built.
	 */
	protected <T> Object invoke(final String module, final String mid, Integer userId, final InstanceResolver<T> resolver, final Class<T> clazz,
				    			final WebServiceContext wsc, final MessageContext mc, final Packet p, final Method m, final Object[] args, Subject subject)
    		throws InvocationTargetException
    {
		try
		{
			final int userIdValue = userId;
			return Subject.doAs( subject, new PrivilegedExceptionAction<Object>()
			{
				@Override
				public Object run() throws Exception {
					return invoke0( module, mid, userIdValue, resolver, clazz, wsc, mc, p, m, args);
				}
			});
		}
		catch( PrivilegedActionException e)
		{
			throw  (InvocationTargetException)e.getCause();
		}
    }

    @Override
    protected <T> InstanceResolver<T> createInstanceResolver(Class<T> clazz) {
        // try obtain custom instance resolver from annotation
        InstanceResolver<T> i = createFromInstanceResolverAnnotation(clazz);
        // Without an instance-resolver annotation, a new endpoint object is created for every
        // request.
        if(i==null)
            return new ServiceInstanceResolver<T>(clazz);
        return i;
    }

    private class ServiceInstanceResolver<T> extends AbstractMultiInstanceResolver<T> {
        public ServiceInstanceResolver(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public T resolve(Packet request) {
            return createNewInstance(clazz);
        }

        @Override
        public Invoker createInvoker() {
            return new Invoker() {

            	// Set in start, which has to run before invoke reads the message context from it.
            	private WebServiceContext wsc;

            	@Override
				public void start(WSWebServiceContext wsc, WSEndpoint endpoint) {
                    ServiceInstanceResolver.this.start(wsc,endpoint);
                    this.wsc = wsc;
                }

                @Override
				public void dispose() {
                    ServiceInstanceResolver.this.dispose();
                }

                @Override
                public Object invoke(final Packet p, final Method m, final Object... args) throws InvocationTargetException, IllegalAccessException {
                	MessageContext mc = wsc.getMessageContext();
                	final String pathInfo  = (String)mc.get("jakarta.xml.ws.http.request.pathinfo");
                	String mid = null;
                	String module = null;
                	if( pathInfo != null )
                    {
                        // Path info is split like the URL pattern, with params[0] empty. Example:
                        // "/inet/2/Service" gives module "inet" and mid "2". With six or more
                        // parts, as in "/a/inet/2/x/y", module and mid shift one place right.
                        // "/inet/Service" gives only the module.
                        String params[] = patternSlash.split( pathInfo);
                        if( params.length >= 6 )
                        {
                        	module = params[2];
                            mid = params[3];
                        }
                        else if( params.length >= 4 )
                        {
                        	module = params[1];
                            mid = params[2];
                        }
                        else if( params.length >= 3 )
                        {
                        	module = params[1];
                        }
                    }

                	// A module served by a plugin gets mid "p" followed by the plugin UID. Any
                	// other mid is normalised to its integer form as text.
                	BGPluginServer plugin = BGPluginManagerServer.getManager().getPlugin(module);
                	if( plugin != null )
                	{
                		mid = "p"+plugin.getPluginUID();
                	}
                	else
                	{
                		mid = String.valueOf(Utils.parseInt(mid));
                	}
                    // Goes through the overridable invoke with user id 0, so a subclass can wrap
                    // every call.
                    return AbstractJaxWsHandler.this.invoke(module, mid, 0, ServiceInstanceResolver.this, clazz, wsc, mc, p, m, args);
				}

				@Override
				public <T> T invokeProvider(Packet p, T arg) {
                    // Provider endpoints bypass invoke, so they get no @Resource injection and no
                    // server context.
                    return (T)((Provider) resolve(p)).invoke(arg);
                }

                @Override
                public String toString() {
                    return "Default Invoker over "+ServiceInstanceResolver.this.toString();
                }
            };
        }
    }

    /**
     * Shared by getModuleKey and the invoker to split paths on slashes.
     */
    protected static final Pattern patternSlash = Pattern.compile("/");

    /**
     * Subclasses override this to name the setup key that enables request logging; null selects
     * "ws.log".
     */
    protected String getLoggingEnabledParam()
    {
    	return null; 
    }
    
    /**
     * Fixed at construction; clear does not re-read it.
     */
    @Override
    protected boolean isLoggingEnabled() {
        return loggingEnabled;
    }
}
