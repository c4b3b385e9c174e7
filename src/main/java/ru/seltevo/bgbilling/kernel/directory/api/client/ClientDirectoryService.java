/*
 * Implements Directory by reflectively invoking the resolved service methods on a port object.
 * Each operation first throws UnsupportedOperationException if its method is null. Otherwise it
 * invokes the method and unwraps InvocationTargetException, rethrowing a BGException thrown by the
 * service unchanged and wrapping any other cause in a new BGException. Every field is final and
 * set only in the constructor.
 */
package ru.seltevo.bgbilling.kernel.directory.api.client;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.common.model.Id;

/**
 * Для службы-adapter'а класса K.
 * 
 *
 * @param <K> - класс для которого создан adapter
 */
class ClientDirectoryService<K extends Id>
    implements Directory<K>
{
    /**
     * The methods are invoked on this object; if it is not an instance of the class that declares
     * them, invoke throws IllegalArgumentException, which ends up wrapped in BGException.
     */
    private final Object port;
    private final Method methodGet;
    private final Method methodGetByTitle;
    private final Method methodList;
    private final Object[] methodListArgs;
    private final Method methodUpdate;
    private final Method methodDelete;

    public ClientDirectoryService( Object port, Method methodGet, Method methodGetByTitle, Method methodList, Object[] methodListArgs, Method methodUpdate, Method methodDelete )
    {
        this.port = port;
        this.methodGet = methodGet;
        this.methodGetByTitle = methodGetByTitle;
        this.methodList = methodList;
        this.methodListArgs = methodListArgs;
        this.methodUpdate = methodUpdate;
        this.methodDelete = methodDelete;
    }

    @Override
    public K get(final int id) throws BGException
    {
        // This check sits before the try block, so UnsupportedOperationException reaches the
        // caller unwrapped.
        if( methodGet == null )
        {
            throw new UnsupportedOperationException();
        }
        try
        {
            // The id is boxed for invoke, and the unchecked cast means a wrongly typed result
            // shows up only later, at the caller, as a ClassCastException.
            @SuppressWarnings("unchecked")
            final K k = (K)methodGet.invoke( port, id );
            return k;
        }
        catch( final InvocationTargetException e )
        {
            // A BGException thrown inside the service keeps its own type and message instead of
            // being wrapped again.
            final Throwable cause = e.getCause();
            if( cause instanceof BGException )
            {
                throw (BGException)cause;
            }
            throw new BGException( e.getCause() );
        }
        catch( final Exception e )
        {
            // Reflection failures such as IllegalAccessException or an argument mismatch are
            // wrapped in BGException.
            throw new BGException( e );
        }
    }

    @Override
    public K get(String title)
            throws BGException
    {
        if( methodGetByTitle == null )
        {
            throw new UnsupportedOperationException();
        }
        try
        {
            @SuppressWarnings("unchecked")
            final K k = (K)methodGetByTitle.invoke( port, title );
            return k;
        }
        catch( final InvocationTargetException e )
        {
            final Throwable cause = e.getCause();
            if( cause instanceof BGException )
            {
                throw (BGException)cause;
            }
            throw new BGException( e.getCause() );
        }
        catch( final Exception e )
        {
            throw new BGException( e );
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<K> list() throws BGException
    {
        if( methodList == null )
        {
            throw new UnsupportedOperationException();
        }
        try
        {
            // The pre-built default arguments are passed on each call, for example zeros and
            // nulls, or the empty array for a no-argument method.
            return (List<K>)methodList.invoke( port, methodListArgs );
        }
        catch( final InvocationTargetException e )
        {
            final Throwable cause = e.getCause();
            if( cause instanceof BGException )
            {
                throw (BGException)cause;
            }
            throw new BGException( e.getCause() );
        }
        catch( final Exception e )
        {
            throw new BGException( e );
        }
    }

    @Override
    public void update( K k ) throws BGException
    {
        if( methodUpdate == null )
        {
            throw new UnsupportedOperationException();
        }
        try
        {
            // The Update method must return an Integer id, which is written back into k so a new
            // item receives its assigned id; a null return fails on unboxing and is wrapped in
            // BGException.
            final int id = (Integer)methodUpdate.invoke( port, k );
            k.setId( id );
        }
        catch( final InvocationTargetException e )
        {
            final Throwable cause = e.getCause();
            if( cause instanceof BGException )
            {
                throw (BGException)cause;
            }
            throw new BGException( e.getCause() );
        }
        catch( final Exception e )
        {
            throw new BGException( e );
        }
    }

    @Override
    public int delete( final int id )
            throws BGException
    {
        if( methodDelete == null )
        {
            throw new UnsupportedOperationException();
        }
        try
        {
            final Object result = methodDelete.invoke( port, id );
            // Any non-Integer result, including null from a void method, is reported as 0.
            if( !( result instanceof Integer ))
            {
                return 0;
            }
            return (Integer)result;
        }
        catch( final InvocationTargetException e )
        {
            final Throwable cause = e.getCause();
            if( cause instanceof BGException )
            {
                throw (BGException)cause;
            }
            throw new BGException( e.getCause() );
        }
        catch( final Exception e )
        {
            throw new BGException( e );
        }
    }
}
