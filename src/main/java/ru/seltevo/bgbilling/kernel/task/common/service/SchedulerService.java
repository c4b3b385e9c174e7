package ru.seltevo.bgbilling.kernel.task.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.bgbilling.kernel.task.common.bean.LightweightTaskData;
import ru.seltevo.bgbilling.kernel.task.common.bean.PeriodicTask;
import ru.seltevo.bgbilling.kernel.task.common.bean.RunningTask;
import ru.seltevo.bgbilling.kernel.task.common.bean.SchedulerTaskLog;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.SearchResult;

/**
 * SOAP contract for the task scheduler. Request and response wrappers in the jaxws package mirror
 * each method by name and namespace, so renaming a method or parameter must be matched there.
 */
@WebService
@XmlSeeAlso({SchedulerTaskLog.class, KeyValue.class})
public interface SchedulerService {
    /** Получить список задач планировщика по коду модуля */
    @WebMethod
    List<LightweightTaskData> getSchedulerTasks(@WebParam(name = "moduleId") String moduleId)
            throws BGException;

    /** Получить список доступных задач по коду модуля */
    @WebMethod
    List<KeyValue> getAvailableSchedulerTasks(@WebParam(name = "moduleId") String moduleId)
            throws BGException;

    /** Получить список модулей и плагинов */
    @WebMethod
    List<KeyValue> getModuleAndPluginList()
            throws BGException;

    /** Получить количество активных задач на данный момент*/
    @WebMethod
    int getActiveTaskCount()
            throws BGException;

    /** Обновить задачу планировщика*/
    @WebMethod
    void updateTask(@WebParam(name = "task") LightweightTaskData task)
            throws BGException;

    /** Удалить задачу планировщика*/
    @WebMethod
    void deleteTask(@WebParam(name = "taskId") int taskId)
            throws BGException;

    /** Немедленный запуск задачи */
    @WebMethod
    void immediateRun(@WebParam(name = "task") LightweightTaskData task)
            throws BGException, BGMessageException;

    /** Немедленный однократный запуск задачи */
    @WebMethod
    void immediateRunOneTask(@WebParam(name = "task") LightweightTaskData task)
            throws BGException, BGMessageException;

    // Tasks executing now, as opposed to scheduled ones.
    @WebMethod
    List<RunningTask> getRunningTaskList()
            throws BGException;

    @WebMethod
    List<PeriodicTask> getPeriodicTaskList()
            throws BGException;

    // Takes the id of a running task, not of a scheduler entry as deleteTask does.
    @WebMethod
    void deleteCurrentRunTask(@WebParam(name = "taskId") int taskId)
            throws BGException;

    /**
     * Получение данных журнала задач.
     *
     * @param taskId ID задачи
     * @param period период поиска
     * @param page   страница с параметрами постраничности
     * @return результат поиска
     * @throws BGException
     */
    SearchResult<SchedulerTaskLog> getTaskLog(int taskId, Period period, Page page) throws BGException;
}
