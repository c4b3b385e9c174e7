/*
 * Wraps one stored BeanShell script and runs it. eval builds a fresh interpreter, binds the given
 * variables, evaluates the script text and keeps the interpreter and its global namespace; invoke
 * then calls methods that the script defined in that namespace. Output of both steps goes through
 * two ThreadedPrintStream objects created by eval, with capture started and stopped around each
 * call, so eval must run before invoke, and again after recycle. Static helpers load bshHelper.bsh
 * into cached interpreters to validate a script and to look up or list its method names without
 * running it. DeprecatedCheker reads an interpreter's method caches and reports deprecated classes
 * and methods.
 */
package ru.seltevo.bgbilling.kernel.script.server.bean;

import bsh.BshClassManager;
import bsh.EvalError;
import bsh.Interpreter;
import bsh.This;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.script.common.bean.Script;
import ru.seltevo.common.io.ThreadedPrintStream;

public class ScriptInstance
{
    private static final Logger logger = LogManager.getLogger();

    /**
     * Implemented by bshHelper.bsh and obtained through Interpreter.getInterface in validateScript
     * below.
     */
    public static interface ScriptValidator
    {
        public void validateScript( Reader script )
            throws ValidationException;
    }

    /**
     * Исключение валидации скрипта
     *
     * Содержит информацию о том, в каких строках и колонках скрипта произошла ошибка.
     */
    public static class ValidationException
        extends Exception
    {

        /**
         * All four positions stay 0 unless whoever throws the exception sets them.
         */
        private int beginLine;
        private int beginColumn;
        private int endLine;
        private int endColumn;

        public ValidationException()
        {
        }

        public ValidationException( String message, Throwable cause )
        {
            super( message, cause );
        }

        public ValidationException( String message )
        {
            super( message );
        }
        /**
         * @return the beginLine
         */
        public int getBeginLine()
        {
            return beginLine;
        }
        /**
         * @param beginLine the beginLine to set
         */
        public void setBeginLine( int beginLine )
        {
            this.beginLine = beginLine;
        }
        /**
         * @return the beginColumn
         */
        public int getBeginColumn()
        {
            return beginColumn;
        }
        /**
         * @param beginColumn the beginColumn to set
         */
        public void setBeginColumn( int beginColumn )
        {
            this.beginColumn = beginColumn;
        }
        /**
         * @return the endLine
         */
        public int getEndLine()
        {
            return endLine;
        }
        /**
         * @param endLine the endLine to set
         */
        public void setEndLine( int endLine )
        {
            this.endLine = endLine;
        }
        /**
         * @return the endColumn
         */
        public int getEndColumn()
        {
            return endColumn;
        }
        /**
         * @param endColumn the endColumn to set
         */
        public void setEndColumn( int endColumn )
        {
            this.endColumn = endColumn;
        }

    }

    /**
     * Built on the first validateScript call and reused afterwards; guarded by the class lock that
     * the synchronized static methods take.
     */
    private static ScriptValidator validator = null;

    public static synchronized void validateScript( Script script )
        throws ValidationException
    {
        try
        {
            // The helper script is evaluated only once; if loading fails, the field stays null and
            // the next call tries again.
            if( validator == null )
            {
                Interpreter it = new Interpreter();
                InputStream is = ScriptInstance.class.getResourceAsStream( "/ru/seltevo/bgbilling/kernel/script/server/bsh/bshHelper.bsh" );
                it.eval( new InputStreamReader( is, "UTF-8" ) );
                validator = (ScriptValidator)it.getInterface( ScriptValidator.class );
            }

            // A ValidationException from the helper reaches the caller; any other failure, such as
            // a missing resource or a helper error, is only logged, and the call then returns
            // normally as if the script were valid.
            validator.validateScript( new StringReader( script.getScript() ) );
        }
        catch( ValidationException ex ) {
            throw ex;
        }
        catch( Exception ex ) {
            logger.error( ex.getMessage(), ex );
        }
    }

    /**
     * Global namespace of a separate interpreter that evaluated bshHelper.bsh, shared by
     * methodExist and methodNames.
     */
    private static This bshHelper = null;

    private Script script;
    /**
     * Set by eval and cleared by recycle; invoke and the deprecation check read it.
     */
    protected Interpreter interpreter;
    protected This thiz;
    /**
     * Created by eval; invoke uses these streams without a null check, so eval must have set them
     * first.
     */
    protected ThreadedPrintStream out;
    protected ThreadedPrintStream err;

    private static synchronized This getBshHelper()
        throws EvalError
    {
        // Same lazy pattern as validator: the cached namespace is returned, and an EvalError while
        // loading leaves the field null so a later call retries.
        This result = bshHelper;
        if( result == null )
        {
            Interpreter it = new Interpreter();
            InputStream is = ScriptInstance.class.getResourceAsStream( "/ru/seltevo/bgbilling/kernel/script/server/bsh/bshHelper.bsh" );
            it.eval( new InputStreamReader( is, StandardCharsets.UTF_8 ) );

            // getGlobal wraps the interpreter's global namespace so that helper methods can be
            // called by name through invokeMethod.
            bshHelper = result = it.getNameSpace().getGlobal( it );
        }

        return result;
    }

    public static synchronized boolean methodExist( Script script, String method )
    {
        try
        {
            // Only a Boolean.TRUE result counts; any other value, null or an exception yields
            // false, so a helper failure looks the same as a missing method.
            return Boolean.TRUE.equals( getBshHelper().invokeMethod( "methodExist", new Object[]{ new StringReader( script.getScript() ), method } ) );
        }
        catch( Exception ex )
        {
            logger.error( ex.getMessage(), ex );
        }
        return false;
    }

    public static synchronized Set<String> methodNames( Script script )
    {
        try
        {
            // Returns null rather than an empty set when the helper call fails, so callers have to
            // handle null.
            return (Set<String>)getBshHelper().invokeMethod( "methodNames", new Object[]{ new StringReader( script.getScript() ) } );
        }
        catch( Exception ex )
        {
            logger.error( ex.getMessage(), ex );
        }
        return null;
    }

    /**
     * Reports deprecated classes and methods by reading BeanShell's internal resolved-method
     * caches instead of parsing the script, so it sees only methods the interpreter has already
     * resolved and cached.
     */
    public static class DeprecatedCheker
    {
        private static final Field resolvedStaticMethodsField;
        private static final Field resolvedObjectMethodsField;

        // access to BeanShell's private method caches via reflection
        static
        {
            Field resolvedStaticMethods  = null;
            Field resolvedObjectMethods  = null;
            try
            {
                resolvedStaticMethods  = BshClassManager.class.getDeclaredField( "resolvedStaticMethods" );
                resolvedStaticMethods .setAccessible( true );

                resolvedObjectMethods  = BshClassManager.class.getDeclaredField( "resolvedObjectMethods" );
                resolvedObjectMethods .setAccessible( true );

                // asSubclass throws ClassCastException when a field's type is not a Hashtable,
                // which checkOnDeprecated later casts to; like any lookup failure, it is printed
                // and swallowed.
                resolvedStaticMethods .getType().asSubclass( Hashtable.class );
                resolvedObjectMethods.getType().asSubclass( Hashtable.class );
            }
            catch( Throwable e )
            {
                e.printStackTrace();
            }

            // A field left null by a failed lookup disables checkOnDeprecated rather than making
            // each call fail.
            resolvedStaticMethodsField = resolvedStaticMethods;
            resolvedObjectMethodsField = resolvedObjectMethods;
        }

        private static void check( String name, final Collection<?> col, final StringBuilder sb )
        {
            // Iterates over a copy of the values; each entry is cast to Method, and a non-Method
            // entry throws ClassCastException, which the caller's catch logs.
            for( Object o : new ArrayList<Object>( col ) )
            {
                Method m = (Method)o;
                boolean classDeprecated;
                // A deprecated declaring class takes precedence: for a method foo of a deprecated
                // class Bar, the warning names Bar, and the method's own annotation is checked
                // only when its class is not deprecated.
                if( !(classDeprecated = m.getDeclaringClass().getAnnotation( Deprecated.class ) != null) &&
                    m.getAnnotation( Deprecated.class ) == null )
                {
                    continue;
                }

                if( classDeprecated )
                {
                    // Each warning goes to the log and, with a trailing newline, to the shared
                    // builder; a deprecated class with several cached methods gives one line per
                    // method.
                    String warn = name + ": using deprecated class [" + m.getDeclaringClass().getName() + "]";
                    logger.warn( warn );
                    sb.append( warn ).append( "\n" );
                }
                else
                {
                    String warn = name + ": using deprecated method [" + m.toString() + "]";
                    logger.warn( warn );
                    sb.append( warn ).append( "\n" );
                }
            }
        }

        public static void checkOnDeprecated( final Interpreter it, final ScriptInstance function, final StringBuilder warnings )
        {
            // Uses the instance's toString, which is its script's toString, as the name in the
            // warnings.
            checkOnDeprecated( it, function.toString(), warnings );
        }

        public static void checkOnDeprecated( final Interpreter it, String name, final StringBuilder warnings )
        {
            // Both reflected fields are required; without them no check runs and warnings is left
            // unchanged.
            if( resolvedObjectMethodsField != null && resolvedStaticMethodsField != null )
            {
                BshClassManager classManager = it.getClassManager();

                try
                {
                    @SuppressWarnings( "unchecked" )
                    Hashtable<Object, Object> resolvedStaticMethods  = (Hashtable<Object, Object>)resolvedStaticMethodsField .get( classManager );
                    @SuppressWarnings( "unchecked" )
                    Hashtable<Object, Object> resolvedObjectMethods = (Hashtable<Object, Object>)resolvedObjectMethodsField.get( classManager );
                    // Shallow copies, so check iterates over snapshots rather than the
                    // interpreter's live tables.
                    resolvedStaticMethods  = (Hashtable<Object, Object>)resolvedStaticMethods .clone();
                    resolvedObjectMethods = (Hashtable<Object, Object>)resolvedObjectMethods.clone();

                    check( name, resolvedStaticMethods .values(), warnings );
                    check( name, resolvedObjectMethods.values(), warnings );
                }
                catch( Throwable e )
                {
                    logger.error( e.getMessage(), e );
                }
            }
        }
    }

    public ScriptInstance( Script script )
    {
        // A null script is rejected here because toString and eval dereference it without any
        // check.
        if( script == null )
            throw new IllegalArgumentException();

        this.script = script;
    }

    public Script getScript()
    {
        return script;
    }

    @Override
    public String toString()
    {
        return script.toString();
    }

    public Object eval( PrintStream out, PrintStream err, Map<String, Object> vars )
        throws EvalError
    {
        // A new interpreter is made on each eval, so nothing defined by an earlier eval carries
        // over.
        Interpreter it = new Interpreter();

        // Makes the commands under that resource path and the classes of
        // ru.seltevo.bgbilling.server.util available to the script without explicit imports.
        it.getNameSpace().importCommands( "/ru/seltevo/bgbilling/kernel/script/server/bsh/commands" );
        it.getNameSpace().importPackage( "ru.seltevo.bgbilling.server.util" );

        // New capture streams replace any left from a previous eval, and invoke later reuses these
        // same objects.
        this.out = new ThreadedPrintStream( System.out );
        this.err = new ThreadedPrintStream( System.err );

        try
        {
            this.out.startCapture( out );
            this.err.startCapture( err );

            // The parameters are reassigned so that the interpreter writes through the capture
            // streams instead of directly to the caller's streams.
            out = this.out;
            err = this.err;

            it.setOut( out );
            it.setErr( err );

            logger.debug( "Eval script " + this.toString() );

            // A null map binds nothing; each entry becomes a top-level variable, set before
            // evaluation so the script can read it.
            if( vars != null )
            {
                for( Map.Entry<String, Object> e : vars.entrySet() )
                    it.set( e.getKey(), e.getValue() );
            }

            // Stored before evaluation, so the fields hold this interpreter and its namespace even
            // when evaluation throws an EvalError.
            interpreter = it;
            thiz = it.getNameSpace().getGlobal( it );

            // Returns the result of the evaluation; the script's toString is passed as the source
            // name that BeanShell uses in error messages.
            return it.eval( new StringReader( this.script.getScript() ), it.getNameSpace(), script.toString() );
        }
        finally
        {
            // Capture stops in finally, so it ends even when evaluation throws.
            this.out.stopCapture();
            this.err.stopCapture();
        }
    }

    /**
     * Calls a method defined in the global namespace of the last eval, starting capture to the
     * given streams and stopping it in finally.
     */
    public Object invoke( String method, Object[] args, PrintStream out, PrintStream err )
        throws EvalError
    {
        try
        {
            logger.info( "Invoke method " + toString() + " : " + method );
            // this.out and thiz come from eval, so calling this before eval or after recycle
            // throws NullPointerException.
            this.out.startCapture( out );
            this.err.startCapture( err );
            return thiz.invokeMethod( method, args );
        }
        finally
        {
            this.out.stopCapture();
            this.err.stopCapture();
        }
    }
    /**
     * Counts the deprecation checks made by the invoke without streams; once it reaches 100 the
     * checks stop until recycle resets it.
     */
    private int checkCount = 0;

    public Object invoke( String method, Object[] args )
        throws EvalError
    {
        // Output is collected in memory for the whole call and logged afterwards: standard output
        // at info level and error output at error level, each only when it is not empty.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream outPrintStream = new PrintStream( out );
        PrintStream errPrintStream = new PrintStream( err );
        Object result = invoke( method, args, outPrintStream, errPrintStream);
        outPrintStream.flush();
        errPrintStream.flush();
        if( out.size() > 0 )
        {
            logger.info( out.toString() );
        }

        if( err.size() > 0 )
        {
            logger.error( err.toString() );
        }

        // For example, the 101st call on the same instance skips the check; the count grows only
        // here, so the invoke that takes streams neither counts nor checks.
        if( checkCount < 100 )
        {
            checkCount++;
            StringBuilder sb = new StringBuilder();
            // Checks the interpreter from the last eval, so the warnings cover every method that
            // interpreter has resolved so far.
            DeprecatedCheker.checkOnDeprecated( interpreter, this, sb );

            if( sb.length() > 0 )
            {
                logger.warn( sb );
            }
        }
        return result;
    }

    public Interpreter getInterpreter()
    {
        return this.interpreter;
    }

    public void recycle()
    {
        // Releases the interpreter, namespace and streams while keeping the script, so eval has to
        // run again before the next invoke.
        this.interpreter = null;
        this.thiz = null;
        this.err = null;
        this.out = null;
        this.checkCount = 0;
    }
}
