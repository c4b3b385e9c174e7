/*
 * Wraps one JMS consumer on a queue or topic and fans each incoming event out to a copy-on-write
 * list of event listeners. A constructor picks queue or topic, opens the consumer with the given
 * selector and noLocal flag, and for queues also opens a reply producer. Subclasses implement
 * onMessage0, which can call notify to walk the current listener snapshot and trySendReply to
 * answer a queue request at its JMSReplyTo. Messages can also be pulled synchronously through the
 * receive methods, and close and destroy release the consumer and the reply producer separately.
 */
package ru.seltevo.bgbilling.kernel.event;

import jakarta.xml.bind.JAXBException;

import java.util.ArrayList;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.Session;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.event.common.Event;
import ru.seltevo.bgbilling.kernel.event.common.QueueEvent;

abstract class AbstractConsumer
    extends MessageAdapter
    implements MessageListener, EventListener<Event>
{
    private Logger logger = LogManager.getLogger();

    protected final EventProcessor eventProcessor;

    protected final String applicationName;

    final int moduleId;

    final int pluginId;

    final String query;

    final boolean noLocal;

    // список слушателей копируется при каждом изменении, изменения синхронизируются по listenersMutex
    private final Object listenersMutex = new Object();

    /**
     * Volatile so notify can read the current snapshot without taking listenersMutex; a list is
     * never modified once it is assigned here, and every change builds and assigns a new one.
     */
    private volatile ArrayList<EventListener<? super Event>> listeners = new ArrayList<>();

    final boolean topic;

    final String destination;

    /**
     * Package-visible so workers can set their own JMS listener on it or call receive on it
     * directly.
     */
    final MessageConsumer mc;

    private final MessageProducer replyProducer;

    protected final EventListenerContext eventListenerContext;

    //локальная ли сессия, на которой слушается сообщение
    public final boolean localSession;

    /**
     * Chooses queue or topic from the queue flag, and replies use the delivery mode and priority
     * given here.
     */
    public AbstractConsumer(final EventProcessor eventProcessor, final Session session, int moduleId, int pluginId,
            String destination, String query, boolean queue, boolean noLocal, int deliveryMode, int priority,
            long timeToLive, boolean localSession, Class<?>... clazz)
        throws JMSException, JAXBException
    {
        super(session, deliveryMode, priority, timeToLive, clazz);
        this.eventProcessor = eventProcessor;
        applicationName = eventProcessor.applicationName;
        // Each consumer gets its own listener context, built from the processor's setup and
        // application name and initialised before the JMS consumer is opened.
        eventListenerContext = new EventListenerContext(eventProcessor.setup, 0, eventProcessor.applicationName);
        eventListenerContext.init();
        this.moduleId = moduleId;
        this.pluginId = pluginId;
        this.query = query;
        this.noLocal = noLocal;
        this.destination = destination;
        if (queue)
        {
            topic = false;
            mc = createConsumer(destination, query, noLocal, false);
        }
        else
        {
            topic = true;
            mc = createConsumer(destination, query, noLocal, true);
        }
        if (!topic)
        {
            // A producer created with a null destination is bound to none; each reply names its
            // target, the request's JMSReplyTo, in send.
            replyProducer = session.createProducer(null);
            replyProducer.setDeliveryMode(deliveryMode);
            replyProducer.setPriority(priority);
        }
        else
        {
            replyProducer = null;
        }

        this.localSession = localSession;
    }

    /**
     * Here the event class decides the channel: a QueueEvent subtype listens on a queue, anything
     * else on a topic; noLocal comes from the event type, or is false when type is null.
     */
    public AbstractConsumer(final EventProcessor eventProcessor, final Session session, Class<? extends Event> clazz,
            final EventType type, int moduleId, int pluginId, String destination, String query, boolean setMessageListener,
            boolean localSession)
        throws JMSException, JAXBException
    {
        super(session, clazz);
        this.eventProcessor = eventProcessor;
        applicationName = eventProcessor.applicationName;
        eventListenerContext = new EventListenerContext(eventProcessor.setup, 0, eventProcessor.applicationName);
        eventListenerContext.init();
        final boolean noLocal = type != null ? type.noLocal() : false;
        this.moduleId = moduleId;
        this.pluginId = pluginId;
        this.query = query;
        this.noLocal = noLocal;
        this.destination = destination;
        if (QueueEvent.class.isAssignableFrom(clazz))
        {
            topic = false;
            mc = createConsumer(destination, query, noLocal, false);
        }
        else
        {
            topic = true;
            mc = createConsumer(destination, query, noLocal, true);
        }
        // Registering this as the JMS listener starts push delivery; without it, messages wait
        // until a listener is set on mc or receive is called.
        if (setMessageListener)
            mc.setMessageListener(this);
        if (!topic)
        {
            replyProducer = session.createProducer(null);
            // deliveryMode and priority are not parameters of this constructor; they are the
            // inherited values that trySendReply also uses.
            replyProducer.setDeliveryMode(deliveryMode);
            replyProducer.setPriority(priority);
        }
        else
        {
            replyProducer = null;
        }
        this.localSession = localSession;
    }

    // количество слушателей очереди
    int listenersCount()
    {
        synchronized (listenersMutex)
        {
            return listeners.size();
        }

    }

    // обновить существующего слушателя очереди
    boolean listenerUpdate(final EventListener<? super Event> l)
    {
        synchronized (listenersMutex)
        {
            final ArrayList<EventListener<? super Event>> listeners = this.listeners;
            final int index = listeners.indexOf(l);
            if (index >= 0)
            {
                final ArrayList<EventListener<? super Event>> newListeners = new ArrayList<>(listeners);
                newListeners.set(index, l);
                this.listeners = newListeners;
                return true;
            }
            return false;
        }
    }

    // добавить слушателя очереди в конец списка
    void listenerAdd(final EventListener<? super Event> l)
    {
        synchronized (listenersMutex)
        {
            final ArrayList<EventListener<? super Event>> listeners = this.listeners;
            final ArrayList<EventListener<? super Event>> newListeners = new ArrayList<>(listeners.size());
            newListeners.addAll(listeners);
            newListeners.add(l);
            this.listeners = newListeners;
        }
    }

    // удалить слушателя очереди
    @SuppressWarnings("unused")
    boolean listenerRemove(final EventListener<?> l)
    {
        synchronized (listenersMutex)
        {
            final ArrayList<EventListener<? super Event>> listeners = this.listeners;
            final ArrayList<EventListener<? super Event>> newListeners = new ArrayList<>(listeners);
            final boolean result = newListeners.remove(l);
            this.listeners = newListeners;
            return result;
        }
    }

    // добавить слушателя очереди в начало списка
    @SuppressWarnings("unused")
    void listenerAddFirst(final EventListener<? super Event> l)
    {
        synchronized (listenersMutex)
        {
            final ArrayList<EventListener<? super Event>> listeners = this.listeners;
            final ArrayList<EventListener<? super Event>> newListeners = new ArrayList<>(listeners.size());
            newListeners.add(l);
            newListeners.addAll(listeners);
            this.listeners = newListeners;
        }
    }

    /**
     * query is a JMS message selector applied to incoming messages; for a topic, noLocal true
     * holds back messages published on the same connection.
     */
    protected MessageConsumer createConsumer(String destination, String query, boolean noLocal, boolean topic)
        throws JMSException
    {
        if (topic)
        {
            logger.info("MQ createConsumer(Topic) [destination=" + destination + "; query=" + query + "; noLocal=" + noLocal);
            return session.createConsumer(session.createTopic(destination), query, noLocal);
        }
        else
        {
            logger.info("MQ createConsumer(Queue) [destination=" + destination + "; query=" + query + "; noLocal=" + noLocal);
            return session.createConsumer(session.createQueue(destination), query, noLocal);
        }
    }

    /**
     * Answers only when the event is a QueueEvent and the request names a JMSReplyTo; otherwise
     * nothing is sent. The reply is built from the event and carries the request's correlation ID
     * for matching, the application name in bg:app, and, when ex is given, its class name and
     * message.
     */
    protected final void trySendReply(
            final Message message,
            final Event e,
            final Exception ex)
        throws JMSException, JAXBException
    {
        if (e instanceof QueueEvent)
        {
            final Destination jmsReplyTo = message.getJMSReplyTo();
            if (jmsReplyTo != null)
            {
                final Message response = createMessage(e);
                response.setJMSCorrelationID(message.getJMSCorrelationID());
                response.setStringProperty("bg:app", applicationName);
                if (ex != null)
                {
                    response.setStringProperty("bg:ex", ex.getClass().getName());
                    response.setStringProperty("bg:ex.message", ex.getMessage());
                }

                long expire = message.getJMSExpiration();

                // Example: a request stamped at 1,000,000 ms with expiration 1,030,000 gets a
                // reply TTL of 30,000 + 10,000 = 40,000 ms; an expiration before the timestamp is
                // clamped to 0, giving 10,000 ms.
                if (expire > 0)
                {
                    // определим кол-во оставшегося времени на доставку сообщения
                    // и установим ttl в запросе
                    replyProducer.send(jmsReplyTo, response, deliveryMode, priority,
                            Math.max(expire - message.getJMSTimestamp(), 0) + 10000);
                }
                else
                {
                    // The request has no expiration, and TTL 0 lets the reply live until it is
                    // consumed.
                    replyProducer.send(jmsReplyTo, response, deliveryMode, priority, 0);
                }
            }
        }
    }

    /**
     * The JMS consumer is closed before the context is destroyed, so no new message is delivered
     * into a destroyed context; the reply producer stays open until destroy.
     */
    public void close()
        throws JMSException
    {
        mc.close();

        eventListenerContext.destroy();
    }

    public void destroy()
        throws JMSException
    {
        if (replyProducer != null)
        {
            replyProducer.close();
        }
    }

    /**
     * Blocks until a message arrives and parses it with the inherited parseMessage; the cast to E
     * is unchecked, so a wrong E fails only where the caller uses the result. JMS and parsing
     * errors alike come back wrapped in BGException.
     */
    @SuppressWarnings("unchecked")
    public <E extends Event> E receive()
        throws BGException
    {
        try
        {
            final Message message = mc.receive();
            return (E) parseMessage(message);
        }
        catch (final Exception ex)
        {
            throw new BGException(ex);
        }
    }

    /**
     * Returns null when nothing arrives within timeout milliseconds; a timeout of 0 waits without
     * limit, as in JMS.
     */
    @SuppressWarnings("unchecked")
    public <E extends Event> E receive(long timeout)
        throws BGException
    {
        try
        {
            final Message message = mc.receive(timeout);
            if (message == null)
                return null;
            return (E) parseMessage(message);
        }
        catch (final Exception ex)
        {
            throw new BGException(ex);
        }
    }

    @SuppressWarnings("unchecked")
    public <E extends Event> E receiveNoWait()
        throws BGException
    {
        try
        {
            final Message message = mc.receiveNoWait();
            if (message == null)
            {
                return null;
            }
            return (E) parseMessage(message);
        }
        catch (final Exception ex)
        {
            throw new BGException(ex);
        }
    }

    /**
     * Reads the listener field once, so changes made during a dispatch apply from the next event;
     * an exception from a listener stops the loop and the later listeners miss this event.
     */
    @Override
    public void notify(final Event e, final EventListenerContext ctx)
        throws BGException
    {
        final ArrayList<EventListener<? super Event>> listeners = this.listeners;

        for (int i = 0, size = listeners.size(); i < size; i++)
        {
            listeners.get(i).notify(e, ctx);
        }
    }

    /**
     * Handles one message for listener within ctx and returns whether it succeeded, so a caller
     * can stop on false.
     */
    protected abstract boolean onMessage0(Message message, EventListenerContext ctx,
            EventListener<Event> listener)
        throws JMSException, JAXBException, BGException;
}
