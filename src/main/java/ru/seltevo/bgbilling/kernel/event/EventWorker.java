/*
 * Base for workers that pull events synchronously from a consumer's message consumer and process
 * them in a loop until shut down. runImpl repeats internalRunWorker under the worker's own lock,
 * recycles the context after each round and pauses errorPause ms after a failed round.
 * internalRunWorker fetches a first task into firstTask and calls the subclass's runWorker.
 * runWorker reads that task back through poll or pollFirstTask and can drain more with doTasks.
 * Messages go to the consumer's onMessage0 with this worker as listener, and notify forwards each
 * event to doTask.
 */
package ru.seltevo.bgbilling.kernel.event;

import jakarta.xml.bind.JAXBException;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.event.common.Event;
import ru.seltevo.common.worker.WorkerTask;

public abstract class EventWorker
    extends WorkerTask<EventListenerContext>
    implements EventListener<Event>
{
    protected AbstractConsumer consumer;
    /**
     * Milliseconds that doTasks waits for each next task; a wait that times out ends the batch.
     */
    protected long batchWait = 5000L;
    /**
     * Milliseconds to sleep after a failed round; 0 or less disables the pause.
     */
    protected long errorPause = 60000L;
    /**
     * Volatile so that shutdown from another thread stops runImpl before its next round.
     */
    protected volatile boolean working = true;
    protected final int moduleId;

    /**
     * The task fetched by internalRunWorker, handed out once by the next poll or pollFirstTask.
     */
    private Object firstTask;

    protected EventWorker(int moduleId)
        throws BGException
    {
        super();
        this.moduleId = moduleId;
    }

    /**
     * Synchronized on the worker, which is the lock each runImpl round holds, so the consumer is
     * never replaced mid-round; the new consumer uses plugin id 0.
     */
    public synchronized void setConsumer(final Class<? extends Event> clazz, String query)
        throws BGException
    {
        try
        {
            if(this.consumer != null) consumer.close();
            this.consumer = EventProcessor.getInstance().newSyncConsumer(clazz, moduleId, 0, query);
        }
        catch(Exception e)
        {
            throw new BGException(e);
        }
    }

    public EventWorker(final EventProcessor ep, final Class<? extends Event> clazz, int moduleId, int pluginId, String query)
        throws BGException
    {
        super();
        try
        {
            this.moduleId = moduleId;
            this.consumer = ep.newSyncConsumer(clazz, moduleId, pluginId, query);
        }
        catch(Exception e)
        {
            throw new BGException(e);
        }
    }

    public EventWorker(final EventProcessor ep, String destination, int moduleId, int pluginId, String query, final boolean autoAcknowledge, final Class<?>... clazz)
        throws BGException
    {
        super();
        try
        {
            this.moduleId = moduleId;
            this.consumer = ep.newSyncConsumer(destination, moduleId, pluginId, query, autoAcknowledge, false, DeliveryMode.PERSISTENT, Message.DEFAULT_PRIORITY, 0L, (Class<? extends Event>[])clazz);
        }
        catch(Exception e)
        {
            throw new BGException(e);
        }
    }

    @Override
    protected void runImpl()
        throws Exception
    {
        while(working)
        {
            synchronized(this)
            {
                final int result = internalRunWorker(100, true);
                context.recycle();
                if(result < 0 && errorPause > 0)
                {
                    try
                    {
                        getLogger().info("Execution error - waiting "+errorPause+"ms for next try.");
                        Thread.sleep(errorPause);
                    }
                    catch(InterruptedException ex)
                    {
                        // An interrupted pause is logged and the loop carries on.
                        Thread.interrupted();
                        getLogger().error(ex);
                    }
                }
            }
        }
    }

    protected int internalRunWorker(long timeout, boolean wait)
    {
        int result = 0;
        try
        {
            // Receives on the shared consumer are serialised on its monitor.
            synchronized(consumer)
            {
                firstTask = poll(timeout);
                if(wait)
                {
                    if(firstTask == null)
                    {
                        // With wait set and nothing within the timeout, this blocks with no limit;
                        // JMS returns null here when the consumer is closed, so runWorker may
                        // start without a first task.
                        firstTask = consumer.mc.receive();
                    }
                    // 1 on success, -1 on failure; 0 only when wait is false and nothing arrived.
                    result = runWorker() ? 1 : -1;
                }
                else
                {
                    if(firstTask != null) result = runWorker() ? 1 : -1;
                }
            }
        }
        catch(Throwable ex)
        {
            result = -1;
            if(consumer.eventProcessor.syncAcknowledgeFix)
            {
                try
                {
                    // Recovering the session makes JMS redeliver its unacknowledged messages, so a
                    // failed round can retry them.
                    consumer.session.recover();
                }
                catch(JMSException ex2)
                {
                    getLogger().error(ex2.getMessage(), ex2);
                }
            }
            getLogger().error(getClass()+": "+ex.getMessage(), ex);
        }
        return result;
    }

    protected Object pollFirstTask()
    {
        final Object firstTask = this.firstTask;
        if(firstTask != null)
        {
            this.firstTask = null;
            return firstTask;
        }
        return null;
    }

    protected Object poll(final long timeout)
        throws BGException
    {
        final Object firstTask = this.firstTask;
        if(firstTask != null)
        {
            this.firstTask = null;
            return firstTask;
        }
        try
        {
            return consumer.mc.receive(timeout);
        }
        catch(JMSException ex)
        {
            throw new BGException(ex);
        }
    }

    public boolean doTasks()
        throws BGException
    {
        try
        {
            // Ends when a poll finds nothing within batchWait ms or a task fails; with batchWait
            // 5000 the batch closes after five idle seconds.
            for(Object task; (task = poll(batchWait)) != null;)
            {
                if(!internalDoTask(task)) return false;
            }
        }
        catch(Exception ex)
        {
            getLogger().error(ex.getMessage(), ex);
            return false;
        }
        return true;
    }

    protected boolean internalDoTask(Object task)
        throws JMSException, JAXBException, BGException
    {
        if(task instanceof Message)
        {
            // Messages go to the consumer's onMessage0 with this worker as listener; other task
            // objects are run by doTask and committed here.
            if(!consumer.onMessage0((Message)task, context, this)) return false;
        }
        else
        {
            try
            {
                doTask(task);
                context.commit();
            }
            catch(BGException ex)
            {
                getLogger().error(ex.getMessage(), ex);
                return false;
            }
        }
        return true;
    }

    protected abstract boolean runWorker() throws BGException;

    @Override
    public void notify(Event e, EventListenerContext ctx)
        throws BGException
    {
        doTask(e);
    }

    public abstract Object doTask(Object task)
        throws BGException;

    public void shutdown()
        throws BGException
    {
        // working is cleared before the consumer is closed, so runImpl does not start another
        // round.
        working = false;
        try
        {
            consumer.close();
        }
        catch(JMSException e)
        {
            throw new BGException(e);
        }
    }
}
