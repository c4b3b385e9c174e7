/*
 * Runs a configured list of global scripts as a scheduled task, either through the global script
 * service or directly through GlobalScriptManager. initTask reads the ids, run type and
 * auto-commit flag, and refuses to start without ids. executeTask switches the server context's
 * shared connection set to that auto-commit mode, runs the scripts, commits when auto-commit was
 * off, then restores the previous mode.
 */
package ru.seltevo.bgbilling.kernel.script.server.task;

import seltevo.billing.server.script.global.bean.GlobalScriptManager;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.kernel.container.service.server.ServiceFactory;
import ru.seltevo.bgbilling.kernel.script.common.service.GlobalScriptService;
import ru.seltevo.bgbilling.kernel.task.server.TaskBase;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.Utils;
import ru.seltevo.common.sql.ConnectionSet;

public class GlobalScriptTimer extends TaskBase
{
    private static final int TYPE_BSH = 0;
    private static final int TYPE_JAVA = 1;

    private String taskIds;
    private int type;
    private boolean autoCommit = true;

    @Override
    public String getDescription()
    {
        return defaultDescription
            + "Задача выполнения глобальных скриптов по таймеру.";
    }

    @Override
    protected boolean initTask()
    {
        // The keys task.ids and task.type win; the short keys tids and type are read only as their
        // defaults.
        taskIds = taskSetup.get("task.ids", taskSetup.get("tids", null));
        type = taskSetup.getInt("task.type", taskSetup.getInt("type", TYPE_JAVA));
        autoCommit = taskSetup.getBoolean("autocommit", true);

        return Utils.notBlankString(taskIds);
    }

    @Override
    protected void executeTask()
    {
        ServerContext context = ServerContext.get(ServerContext.class);
        ConnectionSet connectionSet = context.getConnectionSet();
        boolean oldAutoCommit = connectionSet.getAutoCommit();
        try
        {
            connectionSet.setAutoCommit(autoCommit);

            // Only type 1 selects the service path; 0 and any other value fall through to the
            // direct manager path.
            switch( type )
            {
                case TYPE_JAVA:
                    executeJava(context, taskSetup);
                    break;
                case TYPE_BSH:
                default:
                    executeBsh(connectionSet);
                    break;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            // The commit sits in finally, so work done with auto-commit off is committed even
            // after an exception; the old mode is then restored on the shared connection set.
            if( !autoCommit )
            {
                try
                {
                    connectionSet.commit();
                }
                catch (BGException e)
                {
                    e.printStackTrace();
                }
            }
            connectionSet.setAutoCommit(oldAutoCommit);
        }
    }

    private void executeBsh(ConnectionSet connectionSet)
    {
        GlobalScriptManager globalScriptManager = new GlobalScriptManager(connectionSet);
        List<Integer> taskIds = Utils.toIntegerList(this.taskIds);
        for( Integer id : taskIds )
        {
            try
            {
                // Each script is caught separately, so one failing id is logged and the remaining
                // ids still run.
                globalScriptManager.executeGlobalScript(id);
            }
            catch (Exception e)
            {
                getLogger().error(e);
            }
        }
    }

    private void executeJava(ServerContext context, ParameterMap params) throws BGException
    {
        GlobalScriptService globalScriptService = ServiceFactory.newService(context, GlobalScriptService.class, 0);
        List<Integer> taskIds = Utils.toIntegerList(this.taskIds);
        for( Integer id : taskIds )
        {
            // There is no per-id catch here, so the first failing script stops the loop and the
            // exception is only printed in executeTask. The whole task setup is passed as script
            // parameters.
            globalScriptService.executeGlobalScriptParams(id, params);
        }
    }
}
