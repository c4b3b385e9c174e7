/*
 * Thread base whose shutdown clears the volatile working flag for subclasses to poll.
 */
package ru.seltevo.common;

public abstract class StopableThread extends Thread
{
	protected volatile boolean working = true;

	public void shutdown()
	{
		working = false;
	}
}
