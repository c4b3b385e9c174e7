/*
 * Class loader that fetches bytecode by class name from the database through DynamicCodeDao and
 * defines it, declaring the package first when needed. The standard loadClass reaches findClass
 * only after the parent fails, and each lookup borrows a pooled connection that try-with-resources
 * closes.
 */
package ru.seltevo.bgbilling.kernel.dynamic.server;

import java.sql.Connection;
import java.sql.SQLException;

import ru.seltevo.bgbilling.kernel.dynamic.server.bean.DynamicCodeDao;
import ru.seltevo.bgbilling.server.util.Setup;

public class DatabaseClassLoader
    extends ClassLoader
{
    public DatabaseClassLoader( ClassLoader parent )
    {
        super( parent );
    }

    @Override
    protected Class<?> findClass( String className )
        throws ClassNotFoundException
    {
        try( Connection con = Setup.getSetup().getDBConnectionFromPool() )
        {
            byte[] b = new DynamicCodeDao( con ).getClassData( className );
            // Null data means nothing is stored under that name.
            if( b == null )
                throw new ClassNotFoundException( className );
            int i = className.lastIndexOf( '.' );
            if( i != -1 )
            {
                String pkgName = className.substring( 0, i );
                // definePackage throws if the package is already known, hence the check; with the
                // package defined, getPackage works for the loaded classes.
                Package pkg = getPackage( pkgName );
                if( pkg == null )
                    definePackage( pkgName, null, null, null, null, null, null, null );
            }
            return defineClass( className, b, 0, b.length );
        }
        catch( SQLException ex )
        {
            // A database error surfaces as a plain ClassNotFoundException that does not carry the
            // SQL cause.
            throw new ClassNotFoundException( className );
        }
    }
}
