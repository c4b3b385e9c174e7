package ru.seltevo.test;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * A server home for a command-line tool: data/ copied from home/data, with the test database as its base and the
 * settings that a test adds. run starts the tool's main as its users start it: in a JVM of its own, in this home.
 */
public class ServerHome
{
	public final Path dir;

	/**
	 * Files.copy does not replace existing files, so dir must not already hold a data/ with the
	 * same names. Each home needs a fresh directory.
	 */
	public ServerHome( Path dir, String... settings )
		throws IOException
	{
		this.dir = dir;
		Files.createDirectories( dir.resolve( "data" ) );
		for( File file : new File( "home/data" ).listFiles() )
		{
			Files.copy( file.toPath(), dir.resolve( "data" ).resolve( file.getName() ) );
		}
		// a later line of a key wins
		Path properties = dir.resolve( "data/data.properties" );
		// db.url goes after the copied file's own lines, so it beats the value from home. The
		// test's settings come last, so they can override even db.url.
		Files.writeString( properties, Files.readString( properties, StandardCharsets.UTF_8 ) + "\ndb.url=" + TestDatabase.URL + "\n"
			+ String.join( "\n", settings ) + "\n", StandardCharsets.UTF_8 );
	}

	/**
	 * @return what the tool printed
	 */
	public String run( String mainClass, String... args )
		throws Exception
	{
		Process process = start( true, mainClass, args );
		process.waitFor( 1, TimeUnit.MINUTES );
		return Files.readString( dir.resolve( "out.txt" ), StandardCharsets.UTF_8 );
	}

	/**
	 * Starts the tool, its output going to out.txt of the home.
	 *
	 * @param exit whether its JVM ends when its main returns
	 */
	public Process start( boolean exit, String mainClass, String... args )
		throws Exception
	{
		// Creates the test database on first use, before the tool's JVM reads db.url from this
		// home.
		TestDatabase.connection().close();
		// The tool's JVM starts in ServerHome.main, which wraps the tool's main. The time zone is
		// passed on so both JVMs use the same zone.
		List<String> command = new ArrayList<>( List.of( System.getProperty( "java.home" ) + "/bin/java", "-Dtool.exit=" + exit,
			"-Duser.timezone=" + TimeZone.getDefault().getID(), "-cp",
			System.getProperty( "java.class.path" ), ServerHome.class.getName(), mainClass ) );
		command.addAll( Arrays.asList( args ) );
		return new ProcessBuilder( command ).directory( dir.toFile() ).redirectErrorStream( true ).redirectOutput( dir.resolve( "out.txt" ).toFile() ).start();
	}

	/**
	 * In the tool's JVM: its main, then (tool.exit) the end of the JVM, which the threads of the pools and of the
	 * message queue would hold for a while.
	 */
	public static void main( String[] args )
		throws Throwable
	{
		// The cast to Object passes the array as the single argument of main rather than spreading
		// it as varargs. Exceptions from main arrive wrapped in InvocationTargetException.
		Class.forName( args[0] ).getMethod( "main", String[].class ).invoke( null, (Object)Arrays.copyOfRange( args, 1, args.length ) );
		if( Boolean.getBoolean( "tool.exit" ) )
		{
			System.exit( 0 );
		}
	}
}
