package ru.seltevo.common.worker;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.base.server.DefaultContext;
import ru.seltevo.bgbilling.server.util.DefaultServerSetup;
import ru.seltevo.common.concurrent.ConcurrentUtils;
import ru.seltevo.common.sql.ConnectionSet;

/**
 * Класс для организации параллельной однопоточной обработки набора объектов по заданному ключу.
 *
 */
public abstract class Conveyor<T, S extends Conveyor.ConveyorContext<T>, C extends ThreadContext> implements ThreadContextFactory<S> {
	private static final Logger logger = LogManager.getLogger();

	/**
	 * Semaphore with one permit whose reducePermits, protected in Semaphore, is exposed so each
	 * live ConveyorContext can push the count below zero. Permits return to one only when every
	 * context that called init has also called destroy: with two contexts the count goes 1 to 0 to
	 * -1 on init, then back to 1 after both destroy.
	 */
	private class Sync extends Semaphore {
        public Sync() {
            super(1);
        }

        public void reduce() {
            super.reducePermits(1);
        }
    }

	/**
	 * Per-producer context holding one pending list per worker slot. The lists are plain
	 * ArrayLists, so one context must be used from a single thread.
	 */
	public static class ConveyorContext<T> extends DefaultContext {
		private final Conveyor<T, ?, ?> conveyor;
		private final int batchSize;
		private final int count;

		private final List<T>[] tasks;

		@SuppressWarnings("unchecked")
		public ConveyorContext(ConnectionSet cs, Conveyor<T, ?, ?> conveyor) {
			super(cs);

			this.conveyor = conveyor;
			this.count = conveyor.count;
			this.batchSize = conveyor.batchSize;

			this.tasks = new List[count];
			for (int i = 0; i < count; i++) {
				this.tasks[i] = new ArrayList<>(batchSize);
			}
		}

		@Override
		public void init() {
			// The permit is taken before the base init, so Conveyor.process cannot pass its
			// acquire while this context is alive.
			conveyor.sync.reduce();
			super.init();
		}

		@Override
		public void destroy() {
			// Each non-empty partial list goes to its slot's finish queue; empty lists are
			// skipped, so workers never get an empty batch from here.
			for (int i = 0; i < count; i++) {
				List<T> list = tasks[i];
				if(list.size() > 0) {
					tasks[i] = null;
					conveyor.processLast(i, list);
				}
			}
			super.destroy();
			// Released last, after the partial lists are queued, so a caller waiting in process
			// finds the finish queues already filled.
			conveyor.sync.release();
		}

		/**
		 * Routes by id modulo count, so id must be non-negative, since a negative remainder would
		 * index outside the array. With count 4 and batchSize 100, ids 2, 6 and 10 share slot 2,
		 * and the hundredth item added there hands that list to worker 2.
		 */
		public void add(int id, T task) {
			int index = id % count;
			List<T> list = tasks[index];

			list.add(task);
			if(list.size() >= batchSize) {
				try {
					// A fresh list replaces the slot before the hand-over because the worker
					// thread now owns the full list; processByIndex blocks while that worker's
					// queue is full.
					tasks[index] = new ArrayList<>(list.size());
					conveyor.processByIndex(index, list);
				} catch (InterruptedException e) {
					logger.error(e.getMessage(), e);
					// An interrupted put left the list unqueued, so it goes back into the slot
					// with the new item kept and the interrupt flag is restored; the next add to
					// this slot retries the hand-over.
					tasks[index] = list;
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	/**
	 * Adapts WorkerTask to Callable so producer tasks can be passed to the static process method,
	 * which runs them with invokeAll.
	 */
	public static abstract class ConveyorTask<T, C extends ConveyorContext<T>> extends WorkerTask<C> implements Callable<Void> {
		@Override
		public Void call() throws Exception {
			run();
			return null;
		}
	}

	private class ConveyorWorker implements Runnable {
		private final ThreadContextFactory<C> factory;
		private final BlockingQueue<List<T>> workQueue;
		private final Queue<List<T>> finishQueue;
		private C context;

		ConveyorWorker(ThreadContextFactory<C> factory, BlockingQueue<List<T>> workQueue, Queue<List<T>> finishQueue) {
			this.factory = factory;
			this.workQueue = workQueue;
			this.finishQueue = finishQueue;
		}

		/**
		 * Runs on its own thread, with one context from the factory for the thread's whole life.
		 * An error in a queued batch is logged and skipped, but an error while draining the finish
		 * queue ends the worker and surfaces through its FutureTask.
		 */
		public void run() {
			context = factory.newThreadContext();
			context.init();
			try {
				List<T> task;
				while (( task = getTask() ) != null) {
					try {
						process(task, context);
					} catch (Exception e) {
						logger.error(e.getMessage(), e);
					}
				}
				while (( task = getFinishTask() ) != null) {
					process(task, context);
				}
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
				throw new RuntimeException(e);
			} finally {
				context.destroy();
			}
		}

		/**
		 * Blocks in take while RUNNING. The interrupt sent by shutdown is swallowed and the loop
		 * rereads runState, after which poll drains what is left without blocking, and null ends
		 * the loop.
		 */
		List<T> getTask() {
			while (true) {
				try {
					int state = runState;
					if (state > SHUTDOWN)
						return null;
					List<T> r;
					if (state == SHUTDOWN)
						r = workQueue.poll();
					else
						r = workQueue.take();
					if (r != null)
						return r;
					if (!workQueue.isEmpty())
						continue;
					return null;
				} catch (InterruptedException retry) {
				}
			}
		}

		/**
		 * Called only after getTask returned null, so the state is already SHUTDOWN. A null poll
		 * ends the drain unless the queue became non-empty in between.
		 */
		List<T> getFinishTask() {
			for (;;) {
				int state = runState;
				if (state > SHUTDOWN)
					return null;
				List<T> r = finishQueue.poll();
				if (r != null)
					return r;
				if (!finishQueue.isEmpty())
					continue;
				return null;
			}
		}
	}

	private final Sync sync = new Sync();

	/**
	 * Starts at the default zero, which equals RUNNING, so workers started in the constructor
	 * before the final assignment already block in take.
	 */
	protected volatile int runState;

    protected final int count;
    protected final int batchSize;
    protected final BlockingQueue<List<T>>[] queues;
    protected final Queue<List<T>>[] finishQueues;
    private final FutureTask<Boolean>[] tasks;
    private final Thread[] threads;
    private final ThreadContextFactory<C> factory;

	/**
	 * Starts count threads at once, each with a queue holding at most queueSize full batches. A
	 * count of zero makes add divide by zero.
	 */
	public Conveyor(int count, int queueSize, int batchSize, ThreadContextFactory<C> factory) {
		this.count = count;
		this.batchSize = batchSize;
		this.factory = factory;

		BlockingQueue<List<T>>[] queues = new BlockingQueue[count];
		Queue<List<T>>[]   finishQueues = new Queue[count];
		FutureTask<Boolean>[]      tasks = new FutureTask[count];
		Thread[]                 threads = new Thread[count];

		for (int i = 0; i < count; i++) {
			BlockingQueue<List<T>> queue = new ArrayBlockingQueue<>(queueSize);
			Queue<List<T>> finishQueue = new ConcurrentLinkedQueue<>();
			FutureTask<Boolean> task = new FutureTask<>(new ConveyorWorker(factory, queue, finishQueue), Boolean.TRUE);

			queues[i] = queue;
			finishQueues[i] = finishQueue;
			tasks[i] = task;
			threads[i] = new Thread(task);
			threads[i].start();
		}

		this.queues = queues;
		this.finishQueues = finishQueues;
		this.tasks = tasks;
		this.threads = threads;
		this.runState = RUNNING;
	}

	/**
	 * Throws IllegalStateException after shutdown; otherwise waits for space in the slot's bounded
	 * queue.
	 */
	void processByIndex(int index, List<T> item) throws InterruptedException {
		if(runState != RUNNING) {
			throw new IllegalStateException();
		}
		queues[index].put(item);
	}

	void processLast(int index, List<T> item) {
		if(runState != RUNNING) {
			throw new IllegalStateException();
		}
		finishQueues[index].add(item);
	}

	protected abstract void process(List<T> tasks, C context) throws BGException;

	/**
	 * Interrupting wakes workers blocked in take so they see SHUTDOWN, and waiting on each
	 * FutureTask holds this call until every worker has drained and ended; worker failures are
	 * ignored here. If the worker contexts came from another Conveyor, that one is shut down only
	 * now, after these workers destroyed their contexts and flushed into it.
	 */
	public void shutdown() throws InterruptedException {
		this.runState = SHUTDOWN;

		for (Thread thread : threads) {
			thread.interrupt();
		}
		for (FutureTask<Boolean> task : tasks) {
			if(!task.isDone()) {
				try {
					task.get();
				} catch (CancellationException | ExecutionException ignore) {
				}
			}
		}

		if(factory instanceof Conveyor) {
			if(factory != this) {
				( (Conveyor<?, ?, ?>)factory ).shutdown();
			}
		}
	}

	/**
	 * Runs the producer tasks on a pool of one thread per task whose contexts come from the
	 * conveyor, then waits for the pool to end. The acquire passes only once every initialised
	 * ConveyorContext has been destroyed and flushed, and shutdown then drains the workers. An
	 * empty task list gives a pool size of zero, which ThreadPoolExecutor rejects with
	 * IllegalArgumentException.
	 */
	public static <T, C> void process(String name, Conveyor<T, ? extends ConveyorContext<T>, ? extends ThreadContext> conveyor, List<? extends Callable<C>> tasks) throws InterruptedException {
		ExecutorService executorService = WorkerTask.newFixedThreadPool(name, null, conveyor, tasks.size());
		List<Future<C>> futures = executorService.invokeAll(tasks);
		ConcurrentUtils.awaitFutures(futures);
		executorService.shutdown();
		executorService.awaitTermination(1, TimeUnit.DAYS);

		conveyor.sync.acquire();
		conveyor.shutdown();
	}

	static final int RUNNING = 0;
	static final int SHUTDOWN  = 1;

	/**
	 * Producer contexts open their own ConnectionSet from setup, while worker contexts come from
	 * the given factory.
	 */
	public static abstract class AbstractConveyor<T, C extends ThreadContext> extends Conveyor<T, ConveyorContext<T>, C> {
		private final DefaultServerSetup setup;

		public AbstractConveyor(int count, int queueSize, int batchSize, final DefaultServerSetup setup, ThreadContextFactory<C> factory) {
			super(count, queueSize, batchSize, factory);
			this.setup = setup;
		}

		@Override
		public ConveyorContext<T> newThreadContext() {
			return new ConveyorContext<>(ConnectionSet.newInstance(setup, true), this);
		}
	}

	/**
	 * Producer and worker contexts each open their own ConnectionSet from the same setup; workers
	 * get a plain DefaultContext.
	 */
	public static abstract class DefaultConveyor<T> extends Conveyor<T, ConveyorContext<T>, DefaultContext> {
		private final DefaultServerSetup setup;

		public DefaultConveyor(int count, int queueSize, int batchSize, final DefaultServerSetup setup) {
			super(count, queueSize, batchSize, new ThreadContextFactory<DefaultContext>() {
				@Override
				public DefaultContext newThreadContext() {
					return new DefaultContext(ConnectionSet.newInstance(setup, true));
				}
			});
			this.setup = setup;
		}

		@Override
		public ConveyorContext<T> newThreadContext() {
			return new ConveyorContext<>(ConnectionSet.newInstance(setup, true), this);
		}
	}
}
