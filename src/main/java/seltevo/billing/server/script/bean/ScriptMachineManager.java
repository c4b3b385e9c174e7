/*
 * Keeps one process-wide manager that caches evaluated library scripts by name. The first call to
 * getManager creates the manager, and its constructor subscribes to ScriptFunctionModifiedEvent.
 * The handler for that event clears both this cache and FunctionManager's function cache.
 * getScriptForLibrary loads a library from the database on a miss, runs its code once and stores
 * the instance, and later calls reuse it until the next modification event.
 */
package seltevo.billing.server.script.bean;

import bsh.EvalError;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.event.EventListener;
import ru.seltevo.bgbilling.kernel.event.EventListenerContext;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.script.common.ScriptFunctionModifiedEvent;
import ru.seltevo.bgbilling.kernel.script.server.bean.ScriptInstance;
import ru.seltevo.bgbilling.kernel.script.server.bean.ScriptLibraryManager;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.logging.BGNestedContext;

@Deprecated
public class ScriptMachineManager
{
    private static final Logger logger = LogManager.getLogger();

    private static ScriptMachineManager manager;
    
    public static ScriptMachineManager getManager()
    {
        // The manager is created on the first call. A Throwable from the first attempt leads to
        // one more attempt, and a failure of that attempt propagates to the caller.
        if (manager == null) {
            try {
                manager = new ScriptMachineManager();
            } catch (Throwable e) {
                manager = new ScriptMachineManager();
            }
        }
        
        return manager;
    }

    /**
     * Кэш скриптов по имени библиотеки
     */
    private ConcurrentHashMap<String, ScriptInstance> scriptLibraryCache = new ConcurrentHashMap<>();

    private ScriptMachineManager()
	{
		try {
			// Registration errors are logged and the manager is still created, but then it will
			// not flush caches on function changes.
			EventProcessor.getInstance().addListener(new EventListener<ScriptFunctionModifiedEvent>()
					{
						@Override
						public void notify(ScriptFunctionModifiedEvent e, final EventListenerContext ctx)
						{
							BGNestedContext.push("script");
							logger.info("Script event function  was modified. Flush function cache...");
							flushCache();
							BGNestedContext.pop();
						}
					}, ScriptFunctionModifiedEvent.class);
		}
		catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
     * Сброс кэша скрипов и привязанных к ним функций
     */
    private void flushCache() {
        // Both caches are cleared together, so after a function change the library instances are
        // also re-evaluated on their next use.
        scriptLibraryCache.clear();
        FunctionManager.resetFunctionCache();
    }

    /**
     * Получение машины над библиотечным скриптом
     */
    public ScriptInstance getScriptForLibrary(String name)
    {
    	ScriptInstance result = scriptLibraryCache.get(name);

        if (result == null) {
            // A pooled connection is borrowed only on a cache miss and is always returned in the
            // finally block.
            Connection con = Setup.getSetup().getDBConnectionFromPool();

            try {
                ScriptInstance newResult = new ScriptInstance(new ScriptLibraryManager(con).getByName(name));

                // надо прочитать и выполнить скрипт
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ByteArrayOutputStream err = new ByteArrayOutputStream();
				PrintStream outPrintStream = new PrintStream(out);
				PrintStream errPrintStream = new PrintStream(err);
				// The library's top-level code runs once here. Its stdout and stderr go to
				// in-memory buffers that are not read afterwards.
				newResult.eval(outPrintStream, errPrintStream, null);

                // If another thread cached this name first, that thread's instance is returned and
                // this one is dropped. The library may then have been evaluated twice, but only
                // one instance is kept.
                result = scriptLibraryCache.putIfAbsent(name, newResult);

                if (result == null) {
                    result = newResult;
                }
            } catch (BGException e) {
                // Load and evaluation errors are logged and null is returned. Nothing is cached,
                // so the next call tries again.
                logger.error("library \"" + name + "\" error", e);
            } catch (EvalError e) {
				logger.error("library \"" + name + "\" eval error", e);
			} finally {
                ServerUtils.closeConnection(con);
            }
        }

        return result;
    }
}
