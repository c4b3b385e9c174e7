/*
 * Handles each message inside this consumer's listener context and acknowledges it only after
 * every registered listener has handled it and the context has committed. On any failure the
 * session is recovered so the unacknowledged message is delivered again, and onMessage0 reports
 * false.
 */
package ru.seltevo.bgbilling.kernel.event;

import jakarta.xml.bind.JAXBException;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Session;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.event.common.Event;
import ru.seltevo.common.worker.ThreadContext;

final class AcknowledgeConsumer
    extends AbstractConsumer
    implements MessageListener
{
    private static final Logger logger = LogManager.getLogger();

    public AcknowledgeConsumer(final EventProcessor eventProcessor, Session session, Class<? extends Event> clazz, final EventType type,
            int moduleId, int pluginId, String destination, String query, boolean setMessageListener, boolean localSession)
        throws JMSException, JAXBException
    {
        super(eventProcessor, session, clazz, type, moduleId, pluginId, destination, query, setMessageListener, localSession);
    }

    public AcknowledgeConsumer(final EventProcessor eventProcessor, Session session, int moduleId, int pluginId,
            String destination, String query, boolean queue, boolean noLocal, int deliveryMode, int priority,
            long timeToLive, boolean localSession, Class<?>... clazz)
        throws JMSException, JAXBException
    {
        super(eventProcessor, session, moduleId, pluginId, destination, query, queue, noLocal, deliveryMode,
                priority, timeToLive, localSession, clazz);
    }

    @Override
    public void onMessage(final Message message)
    {
        // The caller's context is put back afterwards only if one existed; when there was none,
        // this consumer's context stays set on the thread after recycle.
        ThreadContext parentContext = ThreadContext.get();
        try
        {
            ThreadContext.set(eventListenerContext);

            // Passing this as listener routes the event through notify to every registered
            // listener.
            onMessage0(message, eventListenerContext, this);
        }
        catch (Exception ex)
        {
            logger.error(ex.getMessage(), ex);
        }
        finally
        {
            if (parentContext != null)
            {
                ThreadContext.set(parentContext);
            }
            eventListenerContext.recycle();
        }
    }

    @Override
    protected boolean onMessage0(final Message message, final EventListenerContext ctx,
            final EventListener<Event> listener)
    {
        try
        {
            final Event e = (Event) parseMessage(message);
            e.setMessageID(message.getJMSMessageID());

            if (logger.isDebugEnabled())
            {
                logger.debug("Caught " + message.getStringProperty("bg:app") + ":" + e);
            }

            listener.notify(e, ctx);
            // Commit precedes acknowledge, so a failed commit leaves the message unacknowledged
            // for the recover below; the reply is sent only after both.
            ctx.commit();
            message.acknowledge();
            trySendReply(message, e, null);
        }
        catch (Exception ex)
        {
            logger.error(ex.getMessage(), ex);
            try
            {
                // recover restarts delivery from the oldest unacknowledged message of this
                // session, so the failed message comes back.
                session.recover();
            }
            catch (JMSException ex2)
            {
                logger.error(ex2.getMessage(), ex2);
            }
            // false lets a calling worker end its current pass.
            return false;
        }

        return true;
    }
}
