/*
 * Receives UDP datagrams through the base channel listener and hands each one to a fixed thread
 * pool as a request built by the subclass's newRequest. The pool's queue length sets the load
 * level. onPacket compares the queue size with thresholds derived in setMaxQueueSize: at or below
 * slow1 gives level 0, above slow1 level 1, above slow2 level 2, and above maxQueueSize level 3.
 * At level 3 an alarm may be sent, fallback may take the packet, and the oldest queued task is
 * dropped. The level is passed into each request. Per-packet counters feed the JMX rate
 * attributes. init must precede start, which runs the listener on its own thread.
 */
package ru.seltevo.bgbilling.kernel.network.processor;

import java.beans.ConstructorProperties;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.admin.errorlog.common.bean.AlarmErrorMessage;
import ru.seltevo.bgbilling.kernel.admin.errorlog.server.AlarmSender;
import ru.seltevo.bgbilling.kernel.application.server.ExtendedLifecycle;
import ru.seltevo.common.io.DatagramChannelListener;
import ru.seltevo.common.jmx.MBeanAttribute;
import ru.seltevo.common.util.AverageCounter;
import ru.seltevo.common.worker.ThreadContext;
import ru.seltevo.common.worker.ThreadContextFactory;
import ru.seltevo.common.worker.WorkerTask;

/**
 * Приемник UDP датаграм.
 * 
 */
public abstract class DatagramListener extends DatagramChannelListener implements ProcessorListener, ThreadContextFactory<ThreadContext>, ExtendedLifecycle
{
    private static final Logger logger = LogManager.getLogger();

    private final ThreadPoolExecutor executorService;
    private final BlockingQueue<Runnable> workQueue;
    /**
     * Incremented once per packet; getLastMinuteCount sums its last 60 seconds.
     */
    private final AverageCounter secondCounter = new AverageCounter(60, TimeUnit.SECONDS);
    /**
     * Incremented once per packet; the ten-minute and hourly averages are read from it.
     */
    private final AverageCounter minuteCounter = new AverageCounter(60, TimeUnit.MINUTES);
    /**
     * Queue-length thresholds, all derived together in setMaxQueueSize; they are volatile so that
     * a change made from another thread is seen by onPacket.
     */
    protected volatile int maxQueueSize, rejectQueueSize, slow1QueueSize, slow2QueueSize;
    /**
     * Last level computed by onPacket; it is not updated when a packet is taken by fallback or
     * rejected.
     */
    private volatile int overloadLevel;
    private final String name;

    /**
     * 
     * @param maxQueueSize размер очереди обработки, при превышении размера будут вызываться fallback обработчики и данные отбрасываться.
     * 
     */
    @ConstructorProperties({"host", "port", "byteBufferCapacity", "threadCount", "maxQueueSize", "processor", "name", "nestedContext"})
    public DatagramListener(String host, int port, int byteBufferCapacity, int threadCount, int maxQueueSize, Processor processor, String name, String nestedContext)
    {
        super(host, port, byteBufferCapacity, 0);
        this.name = name;
        // A non-positive thread count becomes 10, and a non-positive queue size becomes
        // max(threads*3, 30): 20 threads give 60, while 5 threads give 30.
        threadCount = threadCount > 0 ? threadCount : 10;
        this.maxQueueSize = maxQueueSize > 0 ? maxQueueSize : Math.max(threadCount * 3, 30);
        // Derives the slow and reject thresholds from the chosen size before any packet can
        // arrive.
        setMaxQueueSize(this.maxQueueSize);
        // The queue is taken from the pool so that onPacket can measure and trim it directly.
        executorService = (ThreadPoolExecutor) WorkerTask.newFixedThreadPool(name, nestedContext, this, threadCount);
        workQueue = executorService.getQueue();
    }

    @Override
    public void onPacket(final SocketAddress clientAddress, final ByteBuffer data)
    {
        // One timestamp serves the counters, the alarm check and the request.
        long millis = System.currentTimeMillis();
        minuteCounter.add(millis, 1);
        secondCounter.add(millis, 1);

        // Read once; every comparison below uses this snapshot, even if workers drain the queue
        // meanwhile.
        int queueSize = workQueue.size();
        int overloadLevel;
        if (queueSize > slow1QueueSize)
        {
            if (queueSize > slow2QueueSize)
            {
                if (queueSize > maxQueueSize)
                {
                    overloadLevel = 3;

                    String key = name + ".wait.thread";
                    // AlarmSender is asked with a 60000 ms interval under a per-listener key
                    // before an alarm is built, logged and sent.
                    if (AlarmSender.needAlarmSend(key, millis, 60000))
                    {
                        String message = "В рамках отведенного переменными количества потоков " + executorService.getMaximumPoolSize() + "  и размером очереди обработки " + maxQueueSize + " " + name + " не успеевает производить обработку запросов.";
                        AlarmErrorMessage alarm = new AlarmErrorMessage(key, "Сервер не успевает обрабатывать запросы", message);
                        alarm.setDumpStackTrace(true);
                        AlarmSender.sendAlarm(alarm, millis);
                        logger.error(name + " queue is full!");
                    }

                    // When the subclass takes the packet in fallback, the packet is not queued;
                    // past rejectQueueSize the oldest queued task is dropped as well.
                    if (fallback(clientAddress, millis, data, overloadLevel))
                    {
                        if (queueSize > rejectQueueSize)
                        {
                            // ещё сильнее забителись
                            workQueue.poll();
                        }
                        return;
                    }

                    // отбрасываем первый пакет, чтобы в очереди сместить приоритет на свежие запросы
                    // когда сервер работает под нагрузкой (и fallback стратегия не работает)

                    workQueue.poll();

                    if (queueSize > rejectQueueSize)
                    {
                        return;
                    }
                }
                else
                {
                    overloadLevel = 2;
                }
            }
            else
            {
                overloadLevel = 1;
            }
        }
        else
        {
            overloadLevel = 0;
        }

        this.overloadLevel = overloadLevel;

        // The computed level is handed to newRequest together with the packet and its timestamp.
        executorService.execute(newRequest(clientAddress, millis, data, overloadLevel));
    }

    @Override
    public abstract ProcessorRequest<?> newRequest(SocketAddress clientAddress, long millis, ByteBuffer data, int overloadLevel);

    /**
     * The default declines every packet, so overload is handled by dropping queued tasks; a
     * subclass returns true once it has dealt with the packet itself.
     */
    public boolean fallback(SocketAddress clientAddress, long millis, ByteBuffer data, int overloadLevel)
    {
        return false;
    }

    @Override
    public void init()
    {
        super.init();
    }

    @Override
    public void start()
    {
        // start only spawns the listener thread; the base init must have set inited first.
        if (!inited)
        {
            throw new IllegalStateException("ChannelListener not inited");
        }

        // The thread runs this listener's run loop and is named after the concrete subclass.
        Thread result = new Thread(this, getClass().getSimpleName());
        result.start();
    }

    @Override
    public void stop() throws Exception
    {
        shutdown();
    }

    @Override
    public void destroy() throws Exception
    {
    }

    @MBeanAttribute
    public int getThreadCount()
    {
        return executorService.getMaximumPoolSize();
    }

    public void setThreadCount(int count)
    {
        // Order matters because the core size must not exceed the maximum. Growing from 10 to 20
        // sets the maximum to 20, then the core to 20. Shrinking from 20 to 5 sets the core to 5,
        // then the maximum to 5.
        if (count > executorService.getMaximumPoolSize())
        {
            executorService.setMaximumPoolSize(count);
        }
        executorService.setCorePoolSize(count);
        executorService.setMaximumPoolSize(count);
    }

    /**
     * Размер очереди обработки, при превышении размера будут вызываться fallback обработчики и данные отбрасываться.
     */
    @MBeanAttribute
    public int getMaxQueueSize()
    {
        return maxQueueSize;
    }

    public void setMaxQueueSize(int maxQueueSize)
    {
        this.maxQueueSize = maxQueueSize;
        // At the level-3 checks in onPacket, a queue longer than this drops the oldest task, and
        // also the new packet if fallback declined it.
        rejectQueueSize = maxQueueSize * 2;

        // Example: max 100 gives delta 10, slow1 80, slow2 90 and reject 200. Max 12 gives slow1
        // 10 and slow2 12, because the floor of 15 is capped at max, so level 2 is never reached.
        int delta = this.maxQueueSize / 10;

        slow1QueueSize = Math.min(this.maxQueueSize, Math.max(this.maxQueueSize - 2 * delta, 10));
        slow2QueueSize = Math.min(this.maxQueueSize, Math.max(this.maxQueueSize - 1 * delta, 15));
    }

    @MBeanAttribute
    public int getSlow1QueueSize()
    {
        return slow1QueueSize;
    }

    @MBeanAttribute
    public int getSlow2QueueSize()
    {
        return slow2QueueSize;
    }

    @MBeanAttribute
    public int getCurrentThreadCount()
    {
        return executorService.getPoolSize();
    }

    @MBeanAttribute
    public int getActiveThreadCount()
    {
        return executorService.getActiveCount();
    }

    @MBeanAttribute
    public long getTaskCount()
    {
        return executorService.getTaskCount();
    }

    @MBeanAttribute
    public long getQueueSize()
    {
        // Counts only tasks still waiting in the queue, not those already running.
        return workQueue.size();
    }

    public int getOverloadLevel()
    {
        return overloadLevel;
    }

    /**
     * Количество запросов в последнюю минуту
     */
    @MBeanAttribute
    public long getLastMinuteCount()
    {
        return secondCounter.getSum(System.currentTimeMillis(), 60, TimeUnit.SECONDS);
    }

    /**
     * Среднее количество запросов в минуту за последние 10 минут
     */
    @MBeanAttribute
    public double getLastTenMinutesAverage()
    {
        return minuteCounter.getAverage(System.currentTimeMillis(), 10, TimeUnit.MINUTES);
    }

    /**
     * Среднее количество запросов в минуту за последний час
     */
    @MBeanAttribute
    public double getLastHourAverage()
    {
        return minuteCounter.getAverage(System.currentTimeMillis(), 60, TimeUnit.MINUTES);
    }
}
