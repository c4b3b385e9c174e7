/*
 * Finds and runs an extra action class for a module or a plugin. Both entry points resolve a
 * server package, and doExecute then builds a class name from that package and the action. If the
 * class extends AppsAbstractAction, doExecute instantiates it, gives it a fresh AppsContext and
 * reflectively calls the method named by the request's operation parameter. Failures during that
 * call set an error attribute on the request; on success the action's actionMap is put into
 * dataMap under the action name.
 */
package ru.seltevo.bgbilling.kernel.apps.server.bean;

import jakarta.servlet.http.HttpServletRequest;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.util.Map;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.bgbilling.kernel.module.server.ModuleCache;
import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginManagerServer;
import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginServer;
import ru.seltevo.common.Utils;
import ru.seltevo.common.dao.AbstarctDaoConstant;

/**
 * Обеспечивает работу с командами для приложений.
 */
public class AppsManager extends AbstarctDaoConstant implements AutoCloseable
{
	protected final Connection con;
	protected final int userId;

	public AppsManager(Connection con, int userId)
	{
		super();

		this.con = con;
		this.userId = userId;
	}

	public void doModuleAction(String module, int moduleId, String action, int contractId, HttpServletRequest request, Map<String, Object> dataMap,
							   Map<String, String> requestParamsMap) throws BGException
	{
		BGModule bgModule = ModuleCache.getInstance().getModule(moduleId);
		// The module is looked up by id and its name must equal module, so a mismatched pair fails
		// with a message exception and no code from another module runs.
		if (bgModule == null || !bgModule.getName().equals(module))
		{
			throw new BGMessageException("Не верно указан модуль: " + moduleId);
		}

		// bgModule cannot be null here; a null action turns the call into a no-op.
		if (bgModule != null && action != null)
		{
			doExecute(bgModule.getInstalledModule().getPackageServer(), action, contractId, request, dataMap, requestParamsMap);
		}
	}

	public void doPluginAction(String pluginId, String action, int contractId, HttpServletRequest request, Map<String, Object> dataMap,
							   Map<String, String> requestParamsMap) throws BGException
	{
		BGPluginServer bgPluginServer = BGPluginManagerServer.getManager().getPlugin(pluginId);

		// Unlike the module path, an unknown plugin or a null action does nothing and raises no
		// error.
		if (bgPluginServer != null && action != null)
		{
			doExecute(bgPluginServer.getPackServer(), action, contractId, request, dataMap, requestParamsMap);
		}
	}

	/**
	 * Выполняет различные действия для контроллера.
	 *
	 * @param serverPackage пакет пользовательского кода на сервере
	 * @param action        название действия
	 * @param contractId    id контракта
	 * @param request       запрос
	 * @param dataMap       карта данных
	 * @param requestParamsMap параметры запроса
	 */
	@SuppressWarnings("deprecation")
	private void doExecute(String serverPackage, String action, int contractId, HttpServletRequest request, Map<String, Object> dataMap,
						   Map<String, String> requestParamsMap)
	{
		//Начинаем создавать класс дополнительного действия
		String actionClassName = serverPackage + ".action.apps.Action" + action.substring(0, 1).toUpperCase() + action.substring(1);

		// The class name is serverPackage + ".action.apps.Action" + the action with its first
		// letter upper-cased, so package p and action balance give p.action.apps.ActionBalance.
		// The class is loaded without initialisation, so its static initialisers run only at
		// newInstance.
		try
		{
			// создание дополнительного действия
			Class<?> actionClass = Class.forName(actionClassName, false, AppsManager.class.getClassLoader());
			// A class that does not extend AppsAbstractAction is ignored without any error.
			if (AppsAbstractAction.class.isAssignableFrom(actionClass))
			{
				AppsContext appsContext = new AppsContext(contractId, request, dataMap, con, requestParamsMap);
				AppsAbstractAction appsAbstractAction = (AppsAbstractAction) actionClass.newInstance();
				appsAbstractAction.setContext(appsContext);

				try
				{
					// The method name comes from the servlet request itself, not from
					// requestParamsMap; a blank value means execute.
					String operation = request.getParameter("operation");
					if (Utils.isBlankString(operation))
					{
						operation = "execute";
					}

					// getMethod finds only public no-argument methods, including inherited ones.
					Method method = appsAbstractAction.getClass().getMethod(operation);
					// Rejects methods declared outside the action hierarchy: operation=toString
					// resolves to Object.toString and is refused as not found.
					if (!AppsAbstractAction.class.isAssignableFrom(method.getDeclaringClass()))
					{
						throw new NoSuchMethodException(actionClassName + "." + operation + "()");
					}
					method.invoke(appsAbstractAction);

					// Reached only when the invocation returns normally, so a failed action leaves
					// no entry for itself in dataMap.
					appsAbstractAction.dataMap.put(action, appsAbstractAction.actionMap);
				}
				catch (InvocationTargetException e)
				{
					// A BGException message reaches the user unchanged; it is also logged with a
					// stack trace only when it is not a BGMessageException.
					if (e.getCause() != null && e.getCause() instanceof BGException)
					{
						BGException ex = (BGException) e.getCause();
						appsAbstractAction.request.setAttribute("error", ex.getMessage());
						if (!(ex instanceof BGMessageException))
						{
							getLogger().error(ex.getMessage(), ex);
						}
					}
					else
					{
						// Any other failure inside the action is logged with its cause, and the
						// user sees a generic server error.
						getLogger().error(e.getMessage(), e.getCause() != null ? e.getCause() : e);
						appsAbstractAction.request.setAttribute("error", "Системная ошибка на сервере");
					}
				}
				catch (NoSuchMethodException e)
				{
					getLogger().error(e.getMessage(), e);
					appsAbstractAction.request.setAttribute("error",
							"Данная функция не доступна. Если у вас последния версия приложения, то обратитесь пожалуйста к провайдеру," + " иначе обновите приложение.");
				}
				catch (Exception e)
				{
					getLogger().error(e.getMessage(), e);
					appsAbstractAction.request.setAttribute("error", "Системная ошибка на сервере");
				}
			}
		}
		catch (Exception e)
		{
			// Failures before an action instance exists, such as an unknown class name or a
			// failing constructor, are only logged and set no error attribute.
			getLogger().error(e.getMessage(), e);
		}
	}

	@Override
	public void close() throws Exception
	{
	}
}
