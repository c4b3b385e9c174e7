/*
 * Asks for an apps action of a billing module or of a plugin to be run for a contract, and
 * registers, at class initialization, the listener that performs it. The two constructors set
 * isModule to choose the branch; the listener opens an AppsManager on the context's connection and
 * calls doModuleAction or doPluginAction with the event's fields. dataMap is a mutable map handed
 * to the action, so whatever the action stores in it can be read from the event afterwards.
 */
package ru.seltevo.bgbilling.kernel.event.events;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.apps.server.bean.AppsManager;
import ru.seltevo.bgbilling.kernel.event.EventListener;
import ru.seltevo.bgbilling.kernel.event.EventListenerContext;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.event.common.LocalEvent;
import ru.seltevo.common.SerialUtils;

/**
 *  Событие AppsEvent позволяет вызвать действие apps модуля или плагина.
 */

@XmlRootElement
public class AppsEvent
	extends LocalEvent
{
	private static final Logger logger = LogManager.getLogger();

	private static final long serialVersionUID = SerialUtils.generateSerialVersionUID( AppsEvent.class );

	/**
	 * Скрипт вызывается как дополнительный механизм для билиговых модулей
	 */
	private boolean isModule = true;

	/**
	 * ИД модуля
	 */
	private String module = null;

	/**
	 * Код плагина
	 */
	private String plugin = null;

	/**
	 * ИД журнального действия модуля
	 */
	private String action = null;

	/**
	 * Http запрос
	 */
	private HttpServletRequest request = null;

	private Map<String, String> requestParamsMap;

	private Map<String, Object> dataMap = new HashMap<String, Object>();

	/**
	 * Выполнить apps скрипт
	 */
	public AppsEvent( String module, int moduleId, String action, int contractId, HttpServletRequest request, Map<String, String> requestParamsMap )
	{
		// Both constructors pass -1 as the third argument, the position where the other events in
		// this package pass a user id; the listener hands event.getUserId() to AppsManager.
		super( moduleId, contractId, -1 );
		this.module = module;
		this.action = action;
		this.request = request;
		this.requestParamsMap = requestParamsMap;

		isModule = true;
	}

	/**
	 * Выполнить apps скрипт плагина
	 */
	public AppsEvent( String plugin, String action, int contractId, HttpServletRequest request, Map<String, String> requestParamsMap )
	{
		super( 0, contractId, -1 );
		this.plugin = plugin;
		this.action = action;
		this.request = request;
		this.requestParamsMap = requestParamsMap;

		isModule = false;
	}

	/**
	 * Получить ИД модуля
	 */
	public String getModule()
	{
		return module;
	}

	/**
	 * Получить код плагина
	 */
	public String getPlugin()
	{
		return plugin;
	}

	/**
	 * Получить ИД журнального действия модуля
	 */
	public String getAction()
	{
		return action;
	}

	/**
	 * Получить http запрос
	 */
	public HttpServletRequest getRequest()
	{
		return request;
	}

	/**
	 * Возвращает данные кеша
	 */
	public Map<String, Object> getDataMap()
	{
		return dataMap;
	}

	/**
	 * Возвращает параметры запроса
	 */
	public Map<String, String> getRequestParamsMap()
	{
		return requestParamsMap;
	}

	/**
	 * Registration happens when the class is initialized, so no AppsEvent listener exists before
	 * this class has been loaded.
	 */
	static
	{
		try
		{
			EventProcessor.getInstance().addListener( new EventListener<AppsEvent>()
			{
				@Override
				public void notify( AppsEvent event, EventListenerContext eventListenerContext )
						throws BGException
				{
					// try-with-resources closes the AppsManager whether or not the action throws.
					try( AppsManager appsManager = new AppsManager( eventListenerContext.getConnection(), event.getUserId() ) )
					{
						if( event.isModule )
							appsManager.doModuleAction( event.getModule(), event.getModuleId(), event.getAction(), event.getContractId(), event.getRequest(),
									event.getDataMap(), event.getRequestParamsMap() );
						else

							appsManager.doPluginAction( event.getPlugin(), event.getAction(), event.getContractId(), event.getRequest(), event.getDataMap(),
									event.getRequestParamsMap() );
					}
					catch( Exception e )
					{
						// A failure of the action is only logged, so notify returns normally and
						// no exception reaches its caller from here.
						logger.error( e.getMessage(), e );
					}
				}
			}, AppsEvent.class );
		}
		catch( Throwable e )
		{
			// Catching Throwable keeps a registration failure from failing class initialization;
			// the class then loads with no listener registered.
			logger.error( e.getMessage(), e );
		}
	}

}
