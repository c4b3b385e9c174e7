package ru.seltevo.bgbilling.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Statement;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import ru.seltevo.test.AdminClient;
import ru.seltevo.test.TestServer;

/**
 * A1, A2, A3, A9 from the client (the licence screen shows that the server has no licence file): the started server (TestServer) and the client (BGClient, driven by AdminScreensDriver in
 * its own JVM on an Xvfb display); the screens open from the menu and show what the server sent.
 */
public class AdminScreensTest
{
	@Test
	void administrationScreensFromTheMenu()
		throws Exception
	{
		String url = TestServer.url() + "/executer";
		try( Connection con = AdminClient.db(); Statement st = con.createStatement() )
		{
			st.executeUpdate( "INSERT INTO periodic_error (dt, `key`, title, text) VALUES (NOW(), 'task.9', 'Задача 9', 'нет связи')" );
			// the whole menu for admin (other tests of the shared server hide items of it)
			st.executeUpdate( "DELETE FROM user_menu WHERE uid=1" );
		}
		HttpClient.newHttpClient().send( HttpRequest.newBuilder( URI.create( TestServer.url() + "/webexecuter?ct=json&user=100&pswd=secret&module=contract.basic&action=Balance" ) ).build(),
			HttpResponse.BodyHandlers.ofString() );
		int n = 120;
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
			Path dir = Files.createTempDirectory( "admin-client" );
			Files.createDirectories( dir.resolve( ".bgbilling" ) );
			Files.writeString( dir.resolve( ".bgbilling/config" ), "db.server.0.url=" + url + "\n" );
			ProcessBuilder builder = new ProcessBuilder( Paths.get( System.getProperty( "java.home" ), "bin", "java" ).toString(), "-Duser.home=" + dir,
				"-cp", System.getProperty( "java.class.path" ), AdminScreensDriver.class.getName() );
			builder.environment().put( "DISPLAY", ":" + n );
			Process client = builder.directory( dir.toFile() ).redirectErrorStream( true ).redirectOutput( dir.resolve( "client.out" ).toFile() ).start();
			if( !client.waitFor( 5, TimeUnit.MINUTES ) )
				client.destroyForcibly();
			String out = Files.readString( dir.resolve( "client.out" ), StandardCharsets.UTF_8 );
			assertEquals( 0, client.exitValue(), out );
			assertTrue( out.contains( "USERS: admin" ), out );
			assertTrue( out.contains( "ROLE: Укажите название для роли!" ), out );
			assertTrue( out.contains( "LICENSE: ERROR:" ) && out.contains( "lic.properties" ), out );
			assertTrue( out.contains( "PERIODIC ERRORS: " ), out );
			assertTrue( out.contains( "WEB LOGONS: Время=" ) && out.contains( "Договор=100;" ), out );
		}
		finally
		{
			xvfb.destroyForcibly();
		}
	}
}
