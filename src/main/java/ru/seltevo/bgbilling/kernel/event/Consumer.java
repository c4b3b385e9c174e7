/*
 * Receives JMS messages for one event destination, turns each into an Event and passes it to a
 * listener, either on the delivering thread or through the event processor's executor. onMessage
 * picks the path. With no executor it runs onMessage0 at once under the consumer's own context;
 * otherwise it queues an EventListenerRunnable that runs onMessage0 under the worker's context.
 * onMessage0 unpacks a PoolEventList into separate notifications and commits or recycles the
 * context for each event, and a single event also gets a reply through trySendReply.
 */
package ru.seltevo.bgbilling.kernel.event;

import jakarta.xml.bind.JAXBException;

import java.util.Iterator;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Session;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.event.common.Event;
import ru.seltevo.common.worker.ThreadContext;
import ru.seltevo.common.worker.WorkerTask;

public final class Consumer
    extends AbstractConsumer
    implements MessageListener
{
    private static final Logger logger = LogManager.getLogger();
    /**
     * A second logger named after the runnable class keeps errors from executor-run tasks apart
     * from errors on the direct path.
     */
    private static final Logger elRunnableLogger = LogManager.getLogger(EventListenerRunnable.class);

    static final class EventListenerRunnable 
        extends WorkerTask<EventListenerContext>
        implements Runnable
    {
        private final Message message;
        private final AbstractConsumer consumer;

        protected EventListenerRunnable(Message message, AbstractConsumer consumer)
        {
            super();
            this.message = message;
            this.consumer = consumer;
        }

        @Override
        protected void runImpl()
        {
            try
            {
                // The consumer is passed as the listener too, so its own notify handles the event;
                // context is the field inherited from WorkerTask, not the consumer's
                // eventListenerContext.
                consumer.onMessage0(message, context, consumer);
            }
            catch(Exception ex)
            {
                // Only failures that escape onMessage0, such as parsing or JMS errors, reach here;
                // the boolean result of onMessage0 is dropped.
                elRunnableLogger.error(consumer.destination+": "+ex.getMessage(), ex);
            }
        }
    }

    public Consumer(final EventProcessor eventProcessor, Session session, Class<? extends Event> clazz, final EventType type, int moduleId, int pluginId, String destination, String query, boolean setMessageListener, boolean localSession)
        throws JMSException, JAXBException
    {
        super(eventProcessor, session, clazz, type, moduleId, pluginId, destination, query, setMessageListener, localSession);
    }

    public Consumer(final EventProcessor eventProcessor, Session session, int moduleId, int pluginId, String destination, String query, boolean queue, boolean noLocal, int deliveryMode, int priority, long timeToLive, boolean localSession, Class<? extends Event>... clazz)
        throws JMSException, JAXBException
    {
        super(eventProcessor, session, moduleId, pluginId, destination, query, queue, noLocal, deliveryMode, priority, timeToLive, localSession, clazz);
    }

    @Override
    protected boolean onMessage0(final Message message, final EventListenerContext eventListenerContext, final EventListener<Event> listener)
        throws JMSException, JAXBException, BGException
    {
        // A payload that is not an Event fails this cast, and the ClassCastException goes to the
        // caller.
        final Event e = (Event)parseMessage(message);
        if(e instanceof PoolEventList)
        {
            boolean ok = true;
            for(Iterator i = ((PoolEventList)e).list.iterator(); i.hasNext();)
            {
                final Event ee = (Event)i.next();
                if(logger.isDebugEnabled()) logger.debug("Caught "+message.getStringProperty("bg:app")+":"+ee);
                try
                {
                    listener.notify(ee, eventListenerContext);
                }
                catch (Exception ex)
                {
                    logger.error(ex.getMessage(), ex);
                    eventListenerContext.recycle();
                    ok = false;
                    continue;
                }
                // Each inner event is committed separately; a failed one is recycled instead, and a batch
                // never gets a reply.
                eventListenerContext.commit();
            }
            // A batch reports success to the caller only if every inner event succeeded.
            return ok;
        }
        if(logger.isDebugEnabled()) logger.debug("Caught from "+message.getStringProperty("bg:app")+" "+e);
        try
        {
            listener.notify(e, eventListenerContext);
            eventListenerContext.commit();
            // The reply goes out only after commit succeeds; if notify or commit throws, the catch
            // below sends the reply with that exception instead.
            trySendReply(message, e, null);
            return true;
        }
        catch(Exception ex)
        {
            trySendReply(message, e, ex);
            logger.error(ex.getMessage(), ex);
            eventListenerContext.recycle();
            return false;
        }
    }

    public void onMessage(final Message message)
    {
        if (eventProcessor.executor == null)
        {
            // The thread's current context is saved and put back afterwards; if there was none,
            // the consumer's context stays installed on the thread after this call.
            final ThreadContext parentContext = ThreadContext.get();
            try
            {
                ThreadContext.set(this.eventListenerContext);
                onMessage0(message, this.eventListenerContext, this);
            }
            catch(Exception ex)
            {
                logger.error(this.destination+": "+ex.getMessage(), ex);
            }
            finally
            {
                if(parentContext != null)
                {
                    ThreadContext.set(parentContext);
                }
                // Recycled on every exit, including after success, where onMessage0 has already
                // committed.
                this.eventListenerContext.recycle();
            }
        }
        else
        {
            // The runnable carries only the message and this consumer; the consumer's
            // eventListenerContext is not used on this path.
            eventProcessor.executor.execute(new EventListenerRunnable(message, this));
        }
    }

}
