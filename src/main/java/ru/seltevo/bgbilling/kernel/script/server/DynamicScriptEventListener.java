/*
 * Binds configured event-script links to the event processor and runs the linked script class
 * whenever a matching event fires. start() registers one listener per stored link through addOne,
 * and it also subscribes to link-modified and link-deleted events so links can be rebound or
 * dropped at runtime. Each fired event goes through notify, then runScript, then runScriptImpl.
 * The threaded subclass moves runScriptImpl onto a pooled worker thread and bounds it with a
 * timeout. Listeners are identified only by link id, which lets removeOne detach a listener by
 * building a placeholder that holds nothing but the id.
 */
package ru.seltevo.bgbilling.kernel.script.server;

import seltevo.billing.server.contract.bean.ContractScriptManager;
import seltevo.billing.server.script.bean.FunctionManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.AccessController;
import java.security.PrivilegedExceptionAction;
import java.sql.Connection;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import javax.security.auth.Subject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.glassfish.ha.store.spi.ObjectInputStreamWithLoader;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.kernel.container.service.server.ServiceFactory;
import ru.seltevo.bgbilling.kernel.contract.script.common.bean.ContractScript;
import ru.seltevo.bgbilling.kernel.dynamic.server.DatabaseClassLoader;
import ru.seltevo.bgbilling.kernel.dynamic.server.DynamicClassManager;
import ru.seltevo.bgbilling.kernel.event.EventListener;
import ru.seltevo.bgbilling.kernel.event.EventListenerContext;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.event.common.Event;
import ru.seltevo.bgbilling.kernel.event.common.LocalEvent;
import ru.seltevo.bgbilling.kernel.script.common.bean.EventScriptLink;
import ru.seltevo.bgbilling.kernel.script.common.service.EventScriptService;
import ru.seltevo.bgbilling.kernel.script.server.dev.EventScript;
import ru.seltevo.bgbilling.kernel.script.server.dev.EventScriptBase;
import ru.seltevo.bgbilling.kernel.script.server.event.EventScriptLinkDeletedEvent;
import ru.seltevo.bgbilling.kernel.script.server.event.EventScriptLinkModifiedEvent;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.Utils;
import ru.seltevo.common.logging.BGNestedContext;
import ru.seltevo.common.sql.ConnectionSet;
import ru.seltevo.common.worker.ThreadContext;
import ru.seltevo.common.worker.WorkerThreadFactory;

/**
 * One listener instance per event-script link; instances with the same link id compare equal
 * whatever their class, event type or script.
 */
public class DynamicScriptEventListener implements EventListener<Event>
{
    private static final Logger logger = LogManager.getLogger();

    private final EventScriptLink link;
    /**
     * Combined with the event's own isLogFunctionProcess flag, this decides whether captured
     * output is written through FunctionManager.logFunctionProcess.
     */
    private final boolean logProcess;

    public DynamicScriptEventListener(EventScriptLink link, boolean logProcess) throws BGException
    {
        this.logProcess = logProcess;
        this.link = link;
    }

    /**
     * Hash and equality use only the link id, so the event processor's removeListener can match a
     * freshly built listener, or a DummyDynamicScriptEventListener, against the registered one.
     */
    @Override
    public int hashCode()
    {
        return link.getId();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        if (obj instanceof DynamicScriptEventListener)
        {
            return link.getId() == ((DynamicScriptEventListener)obj).link.getId();
        }
        return false;
    }

    /**
     * Never propagates script failures: any exception is logged, and the connection set's original
     * auto-commit mode is restored in the finally block even when it was switched on.
     */
    @Override
    public void notify(final Event e, final EventListenerContext ctx)
    {
        BGNestedContext.push("script");
        ConnectionSet connectionSet = ctx.getConnectionSet();
        boolean autoCommit = connectionSet.getAutoCommit();
        try
        {
            // если включен режим выполнения скрипта в отдельной транзакции и событие не является локальным
            // то переведем connection в авторежим
            if (DynamicScriptEventListener.AUTO_COMMIT && !(e instanceof LocalEvent))
                connectionSet.setAutoCommit(true);

            // When both the event's contract id and the link's script id are set (not -1), the
            // script is tied to contract scripts. It then runs once for every contract-script
            // entry of that contract, as of now, whose script id matches, so it may run zero times
            // or several. Otherwise it runs unconditionally.
            if (e.getContractId() != -1 && link.getScriptId() != -1)
            {
                List<ContractScript> contractScriptList = (List<ContractScript>)(List)new ContractScriptManager(connectionSet.getConnection())
                        .getContractScriptList(e.getContractId(), new GregorianCalendar());

                for (ContractScript contractScript : contractScriptList)
                {
                    if (contractScript.getScriptId() == link.getScriptId())
                    {
                        runScript(ctx, connectionSet, e);
                    }
                }
            }
            else
            {
                runScript(ctx, connectionSet, e);
            }
        }
        catch (Exception ex)
        {
            logger.error("error run script for " + e.getClass().getCanonicalName(), ex);
        }
        finally
        {
            connectionSet.setAutoCommit(autoCommit);
            BGNestedContext.pop();
        }
    }

    /**
     * Captures the script's standard output, error output and any thrown stack trace in three
     * separate in-memory buffers, logs each non-empty one, and measures wall-clock time around
     * runScriptImpl. Throwables are caught here, so notify only sees failures from the logging
     * steps.
     */
    private final void runScript(final EventListenerContext ctx, final ConnectionSet set, final Event e)
    {
        long time = System.currentTimeMillis();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream outPrintStream = new PrintStream(out);
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream errPrintStream = new PrintStream(err);
        ByteArrayOutputStream exept = new ByteArrayOutputStream();
        PrintStream exPrintStream = new PrintStream(exept);

        try
        {
            logger.info("Caught event: " + e.getClass().getName());
            runScriptImpl(ctx, set, e, outPrintStream, errPrintStream);
        }
        catch (Throwable ex)
        {
            logger.error("Eval error: " + ex.getMessage(), ex);
            ex.printStackTrace(exPrintStream);
        }

        long processTime = System.currentTimeMillis() - time;

        logger.info("Process time => " + processTime);

        // Only the output stream is flushed explicitly before the buffer sizes are checked.
        outPrintStream.flush();

        if (out.size() > 0)
            logger.info(out.toString());

        if (err.size() > 0)
            logger.info(err.toString());

        if (exept.size() > 0)
            logger.error(exept.toString());

        // Process logging also receives the error and exception buffers, which are passed even
        // when empty.
        if (logProcess && e.isLogFunctionProcess())
        {
            FunctionManager.logFunctionProcess(Setup.getSetup(), set, e.getTime(),
                    e.getContractId(), link.getTitle(),
                    out.toString(), err.toString(),
                    exept.toString(), "", processTime, logger);
        }
    }

    /**
     * Непосредственное выполнение скрипта события.
     */
    protected void runScriptImpl(final EventListenerContext ctx, final ConnectionSet set, final Event event,
                                 final PrintStream outPrintStream, final PrintStream errPrintStream) throws Exception
    {
        try
        {
            final EventScript scriptInstance;

            Event newEvent = event;

            // An event class loaded by DatabaseClassLoader is copied through Java serialization
            // into a new DatabaseClassLoader built over the thread's context loader. The script
            // class is then loaded from that same loader, so the event the script receives and the
            // types the script was compiled against come from one loader. The event must therefore
            // be serializable.
            if (event.getClass().getClassLoader() instanceof DatabaseClassLoader)
            {
                try (ByteArrayOutputStream baos = new ByteArrayOutputStream();
                     ObjectOutputStream os = new ObjectOutputStream(baos)
                )
                {
                    os.writeObject(event);
                    try (ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
                         ObjectInputStream ois = new ObjectInputStreamWithLoader(
                                 bais,
                                 new DatabaseClassLoader(Thread.currentThread().getContextClassLoader())
                         )
                    )
                    {
                        newEvent = (Event)ois.readObject();
                    }
                }

                scriptInstance = (EventScript)newEvent.getClass().getClassLoader()
                        .loadClass(link.getClassName()).getDeclaredConstructor().newInstance();
            }
            else
            {
                // Ordinary event classes use the shared DynamicClassManager to create the script
                // by its configured class name.
                scriptInstance = DynamicClassManager.getInstance().newInstance(EventScript.class, link.getClassName());
            }

            // Only EventScriptBase subclasses get the capture streams; other EventScript
            // implementations print nowhere that runScript collects.
            if (scriptInstance instanceof EventScriptBase)
            {
                ((EventScriptBase)scriptInstance).setErrorStream(errPrintStream);
                ((EventScriptBase)scriptInstance).setOutputStream(outPrintStream);
            }

            scriptInstance.onEvent(newEvent, Setup.getSetup(), set);
        }
        catch (Throwable e)
        {
            // Every throwable, errors included, is wrapped in a checked Exception so that callers
            // deal with a single type.
            throw new Exception(e);
        }
    }

    /**
     * Runs the script on a shared cached pool and waits at most the configured number of seconds.
     * Because the caller blocks on the result, the event is still handled synchronously from the
     * processor's point of view.
     */
    public static final class ThreadedScriptEventListener extends DynamicScriptEventListener
    {
        private static final ExecutorService executorService = Executors.newCachedThreadPool(
                new WorkerThreadFactory("dyn-clss-evnt-lstnr", null, null));

        private final long seconds;

        public ThreadedScriptEventListener(EventScriptLink function, boolean logProcess, int timeoutSeconds) throws BGException
        {
            super(function, logProcess);
            this.seconds = timeoutSeconds;
        }

        @Override
        protected void runScriptImpl(final EventListenerContext context, final ConnectionSet set, final Event event,
                                     final PrintStream outPrintStream, final PrintStream errPrintStream) throws Exception
        {
            // The caller's JAAS Subject and ThreadContext are captured here and reapplied on the
            // worker thread, since pool threads do not inherit them. The worker's previous
            // ThreadContext is restored afterwards, because the pool reuses threads.
            Subject subject = Subject.getSubject(AccessController.getContext());

            // Holds the worker thread so that, on timeout, its stack can be reported and the
            // thread halted.
            AtomicReference<Thread> thread = new AtomicReference<>();

            Future<Object> future = executorService.submit(new Callable<Object>()
            {
                @Override
                public Object call() throws Exception
                {
                    thread.set(Thread.currentThread());
                    ThreadContext parentContext = ThreadContext.get();
                    ThreadContext.set(context);

                    try
                    {
                        if (subject != null)
                        {
                            return Subject.doAs(subject, new PrivilegedExceptionAction<Object>()
                            {
                                @Override
                                public Object run() throws Exception
                                {
                                    ThreadedScriptEventListener.super.runScriptImpl(context, set, event, outPrintStream, errPrintStream);
                                    return null;
                                }
                            });
                        }
                        else
                        {
                            ThreadedScriptEventListener.super.runScriptImpl(context, set, event, outPrintStream, errPrintStream);
                            return null;
                        }
                    }
                    finally
                    {
                        ThreadContext.set(parentContext);
                    }
                }
            });

            try
            {
                // Script exceptions come back wrapped in ExecutionException and propagate to
                // runScript. With the default script.timeout of 600, a script still running after
                // ten minutes lands in the timeout branch.
                future.get(seconds, TimeUnit.SECONDS);
            }
            catch (TimeoutException e)
            {
                // The timeout exception takes the worker's current stack, so the log shows where
                // the script was stuck rather than where the caller was waiting.
                e.setStackTrace(thread.get().getStackTrace());
                future.cancel(true);
                thread.get().stop();
                throw new ExecutionException("The script execution took more than " + seconds + " seconds and was interrupted!", e);
            }
        }
    }

    /**
     * Placeholder whose link carries only an id. Because equality is by link id, passing it to
     * removeListener detaches the real listener for that link.
     */
    private static class DummyDynamicScriptEventListener extends DynamicScriptEventListener
    {
        public DummyDynamicScriptEventListener(int id) throws BGException
        {
            super(getLink(id), false);
        }

        static EventScriptLink getLink(int id)
        {
            EventScriptLink link = new EventScriptLink();
            link.setId(id);
            return link;
        }
    }

    /**
     * Guards start() so a second call only logs an error and returns without registering listeners
     * again.
     */
    private static volatile boolean STARTED = false;
    private static boolean AUTO_COMMIT = false;

    public static final void start(final boolean local) throws BGException
    {
        if (STARTED)
        {
            logger.error("Already started");
            return;
        }
        STARTED = true;

        // Settings read once at startup apply to every listener built later, including those
        // rebuilt on modification events. A negative script.timeout selects the unthreaded
        // listener in addOne.
        final int timeout = Setup.getSetup().getInt("script.timeout", 10 * 60);
        final boolean logging = Setup.getSetup().getInt("log.function.process", 0) > 0;
        DynamicScriptEventListener.AUTO_COMMIT = !local && Setup.getSetup().getInt("script.autoCommit", 0) > 0;

        EventProcessor.getInstance().addListener(new EventListener<EventScriptLinkModifiedEvent>()
        {
            @Override
            public void notify(EventScriptLinkModifiedEvent e, final EventListenerContext ctx)
            {
                // Rebinding happens on a new thread with its own pooled connection, which is
                // closed in finally, so the modification event's handler returns without waiting
                // for the database or class loading.
                new Thread("event-script-link-modified")
                {
                    @Override
                    public void run()
                    {
                        BGNestedContext.push("script");
                        if (logger.isInfoEnabled())
                            logger.info("Script event link was modified. (Re)linking script...");

                        Connection con = Setup.getSetup().getDBConnectionFromPool();
                        try
                        {
                            // Passes updateEmpty = true so the empty-listener state is refreshed
                            // after this single change.
                            addOne(e.getEventScriptLink(), logging, timeout, con, local, true);
                        }
                        catch (Exception ex)
                        {
                            logger.error(ex.getMessage(), ex);
                        }
                        finally
                        {
                            BGNestedContext.pop();
                            ServerUtils.closeConnection(con);
                        }
                    }
                }.start();
            }
        }, EventScriptLinkModifiedEvent.class);

        EventProcessor.getInstance().addListener(new EventListener<EventScriptLinkDeletedEvent>()
        {
            @Override
            public void notify(EventScriptLinkDeletedEvent e, final EventListenerContext ctx) throws BGException
            {
                // Runs on a separate thread for the same reason as the modification handler, and
                // likewise closes its own pooled connection.
                new Thread("event-script-link-deleted")
                {
                    @Override
                    public void run()
                    {
                        BGNestedContext.push("script");
                        DynamicScriptEventListener.logger.info("Script event function was deleted.");

                        final Connection con = Setup.getSetup().getDBConnectionFromPool();
                        try
                        {
                            removeOne(e.getEventScriptLinkId(), con, local);
                        }
                        catch (BGException ex)
                        {
                            DynamicScriptEventListener.logger.error("error remove one", ex);
                        }
                        finally
                        {
                            BGNestedContext.pop();
                            ServerUtils.closeConnection(con);
                        }
                    }
                }.start();
            }
        }, EventScriptLinkDeletedEvent.class);


        BGNestedContext.push("script");
        logger.info("Starting DynamicScriptEventListener...");
        // The initial load reads every event link through EventScriptService inside one connection
        // set, which is closed when the try block ends.
        try (ConnectionSet set = ConnectionSet.newInstance(Setup.getSetup(), true))
        {
            ServerContext ctx = new ServerContext(Setup.getSetup(), set, 0, 0);
            EventScriptService scriptWs = ServiceFactory.newService(ctx, EventScriptService.class, 0);

            final List<EventScriptLink> links = scriptWs.getEventLinks();
            for (EventScriptLink link : links)
            {
                try
                {
                    addOne(link, logging, timeout, set.getConnection(), local, false);
                }
                catch (ClassNotFoundException ex)
                {
                    logger.error("error add one", ex);
                }
            }

            // The empty-listener state is refreshed once after all links are added, which is why
            // addOne was called with updateEmpty = false.
            ScriptEventListener.updateEmptyListener(EventProcessor.getInstance(), set.getConnection(), local);
        }
        catch (BGException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            logger.error(ex.getMessage(), ex);
        }
        finally
        {
            BGNestedContext.pop();
        }
    }

    /**
     * The event key has the form "<module>_<event URI>". For example, "p7_ru.x.SomeEvent?a=1"
     * gives pluginId 7, moduleId -1, class path ru.x.SomeEvent and query "a=1", while
     * "3_ru.x.SomeEvent" gives moduleId 3, pluginId -1 and a null query. Only the second
     * underscore-separated segment is parsed as the URI.
     */
    private static final void addOne(EventScriptLink link, boolean logging, int timeout,
                                     Connection con, boolean local, boolean updateEmpty) throws BGException, ClassNotFoundException, URISyntaxException
    {
        String[] split = link.getEventKey().split("_");
        URI eventURI = new URI(split[1]);
        String event = eventURI.getPath();
        String query = eventURI.getQuery();

        Class<?> eventClazz = getEventClassByName(event);
        // An unresolvable event class leaves the processor untouched; getEventClassByName has
        // already logged a warning.
        if (eventClazz != null)
        {
            Class<? extends Event> clazz = eventClazz.asSubclass(Event.class);

            // In local mode only LocalEvent subtypes are bound; other links are silently ignored.
            if (local && !LocalEvent.class.isAssignableFrom(clazz))
                return;

            final DynamicScriptEventListener listener;

            // A timeout of zero or more selects the threaded listener; only a negative timeout
            // runs scripts directly on the caller's thread.
            if (timeout >= 0)
            {
                listener = new ThreadedScriptEventListener(
                        link,
                        logging,
                        timeout
                );
            }
            else
            {
                listener = new DynamicScriptEventListener(
                        link,
                        logging
                );
            }

            // A key prefix starting with "p" denotes a plugin id; any other prefix is parsed as a
            // module id, and the unused id stays -1.
            int moduleId = split[0].startsWith("p") ? -1 : Utils.parseInt(split[0]);
            int pluginId = split[0].startsWith("p") ? Utils.parseInt(split[0].substring(1)) : -1;

            final EventProcessor ep = EventProcessor.getInstance();

            // Removing first drops any listener already bound for the same link id, since equality
            // ignores event class and filter, so an edited link replaces its old binding instead
            // of gaining a second one.
            ep.removeListener(listener);
            ep.updateListener(listener, clazz, moduleId, pluginId, query);

            if (updateEmpty)
                ScriptEventListener.updateEmptyListener(ep, con, local);
        }
    }

    /**
     * Tries the ordinary class path first, then dynamically compiled classes. Returns null after
     * logging a warning only when both lookups fail.
     */
    private static Class<?> getEventClassByName(String event)
    {
        Class<?> eventClazz = null;
        try
        {
            eventClazz = Class.forName(event);
        }
        catch (ClassNotFoundException e)
        {
            try
            {
                eventClazz = DynamicClassManager.getInstance().loadClass(event);
            }
            catch (Exception ex)
            {
                logger.warn(event + " not found.");
            }
        }
        return eventClazz;
    }

    /**
     * Detaches by link id alone, so no stored link data is needed. Afterwards the empty-listener
     * state is refreshed because the link set has changed.
     */
    private static final void removeOne(int linkId, Connection con, boolean local) throws BGException
    {
        DynamicScriptEventListener listener = new DummyDynamicScriptEventListener(linkId);
        EventProcessor ep = EventProcessor.getInstance();

        ep.removeListener(listener);

        ScriptEventListener.updateEmptyListener(ep, con, local);
    }
}
