/*
 * Seeds the server through ScriptsTestSetup's service ports with a scheduler task, a script
 * library, a global script and an event script. It then runs ScriptScreensDriver in its own client
 * JVM and checks that each screen printed what was seeded.
 */
package ru.seltevo.bgbilling.client;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import ru.seltevo.bgbilling.kernel.script.ScriptsTestSetup;
import ru.seltevo.bgbilling.kernel.script.common.bean.EventScriptLink;
import ru.seltevo.bgbilling.kernel.script.common.bean.GlobalScriptLink;
import ru.seltevo.bgbilling.kernel.script.common.bean.ScriptLibrary;
import ru.seltevo.bgbilling.kernel.script.common.service.EventScriptService;
import ru.seltevo.bgbilling.kernel.script.common.service.GlobalScriptService;
import ru.seltevo.bgbilling.kernel.script.common.service.ScriptService;
import ru.seltevo.bgbilling.kernel.script.server.task.TimerEventGenerator;
import ru.seltevo.bgbilling.kernel.task.common.bean.LightweightTaskData;
import ru.seltevo.bgbilling.kernel.task.common.service.SchedulerService;

/**
 * The script and scheduler screens from the client: the started server (TestServer) with a scheduler task, a script
 * library, a global script and an event script, and the client (BGClient, driven by ScriptScreensDriver in its own JVM
 * on an Xvfb display); the screens open from the menu and show what the server sent.
 */
public class ScriptScreensTest
{
	@Test
	void scriptScreensFromTheMenu()
		throws Exception
	{
		LightweightTaskData task = new LightweightTaskData();
		task.setModuleId( 0 );
		// The task uses the kernel's timer event generator, whose title the TASKS line is expected
		// to show.
		task.setClassName( TimerEventGenerator.class.getName() );
		ScriptsTestSetup.port( SchedulerService.class ).updateTask( task );
		ScriptLibrary library = new ScriptLibrary();
		library.setId( -1 );
		library.setName( "screenlib" );
		library.setTitle( "Библиотека экрана" );
		library.setScript( "x = 1;" );
		// The library's name, not its title, is what the LIBRARIES check looks for.
		ScriptsTestSetup.port( ScriptService.class ).update( library );
		GlobalScriptLink global = new GlobalScriptLink();
		global.setTitle( "Глобальный для экрана" );
		global.setClassName( "test.scripts.Screen" );
		ScriptsTestSetup.port( GlobalScriptService.class ).updateGlobalScriptLink( global );
		EventScriptLink event = new EventScriptLink();
		event.setTitle( "Событие для экрана" );
		event.setClassName( "test.scripts.Screen" );
		event.setEventKey( "0_ru.seltevo.bgbilling.kernel.event.events.TimerEvent" );
		event.setScriptId( -1 );
		// Global and event scripts share the class name; each is found on its screen by its own
		// title.
		ScriptsTestSetup.port( EventScriptService.class ).updateEventScriptLink( event );

		// ScreensClient returns the driver's output only after the driver exits with 0.
		String out = ScreensClient.run( ScriptScreensDriver.class, 140, "scripts-client" );
		assertTrue( out.contains( "TASKS: " ) && out.contains( "Генерация событий по таймеру" ), out );
		// Twelve is the number of task classes the new-task editor lists, and the name is the
		// first of them alphabetically.
		assertTrue( out.contains( "TASK EDITOR: Валидация балансов (12)" ), out );
		assertTrue( out.contains( "LIBRARIES: " ) && out.contains( "screenlib" ), out );
		assertTrue( out.contains( "GLOBAL SCRIPTS: " ) && out.contains( "Глобальный для экрана" ), out );
		// ContractScriptLogPanel is the class of the page that globalScriptLogs finds selected on
		// the log tab.
		assertTrue( out.contains( "GLOBAL SCRIPT LOGS: ContractScriptLogPanel" ), out );
		assertTrue( out.contains( "EVENT SCRIPTS: " ) && out.contains( "Событие для экрана" ), out );
		// Event publishing and dynamic code are checked only for their screens opening.
		assertTrue( out.contains( "MQ: PublishEventPanel" ), out );
		assertTrue( out.contains( "DYNAMIC CODE: DynamicCodeLibraryPanel" ), out );
	}
}
