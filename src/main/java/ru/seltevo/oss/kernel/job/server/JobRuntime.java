/*
 * Holds one job's definition under a fixed id and runs it as a Callable. setJob replaces the
 * definition under the write lock, while each call runs a fresh job instance under the read lock.
 * Runs can therefore overlap one another, but a redefinition waits for them to finish and holds
 * off new ones.
 */
package ru.seltevo.oss.kernel.job.server;

import java.util.concurrent.Callable;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.Preferences;

public class JobRuntime
	implements Callable<Object>
{
	public final JobScheduler jobExecutor;

	public final long id;

	private Class<?> jobClass;
	private boolean persistent;
	private boolean concurrent;
	private String paramsString;
	private ParameterMap params;
	/**
	 * version: -- номер версии задания
	 */
	private long version;

	private final Lock runLock;
	private final Lock lock;

	public JobRuntime(final JobScheduler jobExecutor, long id) {
		this.jobExecutor = jobExecutor;
		this.id = id;

		ReadWriteLock readWriteLock = new ReentrantReadWriteLock();
		runLock = readWriteLock.readLock();
		lock = readWriteLock.writeLock();

	}

	void setJob(final Class<?> jobClass, final boolean persistent, final boolean concurrent, final ParameterMap data, final String dataString, final long version) {
		lock.lock();
		try {
			this.jobClass = jobClass;
			this.persistent = persistent;
			this.concurrent = concurrent;
			this.paramsString =  dataString;
			// A parsed map given by the caller wins; otherwise the string is parsed as
			// newline-separated Preferences.
			if (data != null) {
				this.params = data;
			} else {
				this.params = new Preferences(dataString, "\n");
			}
			this.version = version;
		} finally {
			lock.unlock();
		}
	}

	@Override
	public Object call() throws Exception {
		// The job class needs an accessible no-argument constructor, and a new instance is made
		// for every run.
		Object jobInstance = this.jobClass.newInstance();
		runLock.lock();
		try {
			return callImpl(jobInstance);
		} finally {
			runLock.unlock();
		}
	}

	/**
	 * A Callable job's result is returned. Any other class is cast to Runnable and yields null, so
	 * a class that is neither fails with ClassCastException.
	 */
	private Object callImpl(final Object jobInstance)
			throws Exception
	{
		if (jobInstance instanceof Callable) {
			return ((Callable<?>)jobInstance).call();
		}
		((Runnable)jobInstance).run();
		return null;
	}

	public Class<?> getJobClass() {
		return jobClass;
	}

	public boolean isPersistent() {
		return this.persistent;
	}

	public boolean isConcurrent() {
		return this.concurrent;
	}

	public String getParamsString() {
		return this.paramsString;
	}

	public ParameterMap getParams() {
		return this.params;
	}

	public long getVersion() {
		return this.version;
	}
}
