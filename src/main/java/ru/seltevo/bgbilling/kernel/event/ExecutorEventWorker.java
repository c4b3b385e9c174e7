/*
 * An event worker that, as a JMS MessageListener, hands each message to a shared
 * ContractExecutorEventWorker instead of processing it itself. The dispatcher keeps one
 * single-thread executor per slot and chooses the slot from the message's cid property modulo the
 * slot count. Messages for one contract id therefore go to the same executor. Each worker
 * registers with its dispatcher when constructed, and the dispatcher's start and stop call every
 * registered worker.
 */
package ru.seltevo.bgbilling.kernel.event;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;

import org.apache.logging.log4j.LogManager;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.application.server.Lifecycle;
import ru.seltevo.bgbilling.kernel.event.common.Event;

public abstract class ExecutorEventWorker
    extends AbstractExecutorEventWorker
    implements EventListener<Event>, MessageListener, Lifecycle
{
    protected final ContractExecutorEventWorker executor;
    
    public static class ContractExecutorEventWorker
        implements Lifecycle
    {
        protected final ExecutorService[] executors;
        protected final List<AbstractExecutorEventWorker> eventWorkers = new ArrayList<AbstractExecutorEventWorker>();
        
        public ContractExecutorEventWorker(final EventProcessor ep, final String name, final int threadCount, final int queueSize)
        {
            // A threadCount of 0 leaves the array empty, and onMessage then fails with division by
            // zero.
            executors = new ExecutorService[threadCount];
            for(int i = 0; i < threadCount; i++)
            {
                // One thread per executor, with a queue of at least 8 tasks.
                executors[i] = EventListenerThreadContext.newExecutorService(ep, name, 1, queueSize);
            }
        }
        
        public void onMessage(final Message message, final AbstractConsumer consumer)
        {
            int contractId = 0;
            try
            {
                // Per JMS, a missing cid makes getIntProperty throw NumberFormatException, which
                // maps to slot 0, as do negative ids and JMS errors. For example, cid 17 with 4
                // executors runs on executors[1].
                contractId = message.getIntProperty("cid");
                if(contractId < 0) contractId = 0;
            }
            catch(JMSException e)
            {
                LogManager.getLogger().error(e.getMessage(), e);
            }
            catch(NumberFormatException e)
            {
                contractId = 0;
            }
            // The runnable calls consumer.onMessage0 with the executor thread's context and the
            // consumer as listener.
            executors[contractId%executors.length].execute(new Consumer.EventListenerRunnable(message, consumer));
        }

        @Override
        public void start()
            throws BGException
        {
            for(AbstractExecutorEventWorker w : eventWorkers)
            {
                w.start();
            }
        }

        @Override
        public void stop()
            throws BGException
        {
            for(AbstractExecutorEventWorker w : eventWorkers)
            {
                w.stop();
            }
        }
    }

    public ExecutorEventWorker(final ContractExecutorEventWorker executor, final EventProcessor ep, final Class<? extends Event> clazz, int moduleId, int pluginId, String query)
        throws BGException
    {
        super(ep, clazz, moduleId, pluginId, query);
        
        this.executor = executor;
        // Registration lets the dispatcher's start and stop reach this worker.
        this.executor.eventWorkers.add(this);
    }

    public ExecutorEventWorker(final ContractExecutorEventWorker executor, final EventProcessor ep, String destination, int moduleId, int pluginId, String query, final Class<?>... clazz)
        throws BGException
    {
        super(ep, destination, moduleId, pluginId, query, clazz);
        
        this.executor = executor;
        this.executor.eventWorkers.add(this);
    }
    
    public void onMessage(final Message message)
    {
        // Passes this worker's consumer, whose onMessage0 later handles the message.
        executor.onMessage(message, consumer);
    }
}
