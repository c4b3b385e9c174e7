/*
 * Tests the job scheduler runtime in two ways. One test checks that a calendar trigger timer
 * computes its next fire time. The other starts JobScheduler's main in a separate server process
 * and polls the database until all 20000 triggers it stores have fired once, then drops the two
 * tables that process creates.
 */
package ru.seltevo.oss.kernel.job.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.seltevo.test.ServerHome;
import ru.seltevo.test.TestDatabase;

/**
 * JobScheduler's main, from a server home on the test database: 8 threads store 20000 jobs of the "tariff_option"
 * scheduler for 30 seconds on, and the scheduler fires each once.
 */
public class JobSchedulerTest
{
	/**
	 * Returns the first column of the first row, or -1 when the query returns no row.
	 */
	private static int count( Statement st, String query )
		throws Exception
	{
		try( ResultSet rs = st.executeQuery( query ) )
		{
			return rs.next() ? rs.getInt( 1 ) : -1;
		}
	}

	@Test
	public void aCalendarTriggerWaitsForItsMonthInTheNextYear()
	{
		JobTriggerRuntime trigger = new JobTriggerRuntime( null, null, 1, null );
		// CalendarJobTriggerTimer is an inner class, so it is created on a trigger instance.
		JobTriggerRuntime.CalendarJobTriggerTimer june = trigger.new CalendarJobTriggerTimer( "month=5" );
		// With 0-based months, "month=5" is the sixth month; from a time in month index 6 it has
		// passed this year, so the next fire is the first day of month index 5 in the next year,
		// at midnight.
		long after = new GregorianCalendar( 2026, 6, 15, 10, 0, 0 ).getTimeInMillis();
		assertEquals( new GregorianCalendar( 2027, 5, 1 ).getTimeInMillis(), june.next( after, 0 ) );
	}

	@Test
	public void theStoredJobsAreFiredOnTime( @TempDir Path dir )
		throws Exception
	{
		Process process = new ServerHome( dir ).start( false, JobScheduler.class.getName() );
		try( Connection con = TestDatabase.connection(); Statement st = con.createStatement() )
		{
			int fired = 0;
			// Polls once a second for up to 300 seconds. The trigger table is looked up in
			// information_schema first because the started process creates it, and until it exists
			// fired stays 0.
			for( int i = 0; i < 300 && fired < 20000; i++ )
			{
				Thread.sleep( 1000 );
				if( count( st, "SELECT COUNT(*) FROM information_schema.tables WHERE table_schema=DATABASE() AND table_name='tariff_option_job_trigger'" ) == 1 )
				{
					// A trigger counts as fired when it has fired exactly once, has no next time
					// left, and last fired no earlier than its start.
					fired = count( st, "SELECT COUNT(*) FROM tariff_option_job_trigger WHERE fireCount=1 AND fireTimeNextMillis=0 AND fireTimePrevMillis>=timeFromMillis" );
				}
			}
			assertEquals( 20000, fired );
			// Each fired trigger must have one job row of class MyJob.
			assertEquals( 20000, count( st, "SELECT COUNT(*) FROM tariff_option_job WHERE className='" + JobScheduler.MyJob.class.getName() + "'" ) );
		}
		finally
		{
			// The process is stopped and both tables are dropped even when an assertion fails, so
			// a later run starts without them.
			process.destroy();
			try( Connection con = TestDatabase.connection(); Statement st = con.createStatement() )
			{
				st.executeUpdate( "DROP TABLE IF EXISTS tariff_option_job, tariff_option_job_trigger" );
			}
		}
	}
}
