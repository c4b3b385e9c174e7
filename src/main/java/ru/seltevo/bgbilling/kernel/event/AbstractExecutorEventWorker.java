/*
 * Base for workers fed by one consumer that the event processor creates: each constructor builds
 * the consumer and registers the worker as one of its listeners, start makes the worker the
 * consumer's JMS message listener, and stop or shutdown close the consumer. Failures at every step
 * come back wrapped in BGException.
 */
package ru.seltevo.bgbilling.kernel.event;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.application.server.Lifecycle;
import ru.seltevo.bgbilling.kernel.event.common.Event;

public abstract class AbstractExecutorEventWorker
    implements EventListener<Event>, MessageListener, Lifecycle
{
    private Logger logger;

    protected final AbstractConsumer consumer;

    protected final int moduleId;

    @SuppressWarnings("unused")
    public AbstractExecutorEventWorker(final EventProcessor ep, final Class<? extends Event> clazz, int moduleId, int pluginId,
            String query)
        throws BGException
    {
        try
        {
            this.moduleId = moduleId;
            consumer = ep.newConsumer(clazz, moduleId, pluginId, query);
            // Added as a listener so that events dispatched through consumer.notify reach this
            // worker.
            consumer.listenerAdd(this);
        }
        catch (final Exception e)
        {
            throw new BGException(e);
        }
    }

    @SuppressWarnings("unused")
    public AbstractExecutorEventWorker(final EventProcessor ep, String destination, int moduleId,
            int pluginId, String query,
            final Class<?>... clazz)
        throws BGException
    {
        try
        {
            this.moduleId = moduleId;
            consumer = ep.newConsumer(destination, moduleId, pluginId, query, true, false, DeliveryMode.PERSISTENT,
                    Message.DEFAULT_PRIORITY,
                    Message.DEFAULT_TIME_TO_LIVE, (Class<? extends Event>[]) clazz);
            consumer.listenerAdd(this);
        }
        catch (final Exception e)
        {
            throw new BGException(e);
        }
    }

    @Override
    public void start()
        throws BGException
    {
        try
        {
            // Push delivery starts only here; the onMessage that receives the messages is left to
            // subclasses.
            consumer.mc.setMessageListener(this);
        }
        catch (final JMSException e)
        {
            throw new BGException(e);
        }
    }

    @Override
    public void stop()
        throws BGException
    {
        shutdown();
    }

    @SuppressWarnings("static-method")
    public void shutdown()
        throws BGException
    {
        getLogger().info("shutdown");
        try
        {
            // Closing the consumer also destroys its listener context; its reply producer is not
            // closed here.
            consumer.close();
        }
        catch (final JMSException e)
        {
            throw new BGException(e);
        }
    }

    protected Logger getLogger()
    {
        // Created lazily and named after the runtime class, so log lines from a subclass carry the
        // subclass name.
        if (logger == null)
        {
            logger = LogManager.getLogger(this.getClass().getName());
        }
        return logger;
    }
}
