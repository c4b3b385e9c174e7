/*
 * Caches reflective data about one bean class so that beans can be created, initialised, torn down
 * and called by name. The constructor finds the lifecycle hooks and the public no-argument
 * constructor once, and newInstance, postConstruct and preDestroy use them. getMethod, getGetter
 * and getSetter resolve methods by name on demand and keep them in concurrent maps, so one
 * instance can be shared between threads.
 */
package ru.seltevo.bgbilling.kernel.container.managed;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;

import java.beans.Introspector;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import ru.seltevo.bgbilling.kernel.container.resource.ResourceManager;

public class ManagedBeanInfo<B>
{
    protected final Class<? extends B> clazz;
    protected final Constructor<? extends B> constructor;

    private final ConcurrentMap<String, Method> methodMap = new ConcurrentHashMap<String, Method>(8);

    private final ConcurrentMap<String, Method> getterMap = new ConcurrentHashMap<String, Method>(8);
    private final ConcurrentMap<String, Method> setterMap = new ConcurrentHashMap<String, Method>(8);

    private static final Class<?>[] nilClassArray = new Class<?>[0];

    public ManagedBeanInfo( Class<? extends B> clazz )
    {
        this.clazz = clazz;

        // Only methods declared by the class itself are scanned, not inherited ones; the first
        // PostConstruct method the scan meets is kept, and a non-public one is made accessible so
        // invoke can call it.
        for( Method m : clazz.getDeclaredMethods() ) {
            if( m.getAnnotation( PostConstruct.class ) != null ) {
                postConstruct = m;
                if( !postConstruct.isAccessible() && (postConstruct.getModifiers() & Modifier.PUBLIC) == 0 ) {
                    postConstruct.setAccessible( true );
                }
                break;
            }
        }

        for( Method m : clazz.getDeclaredMethods() ) {
            if( m.getAnnotation( PreDestroy.class ) != null ) {
                preDestroy = m;
                if( !preDestroy.isAccessible() && (preDestroy.getModifiers() & Modifier.PUBLIC) == 0 ) {
                    preDestroy.setAccessible( true );
                }
                break;
            }
        }

        Constructor<? extends B> constructor = null;

        try {
            // A class without a public no-argument constructor still gets an info object; the null
            // constructor only shows up later in newInstance.
            constructor = clazz.getConstructor( nilClassArray );
        } catch( Exception e ) {
            e.printStackTrace();
        }
        this.constructor = constructor;
    }

    /**
     * Field initialisers run before the constructor body, so this null does not undo the
     * assignment made there.
     */
    private Method postConstruct = null;

	public void postConstruct( final ServerContext context, final int moduleId, Object t )
		throws Exception
	{
        ResourceManager resourceManager = context.getResourceManager();

    	// Resources are injected before the hook runs, so the PostConstruct method can already use
    	// them.
    	resourceManager.inject(context, t, moduleId);

    	if( postConstruct != null ) {
    	    postConstruct.invoke( t );
    	}
    }

    public B newInstance()
        throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException
    {
		try {
			B b = constructor.newInstance();
			return b;
		} catch( NullPointerException e ) {
			// A missing constructor appears here as a null pointer and is reported as
			// InstantiationException naming the class.
			throw new InstantiationException( clazz.getName() );
		}
    }

    private Method preDestroy = null;

	public void preDestroy( Object action )
		throws Exception
	{
		if( preDestroy != null ) {
	    	preDestroy.invoke( action );
		}
	}

	public Method getMethod( String operation )
		throws SecurityException, NoSuchMethodException
	{
	    Method method = methodMap.get( operation );
    	if( method == null ) {
    	    Method newMethod;
    	    try {
    	        // A public no-argument method is preferred; failing that, the first public method
    	        // with this name and any number of parameters is taken, and if none exists the
    	        // original exception is rethrown.
    	        newMethod = clazz.getMethod( operation );
    	    } catch( NoSuchMethodException ex ) {
    	        newMethod = null;

    	        for( Method m : clazz.getMethods() ) {
    	            if( m.getName().equals( operation ) ) {
    	                newMethod = m;
    	                break;
    	            }
    	        }
                if( newMethod == null ) {
                    throw ex;
                }
    	    }

    		// When two threads race, putIfAbsent keeps the first stored method and both callers
    		// return that one.
    		method = methodMap.putIfAbsent( operation, newMethod );
    		if( method == null ) {
    		    method = newMethod;
    		}
    	}

    	return method;
	}

	public Method getGetter( B b, String name )
	    throws NoSuchMethodException
	{
    	Method method = getterMap.get( name );
    	if( method == null ) {
    		Method newMethod = null;
    		try {
                // For the name active the lookups are getActive, isActive and then active itself,
                // all public and without parameters; the name must not be empty or substring
                // throws.
                newMethod = clazz.getMethod( "get" + name.substring( 0, 1 ).toUpperCase() + name.substring( 1 ) );
    		} catch( NoSuchMethodException ex ) {
    			try {
    				newMethod = clazz.getMethod( "is" + name.substring( 0, 1 ).toUpperCase() + name.substring( 1 ) );
    			} catch( NoSuchMethodException ex2 ) {
    				try {
    					newMethod = clazz.getMethod( name );
    				} catch( NoSuchMethodException ex3 ) {
    					throw ex3;
    				}
    			}
    		}

    		method = getterMap.putIfAbsent( name, newMethod );
    		if( method == null ) {
    		    method = newMethod;
    		}
    	}

    	return method;
	}

	public Method getSetter( B b, String name )
		throws NoSuchMethodException
	{
    	Method method = setterMap.get( name );
    	if( method == null ) {
    		Method newMethod = null;
    		String setterName = "set" + name.substring( 0, 1 ).toUpperCase() + name.substring( 1 );
    		for( Method m : clazz.getMethods() ) {
    			// The first match wins, whether setX or a method named like the property; only
    			// methods taking exactly one parameter are considered.
    			if( m.getParameterTypes().length == 1 && ( m.getName().equals( setterName ) || m.getName().equals( name ) ) ) {
    				newMethod = m;
    				break;
    			}
    		}
    		if( newMethod == null ){
    			// A miss is not cached, so each later call for this name scans the methods again.
    			return null;
    		}

    		method = setterMap.putIfAbsent( name, newMethod );
    		if( method == null ) {
    		    method = newMethod;
    		}
    	}

    	return method;
	}

    protected static String inferName (Class<?> jsfBeanClass)
    {
    	// ServerContext becomes serverContext, while a simple name starting with two capitals,
    	// such as URLBean, stays unchanged.
    	return Introspector.decapitalize(jsfBeanClass.getSimpleName());
    }
}
