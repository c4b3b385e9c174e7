/*
 * Connects the server to a JMS broker, publishes events to it and delivers incoming events to
 * registered listeners. One processor is built lazily through InstanceHolder on a separate thread:
 * the broker connection factory is looked up in JNDI, five sessions are opened, consumers from a
 * previous instance are rebuilt, the connection is started, and events left in the static unsent
 * queue are published again. Listener registration runs addListener → addListener0 → addListener1
 * under a lock. Local event classes go to the LocalEventProcessor, and all other classes go to one
 * shared consumer per selector key. Publishing and request/reply go through producers cached per
 * destination, with replies matched by correlation id. A reflective cross-module query runs a
 * named method on a handler class that each module or plugin provides.
 */
package ru.seltevo.bgbilling.kernel.event;

import jakarta.xml.bind.JAXBException;

import java.io.EOFException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.ReentrantLock;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;
import javax.naming.Context;
import javax.naming.NamingException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.kernel.event.common.Event;
import ru.seltevo.bgbilling.kernel.event.common.LocalEvent;
import ru.seltevo.bgbilling.kernel.event.common.PoolEvent;
import ru.seltevo.bgbilling.kernel.event.common.PoolQueueEvent;
import ru.seltevo.bgbilling.kernel.event.common.QueueEvent;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.bgbilling.kernel.module.server.ModuleCache;
import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginManagerServer;
import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginServer;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.bgbilling.server.util.SetupParam;
import ru.seltevo.common.Utils;
import ru.seltevo.common.bootstrap.Shutdown;
import ru.seltevo.common.logging.BGNestedContext;
import ru.seltevo.common.sql.ConnectionSet;
import ru.seltevo.common.worker.Commitable;
import ru.seltevo.common.worker.CommitableHandler;
import ru.seltevo.common.worker.ThreadContext;

/**
 * JMS сообщения.
 */
public class EventProcessor {
    /**
     * Static because the static factory methods and the shutdown hook log through it as well as
     * the instance methods.
     */
    static final Logger logger = LogManager.getLogger();

    /**
     * Volatile so that a replacement made by setThreadCount is seen by other threads; it stays
     * null when the configured thread count is zero or negative, and shutdown reads it once into a
     * local before stopping it.
     */
    volatile ExecutorService executor = null;

    /**
     * The constructor calls this before it assigns setup, so the executor factory receives this
     * processor while it is still partly initialised. A count of 0 or less leaves the executor
     * null. Example: count 4 with queue 8 builds a four-thread executor, while count 0 clears it.
     * In both cases the count is stored afterwards.
     */
    public final void setThreadCount(final int count, final int queue) {
        if (count > 0) {
            this.executor = EventListenerThreadContext.newExecutorService(this, count, queue);
        } else {
            this.executor = null;
        }

        this.threadCount = count;
    }

    /**
     * Keyed by the selector key, which is "BG.Event.<class name>" or "BG.Event.<class name> WHERE
     * <selector>". Each consumer is shared by every listener registered under the same key.
     * Entries are added with putIfAbsent and removed when a consumer loses its last listener or at
     * shutdown.
     */
    private final ConcurrentMap<String, AbstractConsumer> consumers = new ConcurrentHashMap<String, AbstractConsumer>();
    /**
     * Keyed by the destination name that the event reports for its class; a producer is created on
     * first use and reused by every later publish or request to that destination.
     */
    private final ConcurrentMap<String, Producer> producers = new ConcurrentHashMap<String, Producer>();

    /**
     * Copied into the "bg:app" string property of every outgoing message.
     */
    final String applicationName;
    /**
     * When non-null, every published or requested message carries an int property with this name
     * and commonIdentifierValue as its value; when null, no such property is set.
     */
    private final String commonIdentifierName;
    private final int commonIdentifierValue;
    /**
     * Every session and every per-consumer session in this class is created from this connection;
     * it is started only at the end of the constructor.
     */
    private final Connection con;
    /**
     * Auto-acknowledge session that every producer uses.
     */
    final Session producerSession;
    /**
     * Auto-acknowledge session shared by the consumers that getConsumer stores in the consumers
     * map.
     */
    private final Session consumerSession;
    /**
     * Client-acknowledge session shared by the stored consumers whose event type turns off
     * auto-acknowledge.
     */
    private final Session acknowledgeConsumerSession;
    /**
     * Shared client-acknowledge session, used by the newSyncConsumer methods only when
     * syncAcknowledgeFix is false.
     */
    private final Session acknowledgeConsumerSyncSession;
    /**
     * Shared auto-acknowledge session used by the newSyncConsumer methods for auto-acknowledged
     * events.
     */
    private final Session consumerSyncSession;
    volatile int threadCount;
    final Setup setup;

    /**
     * Handles LocalEvent classes without JMS; it is built from the previous instance's local
     * processor when one is handed in, so its registrations can be carried over.
     */
    private final LocalEventProcessor local;

    /**
     * Serialises listener addition, removal and shutdown, so a consumer cannot be closed while a
     * listener is being attached to it.
     */
    private final ReentrantLock lock = new ReentrantLock();
    /**
     * Once shutdown sets this, addListener1 rejects every further registration with a
     * BGMessageException.
     */
    private volatile boolean shutdown = false;

    /**
     * Read from "mq.syncAcknowledgeFix" with a default of 1, so a missing setting gives true and 0
     * gives false. When true, each acknowledging consumer from newSyncConsumer gets its own new
     * client-acknowledge session instead of the shared one.
     */
    public final boolean syncAcknowledgeFix;
    
    /**
     * True when the setup contains "no.event.process"; addListener1 then ignores registrations for
     * QueueEvent classes and returns false.
     */
    private final boolean skipQueueEventListeners;

    /**
     * The order matters: sessions and the executor are set first, then setup-derived fields, the
     * common identifier and the local processor. Consumers inherited from a previous instance are
     * rebuilt on the new sessions before the connection is started. Unsent events are published
     * only after that. Both JMSException and JAXBException from consumer creation are wrapped in
     * BGException.
     */
    private EventProcessor(
            final Setup setup,
            final Connection con,
            final Session producerSession,
            final Session consumerSession,
            final Session acknowledgeSession,
            final Session consumerSyncSession,
            final Session acknowledgeSyncSession,
            final int threadCount,
            final int threadQueue,
            final ConcurrentMap<String, AbstractConsumer> consumers,
            final LocalEventProcessor local,
            final boolean skipQueueEventListeners) throws BGException {

        this.con = con;
        this.producerSession = producerSession;
        this.consumerSession = consumerSession;
        this.acknowledgeConsumerSession = acknowledgeSession;

        this.consumerSyncSession = consumerSyncSession;
        this.acknowledgeConsumerSyncSession = acknowledgeSyncSession;

        setThreadCount(threadCount, threadQueue);

        this.setup = setup;
        this.applicationName = SetupParam.getApplicationName(setup);
        // Example: "mq.syncAcknowledgeFix=0" gives getInt 0, so 0 > 0 is false. An absent key
        // gives the default 1, so the flag is true.
        this.syncAcknowledgeFix = setup.getInt("mq.syncAcknowledgeFix", 1) > 0;
        this.skipQueueEventListeners = skipQueueEventListeners;

        BGNestedContext.push("event");

        String commonIdentifierName = null;
        Integer commonIdentifierValue = 0;

        final Context ctx;
        try {
            // The JNDI entry "commonIdentifierName" gives the property name, and the value is then
            // looked up under that name. Example: if the first lookup gives "n", the value comes
            // from lookup("n").
            ctx = Setup.getEnvironment();

            commonIdentifierName = (String)ctx.lookup("commonIdentifierName");
            commonIdentifierValue = (Integer)ctx.lookup(commonIdentifierName);
        } catch (NamingException e) {
            // In the fallback, the name is read from setup only when JNDI did not supply it. A
            // name found in JNDI is kept even when looking up its value failed.
            if (null == commonIdentifierName) {
                commonIdentifierName = setup.get("commonIdentifierName", null);
            }

            if (null != commonIdentifierName) {
                // The value is taken from "commonIdentifierValue" in setup; if that is absent,
                // from the setup entry named by the identifier name; if that is absent too, it is
                // 0.
                commonIdentifierValue = setup.getInt("commonIdentifierValue", setup.getInt(commonIdentifierName, 0));
            }
        }
        // The identifier is kept only when both a name and a value were found; otherwise the name
        // is null, which turns the message property off in publish and request.
        if (commonIdentifierName != null && commonIdentifierValue != null) {
            this.commonIdentifierName = commonIdentifierName;
            this.commonIdentifierValue = commonIdentifierValue;
        } else {
            this.commonIdentifierName = null;
            this.commonIdentifierValue = 0;
        }

        // The previous instance's local processor, or null on first creation, is handed to the new
        // LocalEventProcessor.
        this.local = new LocalEventProcessor(setup, applicationName, local);

        try {
            // The map key of each rebuilt consumer comes from the old consumer's destination and
            // the selector read back from its JMS message consumer. Every property is passed
            // through except the topic flag, which is inverted as the constructor argument
            // expects. Each consumer is created on this instance's sessions.
            if (consumers != null) // создаем потребителей на основе предыдущего экземпляра
            {
                for (Map.Entry<String, AbstractConsumer> e : consumers.entrySet()) {
                    AbstractConsumer c = e.getValue();

                    String query = c.mc.getMessageSelector();

                    String key = c.destination + " WHERE " + query;

                    // Consumers that needed manual acknowledgement are rebuilt on the shared
                    // client-acknowledge session, and all others on the shared auto-acknowledge
                    // session.
                    if (c instanceof AcknowledgeConsumer) {
                        this.consumers.put(key,
                                new AcknowledgeConsumer(
                                        this,
                                        acknowledgeConsumerSession,
                                        c.moduleId,
                                        c.pluginId,
                                        c.destination,
                                        query,
                                        !c.topic,
                                        c.noLocal,
                                        c.deliveryMode,
                                        c.priority,
                                        c.timeToLive,
                                        false,
                                        c.classes));
                    } else {
                        this.consumers.put(key,
                                new Consumer(
                                        this,
                                        this.consumerSession,
                                        c.moduleId,
                                        c.pluginId,
                                        c.destination,
                                        query,
                                        !c.topic,
                                        c.noLocal,
                                        c.deliveryMode,
                                        c.priority,
                                        c.timeToLive,
                                        false,
                                        c.classes));
                    }
                }
            }

            // Started only after the consumers exist, so message delivery begins on a complete set
            // of subscriptions.
            con.start();
        } catch (JMSException e) {
            throw new BGException(e);
        } catch (JAXBException e) {
            throw new BGException(e);
        }

        // Drains events that publish queued after a connection failure on an earlier connection;
        // each is published again through the new producers.
        Event e;
        while ((e = unsentQueue.poll()) != null) {
            publish(e);
        }
    }

    /**
     * Добавляет для возможности слушатель к обработке всех событий заданного класса.
     *
     * @param l     - слушатель
     * @param clazz - класс слушаемых событий
     */
    public <E extends Event> void addListener(EventListener<? super E> l, Class<E> clazz) throws BGException {
        // Registers with no selector and no module or plugin filter.
        addListener(l, clazz, null);
    }

    /**
     * Добавляет для возможности слушатель к обработке событий заданного класса, заданных текстом формулы (SQL в произвольном виде).
     *
     * @param l     - слушатель
     * @param clazz - класс слушаемых событий
     * @param query - формула (SQL в произвольном виде)
     */
    public <E extends Event> void addListener(EventListener<? super E> l, Class<E> clazz, String query) throws BGException {
        // A value of -1 for both the module and plugin ids means no source filter is added to the
        // selector.
        addListener(l, clazz, -1, -1, query);
    }

    /**
     * Добавляет для возможности слушатель к обработке событий заданного класса, заданных текстом формулы (SQL в произвольном виде).
     *
     * @param l        - слушатель
     * @param clazz    - класс слушаемых событий
     * @param moduleId - принимаемые только от определённого модуля (если >= 0)
     * @param query    - формула (SQL в произвольном виде)
     */
    public <E extends Event> void addListener(
            EventListener<? super E> l, Class<E> clazz,
            int moduleId, String query) throws BGException {
        // Filters by module only; the plugin id stays -1.
        addListener(l, clazz, moduleId, -1, query);
    }

    /**
     * Добавляет для возможности слушатель к обработке событий заданного класса, заданных текстом формулы (SQL в произвольном виде),
     * издаваемых как из модуля, так и плагина.
     *
     * @param l        - слушатель
     * @param clazz    - класс слушаемых событий
     * @param moduleId - принимаемые только от определённого модуля (если >= 0)
     * @param pluginId - принимаемые только от определённого плагина (если >= 0)
     * @param query    - формула (SQL в произвольном виде)
     */
    public <E extends Event> void addListener(
            EventListener<? super E> l, Class<E> clazz,
            int moduleId, int pluginId, String query) throws BGException {
        // Plain add: the update flag is false, so the listener is always appended even if it is
        // already registered under the key.
        addListener0(l, clazz, moduleId, pluginId, query, false);
    }

    /**
     * Returns true when an existing registration under the same key was replaced. If none matched,
     * the listener is added and false is returned. When called from an event-listener thread, true
     * is also returned if the asynchronous registration does not finish.
     */
    public <E extends Event> boolean updateListener(
            EventListener<? super E> l, Class<E> clazz,
            int moduleId, int pluginId, String query) throws BGException {
        return addListener0(l, clazz, moduleId, pluginId, query, true);
    }

    public <E extends Event> boolean updateListener(EventListener<? super E> l, Class<E> clazz) throws BGException {
        return updateListener(l, clazz, null);
    }

    public <E extends Event> boolean updateListener(
            EventListener<? super E> l, Class<E> clazz, String query) throws BGException {
        return updateListener(l, clazz, -1, -1, query);
    }

    public <E extends Event> boolean updateListener(
            EventListener<? super E> l, Class<E> clazz,
            int moduleId, String query) throws BGException {
        return updateListener(l, clazz, moduleId, -1, query);
    }

    /**
     * Builds the JMS selector. A module filter wins over a plugin filter, and only one of them is
     * used. Example: moduleId 5, pluginId 7, query "a=1" gives "moduleId=5 AND (a=1)". moduleId
     * -1, pluginId 7, query null gives "pluginId=7". When both ids are negative the query is
     * returned unchanged, possibly null.
     */
    static String getQuery(int moduleId, int pluginId, String query) {
        if (moduleId >= 0 || pluginId >= 0) {
            String q = null;
            if (moduleId >= 0) {
                q = "moduleId=" + moduleId;
            } else if (pluginId >= 0) {
                q = "pluginId=" + pluginId;
            }
            if (query == null) {
                query = q;
            } else {
                query = q + " AND (" + query + ")";
            }
        }
        return query;
    }

    /**
     * Produces the same key that addListener1 uses for the consumers map. Example: class p.MyEvent
     * with moduleId 3 and query null gives "BG.Event.p.MyEvent WHERE moduleId=3"; with no filter
     * at all it gives "BG.Event.p.MyEvent".
     */
    public static <E extends Event> String getKey(
            Class<E> clazz, int moduleId, int pluginId, String query) {
        query = getQuery(moduleId, pluginId, query);
        if (query != null) {
            return "BG.Event." + clazz.getName() + " WHERE " + query;
        } else {
            return "BG.Event." + clazz.getName();
        }
    }

    /**
     * If the calling thread's ServerContext is an EventListenerContext, the thread is processing
     * events. In that case the registration is handed to a new thread and this call waits at most
     * 10 seconds. A BGException in that thread is logged and makes the result false. On a timeout,
     * interruption or execution error the call gives up waiting and returns true, and the helper
     * thread may still complete the registration later.
     */
    private <E extends Event> boolean addListener0(
            final EventListener<? super E> l, final Class<E> clazz,
            final int moduleId, final int pluginId, final String query, final boolean update)
            throws BGException {

        final ServerContext context = (ServerContext) ServerContext.get();
        if (context instanceof EventListenerContext) {
            logger.warn("Adding listener in event-processor thread. Change adding to async thread due possible deadlock");
            final CompletableFuture<Boolean> future = new CompletableFuture<>();
            new Thread("ep-add-listener") {
                @Override
                public void run() {
                    boolean result = false;
                    try {
                        result = addListener1(l, clazz, moduleId, pluginId, query, update);
                    } catch (BGException e) {
                        logger.error("error add listener", e);
                    }
                    future.complete(result);
                }
            }.start();
            try {
                return future.get(10, TimeUnit.SECONDS).booleanValue();
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                logger.error("Timeout adding listener. Possible deadlock, continue thread", e);
            }
            return true;
        }
        return addListener1(l, clazz, moduleId, pluginId, query, update);
    }
    
    /**
     * The skip check for QueueEvent classes happens before the lock, so skipped registrations
     * never contend for it. Local classes are handed to the local processor. All others get or
     * create the consumer for their key and attach the listener to it. The result is true only
     * when an update replaced an existing registration.
     */
    private <E extends Event> boolean addListener1(
            final EventListener<? super E> l, final Class<E> clazz,
            final int moduleId, final int pluginId, String query, boolean update)
            throws BGException {

        if (skipQueueEventListeners && QueueEvent.class.isAssignableFrom(clazz)) {
            logger.warn("skipping add listener for {}" ,clazz.getName());
            return false;
        }
        this.lock.lock();
        try {
            if (this.shutdown) {
                throw new BGMessageException("Event processor is shutdown");
            }

            // Local events carry no JMS selector, so a query is rejected with
            // IllegalArgumentException; module and plugin ids are still passed to the local
            // processor.
            if (isLocalEvent(clazz)) // локальные события
            {
                if (query != null)
                    throw new IllegalArgumentException("Can't apply listener query to local events!");

                return local.addListener(l, clazz, moduleId, pluginId, update);
            } else if (isPoolEvent(clazz) && query != null) {
                logger.debug("Appling listener query to pool event {}!", clazz);
            }

            try {
                // The key built here is identical to what getKey returns for the same arguments,
                // so removeListener and getKey can find this consumer.
                query = getQuery(moduleId, pluginId, query);

                String name = "BG.Event." + clazz.getName();

                final String key;

                if (query != null) {
                    key = name + " WHERE " + query;
                } else {
                    key = name;
                }

                AbstractConsumer consumer = getConsumer(clazz, moduleId, pluginId, query, key, name);

                // If update is requested but listenerUpdate finds nothing to replace, control
                // falls through to the add branch. The listener is then appended, and the method
                // ends by returning false.
                if (update && consumer.listenerUpdate((EventListener)l)) {
                    logger.debug("Updated listener {} to {}", l, key);
                    return true;
                } else {
                    logger.debug("Add listener {} to {}", l, key);
                    // SystemEventListener instances go to the front of the consumer's listener
                    // list, and all other listeners are appended at the end.
                    if (l instanceof SystemEventListener) {
                        consumer.listenerAddFirst((EventListener)l);//системный слушатель - ПЕРВЫМ
                    } else {
                        consumer.listenerAdd((EventListener)l);
                    }
                }
            } catch (JMSException e) {
                throw new BGException(e);
            } catch (JAXBException e) {
                throw new BGException(e);
            }
        } finally {
            this.lock.unlock();
        }
        return false;
    }

    /**
     * Returns the consumer stored under key, creating it on first use. For PartitionedQueueEvent
     * classes the destination has a wildcard segment before the simple name. Example: p.q.MyEvent
     * gives "BG.Event.p.q.*.MyEvent". An EventType annotation with autoAcknowledge false selects
     * an AcknowledgeConsumer on the client-acknowledge session. Otherwise a Consumer on the
     * auto-acknowledge session is created.
     */
    private AbstractConsumer getConsumer(
            final Class<? extends Event> clazz, final int moduleId, final int pluginId,
            final String query, final String key, final String name) throws JMSException, JAXBException {
        AbstractConsumer consumer = this.consumers.get(key);
        if (consumer == null) {
            String destination;
            if (PartitionedQueueEvent.class.isAssignableFrom(clazz)) {
                destination = "BG.Event."
                        + clazz.getPackage().getName()
                        + ".*." + clazz.getSimpleName();
            } else {
                destination = name;
            }
            AbstractConsumer newConsumer;

            EventType type = clazz.getAnnotation(EventType.class);
            if (type != null && !type.autoAcknowledge()) {
                newConsumer = new AcknowledgeConsumer(
                        this,
                        this.acknowledgeConsumerSession,
                        clazz,
                        type,
                        moduleId,
                        pluginId,
                        destination,
                        query,
                        true,
                        false);
            } else {
                newConsumer = new Consumer(
                        this,
                        this.consumerSession,
                        clazz,
                        type,
                        moduleId,
                        pluginId,
                        destination,
                        query,
                        true,
                        false);
            }

            // If another thread stored a consumer for the same key first, that consumer is used
            // and the one just built is closed and destroyed, so only one subscription exists per
            // key.
            consumer = this.consumers.putIfAbsent(key, newConsumer);
            if (consumer == null) {
                consumer = newConsumer;
            } else {
                newConsumer.close();
                newConsumer.destroy();
            }
        }
        return consumer;
    }

    @Deprecated
    AbstractConsumer getConsumer(final Class<? extends Event> clazz, final int moduleId, final int pluginId, String query) throws JMSException, JAXBException {
        query = getQuery(moduleId, pluginId, query);

        String name = "BG.Event." + clazz.getName();

        final String key;

        if (query != null) {
            key = name + " WHERE " + query;
        } else {
            key = name;
        }

        AbstractConsumer consumer = this.consumers.get(key);
        if (consumer == null) {
            AbstractConsumer newConsumer;

            EventType type = clazz.getAnnotation(EventType.class);
            if (type != null && !type.autoAcknowledge()) {
                newConsumer = new AcknowledgeConsumer(
                        this,
                        this.acknowledgeConsumerSession,
                        clazz,
                        type,
                        moduleId,
                        pluginId,
                        name,
                        query,
                        true,
                        false);
            } else {
                newConsumer = new Consumer(
                        this,
                        this.consumerSession,
                        clazz,
                        type,
                        moduleId,
                        pluginId,
                        name,
                        query,
                        true,
                        false);
            }

            consumer = this.consumers.putIfAbsent(key, newConsumer);
            if (consumer == null) {
                consumer = newConsumer;
            } else {
                newConsumer.close();
                newConsumer.destroy();
            }
        }
        return consumer;
    }

    /**
     * The consumer is not stored in the consumers map, so the caller owns it and must close it.
     * Auto-acknowledged types use the shared sync session. Acknowledging types get a new
     * client-acknowledge session when syncAcknowledgeFix is true, and use the shared acknowledge
     * sync session when it is false.
     */
    AbstractConsumer newSyncConsumer(final Class<? extends Event> clazz, final int moduleId, final int pluginId, String query) throws JMSException, JAXBException {
        query = getQuery(moduleId, pluginId, query);

        String name = "BG.Event." + clazz.getName();

        AbstractConsumer newConsumer;

        EventType type = clazz.getAnnotation(EventType.class);
        if (type != null && !type.autoAcknowledge()) {
            if (this.syncAcknowledgeFix) {
                Session acknowledgeConsumerSyncSession = this.con.createSession(false, Session.CLIENT_ACKNOWLEDGE);
                newConsumer = new AcknowledgeConsumer(
                        this,
                        acknowledgeConsumerSyncSession,
                        clazz,
                        type,
                        moduleId,
                        pluginId,
                        name,
                        query,
                        false,
                        true);
            } else {
                newConsumer = new AcknowledgeConsumer(
                        this,
                        this.acknowledgeConsumerSyncSession,
                        clazz,
                        type,
                        moduleId,
                        pluginId,
                        name,
                        query,
                        false,
                        false);
            }
        } else {
            newConsumer = new Consumer(
                    this,
                    this.consumerSyncSession,
                    clazz,
                    type,
                    moduleId,
                    pluginId,
                    name,
                    query,
                    false,
                    false);
        }

        return newConsumer;
    }

    /**
     * Destination-based variant: the name is "BG.Event." followed by the given destination.
     * Example: destination "X" gives "BG.Event.X". The session choice matches the class-based
     * newSyncConsumer, and every class in clazz is passed to the consumer. The result is not
     * stored in the consumers map.
     */
    AbstractConsumer newSyncConsumer(final String destination,
                             final int moduleId, final int pluginId, String query,
                             boolean autoAcknowledge,
                             final boolean noLocal, int deliveryMode, int priority, long timeToLive,
                             final Class<? extends Event>... clazz) throws JMSException, JAXBException {
        query = getQuery(moduleId, pluginId, query);

        String name = "BG.Event." + destination;

        if (!autoAcknowledge) {
            if (this.syncAcknowledgeFix) {
                Session acknowledgeConsumerSyncSession = this.con.createSession(false, Session.CLIENT_ACKNOWLEDGE);
                return new AcknowledgeConsumer(
                        this,
                        acknowledgeConsumerSyncSession,
                        moduleId,
                        pluginId,
                        name,
                        query,
                        true,
                        noLocal,
                        deliveryMode,
                        priority,
                        timeToLive,
                        true,
                        clazz);
            }
            return new AcknowledgeConsumer(
                    this,
                    this.acknowledgeConsumerSyncSession,
                    moduleId,
                    pluginId,
                    name,
                    query,
                    true,
                    noLocal,
                    deliveryMode,
                    priority,
                    timeToLive,
                    false,
                    clazz);
        } else {
            return new Consumer(
                    this,
                    this.consumerSyncSession,
                    moduleId,
                    pluginId,
                    name,
                    query,
                    true,
                    noLocal,
                    deliveryMode,
                    priority,
                    timeToLive,
                    false,
                    clazz);
        }
    }


    /**
     * Unlike newSyncConsumer, every call opens a new session: client-acknowledge when
     * autoAcknowledge is false, otherwise auto-acknowledge. The consumer is not stored in the
     * consumers map.
     */
    AbstractConsumer newConsumer(final String destination,
                                 final int moduleId, final int pluginId, String query,
                                 boolean autoAcknowledge,
                                 final boolean noLocal, int deliveryMode, int priority, long timeToLive,
                                 final Class<? extends Event>... clazz) throws JMSException, JAXBException {
        query = getQuery(moduleId, pluginId, query);

        String name = "BG.Event." + destination;

        if (!autoAcknowledge) {
            Session acknowledgeConsumerSyncSession = this.con.createSession(false, Session.CLIENT_ACKNOWLEDGE);
            return new AcknowledgeConsumer(
                    this,
                    acknowledgeConsumerSyncSession,
                    moduleId,
                    pluginId,
                    name,
                    query,
                    true,
                    noLocal,
                    deliveryMode,
                    priority,
                    timeToLive,
                    true,
                    clazz);

        } else {
            Session autoacknowledgeConsumerSyncSession = this.con.createSession(false, Session.AUTO_ACKNOWLEDGE);
            return new Consumer(
                    this,
                    autoacknowledgeConsumerSyncSession,
                    moduleId,
                    pluginId,
                    name,
                    query,
                    true,
                    noLocal,
                    deliveryMode,
                    priority,
                    timeToLive,
                    true,
                    clazz);
        }
    }

    /**
     * Class-based variant that opens its own session per consumer. The session is
     * client-acknowledge when the class's EventType turns off auto-acknowledge, and
     * auto-acknowledge when the annotation is absent or allows it.
     */
    AbstractConsumer newConsumer(final Class<? extends Event> clazz, final int moduleId, final int pluginId, String query) throws JMSException, JAXBException {
        query = getQuery(moduleId, pluginId, query);

        String name = "BG.Event." + clazz.getName();

        AbstractConsumer newConsumer;

        EventType type = clazz.getAnnotation(EventType.class);
        if (type != null && !type.autoAcknowledge()) {
            Session acknowledgeConsumerSyncSession = this.con.createSession(false, Session.CLIENT_ACKNOWLEDGE);
            newConsumer = new AcknowledgeConsumer(
                    this,
                    acknowledgeConsumerSyncSession,
                    clazz,
                    type,
                    moduleId,
                    pluginId,
                    name,
                    query,
                    false,
                    true);

        } else {
            Session autoacknowledgeConsumerSyncSession = this.con.createSession(false, Session.AUTO_ACKNOWLEDGE);
            newConsumer = new Consumer(
                    this,
                    autoacknowledgeConsumerSyncSession,
                    clazz,
                    type,
                    moduleId,
                    pluginId,
                    name,
                    query,
                    false,
                    true);
        }

        return newConsumer;
    }

    /**
     * Удаляет слушатель все, связанные с ним, обработки.
     */
    public void removeListener(EventListener<?> l) throws BGException {
        // An empty exception set means the listener is removed from every local registration and
        // every JMS consumer.
        removeListener(l, Collections.<String>emptySet());
    }

    /**
     * Removes the listener from all local registrations, whatever the class. On the JMS side only
     * the consumer under the key built from clazz, moduleId and query is touched, with the plugin
     * id fixed at -1. If that consumer then has no listeners, it is removed from the map and
     * closed.
     */
    public <E extends Event> void removeListener(
            EventListener<?> l, Class<E> clazz, int moduleId, String query)
            throws BGException {
        local.removeListener(l, Collections.<String>emptySet());

        int pluginId = -1;
        query = getQuery(moduleId, pluginId, query);

        String name = "BG.Event." + clazz.getName();

        final String key;

        if (query != null) {
            key = name + " WHERE " + query;
        } else {
            key = name;
        }

        this.lock.lock();
        try {
            AbstractConsumer consumer = this.consumers.get(key);
            if (consumer != null && consumer.listenerRemove(l)) {
                if (consumer.listenersCount() == 0) {
                    consumers.remove(key);
                    consumer.close();
                }
            }
        } catch (JMSException e) {
            throw new BGException(e);
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Removes the listener from every consumer whose key is not in exceptKeys and passes the same
     * exceptions to the local processor. A consumer left with no listeners is removed through the
     * iterator and closed. The whole pass runs under the lock.
     */
    public void removeListener(EventListener<?> l, Collection<String> exceptKeys) throws BGException {
        this.lock.lock();
        try {
            local.removeListener(l, exceptKeys);

            try {
                for (Iterator<Map.Entry<String, AbstractConsumer>> iter = consumers.entrySet().iterator(); iter.hasNext(); ) {
                    Map.Entry<String, AbstractConsumer> e = iter.next();

                    AbstractConsumer consumer = e.getValue();

                    if (!exceptKeys.contains(e.getKey())) {
                        if (consumer.listenerRemove(l)) {
                            if (consumer.listenersCount() == 0) {
                                iter.remove();
                                consumer.close();
                            }
                        }
                    }
                }
            } catch (JMSException e) {
                throw new BGException(e);
            }
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Static, so it outlives a processor instance and is drained by the next constructor. It holds
     * at most 65536 events, and put blocks the publishing thread while it is full.
     */
    private static final LinkedBlockingQueue<Event> unsentQueue = new LinkedBlockingQueue<Event>(64 * 1024);

    /**
     * A PoolEventList is routed by the class of the events it carries rather than by its own
     * class. The destination name comes from the event, and the producer is cached under it. A
     * producer built by a losing concurrent caller is closed. The last constructor argument is
     * true for every class that is not a QueueEvent.
     */
    private final Producer getProducer(final Event e) throws JMSException, JAXBException {
        Class<? extends Event> clazz;
        if (e instanceof PoolEventList) {
            clazz = ((PoolEventList)e).clazz;
        } else {
            clazz = e.getClass();
        }

        String name = e.getDestination(clazz);

        Producer producer = this.producers.get(name);

        if (producer == null) {
            Producer newProducer = new Producer(
                    this.producerSession,
                    requestMap,
                    responseMap,
                    clazz,
                    name,
                    !QueueEvent.class.isAssignableFrom(clazz));
            producer = this.producers.putIfAbsent(name, newProducer);
            if (producer == null) {
                producer = newProducer;
            } else {
                newProducer.close();
            }
        }

        return producer;
    }

    /**
     * Class form, used at registration time to route local event classes to the local processor.
     */
    private static boolean isLocalEvent(final Class<? extends Event> clazz) {
        return LocalEvent.class.isAssignableFrom(clazz);
    }

    private static boolean isLocalEvent(final Event e) {
        return e instanceof LocalEvent;
    }

    private static boolean isPoolEvent(final Class<? extends Event> clazz) {
        return PoolEvent.class.isAssignableFrom(clazz);
    }

    /**
     * The publish runs inside the commit callback of the given handler, so a publish failure
     * surfaces from that handler's commit.
     */
    public final void publishAfterCommit(final CommitableHandler context, final Event e) {
        context.addCommitable(new Commitable() {
            @Override
            public final void commit() throws Exception {
                publish(e);
            }
        });
    }

    /**
     * Same as the handler-based overload, using the CommitableHandler bound to the current
     * thread's ThreadContext.
     */
    public final void publishAfterCommit(final Event e) {
        ThreadContext.get(CommitableHandler.class).addCommitable(new Commitable() {
            @Override
            public final void commit() throws Exception {
                publish(e);
            }
        });
    }

    /**
     * Опубликует событие для всех заинтересованных слушателей.
     *
     * @param event - публикуемое событие
     */
    public final void publish(final Event event) throws BGException {
        if (isLocalEvent(event))
            throw new IllegalArgumentException("Can't publish local events(" + event.getClass().getName() + ")! Use request()");

        BGNestedContext.push("mq");

        logger.debug("Publish: {}", event);
        try {
            Producer producer = getProducer(event);

            Message message = producer.createMessage(event);

            if (this.commonIdentifierName != null) {
                message.setIntProperty(this.commonIdentifierName, this.commonIdentifierValue);
            }

            event.prepareMessage(message);

            message.setStringProperty("bg:app", this.applicationName);
            producer.send(message);
        } catch (JMSException ex) {
            if (ex.getCause() instanceof EOFException) {
                logger.warn("There is problem with MQ connection! " + ex.getMessage());
                try {
                    logger.debug("Add event to wait queue...");

                    // When the queue is full, put blocks; if the thread is interrupted while
                    // waiting, the interrupt flag is restored, the event is dropped and the error
                    // is logged.
                    unsentQueue.put(event);
                } catch (InterruptedException e1) {
                    Thread.currentThread().interrupt();
                    logger.error("interrupted exception", e1);
                }
            } else {
                throw new BGException(ex);
            }
        } catch (Exception ex) {
            throw new BGException(ex);
        } finally {
            BGNestedContext.pop();
        }
    }

    /**
     * Source of the 16 random bytes that are hex-encoded into each request's correlation id.
     */
    private final Random random = new Random();
    /**
     * Shared with every producer and keyed by correlation id; request and requestAsync remove both
     * entries for their id when sending fails.
     */
    private final ConcurrentMap<String, Message> responseMap = new ConcurrentHashMap<String, Message>();
    private final ConcurrentMap<String, Object> requestMap = new ConcurrentHashMap<String, Object>();


    static {
        // At JVM shutdown the singleton, if one exists, closes its consumers, executor and
        // sessions; JMS errors and interruption are only printed.
        Shutdown.addOnShutdown(new Shutdown.OnShutdown() {
            @Override
            public void onShutdown() {
                final EventProcessor processor = InstanceHolder.processor;
                if (processor != null) {
                    try {
                        processor.shutdown();
                    } catch (JMSException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        Thread.interrupted();
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Опубликовать запрос и вернуть ответ.
     *
     * @param e
     * @throws BGException
     */
    @SuppressWarnings("unchecked")
    public final <Q extends QueueEvent> Q request(final Q e) throws BGException {
        // A timeout of 0 selects the producer's untimed request. If the reply is an
        // ErrorReturnableEvent with a non-blank error, a BGMessageException carrying that text is
        // thrown instead of returning it.
        Q result = request(e, 0);
        
        processError(result);

        return result;
    }

    /**
     * Events that are not ErrorReturnableEvent, or that carry a blank or null error, pass without
     * effect.
     */
    private void processError(Event e) throws BGException {
        if (e instanceof ErrorReturnableEvent) {
            String error = ((ErrorReturnableEvent)e).getError();
            if (Utils.notBlankString(error)) {
                throw new BGMessageException(error);
            }
        }
    }

    /**
     * Опубликовать запрос и вернуть ответ.
     *
     * @param e
     * @param timeout
     * @param <Q>
     * @return
     * @throws EventProcessorException
     */
    @SuppressWarnings("unchecked")
    public final <Q extends Event> Q request(final Q e, final long timeout) throws EventProcessorException {
        if (isLocalEvent(e))
            return local.request(e);

        BGNestedContext.push("mq");

        logger.debug("Request, timeout {} : {}", timeout, e);
        String correlationId = null;
        try {
            // сгенерировать ключ для ответа
            final byte[] bytes = new byte[16];
            random.nextBytes(bytes);
            correlationId = Utils.bytesToHexString(bytes);

            Producer producer = getProducer(e);

            Message message = producer.createMessage(e);
            if (this.commonIdentifierName != null) {
                message.setIntProperty(this.commonIdentifierName, this.commonIdentifierValue);
            }
            e.prepareMessage(message);

            message.setStringProperty("bg:app", this.applicationName);
            message.setJMSReplyTo(producer.replyQueue);
            message.setJMSCorrelationID(correlationId);

            // послать полученный запрос и дождаться ответа
            if (timeout > 0)
                return (Q)producer.request(correlationId, message, timeout);
            else
                return (Q)producer.request(correlationId, message);

        } catch (Exception ex) {
            if (correlationId != null) {
                requestMap.remove(correlationId);    // удалить маппинг для запроса на удаление
                responseMap.remove(correlationId);    // удалить маппинг для ответа
            }
            throw new EventProcessorException(ex);
        } finally {
            BGNestedContext.pop();
        }
    }

    /**
     * Опубликовать запрос и вернуть будущий ответ.
     *
     * @param e
     * @param timeout
     * @param <Q>
     * @return
     * @throws EventProcessorException
     */
    @SuppressWarnings("unchecked")
    public <Q extends Event> Future<Q> requestAsync(final Q e, final long timeout) throws EventProcessorException {
        // The assert is checked only when assertions are enabled; otherwise a non-positive timeout
        // is passed on to the producer.
        assert timeout > 0;

        // Local events cannot be sent asynchronously and are rejected.
        if (isLocalEvent(e))
            throw new IllegalArgumentException("Can't requestAsync local events! Use request()");

        BGNestedContext.push("mq");

        String correlationId = null;
        try {
            // сгенерировать ключ для ответа
            final byte[] bytes = new byte[16];
            random.nextBytes(bytes);
            correlationId = Utils.bytesToHexString(bytes);

            Producer producer = getProducer(e);

            Message message = producer.createMessage(e);
            if (this.commonIdentifierName != null) {
                message.setIntProperty(this.commonIdentifierName, this.commonIdentifierValue);
            }
            e.prepareMessage(message);

            message.setStringProperty("bg:app", this.applicationName);
            message.setJMSReplyTo(producer.replyQueue);
            message.setJMSCorrelationID(correlationId);

            // послать полученный запрос
            return (Future<Q>)producer.requestAsync(correlationId, message, timeout);

        } catch (Exception ex) {
            if (correlationId != null) {
                requestMap.remove(correlationId);    // удалить маппинг для запроса на удаление
                responseMap.remove(correlationId);    // удалить маппинг для ответа
            }
            throw new EventProcessorException(ex);
        } finally {
            BGNestedContext.pop();
        }
    }

    /**
     * Class initialisation of this holder creates the singleton on the first getInstance call or
     * the first read from the shutdown hook. Because the field is static final, a failed
     * initialisation leaves it null for the life of the class.
     */
    static class InstanceHolder {
        static final EventProcessor processor = newInstance((EventProcessor) null);
    }

    /**
     * The initialising thread is started and then waited on in 4-second slices. Each slice that
     * times out logs a broker connection problem and waits again, with no overall limit. Any other
     * failure is logged and gives null.
     */
    private static EventProcessor newInstance(FutureTask<EventProcessor> task) {
        new Thread(task, "EventProcessor-init").start();
        for (; ; ) {
            try {
                return task.get(4, TimeUnit.SECONDS);
            } catch (TimeoutException e) {
                logger.error("Problem with MQ connection! Timeout connecting to the MQ broker!");
            } catch (Exception e) {
                logger.error("Problem with MQ?", e);
                return null;
            }
        }
    }

    /**
     * The callable looks up "mq/connectionFactory" in JNDI and builds the processor with an
     * exception listener that logs connection errors. Any Throwable during creation is logged and
     * null is returned, so getInstance then returns null.
     */
    private static EventProcessor newInstance(final EventProcessor eventProcessor) {
        final FutureTask<EventProcessor> task = new FutureTask<EventProcessor>(new Callable<EventProcessor>() {
            @Override
            public EventProcessor call() throws Exception {
                BGNestedContext.push("mq");
                try {
                    Context ctx = Setup.getEnvironment();

                    ConnectionFactory connectionFactory = (ConnectionFactory)ctx.lookup("mq/connectionFactory");

                    return newInstance0(eventProcessor, connectionFactory, new ExceptionListener() {
                        @Override
                        public void onException(JMSException ex) {
                            onFault();
                            logger.error("exception event", ex);
                        }
                    });
                } catch (Throwable t) {
                    if (t.getCause() instanceof EOFException) {
                        onFault();
                    }

                    // The error is logged under an empty nested context pushed on top of "mq" and
                    // then popped, so both pushes are balanced.
                    BGNestedContext.push("");
                    try {
                        logger.error("exception init", t);
                    } finally {
                        BGNestedContext.pop();
                    }
                } finally {
                    BGNestedContext.pop();
                }
                return null;
            }
        });
        return newInstance(task);
    }

    /**
     * The thread count defaults to 1 and the queue size to 8 when the settings are absent. Five
     * sessions are opened from a new connection: one for producers, two for stored consumers and
     * two for sync consumers. A previous instance, when given, supplies the consumers and local
     * processor to rebuild.
     */
    private static EventProcessor newInstance0(
            EventProcessor eventProcessor,
            final ConnectionFactory connectionFactory, final ExceptionListener exceptionListener) 
            throws JMSException, BGException {

        logger.info("Init EventProcessor MQ connection factory...");
        Setup setup = null;
        int threadCount = 0;
        int threadQueue = 8;
        try {
            Context ctx = Setup.getEnvironment();
            setup = (Setup)ctx.lookup("Setup");
            
            threadCount = setup.getInt("event.process.thread.count", 1);
            threadQueue = setup.getInt("event.process.thread.queue", 8);
        } catch (NamingException e) {
            logger.error("error init event processor", e);
        }

        final Connection con = connectionFactory.createConnection();

        if (exceptionListener != null) {
            con.setExceptionListener(exceptionListener);
        }

        final Session producerSession = con.createSession(false, Session.AUTO_ACKNOWLEDGE);
        final Session consumerSession = con.createSession(false, Session.AUTO_ACKNOWLEDGE);
        final Session acknowledgeConsumerSession = con.createSession(false, Session.CLIENT_ACKNOWLEDGE);

        final Session consumerSyncSession = con.createSession(false, Session.AUTO_ACKNOWLEDGE);
        final Session acknowledgeConsumerSyncSession = con.createSession(false, Session.CLIENT_ACKNOWLEDGE);

        // параметр блокирует получение queue событий
        final boolean skipQueueEventListeners = setup.get("no.event.process", null) != null;
        
        if (eventProcessor != null) {
            return new EventProcessor(
                    setup,
                    con,
                    producerSession,
                    consumerSession,
                    acknowledgeConsumerSession,
                    consumerSyncSession,
                    acknowledgeConsumerSyncSession,
                    threadCount,
                    threadQueue,
                    eventProcessor.consumers,
                    eventProcessor.local,
                    skipQueueEventListeners);
        } else {
            return new EventProcessor(
                    setup,
                    con,
                    producerSession,
                    consumerSession,
                    acknowledgeConsumerSession,
                    consumerSyncSession,
                    acknowledgeConsumerSyncSession,
                    threadCount,
                    threadQueue,
                    null,
                    null,
                    skipQueueEventListeners);
        }
    }

    private static void onFault() {
    }

    /**
     * Получить перечень событий {@link QueueEvent} и {@link TopicEvent} для которых есть слушатели
     * @return список классов событий
     */
    public List<Class<? extends Event>> getListeningEvents() {
        final List<Class<? extends Event>> events = new ArrayList<Class<? extends Event>>();
        for (final AbstractConsumer c : consumers.values()) {
            for (Class<? extends Event> clazz : c.classes) {
                events.add(clazz);
            }

        }
        return events;
    }

    /**
     * Получить перечень событий {@link QueueEvent} для которых есть слушатели
     * @return список классов событий
     */
    public List<Class<? extends Event>> getListeningQueueEvents() {
        final List<Class<? extends Event>> events = new ArrayList<Class<? extends Event>>();
        for (final AbstractConsumer c : consumers.values()) {
            for (Class<? extends Event> clazz : c.classes) {
                if (QueueEvent.class.isAssignableFrom(clazz)) {
                    events.add(clazz);
                }
            }
        }
        return events;
    }

    /**
     * Получить перечень событий, их модулей, плагинов и дополнительных условий
     * @return список ключей событий
     */
    public List<EventKey> getListeningEventKeys() {
        final List<EventKey> events = new ArrayList<EventKey>();
        for (final AbstractConsumer c : consumers.values()) {
            for (final Class<? extends Event> clazz : c.classes) {
                final EventKey key = new EventKey(clazz, c.moduleId, c.pluginId, c.query);
                events.add(key);
            }

        }

        events.addAll(local.getListeningEventKeys());

        return events;
    }

    /**
     * @return event processor
     */
    public final static EventProcessor getInstance() {
        return InstanceHolder.processor;
    }

    public <E extends PoolEvent> PoolEventPublisher<E> newPoolEventPublisher(Class<E> clazz, int moduleId) {
        // The publisher is bound to the given module with plugin id -1 and uses the publisher's
        // own defaults for capacity and delay.
        return new PoolTopicEventPublisher<E>(this, clazz, moduleId, -1);
    }

    public <E extends PoolEvent> PoolEventPublisher<E> newPoolEventPublisher(Class<E> clazz, int moduleId, int capacity, long delay) {
        // Same as the two-argument form, with the given capacity and delay passed on to the
        // publisher.
        return new PoolTopicEventPublisher<E>(this, clazz, moduleId, -1, capacity, delay);
    }

    public <E extends PoolQueueEvent> PoolEventPublisher<E> newPoolQueueEventPublisher(Class<E> clazz, int moduleId) {
        // Queue counterpart of newPoolEventPublisher, building a PoolQueueEventPublisher with
        // plugin id -1.
        return new PoolQueueEventPublisher<E>(this, clazz, moduleId, -1);
    }

    public <E extends PoolQueueEvent> PoolEventPublisher<E> newPoolQueueEventPublisher(Class<E> clazz, int moduleId, int capacity, long delay) {
        return new PoolQueueEventPublisher<E>(this, clazz, moduleId, -1, capacity, delay);
    }

    /**
     * The flag is set first under the lock, so a concurrent registration that gets the lock later
     * fails instead of using a closed consumer. Every stored consumer is removed and closed. The
     * executor is told to stop, and the wait of 0 seconds returns at once without waiting for
     * running tasks. The producer session and both shared consumer sessions are then closed.
     */
    public void shutdown() throws JMSException, InterruptedException {
        this.lock.lock();
        try {
            this.shutdown = true;

            logger.info("Shutdown EventProcessor...");

            for (Iterator<AbstractConsumer> iter = this.consumers.values().iterator(); iter.hasNext(); ) {
                AbstractConsumer consumer = iter.next();

                iter.remove();
                consumer.close();
            }

            ExecutorService executor = this.executor;
            if(executor != null){
                executor.shutdown();
                executor.awaitTermination(0, TimeUnit.SECONDS);
            }
            

            this.producerSession.close();
            this.consumerSession.close();
            this.acknowledgeConsumerSession.close();
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Поиск модулей и плагинов с реализацией {@code componentOperation} и возврат полученных данных
     *
     * @param componentName       имя модуля или плагина, по которому осуществляется поиск
     * @param componentOperation  название метода в обработчике
     * @param params              параметры операции
     * @return Объект с ключом module/plugin name
     */
    public Map<String, Object> doCrossComponentQuery(String componentName, int componentId, String componentOperation, Object... params) throws BGException {
        final Map<String, Object> result = new HashMap<String, Object>();

        boolean needPlugin = true;
        for (BGModule bgModule : ModuleCache.getInstance().getModulesList()) {
            final String moduleName = bgModule.getInstalledModule().getName();
            if (moduleName.equals(componentName) || bgModule.getId() == componentId) {
                final String packageServer = bgModule.getInstalledModule().getPackageServer();
                final ServerContext newContext = new ServerContext(setup, ConnectionSet.newInstance(setup, false), bgModule.getId(), 0);
                final ThreadContext parentContext = ThreadContext.push(newContext);
                try {
                    final Object object = doCrossComponentQuery(packageServer, componentOperation, params);
                    if (object != null) {
                        result.put(moduleName + ":" + bgModule.getId(), object);
                        needPlugin = false;
                        // With componentId 0 or less, matching is by name only, and every module
                        // with that name contributes its result.
                        if (componentId > 0) {
                            newContext.commit();
                            break;
                        } //если ищем одну конкретную базу, то после нахождения коммитим и выходим
                    }
                    newContext.commit();
                } catch (Exception e) {
                    // A failure in one module is logged and the loop continues with the next
                    // module; the context is always popped in the finally block.
                    logger.error(e);
                } finally {
                    ThreadContext.pop(newContext, parentContext);
                }
            }
        }
        if (!needPlugin) return result;

        for (Map.Entry<String, BGPluginServer> plugin : BGPluginManagerServer.getManager().getPluginsMap().entrySet()) {
            final String pluginName = plugin.getKey();
            if (pluginName.equals(componentName)) {
                final String packageServer = plugin.getValue().getPackServer();
                final Object object = doCrossComponentQuery(packageServer, componentOperation, params);
                if (object != null) {
                    result.put(pluginName, object);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Loads the class "<packageServer>.CrossComponentHandler", creates it with its no-argument
     * constructor and looks up the public method by the exact runtime classes of the arguments.
     * Example: an Integer argument matches only a method declared with an Integer parameter, not
     * with an int or a Number parameter. Any failure is printed and gives null, and that includes
     * a null argument, because getClass fails on it.
     */
    private Object doCrossComponentQuery(String packageServer, String componentOperation, Object... params){
        try{
            final Class<?> moduleHadlerClass = Class.forName(packageServer+".CrossComponentHandler");
            final Object object = moduleHadlerClass.getConstructor().newInstance();
            final Class<?>[] paramClass = new Class[params.length];
            for (int i = 0; i< params.length; i++)
                paramClass[i] = params[i].getClass();
            final Method method = moduleHadlerClass.getMethod(componentOperation, paramClass);
            if (method == null)
                return null;
            return method.invoke(object, params);
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }
}
