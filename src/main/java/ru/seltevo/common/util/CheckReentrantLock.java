/*
 * Extends ReentrantLock so that a lock held too long is reported instead of blocking silently. On
 * timeout it logs or throws exceptions whose stack traces are the owner thread's current stack,
 * and toString gives the name with the identity hash so locks can be told apart in these messages.
 */
package ru.seltevo.common.util;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * ReentrantLock lock/unlock watchdog
 */
public class CheckReentrantLock extends ReentrantLock {
	private static final Logger logger = LogManager.getLogger();
	private StackTraceElement[] trace;
	private String name = "";

	protected CheckReentrantLock() {
	}

	public CheckReentrantLock(String name) {
		this.name = name;
	}

	@Override
	public void lock() {
		try {
			// First waits 15 seconds; on timeout it logs the owner's stack, then waits 45 more, so
			// lock() throws a RuntimeException after about 60 seconds in all.
			if (!super.tryLock(15, TimeUnit.SECONDS)) {
				Thread ownerThread = getOwner();
				RuntimeException exception = null;
				if (trace != null) {
					exception = new RuntimeException("Trace: " + ownerThread, exception);
					exception.setStackTrace(trace);
					RuntimeException ex = new RuntimeException();
					ex.setStackTrace(trace);
					logger.warn("Object is locked by", ex);
				}
				if (ownerThread != null) {
					exception = new RuntimeException("OwnerThread: " + ownerThread, exception);
					exception.setStackTrace(ownerThread.getStackTrace());
				}
				logger.warn("Lock wait timeout (waiting next 15s)", new RuntimeException("Lock wait timeout for " + this, exception));
				if (!super.tryLock(45, TimeUnit.SECONDS)) {
					throw new RuntimeException("Lock wait timeout for " + this, exception);
				}
			}
		} catch (InterruptedException e) {
			// Rethrown unchecked because lock() cannot declare InterruptedException.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void unlock() {
		try {
			// Logs an unlock by a thread that does not hold the lock; the finally still calls
			// ReentrantLock.unlock, which then throws IllegalMonitorStateException.
			if (!super.isHeldByCurrentThread()) {
				logger.error("Excess unlock", new RuntimeException());
			}
		} finally {
			super.unlock();
		}
	}

	public void tryLockEx(final long timeout, final TimeUnit unit) throws InterruptedException {
		// Unlike lock(), makes one timed attempt and throws at once on timeout.
		if (!super.tryLock(timeout, unit)) {
			Thread ownerThread = getOwner();
			RuntimeException exception = null;
			if (ownerThread != null) {
				exception = new RuntimeException("OwnerThread: " + ownerThread, exception);
				exception.setStackTrace(ownerThread.getStackTrace());
			}
			throw new RuntimeException("Lock wait timeout for " + this, exception);
		}
	}

	@Override
	public String toString() {
		return name + "@" + System.identityHashCode(this);
	}
}
