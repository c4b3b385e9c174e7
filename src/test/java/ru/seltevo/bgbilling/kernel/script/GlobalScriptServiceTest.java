/*
 * Compiles a GlobalScriptBase subclass through DynamicCodeService, links it by title and runs it
 * directly. It then runs it through a GlobalScriptTimer task of the scheduler, executed by a
 * separate scheduler process. Each run's output is read back from the global script log, filtered
 * to the current day and the link's title, so run counts can be compared. The other two tests
 * check compile errors and compiling generated code.
 */
package ru.seltevo.bgbilling.kernel.script;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;
import java.util.List;

import jakarta.xml.ws.Holder;

import org.junit.jupiter.api.Test;

import ru.seltevo.bgbilling.kernel.dynamic.common.bean.CompilationResult;
import ru.seltevo.bgbilling.kernel.dynamic.common.bean.GeneratorOptions;
import ru.seltevo.bgbilling.kernel.dynamic.common.service.DynamicCodeService;
import ru.seltevo.bgbilling.kernel.script.common.bean.GlobalScriptLink;
import ru.seltevo.bgbilling.kernel.script.common.bean.GlobalScriptLog;
import ru.seltevo.bgbilling.kernel.script.common.service.GlobalScriptService;
import ru.seltevo.bgbilling.kernel.script.server.task.GlobalScriptTimer;
import ru.seltevo.bgbilling.kernel.task.common.bean.LightweightTaskData;
import ru.seltevo.bgbilling.kernel.task.common.bean.SchedulerTaskLog;
import ru.seltevo.bgbilling.kernel.task.common.bean.TaskStatus;
import ru.seltevo.bgbilling.kernel.task.common.service.SchedulerService;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;

/**
 * Global scripts written as dynamic classes: the source is saved and compiled by the server (DynamicCodeService),
 * linked as a global script and run (GlobalScriptService), then run again by the scheduler's task, each run logged.
 */
public class GlobalScriptServiceTest
{
	private static final String SOURCE = "package test.scripts;\n"
		+ "public class Hello extends ru.seltevo.bgbilling.kernel.script.server.dev.GlobalScriptBase {\n"
		+ "  public void execute( ru.seltevo.bgbilling.server.util.Setup setup, ru.seltevo.common.sql.ConnectionSet set ) {\n"
		+ "    print( \"hello from \" + getClass().getSimpleName() );\n"
		+ "  }\n"
		+ "}\n";

	private static List<GlobalScriptLog> log( GlobalScriptService service )
		throws Exception
	{
		// Period from now to now with the title filter and the first page of 10; the checks below
		// count only this title's entries.
		return service.getGlobalScriptLogList( new Period( new Date(), new Date() ), "Привет", new Holder<>( new Page( 1, 10 ) ) );
	}

	@Test
	public void compiledScriptRunsAtOnceAndFromTheScheduler()
		throws Exception
	{
		DynamicCodeService code = ScriptsTestSetup.port( DynamicCodeService.class );
		code.updateSource( "test.scripts.Hello", SOURCE );
		CompilationResult result = code.compile( "test.scripts.Hello" );
		assertTrue( result.getErrors().isEmpty(), () -> result.getErrors().get( 0 ).getMessage() );

		GlobalScriptService service = ScriptsTestSetup.port( GlobalScriptService.class );
		// The compiled class is listed among implementations of the service's script interface,
		// which shows the compile registered it.
		assertTrue( code.getClassNamesByInterface( service.getInterfaceName() ).contains( "test.scripts.Hello" ) );
		GlobalScriptLink link = new GlobalScriptLink();
		link.setTitle( "Привет" );
		link.setClassName( "test.scripts.Hello" );
		service.updateGlobalScriptLink( link );
		// updateGlobalScriptLink returns nothing, so the link is read back by title to learn its
		// id.
		link = service.getGlobalScriptLinkList().stream().filter( l -> l.getTitle().equals( "Привет" ) ).findFirst().get();
		assertEquals( "test.scripts.Hello", link.getClassName() );

		String report = service.executeGlobalScript( link.getId() );
		assertTrue( report.contains( "hello from Hello" ), report );
		// The report returned to the caller is the same text stored as the run's log data.
		assertEquals( report, log( service ).get( 0 ).getData() );

		SchedulerService scheduler = ScriptsTestSetup.port( SchedulerService.class );
		LightweightTaskData task = new LightweightTaskData();
		task.setModuleId( 0 );
		task.setClassName( GlobalScriptTimer.class.getName() );
		// task.ids names the global script link the timer task runs.
		task.setParams( "task.ids=" + link.getId() );
		// not periodic: an enabled task without a schedule runs every minute
		task.setTaskStatus( TaskStatus.DISABLE );
		scheduler.updateTask( task );
		task = scheduler.getSchedulerTasks( "0" ).stream().filter( t -> GlobalScriptTimer.class.getName().equals( t.getClassName() ) ).findFirst().get();
		assertEquals( "Выполнение глобальных скриптов по таймеру", task.getTitle() );
		// immediateRun only queues the task; the active count is 1 before any scheduler process
		// exists.
		scheduler.immediateRun( task );
		assertEquals( 1, scheduler.getActiveTaskCount() );

		// The queued run is executed by this separate process, which is destroyed in finally even
		// when an assert fails.
		Process process = ScriptsTestSetup.startScheduler();
		try
		{
			List<SchedulerTaskLog> runs = List.of();
			// Polls up to 150 times at 200 ms, about 30 s, for the task's first log entry.
			for( int i = 0; i < 150 && runs.isEmpty(); i++ )
			{
				Thread.sleep( 200 );
				runs = scheduler.getTaskLog( task.getId(), new Period( new Date(), new Date() ), new Page( 1, 10 ) ).getList();
			}
			assertEquals( 1, runs.size() );
			// Two entries: the direct executeGlobalScript run and the scheduled one.
			assertEquals( 2, log( service ).size() );
			assertTrue( log( service ).get( 0 ).getData().contains( "hello from Hello" ) );
		}
		finally
		{
			process.destroy();
		}

		// the task goes with its log
		scheduler.deleteTask( task.getId() );
		// A period with no end; deleting the task must have removed its log entries too.
		assertTrue( scheduler.getTaskLog( task.getId(), new Period( new Date(), null ), new Page( 1, 10 ) ).getList().isEmpty() );
	}

	@Test
	public void sourceThatDoesNotCompileGivesItsErrors()
		throws Exception
	{
		DynamicCodeService code = ScriptsTestSetup.port( DynamicCodeService.class );
		code.updateSource( "test.scripts.Broken", "package test.scripts;\npublic class Broken {\n  int x = ;\n}\n" );
		CompilationResult result = code.compile( "test.scripts.Broken" );
		assertFalse( result.getErrors().isEmpty() );
		// Error line numbers count from 1, matching the source line of the broken declaration.
		assertEquals( 3, result.getErrors().get( 0 ).getLine() );
		assertNotNull( result.getErrors().get( 0 ).getMessage() );
	}

	@Test
	public void classGeneratedForAnInterfaceCompiles()
		throws Exception
	{
		DynamicCodeService code = ScriptsTestSetup.port( DynamicCodeService.class );
		GeneratorOptions options = new GeneratorOptions();
		options.setFullClassName( "test.scripts.Names" );
		// List has static methods, a generic array (toArray) and wildcards (containsAll)
		options.getInterfaceNames().add( "java.util.List" );
		// The generated source for the List interface is saved and compiled like handwritten code,
		// so any generator mistake shows up as a compile error.
		code.updateSource( "test.scripts.Names", code.generateCode( options ) );
		CompilationResult result = code.compile( "test.scripts.Names" );
		assertTrue( result.getErrors().isEmpty(), () -> result.getErrors().get( 0 ).getMessage() );
	}
}
