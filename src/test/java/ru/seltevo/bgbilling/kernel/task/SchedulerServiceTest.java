/*
 * Saves scheduler tasks through SchedulerService and reads them back two ways. reloaded looks in
 * RunTaskDataManager's reload list, the tasks the scheduler works from. getSchedulerTasks returns
 * the saved batch with its titles and dependent tasks. The service is taken from
 * ScriptsTestSetup.service in one test and from ScriptsTestSetup.port in another, and a third test
 * calls the admin action ShowScheduledTask. Each test removes the task rows it creates.
 */
package ru.seltevo.bgbilling.kernel.task;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

import ru.seltevo.bgbilling.kernel.script.ScriptsTestSetup;
import ru.seltevo.bgbilling.kernel.script.server.task.GlobalScriptTimer;
import ru.seltevo.bgbilling.kernel.task.common.bean.DependentTask;
import ru.seltevo.bgbilling.kernel.task.common.bean.LightweightTaskData;
import ru.seltevo.bgbilling.kernel.task.common.bean.TaskStatus;
import ru.seltevo.bgbilling.kernel.task.common.service.SchedulerService;
import ru.seltevo.bgbilling.kernel.task.server.bean.RunTaskDataManager;
import ru.seltevo.bgbilling.kernel.task.server.bean.TaskData;
import ru.seltevo.common.Utils;

/**
 * Scheduler tasks (SchedulerService): the schedule a saved task keeps for the scheduler, and batches of tasks.
 */
public class SchedulerServiceTest
{
	private static LightweightTaskData task()
	{
		// A minimal kernel task, module 0 with the global script timer class; the tests add
		// schedule or batch details.
		LightweightTaskData task = new LightweightTaskData();
		task.setModuleId( 0 );
		task.setClassName( GlobalScriptTimer.class.getName() );
		return task;
	}

	private static TaskData reloaded( int id )
		throws Exception
	{
		try( Connection con = ScriptsTestSetup.setup().getDBConnectionFromPool() )
		{
			// A task absent from the reload list gives null, which is how a disabled task shows
			// up.
			return new RunTaskDataManager( con ).getTaskDataForReload().stream().filter( t -> t.getId() == id ).findFirst().orElse( null );
		}
	}

	@Test
	public void periodicTaskRunsOnItsScheduleOnly()
		throws Exception
	{
		SchedulerService service = ScriptsTestSetup.service( SchedulerService.class );
		LightweightTaskData task = task();
		// Mondays and Wednesdays at 3 and 15 o'clock, minute 30
		task.setDayOfWeek( (int)Utils.packValues( Arrays.asList( "1", "3" ), 1 ) );
		task.setHour( (int)Utils.packValues( Arrays.asList( "3", "15" ), 0 ) );
		task.setMin( Utils.packValues( Arrays.asList( "30" ), 0 ) );
		// updateTask assigns the id that the reload and the delete below use.
		service.updateTask( task );

		TaskData data = reloaded( task.getId() );
		// 2024-01-03 is a Wednesday
		assertTrue( data.canWork( new GregorianCalendar( 2024, Calendar.JANUARY, 3, 15, 30 ) ) );
		// Only minute 30 is packed, so 15:31 does not fit.
		assertFalse( data.canWork( new GregorianCalendar( 2024, Calendar.JANUARY, 3, 15, 31 ) ) );
		// Hour 1 is not among 3 and 15.
		assertFalse( data.canWork( new GregorianCalendar( 2024, Calendar.JANUARY, 3, 1, 30 ) ) );
		// 4 January 2024 is a Thursday, outside Mondays and Wednesdays.
		assertFalse( data.canWork( new GregorianCalendar( 2024, Calendar.JANUARY, 4, 15, 30 ) ) );

		task.setTaskStatus( TaskStatus.DISABLE );
		service.updateTask( task );
		// Once disabled, the task is no longer in the reload list, so the scheduler does not run
		// it; the row remains until deleteTask.
		assertNull( reloaded( task.getId() ) );
		service.deleteTask( task.getId() );
	}

	@Test
	public void batchKeepsItsDependentTasks()
		throws Exception
	{
		SchedulerService service = ScriptsTestSetup.port( SchedulerService.class );
		LightweightTaskData batch = task();
		// The batch sits under module -2 with no class of its own; only its dependent tasks name a
		// class.
		batch.setModuleId( -2 );
		batch.setClassName( null );
		batch.setComment( "ночь" );
		DependentTask first = new DependentTask();
		first.setClassName( GlobalScriptTimer.class.getName() );
		first.setModuleId( 0 );
		DependentTask second = new DependentTask();
		second.setClassName( GlobalScriptTimer.class.getName() );
		second.setModuleId( 0 );
		// The second dependent task is saved disabled, and the test checks that this status
		// survives the save.
		second.setTaskStatus( TaskStatus.DISABLE );
		batch.setDependentTasks( Arrays.asList( first, second ) );
		service.updateTask( batch );

		// The batch is found among module -2's tasks by its comment, since other batches may
		// already be listed there.
		LightweightTaskData saved = service.getSchedulerTasks( "-2" ).stream().filter( t -> "ночь".equals( t.getComment() ) ).findFirst().get();
		// The batch title is built from the number of dependent tasks and the comment.
		assertEquals( "Пакетное задание (Задач: 2) => ночь", saved.getTitle() );
		// A dependent task's title is the one known for its class, not something set on the task
		// here.
		assertEquals( "Выполнение глобальных скриптов по таймеру", saved.getDependentTasks().get( 0 ).getTitle() );
		assertEquals( TaskStatus.DISABLE, saved.getDependentTasks().get( 1 ).getTaskStatus() );
		service.deleteTask( saved.getId() );
	}

	@Test
	public void oldTaskListShowsTaskOfMissingPlugin()
		throws Exception
	{
		try( Connection con = ScriptsTestSetup.serverDatabase(); Statement st = con.createStatement() )
		{
			// A task row whose module is the plugin id p77, for which nothing is loaded, and whose
			// class is x.Task.
			st.executeUpdate( "INSERT INTO scheduled_tasks (id, class, module_id) VALUES (950, 'x.Task', 'p77')" );
			try
			{
				String answer = ScriptsTestSetup.action( "admin", "ShowScheduledTask", "id=p77" );
				// The old list shows such a task with the placeholder title and the plugin id in
				// field f9.
				assertTrue( answer.contains( "f9=\"??? [ID#p77]\"" ), answer );
			}
			finally
			{
				// The row has the fixed id 950 in the server database, so it is deleted even when
				// the assertion fails.
				st.executeUpdate( "DELETE FROM scheduled_tasks WHERE id=950" );
			}
		}
	}
}
