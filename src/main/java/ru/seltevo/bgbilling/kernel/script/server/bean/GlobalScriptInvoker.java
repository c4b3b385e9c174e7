/*
 * Runs global scripts loaded through DynamicClassManager in three ways: with a connection set and
 * streams from the caller, from a command-line string, or by class name with string arguments. The
 * command form splits its text into a class name and arguments and hands them to the class-name
 * form. That form either runs a GlobalScript inside a newly pushed ServerContext and logs the
 * script's captured output, or calls a class's static main method inside such a context. Both
 * context-creating paths commit only after the run returns normally, and they always pop the
 * context.
 */
package ru.seltevo.bgbilling.kernel.script.server.bean;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.kernel.dynamic.server.DynamicClassManager;
import ru.seltevo.bgbilling.kernel.script.server.dev.GlobalScript;
import ru.seltevo.bgbilling.kernel.script.server.dev.GlobalScriptBase;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.sql.ConnectionSet;
import ru.seltevo.common.worker.ThreadContext;

/**
 * Вызов глобального BGBS скрипта.
 * <ul>
 * <li>командной строкой с классом, имплементирующим {@link GlobalScript}
 * <pre>
 * scriptClassName
 * </pre>
 * <li>командной строкой с классом и списком параметров
 * <pre>
 * scriptClassName param1 param2 ...
 * </pre>
 * <li>командной строкой с классом c main методом
 * <pre>
 * appClassName param1 param2 ...
 * </pre>
 * <li>из другого класса с возможностью обработки вывода, параметров и ошибок
 * <pre>
 * GlobalScriptInvoker.invoke(scriptClassName, connectionSet, out, err, params);
 * </pre>
 * </ul>
 *
 */
public class GlobalScriptInvoker
{
    /**
     * Receives the captured output and error text of scripts run by class name.
     */
    private static final Logger logger = LogManager.getLogger();

    public static void invoke( String className, ConnectionSet set, final PrintStream out, final PrintStream err,
            final ParameterMap params )
            throws Throwable
    {
        // The named class is instantiated as a GlobalScript. Only GlobalScriptBase instances get
        // the streams and parameters; other implementations run without them.
        GlobalScript script = DynamicClassManager.getInstance().newInstance( GlobalScript.class, className );
        if( script instanceof GlobalScriptBase )
        {
            ((GlobalScriptBase) script).setErrorStream( err );
            ((GlobalScriptBase) script).setOutputStream( out );
            ((GlobalScriptBase) script).setParams( params );
        }
        // Runs on the caller's connection set without pushing a context or committing, so
        // transaction handling stays with the caller.
        script.execute( Setup.getSetup(), set );
    }

    public static void invoke( String command )
        throws Exception
    {
        List<String> args = new ArrayList<String>();
        // аргументы разделяются пробелами, значения в кавычках берутся целиком
        Matcher m = Pattern.compile( "(?:\\A|[\\s]*)(?:(?:\"(.+?)\")|(?:(.+?)))(?:[\\s]|\\z)" ).matcher( command );

        while( m.find() )
        {
            String k = m.group( 1 );
            if( k == null )
                k = m.group( 2 );
            args.add( k );
        }

        // An empty command matches nothing, because every token needs at least one character.
        if( args.size() == 0 )
            throw new IllegalArgumentException( command );

        // The first token is the class name, and the remaining tokens become the argument array.
        String className = args.remove( 0 );

        invoke( className, args.toArray( new String[args.size()] ) );
    }

    public static void invoke( final String className, final String[] args )
        throws Exception
    {
        Class<?> clazz = DynamicClassManager.getInstance().loadClass( className );

        // Classes implementing GlobalScript run as scripts; any other class must expose a public
        // static main(String[]).
        if( GlobalScript.class.isAssignableFrom( clazz ) )
        {
            // Class.newInstance requires an accessible no-argument constructor.
            GlobalScript script = (GlobalScript) clazz.newInstance();
            Setup setup = Setup.getSetup();
            ServerContext context = new ServerContext( setup, 0, 0 );
            // push installs the new context and returns the previous one, which the finally block
            // restores with pop even when the script throws.
            ThreadContext parentContext = ServerContext.push( context );
            // Output and error text are buffered in memory and reach the log only after the run
            // ends.
            ByteArrayOutputStream outBaos = new ByteArrayOutputStream();
            PrintStream out = new PrintStream( outBaos );
            ByteArrayOutputStream errBaos = new ByteArrayOutputStream();
            PrintStream err = new PrintStream( errBaos );

            try
            {
                if( script instanceof GlobalScriptBase )
                {
                    ((GlobalScriptBase) script).setErrorStream( err );
                    ((GlobalScriptBase) script).setOutputStream( out );
                    // Arguments become parameter names with null values: arguments a and b give
                    // {a=null, b=null}. A script can therefore test whether an argument is present
                    // but reads no value from it.
                    Map<String, String> data = new HashMap<String, String>();
                    for( String arg : args )
                        data.put( arg, null );
                    ((GlobalScriptBase) script).setParams( new ParameterMap.DefaultParameterMap( data ) );
                }

                // The script receives the context's own connection set. The commit runs only after
                // execute returns, so an exception leaves the work uncommitted and propagates once
                // the finally block has run.
                script.execute( setup, context.getConnectionSet() );
                context.commit();
            }
            finally
            {
                ThreadContext.pop( context, parentContext );

                out.flush();
                err.flush();

                // Non-empty output is logged at info level and non-empty error text at error
                // level; empty buffers log nothing.
                if( outBaos.size() > 0 )
                    logger.info( outBaos.toString() );
                if( errBaos.size() > 0 )
                    logger.error( errBaos.toString() );
            }
        }
        else
        {
            Setup setup = Setup.getSetup();
            ServerContext context = new ServerContext( setup, 0, 0 );
            ThreadContext parentContext = ServerContext.push( context );

            try
            {
                // getMethod throws NoSuchMethodException when the class has no public
                // main(String[]); output in this branch is not captured.
                Method main = clazz.getMethod( "main", String[].class );
                // The cast passes the array as main's single argument instead of spreading it as
                // reflective varargs, and the target is null because main is static.
                main.invoke( null, (Object) args );
                context.commit();
            }
            finally
            {
                ThreadContext.pop( context, parentContext );
            }
        }
    }
}
