package ru.seltevo.bgbilling.client;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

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
import ru.seltevo.test.TestServer;

/**
 * P1-P6 from the client: the started server (TestServer) with a scheduler task, a script library, a global script
 * and an event script, and the client (BGClient, driven by ScriptScreensDriver in its own JVM on an Xvfb display);
 * the screens open from the menu and show what the server sent.
 */
public class ScriptScreensTest
{
	@Test
	void scriptScreensFromTheMenu()
		throws Exception
	{
		String url = TestServer.url() + "/executer";
		LightweightTaskData task = new LightweightTaskData();
		task.setModuleId( 0 );
		task.setClassName( TimerEventGenerator.class.getName() );
		ScriptsTestSetup.port( SchedulerService.class ).updateTask( task );
		ScriptLibrary library = new ScriptLibrary();
		library.setId( -1 );
		library.setName( "screenlib" );
		library.setTitle( "Библиотека экрана" );
		library.setScript( "x = 1;" );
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
		ScriptsTestSetup.port( EventScriptService.class ).updateEventScriptLink( event );

		int n = 140;
		while( new File( "/tmp/.X11-unix/X" + n ).exists() || new File( "/tmp/.X" + n + "-lock" ).exists() )
			n++;
		Process xvfb = new ProcessBuilder( "Xvfb", ":" + n, "-screen", "0", "1280x1024x24" ).redirectErrorStream( true )
			.redirectOutput( ProcessBuilder.Redirect.DISCARD ).start();
		try
		{
			while( !new File( "/tmp/.X11-unix/X" + n ).exists() )
			{
				assertTrue( xvfb.isAlive(), "Xvfb :" + n );
				Thread.sleep( 200 );
			}
			Path dir = Files.createTempDirectory( "scripts-client" );
			Files.createDirectories( dir.resolve( ".bgbilling" ) );
			Files.writeString( dir.resolve( ".bgbilling/config" ), "db.server.0.url=" + url + "\n" );
			ProcessBuilder builder = new ProcessBuilder( Paths.get( System.getProperty( "java.home" ), "bin", "java" ).toString(), "-Duser.home=" + dir,
				"-cp", System.getProperty( "java.class.path" ), ScriptScreensDriver.class.getName() );
			builder.environment().put( "DISPLAY", ":" + n );
			Process client = builder.directory( dir.toFile() ).redirectErrorStream( true ).redirectOutput( dir.resolve( "client.out" ).toFile() ).start();
			if( !client.waitFor( 5, TimeUnit.MINUTES ) )
				client.destroyForcibly();
			String out = Files.readString( dir.resolve( "client.out" ), StandardCharsets.UTF_8 );
			assertEquals( 0, client.exitValue(), out );
			assertTrue( out.contains( "TASKS: " ) && out.contains( "Генерация событий по таймеру" ), out );
			assertTrue( out.contains( "TASK EDITOR: Валидация балансов (12)" ), out );
			assertTrue( out.contains( "LIBRARIES: " ) && out.contains( "screenlib" ), out );
			assertTrue( out.contains( "GLOBAL SCRIPTS: " ) && out.contains( "Глобальный для экрана" ), out );
			assertTrue( out.contains( "EVENT SCRIPTS: " ) && out.contains( "Событие для экрана" ), out );
			assertTrue( out.contains( "MQ: PublishEventPanel" ), out );
			assertTrue( out.contains( "DYNAMIC CODE: DynamicCodeLibraryPanel" ), out );
		}
		finally
		{
			xvfb.destroyForcibly();
		}
	}
}
