/*
 * Puts scheduled classes and tasks with empty class and module into the test database, runs
 * TaskConverter in a server home under a temporary directory, and reads back each task's class and
 * module_id. The class name comes from scheduled_class; the module comes from a mid parameter, or
 * is 0 for a known kernel class. A task whose class is not recognised is reported in the output
 * and its row is left as it was.
 */
package ru.seltevo.bgbilling.kernel.task.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.seltevo.test.ServerHome;
import ru.seltevo.test.TestDatabase;

/**
 * TaskConverter, run from a server home on the test database, fills the class and module of the scheduled tasks.
 */
public class TaskConverterTest
{
	@Test
	public void theModuleComesFromMidOrTheKernelList( @TempDir Path dir )
		throws Exception
	{
		try( Connection con = TestDatabase.connection(); Statement st = con.createStatement() )
		{
			st.executeUpdate( "INSERT INTO scheduled_class (id, class, title) VALUES (901, 'seltevo.billing.server.contract.CleanerContract', 'cleaner'),"
				+ " (902, 'ru.seltevo.bgbilling.modules.call.server.Task', 'module task'), (903, 'com.example.Task', 'unknown task')" );
			// Params are lines split by CRLF; in task 902 mid=12 is on the second line, so the
			// converter looks past the first one.
			st.executeUpdate( "INSERT INTO scheduled_tasks (id, class_id, module_id, params) VALUES (901, 901, '', ''), (902, 902, '', 'x=1\r\nmid=12'), (903, 903, '', 'a=b'),"
				+ " (904, 902, '', 'mid=13')" );
			try
			{
				String out = new ServerHome( dir ).run( TaskConverter.class.getName() );
				// An unrecognised class is reported as its title followed by the class in
				// parentheses.
				assertTrue( out.contains( "unknown task(com.example.Task)" ), out );
				StringBuilder rows = new StringBuilder();
				try( ResultSet rs = st.executeQuery( "SELECT class, module_id FROM scheduled_tasks WHERE id>900 ORDER BY id" ) )
				{
					while( rs.next() )
					{
						rows.append( rs.getString( 1 ) ).append( ' ' ).append( rs.getString( 2 ) ).append( '|' );
					}
				}
				// Task 903 reads "null |": its class stays null and its module stays empty. Task
				// 904 shares class 902 yet gets 13 from its own mid, so the module is taken per
				// task.
				assertEquals( "seltevo.billing.server.contract.CleanerContract 0|ru.seltevo.bgbilling.modules.call.server.Task 12|null |"
					+ "ru.seltevo.bgbilling.modules.call.server.Task 13|", rows.toString() );
			}
			finally
			{
				// Tasks are removed before the classes they refer to; ids above 900 are used only
				// by this test.
				st.executeUpdate( "DELETE FROM scheduled_tasks WHERE id>900" );
				st.executeUpdate( "DELETE FROM scheduled_class WHERE id>900" );
			}
		}
	}
}
