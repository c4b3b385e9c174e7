package ru.seltevo.bgbilling.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import ru.seltevo.test.TestServer;

/**
 * Runs a screens driver (the real BGClient in its own JVM) against the started server on an Xvfb display of its own,
 * from the first free display at or after the given one, and hands back what the driver printed once it exited 0.
 */
class ScreensClient
{
	static String run( Class<?> driver, int display, String tempPrefix )
		throws Exception
	{
		int n = display;
		// Free displays are searched from the given number upward; one counts as taken when its
		// socket or its lock file exists.
		while( new File( "/tmp/.X11-unix/X" + n ).exists() || new File( "/tmp/.X" + n + "-lock" ).exists() )
			n++;
		Process xvfb = new ProcessBuilder( "Xvfb", ":" + n, "-screen", "0", "1280x1024x24" ).redirectErrorStream( true )
			.redirectOutput( ProcessBuilder.Redirect.DISCARD ).start();
		// Everything after the Xvfb start sits inside the try, so Xvfb is stopped even when the
		// client fails.
		try
		{
			while( !new File( "/tmp/.X11-unix/X" + n ).exists() )
			{
				assertTrue( xvfb.isAlive(), "Xvfb :" + n );
				Thread.sleep( 200 );
			}
			Path dir = Files.createTempDirectory( tempPrefix );
			Files.createDirectories( dir.resolve( ".bgbilling" ) );
			Files.writeString( dir.resolve( ".bgbilling/config" ), "db.server.0.url=" + TestServer.url() + "/executer\n" );
			ProcessBuilder builder = new ProcessBuilder( Paths.get( System.getProperty( "java.home" ), "bin", "java" ).toString(), "-Duser.home=" + dir,
				"-cp", System.getProperty( "java.class.path" ), driver.getName() );
			builder.environment().put( "DISPLAY", ":" + n );
			Process client = builder.directory( dir.toFile() ).redirectErrorStream( true ).redirectOutput( dir.resolve( "client.out" ).toFile() ).start();
			if( !client.waitFor( 5, TimeUnit.MINUTES ) )
				client.destroyForcibly().waitFor();
			String out = Files.readString( dir.resolve( "client.out" ), StandardCharsets.UTF_8 );
			assertEquals( 0, client.exitValue(), out );
			return out;
		}
		finally
		{
			// terminated, not killed, so that Xvfb removes its lock file
			xvfb.destroy();
		}
	}
}
