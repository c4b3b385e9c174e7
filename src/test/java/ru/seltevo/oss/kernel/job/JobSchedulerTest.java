/*
 * Schedules two NoteJob runs one second ahead through the "test" JobScheduler and cancels the
 * second. Each run reads its "note" parameter from the JobContext in ThreadContext and appends it
 * to RUNS, so the test expects only "run" to appear. ScriptsTestSetup.setup() runs before the
 * scheduler is obtained.
 */
package ru.seltevo.oss.kernel.job;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

import ru.seltevo.bgbilling.kernel.script.ScriptsTestSetup;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.oss.kernel.job.server.JobContext;
import ru.seltevo.oss.kernel.job.server.JobScheduler;
import ru.seltevo.common.worker.ThreadContext;

/**
 * Jobs kept in the database (JobScheduler): a job runs at its time with its parameters; a cancelled one does not.
 */
public class JobSchedulerTest
{
	/**
	 * A CopyOnWriteArrayList, because the job appends to it while the test thread polls it.
	 */
	static final List<String> RUNS = new CopyOnWriteArrayList<>();

	/** Notes the parameter it is run with. */
	public static class NoteJob
		implements Callable<Object>
	{
		@Override
		public Object call()
		{
			RUNS.add( ThreadContext.get( JobContext.class ).getJobParams().get( "note", "" ) );
			return null;
		}
	}

	@Test
	public void jobRunsAtItsTimeUnlessCancelled()
		throws Exception
	{
		ScriptsTestSetup.setup();
		JobScheduler scheduler = JobScheduler.getInstance( "test", 0 );
		Date soon = new Date( System.currentTimeMillis() + 1000 );
		scheduler.schedule( NoteJob.class, new ParameterMap.DefaultParameterMap( Map.of( "note", "run" ) ), soon );
		// schedule returns the job id, which cancel takes.
		long cancelled = scheduler.schedule( NoteJob.class, new ParameterMap.DefaultParameterMap( Map.of( "note", "cancelled" ) ), soon );
		scheduler.cancel( cancelled );

		// Polls up to 50 times at 200 ms, about ten seconds in all, until a run is noted. It then
		// waits one more second so that a cancelled job that fired anyway would also show.
		for( int i = 0; i < 50 && RUNS.isEmpty(); i++ )
		{
			Thread.sleep( 200 );
		}
		Thread.sleep( 1000 );
		assertEquals( List.of( "run" ), RUNS );
	}
}
