package ru.seltevo.bgbilling.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jakarta.activation.DataHandler;
import jakarta.xml.ws.Holder;

import java.io.File;
import java.math.BigDecimal;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractStatusService;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Charge;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ChargeType;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Payment;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentType;
import ru.seltevo.bgbilling.kernel.contract.balance.common.service.ChargeService;
import ru.seltevo.bgbilling.kernel.contract.balance.common.service.PaymentService;
import ru.seltevo.bgbilling.kernel.module.common.service.ModuleService;
import ru.seltevo.test.AdminClient;
import ru.seltevo.test.TestDatabase;
import ru.seltevo.test.TestServer;

/**
 * The client's login, menu, tabs and services, and the contract screens: the server (TestServer: Server start in home/) and the client (BGClient, driven by ClientDriver
 * in its own JVM on an Xvfb display) run as separate programs; the server's contracts 1 and 2 are opened.
 */
public class ClientJobsTest
{
	/**
	 * One Xvfb server serves every test of this class: start() starts it once and stop() ends it.
	 */
	private static Process xvfb;
	private static String display;
	private static String url;

	@BeforeAll
	static void start()
		throws Exception
	{
		url = TestServer.url() + "/executer";
		// Displays are tried from :90 upward. A number is taken only when neither its socket nor
		// its lock file exists, so a display held by another X server or left by an earlier run is
		// skipped.
		int n = 90;
		while( new File( "/tmp/.X11-unix/X" + n ).exists() || new File( "/tmp/.X" + n + "-lock" ).exists() )
			n++;
		display = ":" + n;
		xvfb = new ProcessBuilder( "Xvfb", display, "-screen", "0", "1280x1024x24" ).redirectErrorStream( true )
			.redirectOutput( ProcessBuilder.Redirect.DISCARD ).start();
		// Xvfb is ready once its socket appears. If it exits first, for example because another
		// process took the display meanwhile, the assertion ends the wait instead of looping
		// forever.
		while( !new File( "/tmp/.X11-unix/X" + n ).exists() )
		{
			assertTrue( xvfb.isAlive(), "Xvfb " + display );
			Thread.sleep( 200 );
		}
	}

	@AfterAll
	static void stop()
	{
		// terminated, not killed, so that Xvfb removes its lock file
		if( xvfb != null )
			xvfb.destroy();
	}

	/**
	 * Runs the client through the driver's steps; returns what the driver printed.
	 */
	private static String client( String... steps )
		throws Exception
	{
		// Each run gets a fresh folder as the client's home, so settings saved by one run never
		// reach another.
		Path dir = Files.createTempDirectory( "client-user" );
		// The driver's class comes first, then its steps in the given order, as the java launcher
		// takes a main class followed by its arguments.
		String[] args = new String[steps.length + 1];
		args[0] = ClientDriver.class.getName();
		System.arraycopy( steps, 0, args, 1, steps.length );
		// the client's user settings (~/.bgbilling) in the run's own folder, with the test server as server 0, the default
		Files.createDirectories( dir.resolve( ".bgbilling" ) );
		Files.writeString( dir.resolve( ".bgbilling/config" ), "db.server.0.url=" + url + "\ndb.server.default.key=0\n" );
		// The same java as this JVM, with the test class path when that property is set and this
		// JVM's own class path otherwise.
		ProcessBuilder builder = new ProcessBuilder( Paths.get( System.getProperty( "java.home" ), "bin", "java" ).toString(), "-Duser.home=" + dir,
			"-cp", System.getProperty( "surefire.test.class.path", System.getProperty( "java.class.path" ) ) );
		builder.command().addAll( Arrays.asList( args ) );
		builder.environment().put( "DISPLAY", display );
		// Output goes to a file rather than a pipe, so a client that prints a lot cannot stall on
		// a full pipe while this thread waits.
		Process client = builder.directory( dir.toFile() ).redirectErrorStream( true ).redirectOutput( dir.resolve( "client.out" ).toFile() ).start();
		// A hanging client is killed after five minutes, and the exit check below then fails.
		if( !client.waitFor( 5, TimeUnit.MINUTES ) )
			client.destroyForcibly();
		String out = Files.readString( dir.resolve( "client.out" ), StandardCharsets.UTF_8 );
		// Any exit code but 0 fails the test, with everything the client printed as the message.
		assertEquals( 0, client.exitValue(), out );
		return out;
	}

	@Test
	void loginMenuAndTab()
		throws Exception
	{
		String out = client( "loginAndMenu", "tabFromMenu" );
		assertTrue( out.contains( "ERROR DIALOG: Неправильный пароль." ), out );
		assertTrue( out.contains( "MENU: Файл;Договоры;Тарифы;Модули;Справочники;Скрипты;Администрирование;Справка;" ), out );
		assertTrue( out.contains( "TOOLBAR: Открыть договор;Новый договор;Открытые договоры;Недавние договоры;Закрытые вкладки;Новый элемент;Редактировать элемент;Удалить элемент;Обновить;" ), out );
		assertTrue( out.contains( "TAB: Настройка..." ), out );
	}

	/** The launcher's variant BGClientR asks for the login in its own dialog and opens the same main window. */
	@Test
	void launcherVariantLogsIn()
		throws Exception
	{
		String out = client( "BGClientR", "loginAndMenu" );
		assertTrue( out.contains( "ERROR DIALOG: Неправильный пароль." ), out );
		assertTrue( out.contains( "MENU: Файл;Договоры;Тарифы;Модули;Справочники;Скрипты;Администрирование;Справка;" ), out );
	}

	@Test
	void servicesOfTheRunningClient()
		throws Exception
	{
		String out = client( "loginAndMenu", "aboutHelpAndCalculator", "serverCommand", "shellTask", "closedTabs" );
		assertTrue( out.contains( "ABOUT: О программе" ), out );
		assertTrue( out.contains( "HELP: Справочная система" ), out );
		assertTrue( out.contains( "HELP VIEWER: Справка по разделу ru.seltevo.bgbilling.client.BGClient не найдена." ), out );
		// The same address in three forms: dotted, hex (0x0A000001) and decimal (10·2^24 + 1 =
		// 167772161).
		assertTrue( out.contains( "IP CALCULATOR: 10.0.0.1;0A000001;167772161" ), out );
		assertTrue( out.contains( "COMMAND: contract 100 open" ), out );
		assertTrue( out.contains( "SHELL TASK: contract 2 open" ), out );
		assertTrue( out.contains( "CLOSED TAB: reopened" ), out );
	}

	/**
	 * The updater: a module packet that the server offers (client.jars in its home) is installed by the client after
	 * its login (installer/GetInstalledModules, GetClientPacket), which then asks for a restart.
	 */
	@Test
	void updaterInstallsTheServersModules()
		throws Exception
	{
		// This is a relative path, so the test needs the server's home/ under the working
		// directory. The folders are made here and removed in finally.
		Path packet = Paths.get( "home", "client.jars", "call" );
		Files.createDirectories( packet );
		try
		{
			try( JarOutputStream jar = new JarOutputStream( Files.newOutputStream( packet.resolve( "call-client.jar" ) ) ) )
			{
				jar.putNextEntry( new ZipEntry( "ru/seltevo/bgbilling/properties/call.properties" ) );
				jar.write( "name=call\nversion=1.0\nzipName=call-2612121200.zip\n".getBytes() );
			}
			String out = client( "moduleUpdate" );
			assertTrue( out.contains( "UPDATE: Произошло обновление системы, необходимо перезапустить приложение." ), out );
			// The size the client reports must equal the jar's size on disk, so the whole file
			// came through.
			assertTrue( out.contains( "UPDATED: call-client.jar " + Files.size( packet.resolve( "call-client.jar" ) ) ), out );
			// a module that client.jars lacks: its packet from installed_modules.client_zip, here none
			Holder<DataHandler> none = new Holder<>();
			AdminClient.port( ModuleService.class ).installedClientModulePacketGet( "load", none );
			// A module with no packet comes back as an empty stream, not as an error.
			assertEquals( 0, none.value.getInputStream().readAllBytes().length );
		}
		finally
		{
			// The file goes first, then its folders from the innermost out, because a directory
			// can only be deleted when it is empty.
			Files.deleteIfExists( packet.resolve( "call-client.jar" ) );
			Files.deleteIfExists( packet );
			Files.deleteIfExists( packet.getParent() );
		}
	}

	/**
	 * The card of a contract with a payment and a charge this month lists the parameters and shows the
	 * outgoing balance of the month as its tree does; a pattern made by the toolbar's new button and saved in the pattern editor
	 * keeps its module, another is deleted by its delete button; Справочники объектов lists its three directories and
	 * its first makes a list parameter; Восстановить clears a new contract deletion rule.
	 */
	@Test
	void contractScreens()
		throws Exception
	{
		try( Connection con = AdminClient.db(); Statement st = con.createStatement() )
		{
			st.executeUpdate( "INSERT INTO contract (title, pswd, date1) VALUES ('Экранный', 'secret', '2024-01-01')", Statement.RETURN_GENERATED_KEYS );
			ResultSet keys = st.getGeneratedKeys();
			keys.next();
			int cid = keys.getInt( 1 );
			st.executeUpdate( "INSERT INTO contract_parameters_pref (title, sort, flags, pt) VALUES ('Экранный параметр', 93, 0, 1)" );
			int paymentType = AdminClient.port( PaymentService.class ).paymentTypeUpdate( new PaymentType( 0, "Экранный приход", 0, true, 0 ) );
			int chargeType = AdminClient.port( ChargeService.class ).chargeTypeUpdate( new ChargeType( 0, "Экранный расход", 0, true, 0, false ) );
			// Payment and charge are dated now, so both fall in the current month that the card
			// shows.
			AdminClient.port( PaymentService.class ).paymentUpdate( Payment.builder().setId( -1 ).setContractId( cid ).setTypeId( paymentType ).setDate( new Date() )
				.setSum( new BigDecimal( "450" ) ).setComment( "" ).build(), null );
			AdminClient.port( ChargeService.class ).chargeUpdate( Charge.builder().setId( -1 ).setContractId( cid ).setTypeId( chargeType ).setDate( new Date() )
				.setSum( new BigDecimal( "170" ) ).setComment( "" ).build() );
			String out = client( "loginAndMenu", "contractCard", "patternSave", "objectParam", "newRuleReset" );
			assertTrue( out.contains( "ПАРАМЕТРЫ: " ) && out.contains( "Экранный параметр;" ), out );
			// 450 paid minus 170 charged gives 280.00, shown once on the card and once in its
			// tree.
			assertTrue( out.contains( "БАЛАНС: 280.00 280.00" ), out );
			ResultSet pattern = st.executeQuery( "SELECT data FROM contract_pattern WHERE title='Экранный шаблон'" );
			// The pattern saved in the editor is read back from the database and must hold its
			// module and an empty plugin list.
			assertTrue( pattern.next() && pattern.getString( 1 ).contains( "<module mid=\"1\"/>" ) && pattern.getString( 1 ).contains( "<plugins/>" ), out );
			assertTrue( out.contains( "NO PATTERN: Выберите шаблон" ) && out.contains( "CONFIRM: Удалить \"Удаляемый шаблон\"?" ), out );
			assertTrue( !st.executeQuery( "SELECT id FROM contract_pattern WHERE title='Удаляемый шаблон'" ).next(), out );
			assertTrue( out.contains( "Параметры объектов;Привязка параметров к типам объектов;Значения параметров-списков;" ), out );
			ResultSet param = st.executeQuery( "SELECT type FROM object_param WHERE title='Экранный объектный'" );
			assertTrue( param.next() && param.getInt( 1 ) == 2, out );
			assertTrue( out.contains( "NEW RULE: true ''" ), out );
		}
	}

	/**
	 * Every item of the menu that the server sends to admin opens with no error dialog and no exception; the driver
	 * fails listing the items that do not.
	 */
	@Test
	void everyMenuItemOpens()
		throws Exception
	{
		// the status monitor lists from a balance cut, which its "new" makes
		AdminClient.port( ContractStatusService.class ).createBalanceDump();
		// Only the summary line is checked here. Items that fail to open make the driver exit with
		// a nonzero code, which client() already asserts.
		assertTrue( client( "loginAndMenu", "serverCommand", "menuItems" ).contains( "MENU ITEMS: " ) );
	}

	/**
	 * The menu of the login answer leaves out the items hidden to the user (user_menu), and names the user.
	 */
	@Test
	void menuWithoutHiddenItems()
		throws Exception
	{
		try( Connection con = DriverManager.getConnection( "jdbc:mariadb://" + TestDatabase.HOST + "/" + TestServer.DB, "root", "" );
			Statement st = con.createStatement() )
		{
			// REPLACE rather than INSERT, so a row already present for the same key is
			// overwritten. admin.mail is stored with hidden 0 and so must still be listed.
			st.executeUpdate( "REPLACE INTO user_menu (uid, menu_id, hidden) VALUES (1, 'admin.license', 1), (1, 'admin.mail', 0)" );
			try
			{
				// The menu is requested over HTTP with basic authentication, so the XML the server
				// builds is checked without a client.
				HttpResponse<String> answer = HttpClient.newHttpClient().send( HttpRequest.newBuilder( URI.create( url + "?module=admin&action=MenuAndToolBar" ) )
					.header( "Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString( "admin:admin".getBytes() ) ).build(), HttpResponse.BodyHandlers.ofString() );
				String xml = answer.body();
				assertTrue( xml.contains( "id=\"mail\"" ) && xml.contains( "id=\"errorLog\"" ), xml );
				assertTrue( !xml.contains( "id=\"license\"" ), "hidden item" );
				assertTrue( xml.contains( "<toolBar>" ) && xml.contains( "user=\"admin\"" ) && xml.contains( "userId=\"1\"" ), xml );
			}
			finally
			{
				// the server is shared with the other tests
				st.executeUpdate( "DELETE FROM user_menu WHERE uid = 1 AND menu_id IN ('admin.license', 'admin.mail')" );
			}
		}
	}
}
