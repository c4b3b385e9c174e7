/*
 * Runs scheduled jobs for one name and module pair, with one shared instance per pair handed out
 * by init. The instance owns a scheduled thread pool and a JobStore. The store is loaded at
 * construction and reloaded by run on the same pool, and the public schedule and cancel calls are
 * passed straight to it. The pool's worker threads get their JobContext from newThreadContext.
 * MyJob and main form a load test.
 */
package ru.seltevo.oss.kernel.job.server;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.worker.ThreadContextFactory;
import ru.seltevo.common.worker.WorkerThreadFactory;

public class JobScheduler
	implements Runnable
	, ThreadContextFactory<JobContext>
{
	private static final Logger logger = LogManager.getLogger();

	private final Setup setup;

	private final int moduleId;
	private final JobStore jobStore;

	final ScheduledExecutorService scheduledExecutorService;

	/**
	 * The pool is built before the JobStore, which receives this scheduler, is created and loaded.
	 */
	JobScheduler(Setup setup, String name, int moduleId, int threadPoolSize) {
		this.setup = setup;
		this.moduleId = moduleId;

		scheduledExecutorService = Executors.newScheduledThreadPool(threadPoolSize, new WorkerThreadFactory("job-"+name, "jobExecutor", this));

		jobStore = new JobStore(setup, this, name, moduleId);
		jobStore.load();

		// With a fixed delay, the first reload comes one period after start and each later one a
		// period after the previous reload ends.
		long storeReloadPeriodMillis = storeReloadPeriodMillis();
		scheduledExecutorService.scheduleWithFixedDelay(this, storeReloadPeriodMillis, storeReloadPeriodMillis, TimeUnit.MILLISECONDS);
	}

	long storeReloadPeriodMillis() {
		return TimeUnit.HOURS.toMillis(1);
	}

	/**
	 * Two keys are equal when both name and module id match, and the hash mixes both, so the same
	 * name under another module gets its own scheduler.
	 */
	static class Key {
		final String name;
		final int moduleId;
		public Key(String name, int moduleId) {
			this.name = name;
			this.moduleId = moduleId;
		}
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + moduleId;
			result = prime * result + name.hashCode();
			return result;
		}
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			Key other = (Key) obj;
			if (moduleId != other.moduleId)
				return false;
			if (!name.equals(other.name))
				return false;
			return true;
		}
	}

	private static final Map<Key, JobScheduler> JOB_EXECUTOR_MAP = new HashMap<>();
	/**
	 * Synchronized because the plain HashMap is shared. An existing scheduler is returned as it
	 * is, so only the first call's pool size takes effect.
	 */
	public static synchronized JobScheduler init(final String name, final int moduleId, final int threadPoolSize) {
		Key key = new Key(name, moduleId);
		JobScheduler result = JOB_EXECUTOR_MAP.get(key);
		if (result != null) {
			return result;
		}
		result = new JobScheduler(Setup.getSetup(), name, moduleId, threadPoolSize);
		JOB_EXECUTOR_MAP.put(key, result);
		return result;
	}

	public static JobScheduler getInstance(final String name, final int moduleId) {
		return init(name, moduleId, 24);
	}

	@Override
	public void run() {
		try {
			jobStore.load();
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
		}
	}

	final ScheduledFuture<?> schedule(final Runnable jobTriggerRuntime, final long delay) {
		return scheduledExecutorService.schedule(jobTriggerRuntime, delay, TimeUnit.MILLISECONDS);
	}

	public long schedule(final Class<?> clazz, final ParameterMap params, final Date time)
		throws BGException
	{
		// The Date becomes epoch milliseconds for the store.
		return jobStore.schedule(clazz, params, time.getTime());
	}

	public long schedule(final Class<?> clazz, final ParameterMap params,
		String year, String month, String dayOfMonth, String dayOfWeek, String hour, String minute, String second)
		throws BGException
	{
		return jobStore.schedule(clazz, params, year, month, dayOfMonth, dayOfWeek, hour, minute, second);
	}

	public void cancel(final long jobId) {
		jobStore.cancel(jobId);
	}

	@Override
	public JobContext newThreadContext() {
		return new JobContext(setup, moduleId);
	}

	// test

	private static AtomicLong count = new AtomicLong();
	/**
	 * Counts down a shared counter and logs every tenth value.
	 */
	public static class MyJob
		implements Callable<Object>
	{
		@Override
		public Object call()
			throws Exception
		{
			long cnt = count.decrementAndGet();
			if (cnt % 10 == 0) {
				logger.debug(cnt);
			}
			return "Hello";
		}
	}

	public static void main(String[] args)
		throws BGException
	{
		Setup setup = new Setup("data", "data");
		Setup.setSetup(setup);

		final JobScheduler jobExecutor = getInstance("tariff_option", 0);

		int cc = 20000;
		int c = 8;
		// Eight threads each schedule 2500 jobs for 30 seconds ahead, 20000 in total, so the
		// counter set to 20000 reaches 0 once all have run.
		count.set(20000);
		Calendar calendar = new GregorianCalendar();
		calendar.add(Calendar.SECOND, 30);
		Date time = calendar.getTime();

		Runnable r = new Runnable()
		{
			public void run() {
				try {
					for(int i=0; i<2500; i++) {
						jobExecutor.schedule(MyJob.class, null, time);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};

		for (int i=0; i<c; i++) {
			new Thread(r).start();
		}

	}
}
