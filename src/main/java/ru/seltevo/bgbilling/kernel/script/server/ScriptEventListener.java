/*
 * Binds stored script functions to server events and runs them when those events arrive. `start`
 * registers a listener for function-modified events and then calls `relinkFunctions`.
 * `relinkFunctions` turns the event types with non-numeric identifiers into `EventKey`s through
 * `parse`, builds a listener for each event-processing function with `linkFunction`, and registers
 * it with the shared `EventProcessor` while holding that processor's lock. On each event, `notify`
 * may narrow the run to contracts that use the same script, and `runScript` captures the script's
 * output, times it and can log the run. A `Worker` either evaluates the whole script or calls its
 * `onEvent` method; the threaded subclass makes that call on a pool thread with a timeout.
 */
package ru.seltevo.bgbilling.kernel.script.server;

import seltevo.billing.server.contract.bean.ContractScriptManager;
import seltevo.billing.server.script.bean.Function;
import seltevo.billing.server.script.bean.FunctionManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;
import java.security.AccessController;
import java.security.PrivilegedExceptionAction;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.security.auth.Subject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.script.common.bean.ContractScript;
import ru.seltevo.bgbilling.kernel.dynamic.server.DynamicClassManager;
import ru.seltevo.bgbilling.kernel.event.EventKey;
import ru.seltevo.bgbilling.kernel.event.EventListener;
import ru.seltevo.bgbilling.kernel.event.EventListenerContext;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.event.common.Event;
import ru.seltevo.bgbilling.kernel.event.common.LocalEvent;
import ru.seltevo.bgbilling.kernel.event.common.QueueEvent;
import ru.seltevo.bgbilling.kernel.script.common.ScriptFunctionModifiedEvent;
import ru.seltevo.bgbilling.kernel.script.common.bean.EventType;
import ru.seltevo.bgbilling.kernel.script.server.bean.EventTypeManager;
import ru.seltevo.bgbilling.kernel.script.server.bean.ScriptInstance;
import ru.seltevo.bgbilling.server.util.DefaultServerSetup;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.Utils;
import ru.seltevo.common.logging.BGNestedContext;
import ru.seltevo.common.sql.ConnectionSet;
import ru.seltevo.common.worker.ThreadContext;
import ru.seltevo.common.worker.WorkerThreadFactory;

/**
 * One instance exists per linked function; equality depends only on that function, so a rebuilt
 * listener matches the one it replaces.
 */
public class ScriptEventListener
    implements EventListener<Event>
{
    private static final Logger logger = LogManager.getLogger();

    private final DefaultServerSetup setup;
    private final Function function;
    private final ScriptInstance scriptInstance;
    /**
     * When true, runs may be written to the function process log, but only for events that also
     * ask for it.
     */
    private final boolean logProcess;

    /**
     * Runs the script as a whole, passing the event, setup and both connections as named variables
     * `event`, `setup`, `con` and `conSlave`. It logs a warning on every call.
     */
    static class Worker
    {
        final ScriptInstance scriptInstance;

        public Worker(final ScriptInstance scriptInstance)
        {
            this.scriptInstance = scriptInstance;
        }

        public Object runScriptImpl(final DefaultServerSetup setup,
                final ConnectionSet connectionSet,
                final Event event,
                final PrintStream out,
                final PrintStream err) throws Exception
        {
            logger.warn("You are using old function definition! Use \"void onEvent( e, setup, con, conSlave ) {}\" instead!");
            final Map<String, Object> params = new HashMap<>( 8 );
            params.put( "event", event );
            params.put( "setup", setup );
            params.put( "con", connectionSet.getConnection() );
            params.put( "conSlave", connectionSet.getSlaveConnection() );

            return scriptInstance.eval( out, err, params );
        }
    }

    /**
     * Used when the script defines `onEvent`. It calls that method with positional arguments in
     * the order event, setup, master connection, slave connection.
     */
    static final class Invoker
        extends Worker
    {
        public Invoker(final ScriptInstance scriptInstance)
        {
            super( scriptInstance );
        }

        @Override
        public Object runScriptImpl(final DefaultServerSetup setup, final ConnectionSet connectionSet,
                final Event event, final PrintStream out, final PrintStream err) throws Exception
        {
            return scriptInstance.invoke( "onEvent",
                    new Object[] { event, setup, connectionSet.getConnection(), connectionSet.getSlaveConnection() }, out, err );
        }
    }

    /**
     * Shared by `init` and `runScript`; once it reaches 100, no further deprecated-function checks
     * are made for this listener.
     */
    private final AtomicInteger checkCount = new AtomicInteger();
    private final Worker worker;

    /**
     * Shared do-nothing listener placed on event keys that have no script; it stays null if its
     * construction failed.
     */
    private final static ScriptEventListener EMPTY_LISTENER;
    /**
     * Guards `start` so that functions are linked only once per server run.
     */
    private volatile static boolean STARTED;
    /**
     * Set by `start`; when true, non-local events are processed with auto-commit switched on.
     */
    private static boolean AUTO_COMMIT;

    static
    {
        ScriptEventListener l;
        try
        {
            // The empty listener is built from a `Function` with id -1, a null setup and logging
            // off.
            l = new EmptyScriptEventListener();
        }
        catch( BGException e )
        {
            l = null;
            logger.error( e.getMessage(), e );
        }
        EMPTY_LISTENER = l;
        STARTED = false;
        AUTO_COMMIT = false;
    }

    /**
     * Chooses how the script is called. For example, a script containing an `onEvent` method, or a
     * function with no script at all, gets an `Invoker`; any other script is evaluated whole by a
     * `Worker`.
     */
    public ScriptEventListener(final DefaultServerSetup setup, Function function, boolean logProcess) throws BGException
    {
        this.setup = setup;
        this.logProcess = logProcess;
        this.function = function;

        scriptInstance = new ScriptInstance( function );

        if( function.getScript() == null || ScriptInstance.methodExist( function, "onEvent" ) )
            worker = new Invoker( scriptInstance );
        else
            worker = new Worker( scriptInstance );
    }

    /**
     * Does work only for `Invoker` scripts: it runs the script body once with no parameters before
     * any event arrives. Output goes to the logger, and any failure is rethrown as a `BGException`
     * naming the script.
     */
    public void init() throws BGException
    {
        try
        {
            if( worker instanceof Invoker )
            {
                final ByteArrayOutputStream out = new ByteArrayOutputStream();
                final ByteArrayOutputStream err = new ByteArrayOutputStream();

                final PrintStream outPrintStream = new PrintStream( out );
                final PrintStream errPrintStream = new PrintStream( err );

                final StringBuilder warnings = new StringBuilder();

                Throwable error = null;
                try
                {
                    // A null parameter map is passed because this run is not tied to an event.
                    scriptInstance.eval( outPrintStream, errPrintStream, null );

                    //  Проверка на использование устаревших функций
                    if( checkCount.get() < 100 )
                    {
                        checkCount.incrementAndGet();
                        ScriptInstance.DeprecatedCheker.checkOnDeprecated( scriptInstance.getInterpreter(), scriptInstance, warnings );
                    }
                }
                catch( final Throwable ex )
                {
                    error = ex;
                }

                // The print streams are flushed before the byte buffers are read, so no buffered
                // text is missed.
                outPrintStream.flush();
                errPrintStream.flush();

                if( out.size() > 0 )
                    logger.info( out.toString() );

                if( err.size() > 0 )
                    logger.error( err.toString() );

                // The error is rethrown only after the captured output has been logged, so that
                // script output is kept even on failure.
                if( error != null )
                    throw error;
            }
        }
        catch( final Throwable ex )
        {
            throw new BGException( "Error init script event listener for " + scriptInstance.getScript(), ex );
        }
    }

    /**
     * Hashes only the function, matching `equals`.
     */
    @Override
    public final int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ( ( function == null ) ? 0 : function.hashCode() );
        return result;
    }

    @Override
    public final boolean equals(Object obj)
    {
        if( this == obj )
            return true;
        if( obj == null )
            return false;
        // Exact class comparison means a threaded listener never equals a plain one for the same
        // function.
        if( getClass() != obj.getClass() )
            return false;
        final ScriptEventListener other = (ScriptEventListener)obj;
        if( function == null )
        {
            if( other.function != null )
                return false;
        }
        else if( !function.equals( other.function ) )
            return false;
        return true;
    }

    @Override
    public String toString()
    {
        return String.valueOf( function );
    }

    /**
     * Runs the script for one event. The connection set's auto-commit mode is saved first and
     * restored in `finally`, and any exception is logged rather than passed on to the event
     * processor.
     */
    @Override
    public void notify(final Event e, final EventListenerContext ctx)
    {
        BGNestedContext.push( "script" );

        final ConnectionSet connectionSet = ctx.getConnectionSet();
        final boolean autoCommit = connectionSet.getAutoCommit();

        try
        {
            // autoCommit только для не локальных событий
            if( AUTO_COMMIT && !(e instanceof LocalEvent) )
                connectionSet.setAutoCommit( true );

            // If the event or the function has no id (-1), the script runs once. Otherwise it runs
            // once for each of the contract's current scripts with the same script id. For
            // example, two matching entries give two runs and none give no run.
            if( e.getContractId() != -1 && function.getScriptId() != -1 )
            {
                // Получить договора с такой же функцией, что и данной
                for( final ContractScript contractScript : (List<ContractScript>)(List)new ContractScriptManager( connectionSet.getConnection() ).getContractScriptList( e.getContractId(),
                        new GregorianCalendar() ) )
                    if( contractScript.getScriptId() == function.getScriptId() )
                        runScript( ctx, connectionSet, e );
            }
            else
                runScript( ctx, connectionSet, e );
        }
        catch( final Exception ex )
        {
            logger.error( ex.getMessage(), ex );
        }
        finally
        {
            connectionSet.setAutoCommit( autoCommit );
            BGNestedContext.pop();
        }
    }

    /**
     * Wraps one script run. It captures stdout and stderr in memory, measures the elapsed
     * milliseconds, and collects exception text and deprecation warnings. Every `Throwable` from
     * the script is caught here, so a failing script never stops `notify`.
     */
    private final void runScript(final EventListenerContext ctx, final ConnectionSet connectionSet, final Event e)
    {
        final long time = System.currentTimeMillis();

        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final ByteArrayOutputStream err = new ByteArrayOutputStream();

        final PrintStream outPrintStream = new PrintStream( out );
        final PrintStream errPrintStream = new PrintStream( err );

        final StringBuilder warnings = new StringBuilder();
        final StringWriter exceptions = new StringWriter();
        try
        {
            logger.info( "Caught event: " + e.getClass().getName() );
            runScript( setup, ctx, connectionSet, e, outPrintStream, errPrintStream );

            //  Проверка на использование устаревших функций
            if( checkCount.get() < 100 )
            {
                checkCount.incrementAndGet();
                ScriptInstance.DeprecatedCheker.checkOnDeprecated( scriptInstance.getInterpreter(), scriptInstance, warnings );
            }
        }
        catch( final Throwable ex )
        {
            logger.error( "Eval error: " + ex.getMessage(), ex );
            // The exception text holds the message line first and then the full stack trace; this
            // text is what goes to the process log.
            exceptions.append( ex.getMessage() ).append( "\n" );
            ex.printStackTrace( new PrintWriter( exceptions ) );
        }

        final long processTime = System.currentTimeMillis() - time;

        logger.info( "Process time => " + processTime );

        outPrintStream.flush();
        errPrintStream.flush();

        if( out.size() > 0 )
            logger.info( out.toString() );

        if( err.size() > 0 )
            logger.error( err.toString() );

        // Both this listener's `logProcess` flag and the event's own flag must be set for the run
        // to be stored through `FunctionManager`.
        if( logProcess && e.isLogFunctionProcess() )
            FunctionManager.logFunctionProcess( setup, connectionSet, e.getTime(), e.getContractId(),
                    function.getTitle(), out.toString(), err.toString(), exceptions.toString(), warnings.toString(),
                    processTime, logger );
    }

    // для переопределения в наследниках
    protected Object runScript(final DefaultServerSetup setup,
            final EventListenerContext ctx,
            final ConnectionSet connectionSet,
            final Event event,
            final PrintStream outPrintStream,
            final PrintStream errPrintStream) throws Exception
    {
        // Delegates to the `Worker` or `Invoker` chosen in the constructor; subclasses override
        // this to change where the call runs.
        return worker.runScriptImpl( setup, connectionSet, event, outPrintStream, errPrintStream );
    }

    /**
     * Placeholder listener whose `init` and `notify` do nothing; `updateEmptyListener` registers
     * it for queue event keys that no script handles.
     */
    private static final class EmptyScriptEventListener
        extends ScriptEventListener
    {
        public EmptyScriptEventListener() throws BGException
        {
            super( null, nullFunction(), false );
        }

        private static Function nullFunction()
        {
            final Function result = new Function();
            result.setId( -1 );
            return result;
        }

        @Override
        public void init() throws BGException
        {
        }

        @Override
        public void notify(final Event e, final EventListenerContext ctx)
        {
        }

        @Override
        public String toString()
        {
            return "EmptyScriptEventListener";
        }
    }

    /**
     * Runs each script call on a pool thread and waits at most the configured number of seconds
     * for it.
     */
    public static final class ThreadedScriptEventListener
        extends ScriptEventListener
    {
        /**
         * A single cached pool is shared by all threaded listeners; it creates threads as needed
         * and reuses idle ones.
         */
        private static final ExecutorService executorService = Executors.newCachedThreadPool(
                new WorkerThreadFactory( "scrpt-evnt-lstnr", null, null ) );

        private final long seconds;

        public ThreadedScriptEventListener(DefaultServerSetup setup, Function function, boolean logProcess, int timeoutSeconds) throws BGException
        {
            super( setup, function, logProcess );
            this.seconds = timeoutSeconds;
        }

        @Override
        protected Object runScript(final DefaultServerSetup setup,
                final EventListenerContext context,
                final ConnectionSet connectionSet,
                final Event event,
                final PrintStream outPrintStream,
                final PrintStream errPrintStream) throws Exception
        {
            // The caller's security `Subject` is captured here so the pool thread can run the
            // script under the same identity.
            final Subject subject = Subject.getSubject( AccessController.getContext() );
            // Holds the pool thread so the timeout handler can read its stack and stop it.
            final AtomicReference<Thread> thread = new AtomicReference<>();
            final Future<Object> future = executorService.submit( new Callable<Object>() {
                @Override
                public Object call() throws Exception
                {
                    thread.set( Thread.currentThread() );

                    // Pool threads are reused, so the previous `ThreadContext` is saved, replaced
                    // with the event's context, and restored in `finally`.
                    final ThreadContext parentContext = ThreadContext.get();
                    ThreadContext.set( context );
                    try
                    {
                        if( subject != null )
                        {
                            return Subject.doAs( subject, new PrivilegedExceptionAction<Object>() {
                                @Override
                                public Object run() throws Exception
                                {
                                    // Calls the base-class `runScript`, which hands the call to
                                    // the worker; calling the overridden method here would submit
                                    // the call again.
                                    return ThreadedScriptEventListener.super.runScript( setup, context, connectionSet, event, outPrintStream, errPrintStream );
                                }
                            } );
                        }
                        else
                            return ThreadedScriptEventListener.super.runScript( setup, context, connectionSet, event, outPrintStream, errPrintStream );
                    }
                    finally
                    {
                        ThreadContext.set( parentContext );
                    }
                }
            } );

            try
            {
                // A script exception arrives wrapped in an `ExecutionException`. With a timeout of
                // 0, the wait ends at once unless the task has already finished.
                return future.get( seconds, TimeUnit.SECONDS );
            }
            catch( final TimeoutException e )
            {
                // The timeout exception takes the pool thread's current stack, so the log shows
                // where the script was when time ran out.
                e.setStackTrace( thread.get().getStackTrace() );
                future.cancel( true );
                // `cancel(true)` only interrupts; `stop` is then used to end a script that ignores
                // the interrupt.
                thread.get().stop();
                throw new ExecutionException( "The script execution took more than " + seconds + " seconds and was interrupted!", e );
            }
        }
    }

    /**
     * Builds the set of keys for all event types. Types whose id parses as a number are skipped.
     * When `local` is set, only subclasses of `LocalEvent` are kept.
     */
    private static Set<EventKey> getEventTypeKeys(final Connection con, boolean local) throws BGException
    {
        final Set<EventKey> eventTypes = new HashSet<EventKey>();
        for( final EventType e : new EventTypeManager( con ).getEventTypeList( -1 ) )
            //  Только типы событий, заданные не числовым идентификатором
            if( Utils.parseInt( e.getEventId(), -1 ) == -1 )
            {
                final EventKey eventKey = parse( e.getModuleId(), e.getEventId() );
                if( eventKey == null )
                    continue;

                if( !local || LocalEvent.class.isAssignableFrom( eventKey.clazz ) )
                    eventTypes.add( eventKey );
            }
        return eventTypes;
    }

    /**
     * Reads the event id as a URI whose path is the event class name and whose query becomes part
     * of the key. For example, "a.b.OrderEvent?kind=2" gives class a.b.OrderEvent and query
     * "kind=2". Any failure yields null.
     */
    private static EventKey parse(String moduleIdOrPluginId, final String eventType)
    {
        try
        {
            final URI eventURI = new URI( eventType );
            final String event = eventURI.getPath();
            final String query = eventURI.getQuery();
            Class<?> clazz = null;
            try 
            {
                clazz = Class.forName( event );
            } 
            catch( final ClassNotFoundException e )
            {
                try
                {
                    // A class that the application's class loader cannot find is then looked up
                    // among dynamically loaded classes; if it is still missing, the type is
                    // skipped.
                    clazz = DynamicClassManager.getInstance().loadClass( event );
                }
                catch( Exception ex )
                {
                    logger.warn( "Skip event type " + eventType + ". Class not found for this application." );
                }
            }
            
            if( clazz == null ) return null;
            
            // A class that is not an `Event` throws `ClassCastException` here, which the outer
            // handler logs before returning null.
            final Class<? extends Event> eventClazz = clazz.asSubclass( Event.class );

            // The prefix is either a module id or "p" plus a plugin id. For example, "5" gives
            // module 5 and plugin -1, while "p3" gives module -1 and plugin 3.
            final int moduleId = Utils.parseInt( moduleIdOrPluginId, -1 );
            final int pluginId;

            if( moduleIdOrPluginId.startsWith( "p" ) )
            {
                pluginId = Utils.parseInt( moduleIdOrPluginId.substring( 1 ), -1 );
            }
            else
            {
                pluginId = -1;
            }
            
            return new EventKey( eventClazz, moduleId, pluginId, query );
        }
        catch( final Throwable ex )
        {
            logger.error( ex.getMessage(), ex );
        }
        return null;
    }

    /**
     * Builds the listener for one function and registers it for each of that function's event
     * types found in `eventTypes`. It returns the listener, or null when none of the function's
     * types matched.
     */
    private static ScriptEventListener linkFunction(DefaultServerSetup setup, Function f, Set<EventKey> eventTypes,
            boolean logProcess) throws BGException
    {
        // The default `script.timeout` is 600 seconds; any value of 0 or more selects the threaded
        // listener, and a negative value selects direct execution.
        final int timeout = setup.getInt( "script.timeout", 600 );
        eventTypes = new HashSet<EventKey>( eventTypes );
        final List<EventKey> links = new ArrayList<EventKey>();
        final List<String> keys = new ArrayList<String>();
        for( final String s : f.getEventTypeIdList() )
        {
            // Each entry has the form prefix_event. For example, "p3_a.b.OrderEvent" splits into
            // "p3" and "a.b.OrderEvent"; entries whose event part is numeric are ignored, matching
            // `getEventTypeKeys`.
            final String[] ss = s.split( "_" );
            if( ss.length > 1 && Utils.parseInt( ss[1], -1 ) == -1 )
            {
                EventKey eventKey = parse( ss[0], ss[1] );
                if( eventKey == null )
                    continue;

                if( eventTypes.contains( eventKey ) )
                {
                    links.add( eventKey );
                    // The string keys are collected so the old listener can be removed from these
                    // keys before the new one is added.
                    keys.add( EventProcessor.getKey( eventKey.clazz, eventKey.moduleId, eventKey.pluginId, eventKey.query ) );
                }
            }
        }
        ScriptEventListener l;
        if( timeout >= 0 )
            l = new ThreadedScriptEventListener( setup, f, logProcess, timeout );
        else
            l = new ScriptEventListener( setup, f, logProcess );

        // `init` runs only for functions that are actually linked, so scripts that fail to
        // initialise never reach the processor.
        if( links.size() > 0 )
            l.init();

        final EventProcessor processor = EventProcessor.getInstance();
        // Removing and re-adding under the processor's lock means events are never dispatched to a
        // half-updated set of listeners for this function.
        synchronized( processor )
        {
            processor.removeListener( l, keys );
            for( final EventKey link : links )
            {
                if( !QueueEvent.class.isAssignableFrom( link.clazz ) )
                    logger.warn( "Linking script event listener to not queue event." );

                processor.updateListener( l, link.clazz, link.moduleId, link.pluginId, link.query );
            }
        }
        return links.size() > 0 ? l : null;
    }

    /**
     * Performs the one-time startup: it subscribes to function-modified events and links all
     * functions. Later calls only log an error.
     */
    public static void start(final DefaultServerSetup setup, final boolean local) throws BGException
    {
        if( STARTED )
        {
            logger.error( "Already started" );
            return;
        }
        STARTED = true;

        // Auto-commit needs both a non-local start and `script.autoCommit` greater than 0.
        AUTO_COMMIT = !local && Setup.getSetup().getInt( "script.autoCommit", 0 ) > 0;

        EventProcessor.getInstance().addListener( new EventListener<ScriptFunctionModifiedEvent>() {

            @Override
            public void notify( ScriptFunctionModifiedEvent e, final EventListenerContext ctx )
            {
                BGNestedContext.push( "script" );

                logger.info( "Script event function  was modified. (Re)linking function..." );

                try
                {
                    // The modified function is relinked first, and then all functions are relinked
                    // and the empty-listener assignment is refreshed.
                    fixFunction( setup, e.getFunctionId() );
                    relinkFunctions( setup, local );
                }
                catch( BGException ex )
                {
                    logger.error( ex.getMessage(), ex );
                }
                finally
                {
                    BGNestedContext.pop();
                }
            }

            // Relinks the single changed function; ids of 0 or below do nothing. The pooled
            // connection is closed in every case.
            private void fixFunction( DefaultServerSetup setup, int functionId ) throws BGException
            {
                final Connection con = setup.getDBConnectionFromPool();
                try
                {
                    final Set<EventKey> eventTypes = getEventTypeKeys( con, local );
                    final boolean logProcess = setup.getInt( "log.function.process", 0 ) > 0;
                    if( functionId > 0 )
                    {
                        Function function = new FunctionManager( con ).getFunctionById( functionId );
                        // When the id no longer resolves to a function, a bare `Function` with
                        // only that id is linked in its place.
                        if( function == null )
                        {
                            function = new Function();
                            function.setId( functionId );
                        }
                        linkFunction( setup, function, eventTypes, logProcess );
                    }
                }
                finally
                {
                    ServerUtils.closeConnection( con );
                }
            }
        }, ScriptFunctionModifiedEvent.class );

        BGNestedContext.push( "script" );

        logger.info( "Starting ScriptEventListener..." );

        try
        {
            relinkFunctions( setup, local );
        }
        finally
        {
            BGNestedContext.pop();
        }
    }

    /**
     * Relinks every event-processing function while holding the processor's lock for the whole
     * pass. A failure for one function is logged and the remaining functions are still linked; the
     * pass ends by refreshing the empty listener.
     */
    private static void relinkFunctions( final DefaultServerSetup setup, final boolean local ) throws BGException
    {
        logger.info( "Relinking script functions." );

        final boolean logProcess = setup.getInt( "log.function.process", 0 ) > 0;
        final Connection con = setup.getDBConnectionFromPool();
        try
        {
            final EventProcessor processor = EventProcessor.getInstance();
            synchronized( processor )
            {
                // The event-type set is read once and shared by every `linkFunction` call, which
                // copies it before use.
                final Set<EventKey> eventTypes = getEventTypeKeys( con, local );

                for( final Function f : (List<Function>)(List)new FunctionManager( con ).getEventProcessFunctions() )
                {
                    if( logger.isInfoEnabled() )
                        logger.debug( "Try linking " + f );

                    try
                    {
                        final ScriptEventListener l = linkFunction( setup, f, eventTypes, logProcess );
                        if( logger.isInfoEnabled() && l != null )
                            logger.info( "Linked " + f );
                    }
                    catch( BGException e )
                    {
                        logger.error( "ERROR link " + f + ". " + e.getMessage(), e );
                    }
                }

                updateEmptyListener( processor, con, local );
            }
        }
        finally
        {
            ServerUtils.closeConnection( con );
        }
    }

    /**
     * Does nothing for a local start. Otherwise it removes the empty listener everywhere, then
     * adds it back only for known keys that have no listener and whose class is a queue event but
     * not a local event.
     */
    public static void updateEmptyListener(EventProcessor processor, final Connection con, boolean local)
            throws BGException
    {
        // The lock is re-entrant, so calling this from `relinkFunctions`, which already holds it,
        // does not block.
        synchronized( processor )
        {
            if( local )
                return;

            processor.removeListener( EMPTY_LISTENER );

            final Set<EventKey> eventTypes = getEventTypeKeys( con, local );
            final List<EventKey> events = processor.getListeningEventKeys();
            for( final EventKey key : events )
                eventTypes.remove( key );
            for( final EventKey key : eventTypes )
            {
                if( QueueEvent.class.isAssignableFrom( key.clazz ) && !LocalEvent.class.isAssignableFrom( key.clazz ) )
                {
                    if( logger.isDebugEnabled() )
                        logger.debug( "Add empty listener to " + key );
                    processor.updateListener( EMPTY_LISTENER, key.clazz, key.moduleId, key.pluginId, key.query );
                }
            }
        }
    }
}
