/*
 * Exposes the update tasks and their runs as a web service. Each call makes a new DAO on the
 * service's connection and hands the work to it. The flow goes from a task search, to the run
 * records of one task, to the text of one run.
 */
package ru.seltevo.bgbilling.kernel.updater.server.service;

import jakarta.jws.WebService;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.updater.common.bean.UpdaterTask;
import ru.seltevo.bgbilling.kernel.updater.common.bean.UpdaterTaskLog;
import ru.seltevo.bgbilling.kernel.updater.common.bean.UpdaterTaskLogStatus;
import ru.seltevo.bgbilling.kernel.updater.common.service.UpdaterTaskService;
import ru.seltevo.bgbilling.kernel.updater.server.bean.UpdaterTaskDao;
import ru.seltevo.bgbilling.kernel.updater.server.bean.UpdaterTaskLogDao;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.updater.common.service.UpdaterTaskService")
public class UpdaterTaskServiceImpl
    extends AbstractService
    implements UpdaterTaskService
{
    @Override
    public SearchResult<UpdaterTask> searchUpdaterTask( UpdaterTaskLogStatus status, Page page )
        throws BGException
    {
        // The result is built from the page, and the DAO fills it in place; a null status is
        // passed on as is.
        SearchResult<UpdaterTask> result = new SearchResult<>( page );
        new UpdaterTaskDao( getConnection() ).searchUpdaterTaskList( result, status );
        return result;
    }

    @Override
    public List<UpdaterTaskLog> getUpdaterTaskLogList( int taskId )
        throws BGException
    {
        // Lists the run records of one task, by task id.
        return new UpdaterTaskLogDao( getConnection() ).getUpdaterTaskLogList( taskId );
    }

    @Override
    public String getUpdaterTaskLog( int updaterTaskLogId )
        throws BGException
    {
        // Takes the id of a run record, not a task id, and returns that run's text.
        return new UpdaterTaskLogDao( getConnection() ).getUpdaterTaskLog( updaterTaskLogId );
    }
}
