/*
 * Starts a standalone RADIUS server or passes a command on. With start, main builds the settings,
 * and the constructor creates the module's processor, an authentication listener and an accounting
 * listener, and an admin port listener. The two listeners share the processor, the thread count,
 * the queue size and the skip option, and the admin listener gets this instance through
 * RadiusManager. Any other arguments, or none (which become help), go to
 * RadiusManager.parseParams.
 */
package seltevo.billing.server.radius;

import ru.seltevo.bgbilling.kernel.network.radius.RadiusListener;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusProcessor;
import ru.seltevo.bgbilling.server.util.Setup;

/**
 * Отдельный RADIUS-сервер: "start" запускает процессор модуля (processor.class в data/radius.properties,
 * processor.mid - код модуля), приёмники авторизации (auth.port, 1812) и аккаунтинга (acct.port,
 * 1813) и админский порт (admin.port, 1899); прочие команды уходят работающему серверу.
 */
public class Radius
{
	private final RadiusProcessor<?, ?, ?> processor;

	public Radius( RadiusSetup setup )
		throws Exception
	{
		// Installed globally before the processor is created, so code that reads Setup.getSetup
		// during construction sees these settings.
		Setup.setSetup( setup );
		// With processor.class unset, the empty name fails in Class.forName and the exception
		// leaves the constructor.
		processor = RadiusProcessor.newInstance( Class.forName( setup.get( "processor.class", "" ) ).asSubclass( RadiusProcessor.class ), setup, setup.getModuleId() );
		String host = setup.get( "listen.host", null );
		int threads = setup.getInt( "thread.count", 10 );
		int queue = setup.getInt( "queue.size", 0 );
		// Any value above 0 switches skipping on.
		boolean skip = setup.getInt( "skip.accounting.on.slow", 0 ) > 0;
		start( new RadiusListener<>( host, setup.getInt( "auth.port", 1812 ), threads, queue, processor, RadiusListener.Mode.authentication, null, skip ) );
		start( new RadiusListener<>( host, setup.getInt( "acct.port", 1813 ), threads, queue, processor, RadiusListener.Mode.accounting, null, skip ) );
		new AdminPortListener( setup, setup.getInt( "admin.port", 1899 ), new RadiusManager( setup, this ) );
	}

	private static void start( RadiusListener<?> listener )
	{
		listener.init();
		listener.start();
	}

	public RadiusProcessor<?, ?, ?> getProcessor()
	{
		return processor;
	}

	public static void main( String[] args )
		throws Exception
	{
		if( args.length > 0 && "start".equals( args[0] ) )
		{
			new Radius( new RadiusSetup( "data", "radius" ) );
		}
		else
		{
			RadiusManager.parseParams( args.length > 0 ? args : new String[] { "help" } );
		}
	}
}
