package ru.seltevo.bgbilling.kernel.script;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import java.util.Map;

import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.kernel.container.service.server.ServiceFactory;
import ru.seltevo.bgbilling.kernel.container.ws.server.WSClient;
import ru.seltevo.bgbilling.kernel.dynamic.server.DynamicClassManager;
import ru.seltevo.bgbilling.kernel.dynamic.server.ReadWriteClassManager;
import ru.seltevo.bgbilling.kernel.task.server.TaskExecuter;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.bgbilling.server.util.UserMap;
import ru.seltevo.common.Preferences;
import ru.seltevo.common.sql.ConnectionSet;
import ru.seltevo.test.TestDatabase;
import ru.seltevo.test.TestServer;

/**
 * What the tests of scripts and the scheduler reach the program through: the test server's services over SOAP and
 * its old actions over HTTP, as the client calls them, with the test server's database; and, for the tests of the
 * rules inside, the server's setup in this process over the test database (the dynamic code compiled from a
 * temporary folder) with services as the server's own code gets them.
 */
public class ScriptsTestSetup
{
	/**
	 * Built once by setup() and shared by every service() call in this process.
	 */
	private static Setup setup;

	/**
	 * A service of the test server, called as the administrator.
	 */
	public static <T> T port( Class<T> iface )
		throws Exception
	{
		// Every port logs in as admin with password admin.
		return new WSClient( new Preferences( Map.of( "system.username", "admin", "system.password", "admin" ) ) )
			.getPort( TestServer.url() + "/executer", iface, 0 );
	}

	/**
	 * An old action of the test server, called as the administrator.
	 *
	 * @return the answer
	 */
	public static String action( String module, String action, String params )
		throws Exception
	{
		// The params are put into the URI as given, so the callers URL-encode the values
		// themselves.
		URI uri = URI.create( TestServer.url() + "/executer?user=admin&pswd=admin&module=" + module + "&action=" + action + "&" + params );
		return HttpClient.newHttpClient().send( HttpRequest.newBuilder( uri ).build(), HttpResponse.BodyHandlers.ofString() ).body();
	}

	/**
	 * Starts the scheduler as README says (TaskExecuter in home/), against the test server's database; the caller
	 * stops it.
	 */
	public static Process startScheduler()
		throws Exception
	{
		// The result is dropped. The call is made first so that whatever TestServer.url() prepares
		// is in place before the scheduler reaches its database.
		TestServer.url();
		int adminPort;
		// Port 0 lets the system pick a free port. The socket is closed again, so the scheduler
		// process can bind the port itself.
		try( ServerSocket socket = new ServerSocket( 0 ) )
		{
			adminPort = socket.getLocalPort();
		}
		List<String> command = List.of( Paths.get( System.getProperty( "java.home" ), "bin", "java" ).toString(), "-cp",
			System.getProperty( "surefire.test.class.path", System.getProperty( "java.class.path" ) ),
			"-Ddb.url=jdbc:mariadb://" + TestDatabase.HOST + "/" + TestServer.DB + "?sessionVariables=sql_mode=NO_ENGINE_SUBSTITUTION",
			"-Dru.seltevo.common.bootstrap.adminPort=" + adminPort, TaskExecuter.class.getName() );
		// The scheduler runs from home/, and its output and errors go together to
		// target/test-scheduler.log.
		return new ProcessBuilder( command ).directory( Paths.get( "home" ).toFile() ).redirectErrorStream( true )
			.redirectOutput( Paths.get( "target", "test-scheduler.log" ).toFile() ).start();
	}

	/**
	 * A connection to the test server's database.
	 */
	public static Connection serverDatabase()
		throws Exception
	{
		TestServer.url();
		return DriverManager.getConnection( "jdbc:mariadb://" + TestDatabase.HOST + "/" + TestServer.DB, "root", "" );
	}

	/**
	 * Synchronized, so the setup is built only once even when tests ask for it at the same time.
	 */
	public static synchronized Setup setup()
		throws Exception
	{
		if( setup == null )
		{
			// A connection is opened and closed first so that the test database is ready before
			// Setup is built over it.
			TestDatabase.connection().close();
			System.setProperty( "db.url", TestDatabase.URL );
			// A new temporary folder in each process, so no dynamic source from an earlier run is
			// found there.
			System.setProperty( "dynamic.src.dir", Files.createTempDirectory( "dyn" ).toString() );
			setup = new Setup( "home/data", "data" );
			Setup.setSetup( setup );
			UserMap.initUserMap();
			DynamicClassManager.setInstance( new ReadWriteClassManager() );
		}
		return setup;
	}

	/**
	 * A service in this process, of the administrator (user 1) on its own connections, committing each statement.
	 */
	public static <T> T service( Class<T> iface )
		throws Exception
	{
		// Each call makes a new context and a new connection set. The last argument is user 1, the
		// administrator.
		ServerContext context = new ServerContext( setup(), ConnectionSet.newInstance( setup(), true ), 0, 1 );
		return ServiceFactory.newService( context, iface, 0 );
	}
}
