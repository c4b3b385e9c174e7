/*
 * Caches, per class name, the public methods that carry the server-side DeviceManagerMethod
 * annotation, each described as the common bean of the same name with method name, title and
 * types. Classes are loaded through DynamicClassManager on the first lookup. The cache is cleared
 * on every ScriptUpdatedEvent, so the next lookup reloads the class.
 */
package ru.seltevo.oss.systems.inventory.resource.server.bean;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.dynamic.server.DynamicClassManager;
import ru.seltevo.bgbilling.kernel.dynamic.server.event.ScriptUpdatedEvent;
import ru.seltevo.bgbilling.kernel.event.EventListener;
import ru.seltevo.bgbilling.kernel.event.EventListenerContext;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceManagerMethod;

public class DeviceManagerMethodMap
	implements EventListener<ScriptUpdatedEvent>
{
	private static final Logger          logger                = LogManager.getLogger();

	public static DeviceManagerMethodMap getInstance()
	{
		return instance;
	}

	/**
	 * This field must stay below the logger, because static fields initialise in textual order and
	 * the constructor may log.
	 */
	private static final DeviceManagerMethodMap instance = new DeviceManagerMethodMap();

	private final ConcurrentMap<String, List<DeviceManagerMethod>> map = new ConcurrentHashMap<>();

	/**
	 * Each constructed instance registers itself as a listener. If registration fails, the error
	 * is only logged, and that instance's cache is then not cleared by script updates.
	 */
	public DeviceManagerMethodMap()
	{
		try {
			EventProcessor.getInstance().addListener( this, ScriptUpdatedEvent.class );
		} catch (BGException e) {
			logger.error( e.getMessage(), e );
		}
	}

	public List<DeviceManagerMethod> getMethodList( final String className )
			throws Exception
	{
		List<DeviceManagerMethod> result = map.get( className );
		if( result != null )
			return result;

		final Class<?> clazz = DynamicClassManager.getInstance().loadClass( className );

		List<DeviceManagerMethod> newResult = new ArrayList<DeviceManagerMethod>();
		// getMethods includes inherited public methods, so annotated methods of superclasses are
		// listed too.
		for( Method javaMethod : clazz.getMethods() ) {
			 ru.seltevo.oss.systems.inventory.resource.server.DeviceManagerMethod annotation =
					 javaMethod.getAnnotation( ru.seltevo.oss.systems.inventory.resource.server.DeviceManagerMethod.class);
			 if (annotation != null) {
				 DeviceManagerMethod method = new DeviceManagerMethod();
				 method.setTypes( new HashSet<>(Arrays.asList(annotation.types())) );
				 method.setMethod( javaMethod.getName() );
				 method.setTitle( annotation.title() );
				 newResult.add(method);
			 }
		}

		// Concurrent first calls may each build a list. putIfAbsent keeps the first one stored,
		// and every caller returns that same list.
		result = map.putIfAbsent( className, newResult);
		if( result == null )
			result = newResult;

		return result;
	}

	@Override
	public void notify( final ScriptUpdatedEvent e, final EventListenerContext ctx )
		throws BGException
	{
		// The cache is cleared for all class names, not only the updated one.
		map.clear();
	}

}
