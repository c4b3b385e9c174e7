package seltevo.billing.server.load;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import seltevo.billing.server.load.bean.Source;
import ru.seltevo.test.Console;

/**
 * FTPLoader against an FTP server on this machine's loopback (Apache FtpServer, anonymous login): its main looks up
 * pub/gavno/file1 on localhost:21, and a loader takes an hour's zip of a source from the server.
 */
public class FTPLoaderTest
{
	private static FtpServer server( Path root, int port )
		throws Exception
	{
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		// Only the loopback address is bound.
		listener.setServerAddress( "127.0.0.1" );
		listener.setPort( port );
		factory.addListener( "default", listener.createListener() );
		factory.setUserManager( new PropertiesUserManagerFactory().createUserManager() );
		BaseUser user = new BaseUser();
		user.setName( "anonymous" );
		user.setHomeDirectory( root.toString() );
		// WritePermission grants the anonymous user write access under root.
		user.setAuthorities( List.of( new WritePermission() ) );
		factory.getUserManager().save( user );
		FtpServer server = factory.createServer();
		server.start();
		return server;
	}

	@Test
	public void mainFindsTheFileAndALoaderTakesAnHour( @TempDir Path root )
		throws Exception
	{
		// The file main looks up: pub/gavno/file1, five bytes long.
		Files.createDirectories( root.resolve( "pub/gavno" ) );
		Files.writeString( root.resolve( "pub/gavno/file1" ), "12345" );
		// Month index 2 is March, so this hour maps to data/2024/03/05_14.zip on the server.
		Calendar hour = new GregorianCalendar( 2024, Calendar.MARCH, 5, 14, 0 );
		Files.createDirectories( root.resolve( "data/2024/03" ) );
		// A zip signature plus three bytes; the test compares only bytes and size.
		byte[] zip = { 'P', 'K', 3, 4, 0, 0, 7 };
		Files.write( root.resolve( "data/2024/03/05_14.zip" ), zip );

		FtpServer server = server( root, 21 );
		try
		{
			// main prints the two root entries in either order, then a long listing of file1 with
			// size 5, then its bare name.
			String[] lines = Console.capture( () -> FTPLoader.main( new String[0] ) ).trim().split( "\n" );
			assertEquals( List.of( "data", "pub" ), List.of( lines[0], lines[1] ).stream().sorted().toList() );
			assertTrue( lines[2].matches( "-rw\\S* +1 user group +5 .* file1" ), lines[2] );
			assertEquals( "file1", lines[3] );

			Source source = new Source();
			source.setId( 7 );
			// Host, port and remote directory in one string.
			source.setHostOrDir( "127.0.0.1:21/data" );
			source.setUser( "anonymous" );
			// The target name joins source id 7 and the hour: 7_2024_03_05_14.zip in root.
			FTPLoader loader = new FTPLoader( 1, source, new FileInfo( hour ), root.toString() );
			// join waits for the load to finish before its result is read.
			loader.join();
			assertTrue( loader.isLoad() );
			assertEquals( zip.length, loader.getFileInfo().getSourceSize() );
			assertArrayEquals( zip, Files.readAllBytes( root.resolve( "7_2024_03_05_14.zip" ) ) );

			// an hour that the server does not have is not loaded
			hour.add( Calendar.HOUR_OF_DAY, 1 );
			loader = new FTPLoader( 2, source, new FileInfo( hour ), root.toString() );
			loader.join();
			assertFalse( loader.isLoad() );
		}
		finally
		{
			server.stop();
		}
	}
}
