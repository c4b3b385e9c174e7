/*
 * Sends JMS messages for one event class to a named queue or topic and, for queues, routes replies
 * from a private temporary queue back to the callers waiting on them. Each request stores a future
 * under its correlation id in the shared requestMap before sending. onMessage, the reply
 * consumer's listener, removes that entry by the reply's correlation id and completes it. Answer
 * futures receive the raw reply, which request then checks for the bg:ex error property and
 * parses; AsyncAnswer futures receive the parsed event or an EventProcessorException directly from
 * onMessage.
 */
package ru.seltevo.bgbilling.kernel.event;

import jakarta.xml.bind.JAXBException;

import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TemporaryQueue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.event.common.Event;

public final class Producer
    extends MessageAdapter
    implements MessageListener
{
    private static final Logger log = LogManager.getLogger();

    private final MessageProducer producer;
    /**
     * Shared with other parts of the caller, keyed by correlation id and holding Answer or
     * AsyncAnswer futures; an entry leaves the map when its reply arrives, when a timed request
     * gives up, or when its future is cancelled.
     */
    private final ConcurrentMap<String, Object> requestMap;
    /**
     * Null for topic producers, which therefore have no reply path of their own.
     */
    protected final TemporaryQueue replyQueue;
    private final MessageConsumer replyMc;

    protected final int deliveryMode;
    protected final int priority;
    protected final long timeToLive;
    protected final boolean autoAcknowledge;

    public Producer(
        Session session,
        ConcurrentMap<String, Object> requestMap,
        ConcurrentMap<String, Message> responseMap,
        Class<? extends Event> clazz,
        String name,
        boolean topic)
        throws JMSException,
            JAXBException
    {
        super(session, clazz);

        // Delivery settings come from the event class's EventType annotation; without it, messages
        // are persistent, with JMS default priority and time-to-live, and auto-acknowledge is
        // true.
        final EventType type = clazz.getAnnotation(EventType.class);
        if( type != null)
        {
            deliveryMode = type.deliveryMode();
            priority = type.priority();
            timeToLive = type.timeToLive();
            autoAcknowledge = type.autoAcknowledge();
        }
        else
        {
            deliveryMode = DeliveryMode.PERSISTENT;
            priority = Message.DEFAULT_PRIORITY;
            timeToLive = Message.DEFAULT_TIME_TO_LIVE;
            autoAcknowledge = true;
        }

        producer = session.createProducer(topic ? session.createTopic(name) : session.createQueue(name));
        this.requestMap = requestMap;

        // Only queue producers get a temporary reply queue, and this instance becomes the listener
        // for replies on it.
        if( !topic)
        {
            replyQueue = session.createTemporaryQueue();
            replyMc = session.createConsumer(replyQueue);
            replyMc.setMessageListener(this);
        }
        else
        {
            replyQueue = null;
            replyMc = null;
        }

        // These become the producer's defaults, so the plain producer.send(message) in request
        // uses the same values as the explicit send overloads.
        producer.setDeliveryMode(deliveryMode);
        producer.setPriority(priority);
        producer.setTimeToLive(timeToLive);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void onMessage(Message message)
    {
        Object request = null;
        try
        {
            String correlationId = message.getJMSCorrelationID();
            // Removing, not reading, means a reply is delivered once; a second reply with the same
            // id, or one arriving after a timeout, finds null and only logs a warning.
            request = requestMap.remove(correlationId);

            // A blocking Answer gets the raw message; its error check and parsing run on the
            // caller's thread in request.
            if( request instanceof Answer)
            {
                ((Answer)request).set(message);
            }
            else if( request instanceof AsyncAnswer)
            {
                // For async requests the bg:ex check and parseMessage run here on the listener
                // thread, because nothing else inspects the reply before the caller's get.
                String ex = message.getStringProperty("bg:ex");

                if( ex != null)
                {
                    ex += ": " + message.getStringProperty("bg:ex.message");
                    log.error("Exception occured in event listener - " + ex);
                    ((AsyncAnswer<?>)request).setException(new EventProcessorException(ex));
                }
                else
                {
                    ((AsyncAnswer)request).set(parseMessage(message));
                }
            }
            else
                log.warn("Null request on queue event response!");
        }
        catch(Exception ex)
        {
            // Exceptions are logged and passed to a pending async answer. A blocking request with
            // no timeout waiting on this answer is never completed.
            log.error(ex.getMessage(), ex);
            // If parsing or a property read fails, the async caller sees the exception from get
            // wrapped in ExecutionException.
            if( request instanceof AsyncAnswer)
            {
                ((AsyncAnswer<?>)request).setException(ex);
            }
        }
    }

    /**
     * The reply consumer is closed before the temporary queue is deleted, because JMS refuses to
     * delete a temporary queue that still has open consumers.
     */
    public void close()
        throws JMSException
    {
        producer.close();
        if( replyMc != null)
            replyMc.close();
        if( replyQueue != null)
            replyQueue.delete();
    }

    /**
     * Uses the delivery mode, priority and time-to-live taken from the annotation or the defaults.
     */
    public void send(final Message message)
        throws JMSException
    {
        producer.send(message, deliveryMode, priority, timeToLive);
    }

    /**
     * Overrides only the time-to-live; delivery mode and priority stay as configured.
     */
    public void send(final Message message, long timeToLive)
        throws JMSException
    {
        producer.send(message, deliveryMode, priority, timeToLive);
    }

    /**
     * Overrides priority and time-to-live; the delivery mode cannot be changed per message.
     */
    public void send(final Message message, int priority, long timeToLive)
        throws JMSException
    {
        producer.send(message, deliveryMode, priority, timeToLive);
    }

    /**
     * Blocks until onMessage completes the Answer, then raises EventProcessorException if the
     * reply carries bg:ex, otherwise returns the parsed event.
     */
    public Object request(final String correlationId, final Message message)
        throws JMSException,
            InterruptedException,
            JAXBException,
            EventProcessorException
    {
        final Answer result = new Answer(correlationId);
        // The future is registered before sending so a reply that arrives immediately still finds
        // its entry.
        requestMap.put(correlationId, result);
        producer.send(message);

        Message response;
        try
        {
            response = result.get();
        }
        catch(ExecutionException e)
        {
            throw new EventProcessorException(e);
        }

        // A reply with bg:ex set describes a listener failure; its text is joined with
        // bg:ex.message to form the exception message.
        String ex = response.getStringProperty("bg:ex");

        if( ex != null)
        {
            ex += ": " + response.getStringProperty("bg:ex.message");
            log.error("Exception occured in event listener - " + ex);
            throw new EventProcessorException(ex);
        }

        return parseMessage(response);
    }

    /**
     * Waits at most timeout milliseconds and returns null when no reply came in time, so a null
     * result means a timeout, not an empty answer.
     */
    public Object request(final String correlationId, final Message message, long timeout)
        throws JMSException,
            JAXBException,
            InterruptedException,
            EventProcessorException
    {
        final Answer result = new Answer(correlationId);
        requestMap.put(correlationId, result);

        // The request expires after half the wait; for timeout 10000 the message lives 5000 ms
        // while the caller waits 10000 ms.
        producer.send(message, deliveryMode, priority, timeout / 2);

        Message response;
        try
        {
            response = result.get(timeout, TimeUnit.MILLISECONDS);
        }
        catch(ExecutionException e)
        {
            throw new EventProcessorException(e);
        }
        catch(TimeoutException e)
        {
            response = null;
            // The two-argument remove drops the entry only if it still maps to this Answer, so a
            // later request that reused the same correlation id keeps its own entry.
            requestMap.remove(correlationId, result);
        }

        if( response != null)
        {
            String ex = response.getStringProperty("bg:ex");

            if( ex != null)
            {
                // The error text also includes the request message, to tie the failure to what was
                // sent.
                ex += ": " + response.getStringProperty("bg:ex.message")
                      + " [message =  " + message.toString() + "]";
                log.error("Exception occured in event listener - " + ex);
                throw new EventProcessorException(ex);
            }

            return parseMessage(response);
        }

        return null;
    }

    /**
     * Never run: Answer and AsyncAnswer are completed only through set or setException, and this
     * callable just gives FutureTask a non-null task.
     */
    private static final Callable<?> callable = new Callable<Object>()
    {

        @Override
        public Object call()
            throws Exception
        {
            throw new UnsupportedOperationException();
        }
    };

    /**
     * Future for a blocking request; set and setException are overridden only to make them
     * callable from onMessage.
     */
    final class Answer
        extends FutureTask<Message>
    {
        final String correlationId;

        @SuppressWarnings("unchecked")
        public Answer(String correlationId)
        {
            super((Callable<Message>)callable);
            this.correlationId = correlationId;
        }

        @Override
        protected void setException(Throwable t)
        {
            super.setException(t);
        }

        @Override
        protected void set(Message v)
        {
            super.set(v);
        }

        /**
         * Cancelling also removes the pending entry, so a late reply is logged as unmatched
         * instead of completing a cancelled future.
         */
        @Override
        public boolean cancel(boolean mayInterruptIfRunning)
        {
            requestMap.remove(correlationId);
            return super.cancel(mayInterruptIfRunning);
        }
    }

    /**
     * Future for requestAsync; it holds the already parsed event rather than the raw message.
     */
    final class AsyncAnswer<Q extends Object>
        extends FutureTask<Q>
    {
        final String correlationId;

        @SuppressWarnings("unchecked")
        public AsyncAnswer(String correlationId)
        {
            super((Callable<Q>)callable);
            this.correlationId = correlationId;
        }

        @Override
        protected void setException(Throwable t)
        {
            super.setException(t);
        }

        @Override
        protected void set(Q v)
        {
            super.set(v);
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning)
        {
            requestMap.remove(correlationId);
            return super.cancel(mayInterruptIfRunning);
        }
    }

    /**
     * Returns immediately; timeout only sets the message's time-to-live to timeout / 2, and any
     * waiting is left to the caller's get, with the entry staying in requestMap until a reply
     * arrives or the future is cancelled.
     */
    public <Q extends Event> Future<Q> requestAsync(final String correlationId, final Message message, long timeout)
        throws JMSException,
            JAXBException,
            InterruptedException,
            EventProcessorException
    {
        final AsyncAnswer<Q> result = new AsyncAnswer<Q>(correlationId);
        requestMap.put(correlationId, result);

        producer.send(message, deliveryMode, priority, timeout / 2);

        return result;
    }
}
