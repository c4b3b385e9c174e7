package ru.seltevo.common.worker;

import jakarta.xml.bind.JAXBException;

import javax.jms.JMSException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;

/**
 * Абстрактная реализация обработчика принимающего задачи на выполнение из очереди.
 * Ожидает появления очередной задачи в очереди и выполняет её.
 *
 *
 * @param <E> класс задачи требующей выполнения
 */
public abstract class BatchWorker<E, C extends ServerContext>
    extends WorkerTask<C> {
    private static final Logger logger = LogManager.getLogger();

    /**
     * Время паузы между обработкой порыва.
     */
    protected long batchWait = 5000;

    /**
     * Время паузы между повтором при ошибке.
     */
    protected long errorPause = 60000;

    /**
     * таймаут ожидания задачи
     */
    protected final long waitTimeout;

    /**
     * возможность ожидания без ограничения на время
     */
    protected final boolean waitEndlessly;
    /**
     * Флаг работы обработчика
     */
    protected volatile boolean working = true;

    /**
     * Holds the task that internalRunWorker took to check that work exists. poll() hands it out
     * first, so runWorker still receives it.
     */
    private E firstTask;

    public BatchWorker() {
        this(1000L);
    }

    /**
     * @param waitTimeout время ожидания задачи
     */
    public BatchWorker(long waitTimeout) {
        // A zero or negative timeout means: poll for 100 ms, then block in takeImpl() until a task
        // appears.
        if (waitTimeout > 0) {
            this.waitTimeout = waitTimeout;
            this.waitEndlessly = false;
        } else {
            this.waitTimeout = 100;
            this.waitEndlessly = true;
        }
    }

    @Override
    protected synchronized void runImpl() throws Exception {
        // runImpl is synchronized, so one instance never runs two loops at once. The working flag
        // is read only between passes, so shutdown() takes effect after the current pass.
        while (working) {
            int result = internalRunWorker(waitTimeout, waitEndlessly);

            // A failed pass is retried after errorPause (60 s by default). An empty pass loops
            // again at once.
            if (result < 0) {
                // ошибка
                try {
                    logger.info("Execution error - waiting " + errorPause + "ms for next try.");
                    Thread.sleep(errorPause);
                } catch (InterruptedException ex) {
                    // Clears the interrupt flag, so the loop goes on instead of ending.
                    Thread.interrupted();
                    logger.error(ex);
                }
            }
        }
        // One last pass after shutdown, waiting at most 1 s, so a task already in the queue is
        // still handled.
        internalRunWorker(1000L, false);
    }

    /**
     * возвращает задачу на обработку
     */
    protected abstract E takeImpl() throws Exception;

    /**
     * Внутреняя реалихция выполнения обработки очереди
     *
     * @param timeout         время ожидания задачи
     * @param waitInfinitely  ожидание задачи без ограничения по времени,
     * если за время timeout задача не появилась
     * @return 1 при успешной обработке, -1 при ошибке, 0 если задачи не было
     */
    protected int internalRunWorker(long timeout, boolean waitInfinitely) {
        // Returns 0 only in bounded mode when no task came. In endless mode runWorker always runs
        // and the result is 1 or -1.
        int result = 0;
        try {
            firstTask = poll(timeout);
            if (waitInfinitely) {
                // ожидание задачи без ограничения по времени
                if (firstTask == null) {
                    firstTask = takeImpl();
                }
                result = runWorker() ? 1 : -1;
            } else {
                // обработка только при наличии задачи
                if (firstTask != null) {
                    result = runWorker() ? 1 : -1;
                }
            }
        } catch (Throwable e) {
            // Перехват ошибки для возможности дальнейшего запуска обработчика
            result = -1;
            logger.error(getClass() + ": " + e.getMessage(), e);
        }
        return result;
    }


    /**
     * Ожидание задачи в течение некоторого времени. В слыучае невозможности получения задачи возвращает null.
     *
     * @param timeout время ожидания задачи
     * @return задача из очереди или null
     */
    protected abstract E pollImpl(final long timeout) throws Exception;

    /**
     * Возвращает задачу на выполнение или null если новых задач нет
     *
     * @param timeout время ожидания очередной задачи
     * @return задача или null если новых не появилось
     */
    protected E poll(final long timeout) throws BGException {
        // A task stored by internalRunWorker takes priority and is handed out only once.
        E firstTask = this.firstTask;
        if (firstTask != null) {
            this.firstTask = null;
            return firstTask;
        }
        try {
            return pollImpl(timeout);
        } catch (Exception ex) {
            throw new BGException(ex);
        }
    }

    /**
     * Выполняет таски перед остановкой модуля
     * Берет задачи из очереди с таймаутом в 5 сек, и если очередь пуста, значит все обработано
     *
     * @return при ошибке обработки возвращает false и таски больше не обрабатываются
     * @throws ru.seltevo.bgbilling.common.BGException
     */
    public boolean doTasks() throws BGException {
        try {
            E task;
            // The queue counts as drained once nothing arrives within batchWait ms (5000 by
            // default).
            while ((task = poll(batchWait)) != null) {
                // Stops at the first failed task. The remaining tasks are not taken from the
                // queue.
                if (!internalDoTask(task)) {
                    return false;
                }
            }
            return true;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            return false;
        }
    }

    /**
     * Выполняет задачу и фиксирует контекст
     */
    protected boolean internalDoTask(E task) throws JMSException, JAXBException, BGException {
        try {
            doTask(task);
            // The context is committed after each task, so tasks are committed one by one.
            context.commit();
            return true;
        } catch (BGException ex) {
            logger.error(ex.getMessage(), ex);
            return false;
        }
    }

    /**
     * Запускает обработчик.
     *
     * @return true при успешной обработке, false при ошибке
     * @throws BGException except
     */
    protected abstract boolean runWorker() throws BGException;

    /**
     * Действие требующее выполнения
     *
     * @param task task to do
     * @throws BGException except
     */
    public abstract Object doTask(E task) throws BGException;

    /**
     * Выключение обработчика
     */
    public void shutdown() throws BGException {
        working = false;
    }
}
