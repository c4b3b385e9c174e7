/*
 * Runs tasks in passes: doTasks keeps polling for work, first from the inherited pollFirstTask,
 * then from an internal deque, then from the JMS consumer, and passes each task to doTask. A
 * Future result is kept pending and finished through taskDone when it is seen done between tasks,
 * at each batch boundary or at the end of the pass; other results reach taskDone at once. When a
 * task fails, the pending tasks and the failed one go back to the front of the internal deque for
 * the next pass, and a retried event's message ID lets its redelivered JMS message be skipped.
 */
package ru.seltevo.bgbilling.kernel.event;

import jakarta.xml.bind.JAXBException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.jms.JMSException;
import javax.jms.Message;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.event.common.Event;

public abstract class AsyncEventWorker<E extends Event>
    extends EventWorker
{
    //внутренняя очередь задач, опрашивается раньше consumer; putFirst ставит задачу в начало
    private final LinkedBlockingDeque<Object> internalDeque = new LinkedBlockingDeque<>(1000000);

    //время (мсек), которое рабочий поток ожидает следующую задачу в очереди
    protected long waitNextTask = 5000L;

    //через сколько задач ожидать результаты; если <= 0, ожидание начинается при более чем 20 незавершенных задачах
    protected int batchSize = 20;

    //пауза в мсек между пакетами задач
    protected long batchPause = 0;

    /**
     * True for the class-based constructor, otherwise the opposite of autoAcknowledge; in this
     * class it is read only where a duplicate message is skipped.
     */
    protected final boolean needAcknowledge;

    //счетчик выполненных задач
    private int count;

    /**
     * Futures still awaited in the current pass, in the order their tasks ran; created at the
     * start of doTasks and set back to null when it ends.
     */
    private List<FutureTaskEntry> taskEntryList;

    public AsyncEventWorker(final EventProcessor ep, final Class<? extends Event> clazz, int moduleId,
            int pluginId,
            String query)
        throws BGException
    {
        super(ep, clazz, moduleId, pluginId, query);
        this.needAcknowledge = true;
    }

    public AsyncEventWorker(final EventProcessor ep, String destination, int moduleId, int pluginId,
            String query, boolean autoAcknowledge,
            final Class<?>... clazz)
        throws BGException
    {
        super(ep, destination, moduleId, pluginId, query, autoAcknowledge, clazz);
        this.needAcknowledge = !autoAcknowledge;
    }

    /**
     * Only the last source waits: pollFirstTask, then the internal deque without waiting, then the
     * consumer for up to timeout ms. Requeued work in the deque is therefore taken before new
     * messages, and null means all three were empty.
     */
    @Override
    protected Object poll(final long timeout)
        throws BGException
    {
        Object result;
        result = pollFirstTask();
        if (result != null)
        {
            return result;
        }
        result = internalDeque.poll();
        if (result != null)
        {
            return result;
        }
        try
        {
            return consumer.mc.receive(timeout);
        }
        catch (final JMSException ex)
        {
            throw new BGException(ex);
        }
    }

    protected void putFirst(Object task)
        throws InterruptedException
    {
        internalDeque.putFirst(task);
    }

    protected void putLast(Object task)
        throws InterruptedException
    {
        internalDeque.putLast(task);
    }

    //увеличивается на время обработки задачи и сбрасывается после успешной обработки
    protected long errorCount = 0;

    //ID последнего обработанного сообщения
    private String lastProcessedMessageID;

    /**
     * Returns true when polling ran dry and all pending futures finished within batchWait; false
     * when a task failed, the thread was interrupted or anything threw, including the final
     * timeout, which is caught below and logged.
     */
    @Override
    public boolean doTasks()
        throws BGException
    {
        try
        {
            taskEntryList = new ArrayList<>();

            count = 0;

            long waitNextTask = this.waitNextTask;
            // Example: with waitNextTask 5000 the half is 2500 ms, the wait for pending futures
            // after each task and the base of the next poll timeout.
            final long halfWaitNextTask = waitNextTask / 2L;
            waitNextTask = this.waitNextTask;

            for (Object task = poll(waitNextTask); task != null; task = poll(waitNextTask))
            {
                errorCount++;

                if (!internalDoTask(task))
                    return false;

                // Unused time is added back: if the futures finish after 1000 of the 2500 ms, the
                // next poll waits 1500 + 2500 = 4000 ms; with nothing pending or on a timeout it
                // waits 2500 ms. Without checkDone, futures still running stay pending.
                if (this.waitNextTask > 400L)
                {
                    long nanos = awaitResult(taskEntryList, halfWaitNextTask, TimeUnit.MILLISECONDS, false);
                    if (nanos > 0)
                        waitNextTask = TimeUnit.NANOSECONDS.toMillis(nanos) + halfWaitNextTask;
                    else
                        waitNextTask = halfWaitNextTask;
                }
                errorCount = 0;
            }

            Object task;
            // Reached after a poll came back empty; further tasks arriving with the last timeout
            // are run without the per-task future wait.
            while ((task = poll(waitNextTask)) != null)
            {
                errorCount++;

                if (!internalDoTask(task))
                    return false;

                errorCount = 0;
            }

            if (taskEntryList.size() > 0)
            {
                if (getLogger().isDebugEnabled())
                {
                    getLogger().debug("Waiting " + batchWait + " millis for last future results will done...");
                }
                // With checkDone, futures still running after batchWait are cancelled and passed
                // to taskTimeout, and the pass then fails.
                long nanos = awaitResult(taskEntryList, batchWait, TimeUnit.MILLISECONDS, true);
                if (nanos < 0L)
                {
                    throw new BGException(new TimeoutException(
                            "Timeout waiting for future results will done. Possible answer not recieved."));
                }
            }

            return true;
        }
        catch (final InterruptedException e)
        {
            // Clears the thread's interrupt flag; the interruption ends only this pass, reported
            // as false.
            Thread.interrupted();
            getLogger().error(e.getMessage(), e);
            return false;
        }
        catch (final Exception ex)
        {
            getLogger().error(ex.getMessage(), ex);
            return false;
        }
        finally
        {
            // Futures not finished by now are no longer tracked, and the counter restarts with the
            // next pass.
            taskEntryList = null;
            count = 0;
        }

    }

    /**
     * A raw JMS Message goes to the consumer's onMessage0 with this worker as listener, which
     * calls back through notify; any other object, such as a requeued Event, is run directly and
     * committed in the worker's own context.
     */
    @Override
    protected boolean internalDoTask(Object task)
        throws JMSException, JAXBException, BGException
    {
        //Обрабатываем Message из consumer (новое сообщение из очереди)
        if (task instanceof Message message)
        {
            // A retried Event records its message ID once processed without a thrown error; when
            // the broker redelivers that message it is acknowledged if needed and skipped, and
            // clearing the ID drops only one duplicate.
            if (lastProcessedMessageID != null && lastProcessedMessageID.equals(message.getJMSMessageID()))
            {
                getLogger().info("Skip message as already processed");
                if (needAcknowledge)
                {
                    message.acknowledge();
                }
                lastProcessedMessageID = null;
                return true;
            }

            if (!consumer.onMessage0((Message) task, context, this))
            {
                return false;
            }
        }
        else
        {
            //Обрабатываем любой другой объект
            internalDoTaskImpl(task);

            if (task instanceof Event e)
            {
                lastProcessedMessageID = e.getMessageID();
            }

            // No consumer is involved on this path, so the worker commits its own context.
            context.commit();
        }

        return true;
    }

    /**
     * Обрабатываем Event из consumer (новое сообщение из очереди)
     *
     * @throws BGException
     */
    @Override
    public void notify(Event task, EventListenerContext ctx)
        throws BGException
    {
        internalDoTaskImpl(task);
    }

    /**
     * doTask may return a plain result, a Future, or an Object[] whose element 0 holds one of
     * these; for an array the task is written into element 0 and the array travels on as the task,
     * so taskDone and timeout logs still see it.
     */
    private void internalDoTaskImpl(final Object task)
        throws BGException
    {
        boolean inDoTask = true;

        try
        {
            Object result;
            result = doTask(task);
            // Cleared right after doTask returns, so processDoTaskException knows whether the
            // failure came from doTask itself.
            inDoTask = false;
            count++;

            if (result instanceof Object[] array)
            {
                result = array[0];
                array[0] = task;
                if (result instanceof Future)
                {
                    taskEntryList.add(new FutureTaskEntry(array, (Future<?>) result));
                }
                else
                {
                    taskDone(array, result);
                }
            }
            else if (result instanceof Future)
            {
                taskEntryList.add(new FutureTaskEntry(task, (Future<?>) result));
            }
            else
            {
                taskDone(task, result);
            }

            // With batchSize 0 or less, all pending futures are awaited only when more than 20 are
            // pending; otherwise on every batchSize-th task: with 20, at count 19, 39 and so on,
            // since (19 + 1) % 20 is 0. Between those points only futures already done are
            // finished.
            if (batchSize <= 0)
            {
                if (taskEntryList.size() > 20)
                {
                    if (getLogger().isDebugEnabled())
                    {
                        getLogger().debug("Waiting " + batchWait + " millis for future results will done...");
                    }
                    if (awaitResult(taskEntryList, batchWait, TimeUnit.MILLISECONDS, true) < 0)
                    {
                        printTimeoutError(taskEntryList);
                        throw new BGException(new TimeoutException(
                                "Timeout waiting task done (or answer)"));
                    }
                }
                else
                {
                    processDoneResult(taskEntryList);
                }
            }
            else if (((count + 1) % batchSize) == 0)
            {
                if (taskEntryList.size() > 0)
                {
                    if (getLogger().isDebugEnabled())
                    {
                        getLogger().debug("Waiting " + batchWait + " millis for future results will done...");
                    }
                    if (awaitResult(taskEntryList, batchWait, TimeUnit.MILLISECONDS, true) < 0)
                    {
                        printTimeoutError(taskEntryList);
                        throw new BGException(new TimeoutException(
                                "Timeout waiting task done (or answer)"));
                    }
                }
                if (batchPause > 0)
                    Thread.sleep(batchPause);
            }
            else
            {
                processDoneResult(taskEntryList);
            }
        }
        catch (final BGException ex)
        {
            // All pending work and the task itself go back to the front of the internal deque, and
            // the error is rethrown.
            processDoTaskException(task, inDoTask, true, ex, true);
        }
        catch (final InterruptedException ex)
        {
            getLogger().error(ex.getMessage(), ex);
            Thread.interrupted();
        }
    }

    /**
     * Each pending task is pushed to the front in turn, and the failed task last unless it is
     * already pending or failed inside doTask while putFirstIfInDoTask is false. Example: pending
     * A and B, failed C leave the deque starting C, B, A. throwException decides whether ex is
     * rethrown.
     */
    protected void processDoTaskException(
            Object task,
            boolean inDoTask,
            boolean putFirstIfInDoTask,
            BGException ex,
            boolean throwException)
        throws BGException
    {
        try
        {
            boolean inTaskEntryList = false;
            for (FutureTaskEntry entry : taskEntryList)
            {
                if (entry.task == task)
                {
                    inTaskEntryList = true;
                }
                putFirst(entry.task);
            }

            if ((putFirstIfInDoTask || !inDoTask) && !inTaskEntryList)
            {
                putFirst(task);
            }
        }
        catch (final InterruptedException iex)
        {
            getLogger().error(iex.getMessage(), iex);
            Thread.interrupted();
        }

        if (throwException)
            throw ex;
    }

    /**
     * An array task is logged by its element 0, the original task.
     */
    private void printTimeoutError(List<FutureTaskEntry> taskEntryList)
    {
        for (FutureTaskEntry entry : taskEntryList)
        {
            Future<?> f = entry.result;
            if (!f.isDone())
            {
                if (entry.task instanceof Object[])
                {
                    getLogger().error("Timeout waiting task done (or answer): " + ((Object[]) entry.task)[0]);
                }
                else
                {
                    getLogger().error("Timeout waiting task done (or answer): " + entry.task);
                }
            }
        }
    }

    /**
     * A cancelled or failed future arrives here with Boolean.FALSE as its result.
     */
    protected abstract void taskDone(Object task, Object result)
        throws BGException;

    class FutureTaskEntry
    {
        final Object task;
        final Future<?> result;

        public FutureTaskEntry(Object task, Future<?> result)
        {
            this.task = task;
            this.result = result;
        }
    }

    /**
     * Waits on pending futures in list order under one shared budget, removing each finished one
     * and passing it to taskDone. Returns 0 for an empty list, -1 once a running future outlasts
     * the remaining budget, else the unused nanoseconds, at least 0: with 2500 ms, one future done
     * after 1000 ms and the rest already done, 1,500,000,000. With checkDone and an early exit,
     * the finally block finishes the done entries and cancels the rest, calling taskTimeout for
     * each.
     */
    private long awaitResult(
            List<FutureTaskEntry> taskEntryList,
            long timeout, TimeUnit unit,
            boolean checkDone)
        throws InterruptedException,
            BGException
    {
        if (taskEntryList.size() == 0)
        {
            return 0;
        }
        long nanos = unit.toNanos(timeout);
        boolean done = false;
        try
        {
            long lastTime = System.nanoTime();
            Iterator<FutureTaskEntry> iter = taskEntryList.iterator();
            while (iter.hasNext())
            {
                final FutureTaskEntry entry = iter.next();
                final Future<?> f = entry.result;
                Object result = Boolean.FALSE;
                if (!f.isDone())
                {
                    if (nanos <= 0)
                        return -1;
                    try
                    {
                        result = f.get(nanos, TimeUnit.NANOSECONDS);
                    }
                    catch (CancellationException ce)
                    {
                        // отмененная задача завершается с результатом Boolean.FALSE
                    }
                    catch (ExecutionException ex)
                    {
                        getLogger().error(ex.getMessage(), ex);
                    }
                    catch (TimeoutException toe)
                    {
                        return -1;
                    }
                    final long now = System.nanoTime();
                    nanos -= now - lastTime;
                    lastTime = now;
                }
                else
                {
                    try
                    {
                        result = f.get();
                    }
                    catch (CancellationException ce)
                    {
                        // отмененная задача завершается с результатом Boolean.FALSE
                    }
                    catch (ExecutionException ex)
                    {
                        getLogger().error(ex.getMessage(), ex);
                    }
                }
                getLogger().info("Future is done");
                iter.remove();
                taskDone(entry.task, result);
            }
            done = true;
            return Math.max(nanos, 0);
        }
        finally
        {
            if (checkDone)
            {
                if (!done)
                {
                    getLogger().info("Timeout waiting futures");
                    Iterator<FutureTaskEntry> iter = taskEntryList.iterator();
                    while (iter.hasNext())
                    {
                        FutureTaskEntry entry = iter.next();
                        final Future<?> f = entry.result;
                        if (f.isDone())
                        {
                            Object result = Boolean.FALSE;
                            try
                            {
                                result = f.get();
                            }
                            catch (CancellationException ce)
                            {
                                // отмененная задача завершается с результатом Boolean.FALSE
                            }
                            catch (ExecutionException ex)
                            {
                                getLogger().error(ex.getMessage(), ex);
                            }
                            iter.remove();
                            taskDone(entry.task, result);
                        }
                        else
                        {
                            f.cancel(true);
                            taskTimeout(entry.task);
                        }
                    }
                }
            }
        }
    }

    /**
     * Метод вызывается, если задача не завершилась до истечения таймаута и была отменена.
     * Вызывается из {@link #awaitResult(java.util.List, long, TimeUnit, boolean)}
     */
    protected void taskTimeout(Object task)
    {
    }

    /**
     * Finishes only futures already done and leaves running ones pending, without blocking.
     */
    private void processDoneResult(List<FutureTaskEntry> taskEntryList)
        throws InterruptedException,
            BGException
    {
        if (taskEntryList.size() == 0)
        {
            return;
        }
        Iterator<FutureTaskEntry> iter = taskEntryList.iterator();
        while (iter.hasNext())
        {
            final FutureTaskEntry entry = iter.next();
            final Future<?> f = entry.result;
            if (f.isDone())
            {
                Object result = Boolean.FALSE;
                try
                {
                    result = f.get();
                }
                catch (CancellationException ce)
                {
                    // отмененная задача завершается с результатом Boolean.FALSE
                }
                catch (ExecutionException ex)
                {
                    getLogger().error(ex.getMessage(), ex);
                }

                getLogger().info("Future is done");
                iter.remove();
                taskDone(entry.task, result);
            }
        }
    }
}
