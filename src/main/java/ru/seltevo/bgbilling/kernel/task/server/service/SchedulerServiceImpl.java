/*
 * Exposes the task scheduler as a web service: it lists configured tasks with readable module or
 * plugin names, offers the modules and plugins that have task classes to choose from, saves or
 * deletes tasks, queues immediate runs, and returns running tasks, periodic tasks and task logs.
 * The `manager` field is created in `init`, so every method that uses it needs that post-construct
 * call to have run first. Saving a task publishes a reload event. Immediate runs bypass `manager`
 * and write a runner entry through a fresh `RunTaskDataManager`.
 */
package ru.seltevo.bgbilling.kernel.task.server.service;

import jakarta.annotation.PostConstruct;
import jakarta.jws.WebService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.event.events.system.ScheduledTaskReloadEvent;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.bgbilling.kernel.module.server.ModuleCache;
import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginManagerServer;
import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginServer;
import ru.seltevo.bgbilling.kernel.task.common.bean.DependentTask;
import ru.seltevo.bgbilling.kernel.task.common.bean.LightweightTaskData;
import ru.seltevo.bgbilling.kernel.task.common.bean.PeriodicTask;
import ru.seltevo.bgbilling.kernel.task.common.bean.RunningTask;
import ru.seltevo.bgbilling.kernel.task.common.bean.SchedulerTaskLog;
import ru.seltevo.bgbilling.kernel.task.common.service.SchedulerService;
import ru.seltevo.bgbilling.kernel.task.server.TaskBaseRunner;
import ru.seltevo.bgbilling.kernel.task.server.TaskCache;
import ru.seltevo.bgbilling.kernel.task.server.bean.RunTaskDataManager;
import ru.seltevo.bgbilling.kernel.task.server.bean.SchedulerManager;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.SearchResult;

@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.task.common.service.SchedulerService")
public class SchedulerServiceImpl
    extends AbstractService
    implements SchedulerService
{
    /**
     * Created once in `init` on the service connection and shared by all calls that read or change
     * the task table.
     */
    private SchedulerManager manager;

    @PostConstruct
    public void init()
    {
        manager = new SchedulerManager(getConnection());
    }

    @Override
    public List<LightweightTaskData> getSchedulerTasks(String moduleId) throws BGException
    {
        // Each task's module name is resolved here, and so is each dependent task's. A task with a
        // dependent list but a blank title gets a generated batch title built from the
        // dependent-task count and the task comment. If that comment is also blank, the first
        // dependent task's title is used instead.
        List<LightweightTaskData> result = manager.getTaskList(moduleId);
        result.forEach(task -> {
            task.setModuleName(getModuleName(task.isPlugin(), task.getModuleId()));
            List<DependentTask> dependentTasks = task.getDependentTasks();
            if (dependentTasks != null) {
                if(Utils.isBlankString(task.getTitle())) {
                    String comment = task.getComment();
                    // An empty dependent list leaves the comment as it is, so `get(0)` is only
                    // reached when at least one element exists.
                    if(Utils.isBlankString(comment) && !dependentTasks.isEmpty()) {
                        comment = dependentTasks.get(0).getTitle();
                    }
                    task.setTitle("Пакетное задание (Задач: " + dependentTasks.size() + ") => " + comment);
                }
                dependentTasks.forEach(t -> t.setModuleName(getModuleName(t.isPlugin(), t.getModuleId())));
            }
        });
        return result;
    }

    /**
     * Resolves a display name in four ways. A plugin UID maps to the plugin name, or to an
     * "unavailable" text carrying the ID. Module 0 is the kernel. A positive module ID is looked
     * up in `ModuleCache`. A negative ID yields an empty string.
     */
    private String getModuleName(boolean isPlugin, int moduleId) {
        if (isPlugin) {
            return BGPluginManagerServer.getManager().optPluginByUID(moduleId)
                .map(plugin -> plugin.getName())
                .orElse("Плагин ID#" + moduleId + " (недоступен)");
        } else {
            if (moduleId == 0) {
                return "Ядро";
            }
            if (moduleId > 0) {
                BGModule bgModule = ModuleCache.getInstance().getModule(moduleId);
                if (bgModule != null) {
                    return bgModule.getTitle();
                }
                // A positive ID missing from the cache is logged and falls through to the
                // placeholder, e.g. ID 7 becomes "??? [ID#7]".
                getLogger().error("Module not found in ModuleCache for ID#{}", Integer.valueOf(moduleId));
            }
            return moduleId < 0 ? "" : "??? [ID#" + moduleId + "]";
        }
    }

    @Override
    public List<KeyValue> getModuleAndPluginList()
        throws BGException
    {
        List<KeyValue> result = new ArrayList<>();

        // The fixed keys are "-2" for no selection and "0" for the kernel. "-1" is used twice,
        // once as the modules header and once as the plugins header.
        result.add(new KeyValue("-2", "Не выбрано"));
        result.add(new KeyValue("0", "Ядро"));

        result.add(new KeyValue("-1", "Модули"));
        for (BGModule module : ModuleCache.getInstance().getModulesList()) {
            // A module is listed only if `TaskCache` holds a non-empty task map under its numeric
            // ID.
            Map<String, String> moduleTasks = TaskCache.getInstance().getModuleTasks (String.valueOf(module.getId()));
            if (moduleTasks != null && !moduleTasks.isEmpty())
            {
                result.add(new KeyValue (String.valueOf(module.getId()), module.getTitle()));
            }
        }

        result.add(new KeyValue("-1", "Плагины"));
        for (String pluginId : BGPluginManagerServer.getManager().getPluginsMap().keySet()) {
        	BGPluginServer plugin = BGPluginManagerServer.getManager().getPlugin (pluginId);
            // Plugin tasks are keyed by "p" plus the plugin UID, e.g. UID 5 gives "p5". The same
            // key is returned so that `getAvailableSchedulerTasks` can look the plugin up.
            Map<String, String> pluginTasks = TaskCache.getInstance().getModuleTasks ("p"+plugin.getPluginUID());
            if (pluginTasks != null && !pluginTasks.isEmpty())
            {
                result.add(new KeyValue ("p"+plugin.getPluginUID(), plugin.getName()));
            }
        }
        return result;
    }

    @Override
    public List<KeyValue> getAvailableSchedulerTasks(String moduleId)
        throws BGException
    {
        List<KeyValue> result = new ArrayList<KeyValue>();

        // A null or empty map gives an empty list. Otherwise entries are copied in the map's
        // iteration order.
        Map<String, String> availableTasks = TaskCache.getInstance().getModuleTasks(moduleId);

        if (availableTasks != null && availableTasks.size() > 0)
        {
            for (String key : availableTasks.keySet())
            {
                result.add(new KeyValue(key, availableTasks.get(key)));
            }
        }

        return result;
    }

    @Override
    public int getActiveTaskCount()
        throws BGException
    {
        return new RunTaskDataManager(getConnection()).getTaskCount();
    }

    @Override
    public void updateTask(LightweightTaskData task)
        throws BGException
    {
        // Any ID of 0 or below is treated as a new task and inserted. A positive ID updates the
        // existing row.
        if (task.getId() > 0)
        {
            manager.updateTask(task);
        }
        else
        {
            manager.addTask(task);
        }

        // Published after both the insert and the update path so the scheduler reloads its task
        // definitions.
        EventProcessor.getInstance().publish(new ScheduledTaskReloadEvent());
    }

    @Override
    public void deleteTask(int taskId)
        throws BGException
    {
        manager.deleteTask(taskId);
        manager.deleteTaskLog();
    }

    @Override
    public void immediateRun(LightweightTaskData task)
        throws BGException
    {
        // Both immediate-run methods differ only in the flag passed to `TaskBaseRunner`: `true`
        // here, `false` in `immediateRunOneTask`.
        addTaskToTable(task, true);
    }

    @Override
    public void immediateRunOneTask(LightweightTaskData task)
        throws BGException, BGMessageException
    {
        addTaskToTable(task, false);
    }

    /**
     * Queues the task for execution with the current time. A null task is rejected, and any
     * failure while adding is wrapped in `BGException`.
     */
    private void addTaskToTable(LightweightTaskData task, boolean isPackageTask)
        throws BGException
    {
        if(task != null)
        {
            try
            {
                new RunTaskDataManager(getConnection()).addTask(new TaskBaseRunner(task, new Date(), isPackageTask));
            }
            catch(Exception e)
            {
                throw new BGException(e);
            }
        }
        else
        {
            throw new BGException("Task is null!");
        }
    }

    @Override
    public List<RunningTask> getRunningTaskList()
        throws BGException
    {
        return manager.getRunningTaskList();
    }

    @Override
    public List<PeriodicTask> getPeriodicTaskList()
        throws BGException
    {
        return manager.getPeriodicTaskList();
    }

    @Override
    public void deleteCurrentRunTask(int taskId)
        throws BGException
    {
        manager.deleteCurrentRunTask(taskId);
    }

    @Override
    public SearchResult<SchedulerTaskLog> getTaskLog(int taskId, Period period, Page page)
        throws BGException
    {
        // The result carries the requested page and period plus an empty list, which
        // `manager.getTaskLog` fills in place.
        SearchResult<SchedulerTaskLog> searchResult = new SearchResult<SchedulerTaskLog>();
        searchResult.setPage(page);
        searchResult.setPeriod(period);
        searchResult.setList(new ArrayList<SchedulerTaskLog>());
        manager.getTaskLog(taskId, searchResult);
        return searchResult;
    }
}
