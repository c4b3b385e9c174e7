/*
 * Launches the billing server on embedded Tomcat, and also acts as a command-line client for a
 * running server. In main, "start" builds a Server whose constructor runs the whole startup; any
 * other argument is sent as one UDP text command to the local admin port and the reply is printed;
 * no arguments prints help. Startup loads setup, updates components, creates the web contexts and
 * connectors, then starts kernel, module and plugin servlets. It then starts the event processor
 * and admin listener, runs converters and JAAS, and only then starts Tomcat and the job
 * schedulers. The static setup is shared by static and instance methods. Any exception during
 * startup ends the process with status 1.
 */
package seltevo.billing.server;

import seltevo.billing.common.VersionInfo;
import seltevo.billing.server.admin.bgsecure.bean.JAAS;

import jakarta.servlet.annotation.WebFilter;
import jakarta.servlet.annotation.WebServlet;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.sql.Connection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NamingException;

import org.apache.catalina.WebResourceRoot;
import org.apache.catalina.core.StandardContext;
import org.apache.catalina.startup.Tomcat;
import org.apache.catalina.webresources.StandardRoot;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.tomcat.util.descriptor.web.ErrorPage;
import org.apache.tomcat.util.scan.StandardJarScanner;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.admin.errorlog.common.bean.AlarmErrorMessage;
import ru.seltevo.bgbilling.kernel.admin.errorlog.server.AlarmSender;
import ru.seltevo.bgbilling.kernel.admin.errorlog.server.alarmtask.DatabaseCheckTask;
import ru.seltevo.bgbilling.kernel.admin.errorlog.server.alarmtask.LicCheckTask;
import ru.seltevo.bgbilling.kernel.admin.errorlog.server.alarmtask.MQCheckTask;
import ru.seltevo.bgbilling.kernel.base.converters.BGConverter;
import ru.seltevo.bgbilling.kernel.dynamic.server.DynamicClassManager;
import ru.seltevo.bgbilling.kernel.dynamic.server.ReadWriteClassManager;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.event.events.ServerStartEvent;
import ru.seltevo.bgbilling.kernel.event.processors.ServerEventProcessor;
import ru.seltevo.bgbilling.kernel.event.worker.BGFutureTaskWorker;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGInstalledModule;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.bgbilling.kernel.module.common.enums.ComponentType;
import ru.seltevo.bgbilling.kernel.module.server.ModuleCache;
import ru.seltevo.bgbilling.kernel.pc.server.BGServerUtils;
import ru.seltevo.bgbilling.kernel.pc.server.MyAccessLogValve;
import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginManagerServer;
import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginServer;
import ru.seltevo.bgbilling.kernel.plugin.server.inpoint.OnDestroyServer;
import ru.seltevo.bgbilling.kernel.update.server.LibInfoUtil;
import ru.seltevo.bgbilling.server.installer.server.ComponentUpdate;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.bgbilling.server.util.UserMap;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.Preferences;
import ru.seltevo.common.Utils;
import ru.seltevo.common.logging.BGNestedContext;
import ru.seltevo.common.logging.Log4j2;
import ru.seltevo.common.logging.LoggingPrintStream;
import ru.seltevo.common.sql.ConnectionSet;
import ru.seltevo.oss.kernel.directories.domain.server.DomainRuntimeMap;
import ru.seltevo.oss.kernel.job.server.JobScheduler;

/**
 * Старт сервера
 */
public class Server extends Tomcat implements BGServerUtils
{
	/**
	 * main must assign this before a Server is constructed, because the constructor and its
	 * helpers log through it.
	 */
	private static Logger log = null;
	/**
	 * Shared by all static and instance code; initSetup creates it only once, and setSetup
	 * replaces it.
	 */
	private static Setup setup;
	/**
	 * Root web application; kernel, module and plugin servlets are all registered here.
	 */
	private StandardContext rootContext;
	/**
	 * Stays null unless bgui.enable is true; initKernel checks it before adding UI servlets.
	 */
	private StandardContext uiContext;

	/**
	 * Дата старта скрипта системы.
	 */
	public static final Date START_TIME = new Date();

	/**
	 * Контекст биллинга.
	 */
	public static final String CONTEXT_PATH_BGBILLING = "/bgbilling";

	/**
	 * Контекст для UI отображения.
	 */
	public static final String CONTEXT_PATH_BGUI = "/bgui";

	/**
	 * Старт скрипта
	 *
	 * @param args
	 */
	public static void main( String[] args )
	{
		// инициализация логера
		Log4j2.init( "data" );
		log = LogManager.getLogger();

		// Used only for the admin port; 2005 applies when the key is absent, the same default the
		// constructor uses for the listener.
		Preferences _setup = new Preferences( "data.data" );
		int adminPort = _setup.getInt( "port.admin", 2005 );
		if( args.length > 0 )
		{
			// Only "start" (after trimming) launches in this JVM; "stop" and every other word are
			// forwarded to the running server.
			if( args[0].trim().equals( "start" ) )
			{
				new Server();
			}
			else
			{
				// Always targets the loopback address, so commands reach only a server on the same
				// host.
				executeCommand( "127.0.0.1", args, adminPort );
			}
		}
		else
		{
			showHelp();
		}
	}

	/**
	 * Запуск сервера
	 */
	public Server()
	{
		BGNestedContext.push( "server" );

		// ловим указатели на сисемные потоки
		LoggingPrintStream.assignToOutput();

		String serverHome = ServerUtils.getServerHome();
		// This base is also the root for the webroot, webui and data/default.web.xml paths used
		// below.
		super.setBaseDir( serverHome );
		log.info( "catalina.base = " + serverHome );

		checkFiles( new String[] { "custom.css" } );
		checkFiles( new String[] { "js", "custom.js" } );

		// Must run before ComponentUpdate and everything else that reads setup.
		initSetup();

		new ComponentUpdate( setup );

		UserMap.initUserMap();

		// инициализация списка библиотек
		LibInfoUtil.getClientLibInfos();

		try
		{
			log.info( "Starting BGBillingServer..." );
			System.getProperties().setProperty( "networkaddress.cache.ttl", "3600" );

			// One name becomes both the engine's default host and the host name, default
			// "localhost.localdomain".
			String serverHostname = setup.get( "server.host.name", "localhost.localdomain" );
			getEngine().setDefaultHost( serverHostname );
			getHost().setName( serverHostname );

			getHost().setAppBase( serverHome + "/webroot" );

			// стандартное приложение биллинга
			rootContext = addContext( serverHome, setup.get( "context.path", CONTEXT_PATH_BGBILLING ), "webroot" );

			// приложение для интерфейса отображения
			if( setup.getBoolean( "bgui.enable", false ) )
			{
				// The UI application gets its own context path, default "/bgui", served from
				// "webui".
				uiContext = addContext( serverHome, setup.get( "context.path.ui", CONTEXT_PATH_BGUI ), "webui" );
			}

			initConnectors( getService(), getConnector() );

			// The connection set is needed only while domains initialize and is closed right
			// after.
			try( ConnectionSet conset = ConnectionSet.newInstance( setup, true ) )
			{
				// инициализация доменов
				DomainRuntimeMap.getInstance( conset );
			}

			// инициализация обработчика событий сервера
			ServerEventProcessor serverEventProcessor = new ServerEventProcessor( setup );

			// инициализация алармов
			AlarmSender.initSender( setup );
			// Tasks are registered after initSender, since the sender needs the setup.
			AlarmSender.registerAlarmTask( new DatabaseCheckTask() );
			AlarmSender.registerAlarmTask( new LicCheckTask() );
			AlarmSender.registerAlarmTask( new MQCheckTask() );
			// A Java check failure does not stop startup; it sends a "bad.java" alarm stamped with
			// the current time and carries on.
			try // проверка версии Java
			{
				Utils.checkJava();
			}
			catch( BGException e )
			{
				AlarmSender.sendAlarm( new AlarmErrorMessage( "bad.java", "Сервер: неправильная Java",
						e.getMessage() ), System.currentTimeMillis() );
			}

			// динамические классы
			if( setup.get( "no.event.process", null ) == null )
			{
				// Any value of no.event.process, even an empty one, skips dynamic classes
				// entirely.
				ReadWriteClassManager manager = new ReadWriteClassManager();
				DynamicClassManager.setInstance( manager );
				// The JVM system property overrides the setup key, and both default to "1", i.e.
				// check on start.
				if( Utils.parseBoolean( System.getProperty( "dynamic.checkOnStart", setup.get( "dynamic.checkOnStart", "1" ) ) ) )
				{
					// The background thread waits 20 seconds for startup to settle, then
					// recompiles; if interrupted it only logs and recompiles at once.
					new Thread( () -> {
						// чтобы всё проинициализировалось
						try
						{
							Thread.sleep( 20000L );
						}
						catch( InterruptedException e )
						{
							log.error( e.getMessage(), e );
						}
						manager.recompileAll();
					}, "dyn-class-test" ).start();
				}
			}

			// запуск системных модулей
			initKernel();

			// запуск прикладных модулей
			initModules();

			// запуск пллагинов
			initPlugins();

			// зупуск обработки событий только в конце запуска сервера
			serverEventProcessor.start();

			// старт системного сервера администрирования
			new AdminPortListener( setup, setup.getInt( "port.admin", 2005 ) );

			// Runs onServerShutdown when the JVM exits, so plugins and the future task worker get
			// stopped.
			Runtime.getRuntime().addShutdownHook( new Thread() {

				@Override
				public void run()
				{
					onServerShutdown();
				}
			} );

			// назначаем для парсинга URL со специальными протоколами свой пакет
			System.setProperty( "java.protocol.handler.pkgs", "seltevo.billing.common.protocol" );
			// завершать процесс при ошибке инициализации tomcat
			System.setProperty( "org.apache.catalina.startup.EXIT_ON_INIT_FAILURE", "true" );

			// Converters and JAAS run before super.start, so they finish before Tomcat begins
			// serving requests.
			log.info( "start..." );
			runConverters( setup );
			JAAS.init( setup );
			// The EXIT_ON_INIT_FAILURE property set just above makes a Tomcat init failure end the
			// process.
			super.start();

			// старт планировщика задач
			EventProcessor.getInstance().publish( new ServerStartEvent() );
			// The schedulers are created only after the server start event is published.
			JobScheduler.getInstance( "reserve", 0 );
			JobScheduler.getInstance( "contract_period", 0 );

			log.info( "Start BGBillingServer OK" );

		}
		catch( Exception ex )
		{
			// Any startup exception logs, prints the trace and exits with status 1.
			log.error( "HTTP server start alarm: \"" + ex.getMessage() + "\", exiting...", ex );
			ex.printStackTrace();
			System.exit( 1 );
		}
	}

	private StandardContext addContext( String serverHome, String contextPath, String resource )
	{
		// addWebapp returns a Context; the cast relies on Tomcat's default StandardContext.
		StandardContext context = (StandardContext) addWebapp( contextPath, serverHome + "/" + resource );
		context.setDefaultWebXml( serverHome + "/data/default.web.xml" );
		context.setReloadable( false ); // если true, при изменении файлов в классах приложение подхватывает их динамически
		context.setWorkDir( "tmp" );
		context.setUseNaming( false );
		// Session timeout is in minutes, default 30.
		context.setSessionTimeout( setup.getInt( "context.session.timeout", 30 ) ); // в минутах
		// Annotations are ignored, so servlets and filters appear only through
		// setServletAndFilters.
		context.setIgnoreAnnotations( true );
		context.setSessionCookiePath( "/" );

		addResources( context );

		StandardJarScanner jarScanner = (StandardJarScanner) context.getJarScanner();
		jarScanner.setScanManifest( false );
		jarScanner.setScanClassPath( false ); // не сканировать class path
		// Only jars whose names end in "-server.jar" are scanned.
		jarScanner.setJarScanFilter( ( type, jarName ) -> jarName.endsWith( "-server.jar" ) );

		// Error pages come from keys prefixed by the resource name, e.g.
		// "webroot.server.error.404=/err.html" gives an ErrorPage with code 404 and location
		// /err.html.
		ParameterMap errorPageMap = setup.sub( resource + ".server.error." );
		for( Map.Entry<String, String> entry : errorPageMap.entrySet() )
		{
			ErrorPage page = new ErrorPage();
			page.setErrorCode( Utils.parseInt( entry.getKey() ) );
			page.setLocation( entry.getValue() );
			context.addErrorPage( page );
		}

		// Each context gets its own access log valve tagged with its resource name.
		context.addValve( new MyAccessLogValve( resource ) );

		return context;
	}

	private void initModules()
	{
		// The pooled connection is handed back at the end of the method.
		Connection con = setup.getDBConnectionFromPool();

		// удаляем признак установки у всех модулей
		ModuleCache.removeModuleInstalledFlag( con );

		// список сервлетов модулей
		log.info( "Browsing installed modules... and Creating installed modules map..." );
		// Maps each full module name to its server package and is published to the servlet context
		// as "installed_modules_map".
		Map<String, String> installedModules = new HashMap<>();
		for( BGInstalledModule entity : ModuleCache.getInstance().getInstalledModulesList() )
		{
			// Only components of type MODULE are listed here; plugins are handled in initPlugins.
			if( entity.getType() != ComponentType.MODULE )
			{
				continue;
			}

			String moduleName = entity.getName();
			// The short name after the last dot is used for the version lookup, e.g. "x.y.name"
			// becomes "name".
			int periodIndex = moduleName.lastIndexOf( '.' );
			moduleName = periodIndex > -1 ? moduleName.substring( periodIndex + 1 ) : moduleName;
			VersionInfo fileVersion = VersionInfo.getVersionInfo( moduleName );
			// Falls back to the installed entity's version when no file version exists or it is
			// blank.
			if( fileVersion == null || fileVersion.getVersion() == null || fileVersion.getVersion().trim().length() <= 0 )
			{
				log.info( "Module " + entity.getName() + " ver." + entity.getVersion() );
			}
			else
			{
				log.info( "Module " + entity.getName() + " ver. " + fileVersion.getVersionString() );
			}

			installedModules.put( entity.getName(), entity.getPackageServer() );

			// Module servlets are taken from the module's server package plus ".servlet".
			setServletAndFilters( rootContext, entity.getPackageServer() + ".servlet" );
		}

		rootContext.getServletContext().setAttribute( "installed_modules_map", installedModules );

		try
		{
			Context environment = Setup.getEnvironment();

			// Each configured module instance gets a JNDI subcontext named after its id and is
			// started.
			for( BGModule entity : ModuleCache.getInstance().getModulesList() )
			{
				Context moduleEnvironment = null;
				try
				{
					// A failed lookup means the subcontext does not exist yet; it is created just
					// below.
					moduleEnvironment = (Context) environment.lookup( String.valueOf( entity.getId() ) );
				}
				catch( Exception ex )
				{
					// подконтекст модуля ещё не создан
				}
				if( moduleEnvironment == null )
				{
					moduleEnvironment = environment.createSubcontext( String.valueOf( entity.getId() ) );
				}
				ApplicationModule module = ModuleCache.getInstance().getApplicationModule( entity.getName() );
				if( module != null )
				{
					try
					{
						// A BGException from one module is logged and the other modules still
						// start; a NamingException ends the whole loop.
						module.start( con, entity );
					}
					catch( BGException e )
					{
						log.error( e.getMessage(), e );
					}
				}
			}
		}
		catch( NamingException e )
		{
			log.error( e.getMessage(), e );
		}

		ServerUtils.closeConnection( con );
	}

	/**
	 * Метод инициализирует работу с плагинами.
	 */
	public void initPlugins()
	{
		Connection con = setup.getDBConnectionFromPool();
		try
		{
			// Loads the plugins for the "server" side before their servlets are registered.
			BGPluginManagerServer.getManager().init( con, "server" );
			log.info( "Browsing installed plugins..." );

			for( Map.Entry<String, BGPluginServer> entry : BGPluginManagerServer.getManager().getPluginsMap().entrySet() )
			{
				String pluginName = entry.getKey();
				int periodIndex = pluginName.lastIndexOf( '.' );
				pluginName = periodIndex > -1 ? pluginName.substring( periodIndex + 1 ) : pluginName;
				VersionInfo fileVersion = VersionInfo.getVersionInfo( pluginName );
				if( fileVersion == null || fileVersion.getVersion() == null || fileVersion.getVersion().trim().length() <= 0 )
				{
					log.info( "Plugin " + entry.getKey() + " ver. ???" );
				}
				else
				{
					log.info( "Plugin " + entry.getKey() + " ver. " + fileVersion.getVersionString() );
				}

				// Plugin servlets come from the plugin's server package plus ".servlet".
				setServletAndFilters( rootContext, entry.getValue().getPackServer() + ".servlet" );
			}

		}
		catch( Exception ex )
		{
			// Any exception stops registering the remaining plugins; the connection is still
			// closed in finally.
			ex.printStackTrace();
		}
		finally
		{
			ServerUtils.closeConnection( con );
		}
	}

	private void runConverters( Setup setup )
	{
		// Ищем все классы конвертации
		List<Class<?>> clses = Utils.getClassList( "ru.seltevo.bgbilling.kernel.base.converters" );
		for( Class<?> cl : clses )
		{
			// Выполняем все конкретные классы конвертации
			if( BGConverter.class.isAssignableFrom( cl ) && cl.getSuperclass() != null )
			{
				// Each converter gets its own pooled connection, closed afterward; a failing
				// converter is logged and the rest still run.
				try( Connection con = setup.getDBConnectionFromPool() )
				{
					BGConverter converter = (BGConverter) Utils.newInstance( cl.getName(), cl );
					if( converter != null )
					{
						converter.runConverter( con );
					}
				}
				catch( Exception ex )
				{
					log.error( ex );
				}
			}
		}
	}

	/**
	 * Назначение настроек
	 *
	 * @param setup
	 */
	public static void setSetup( Setup setup )
	{
		// Afterward initSetup returns without replacing this instance.
		Server.setup = setup;

		// попытка обновления пользователей (вдруг поменялся файл доступов)
		UserMap.initUserMap();
	}

	/**
	 * Инициализация настроек
	 */
	public static void initSetup()
	{
		// Repeated calls keep the first setup.
		if( setup != null )
		{
			return;
		}

		// The same instance becomes both this class's field and Setup's global setup.
		setup = new Setup( "data", "data" );
		Setup.setSetup( setup );
	}

	/**
	 * Вызов
	 *
	 */
	public static void exit()
	{
		// Goes through main, so "stop" is sent over UDP to the local admin port.
		main( new String[] { "stop" } );
	}

	/**
	 * Выполнение комманды
	 *
	 * @param host
	 * @param args
	 * @param port
	 */
	private static void executeCommand( String host, String[] args, int port )
	{
		try
		{
			// собираем команду
			StringBuffer command = new StringBuffer( args[0] );
			// Arguments are joined with single spaces, e.g. {"a", "b"} becomes "a b".
			for( int i = 1; i < args.length; i++ )
			{
				command.append( " " );
				command.append( args[i] );
			}

			// ISO-8859-1 is used both for the request and for decoding the reply.
			byte[] buff = command.toString().getBytes( "ISO-8859-1" );
			DatagramPacket packet = new DatagramPacket( buff, buff.length );
			packet.setAddress( InetAddress.getByName( host ) );
			packet.setPort( port );

			DatagramSocket clientSocket = new DatagramSocket();
			clientSocket.send( packet );

			// получаем ответ
			buff = new byte[1000000];
			// The reply buffer holds 1000000 bytes; a longer datagram is cut off by the receive.
			DatagramPacket packetIn = new DatagramPacket( buff, buff.length );
			// With no reply within 3 seconds, receive throws SocketTimeoutException, reported as
			// the server being unavailable.
			clientSocket.setSoTimeout( 3000 );
			clientSocket.receive( packetIn );
			clientSocket.close();
			System.out.println( new String( packetIn.getData(), 0, packetIn.getLength(), "ISO-8859-1" ) );
		}
		catch( SocketTimeoutException ex )
		{
			System.err.println( "Error: " + host + ":" + port + " unavailable: " + ex.getLocalizedMessage() );
		}
		catch( Exception ex )
		{
			System.err.println( "Error: " + host + ":" + port + ": " + ex.getLocalizedMessage() );
			ex.printStackTrace();
		}
	}

	/**
	 * Помощь
	 */
	private static void showHelp()
	{
		StringBuffer sb = new StringBuffer();

		sb.append( "\nUsage: [start|stop|status|sysvar|javavar|conpool|help]" );
		sb.append( "\nParameters:" );
		sb.append( "\n\t help                       - show this help" );
		sb.append( "\n\t start                      - starting BGBillingServer" );
		sb.append( "\n\t stop                       - stopping BGBillingServer" );
		sb.append( "\n\t sysvar                     - show system variables" );
		sb.append( "\n\t javavar                    - show java properties" );
		sb.append( "\n\t conpool                    - show connection pool trace, need option db.trace=1 in data.properties" );
		sb.append( "\n\t diskBenchmark           - disk benchmark" );
		sb.append( "\n\nExample: application.sh start" );
		sb.append( "\nExample: application.sh status" );

		System.out.println( sb.toString() );
	}

	@SuppressWarnings("resource")
	private void initKernel() 
	{
		// Kernel servlets always go into the root context, before any custom packages.
		setServletAndFilters(rootContext, "ru.seltevo.bgbilling.kernel.base.server.servlet");

		List<String> customServletPackages = Utils.toList(setup.get("custom.servlet.package"));
		if(customServletPackages != null && !customServletPackages.isEmpty()) {
			customServletPackages.forEach(
					servletPackage -> {
						log.info("Add custom servlet from " + servletPackage);
						setServletAndFilters(rootContext, servletPackage);
					}
			);
		}

		try(Connection con = setup.getDBConnectionFromPool()) {
			 // The contract API module starts with a null BGModule; a failure is logged and
			 // startup continues.
			 new ru.seltevo.bgbilling.kernel.contract.api.server.Module().start(con, null);
		} catch (Exception e) {
			log.error(e);
		}
		
		// UI servlets are added only when the UI context was created.
		if(uiContext != null) {
			setServletAndFilters(uiContext, "ru.seltevo.bgbilling.kernel.base.server.servlet_ui");

			customServletPackages = Utils.toList(setup.get("custom.ui.servlet.package"));
			if(customServletPackages != null && !customServletPackages.isEmpty()) {
				customServletPackages.forEach(
						servletPackage -> {
							log.info("Add custom UI servlet from " + servletPackage);
							setServletAndFilters(uiContext, servletPackage);
						}
				);
			}
		}
	}
	
	private void addResources(StandardContext context) {
		// Each context gets its own resource root with caching on.
		WebResourceRoot resourceRoot = new StandardRoot(context);
		context.setResources(resourceRoot);
		resourceRoot.setCachingAllowed(true);
		// Parent-first class loading: classes are looked up in the parent loader first.
		context.setDelegate(true); // сначала загрузка классов через родительский загрузчик
	}

	/**
	 * Метод для закрытия системы в целом.
	 */
	private static void onServerShutdown()
	{
		// Plugins implementing OnDestroyServer are notified first, then the future task worker is
		// stopped if one is registered under "bg-future-task-worker".
		for( OnDestroyServer p : BGPluginManagerServer.getManager().getInvokeables( OnDestroyServer.class, false ) )
		{
			p.onDestroyServer( "server" );
		}

		// попытка закрытия планировщика выполнения отложенных задач
		BGFutureTaskWorker futureTaskWorker = (BGFutureTaskWorker)Setup.getSetup().getObject("bg-future-task-worker");
		if( futureTaskWorker != null )
		{
			futureTaskWorker.setRun( false );
		}
	}

	private void setServletAndFilters(StandardContext context, String packageName) {
		// Filters are collected per class name and registered together once every servlet in the
		// package is added.
		Map<String, WebFilter> servletFiltersMap = new HashMap<>();
		for( Class<?> cls : Utils.getClassList( packageName ) )
		{
			String name = cls.getName();

			if( cls.isAnnotationPresent( WebServlet.class ) )
			{
				WebServlet annotationServlet = cls.getAnnotation( WebServlet.class );
				// Each servlet is registered under its annotation name and URL patterns.
				addServlet( context, annotationServlet.name(), name, annotationServlet.urlPatterns() );
			}

			if( cls.isAnnotationPresent( WebFilter.class ) )
			{
				servletFiltersMap.put( name, cls.getAnnotation( WebFilter.class ) );
			}
		}

		setServletFilter( context, servletFiltersMap );
	}
}
