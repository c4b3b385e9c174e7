package ru.seltevo.bgbilling.kernel.task.server.emun;

/**
 * Where a running scheduler task is in its run.
 */
public enum TaskStatus
{
	/**
	 * Declared in the order a run goes through them.
	 */
	STATUS_NOTSTARTED,
	STATUS_WORKING,
	STATUS_FINISHED
}
