/*
 * Serves the update-unit list for the kernel component. The component key is checked first: any
 * key other than blank or "kernel" gets an empty result. A status string is turned into an
 * UpdaterTaskLogStatus filter. Matching tasks come from UpdaterTaskDao, and each one is mapped to
 * an UpdaterUnitItem.
 */
package ru.seltevo.bgbilling.kernel.update.server.service;

import jakarta.jws.WebService;

import java.time.ZoneId;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.update.common.bean.UpdaterUnitState;
import ru.seltevo.bgbilling.kernel.update.common.bean.UpdaterUnitType;
import ru.seltevo.bgbilling.kernel.update.common.dto.UpdaterUnitItem;
import ru.seltevo.bgbilling.kernel.update.common.service.UpdaterService;
import ru.seltevo.bgbilling.kernel.updater.common.bean.UpdaterTask;
import ru.seltevo.bgbilling.kernel.updater.common.bean.UpdaterTaskLogStatus;
import ru.seltevo.bgbilling.kernel.updater.server.bean.UpdaterTaskDao;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

/**
 * The update units are the update tasks of updater_task; that table names no component, so they are the kernel's.
 */
@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.update.common.service.UpdaterService")
public class UpdaterServiceImpl
    extends AbstractService
    implements UpdaterService
{
    /**
     * Used both to filter the requested component and as the component name of every item.
     */
    private static final String KERNEL = "kernel";

    @Override
    public SearchResult<UpdaterUnitItem> updaterUnitItemSearch( String componentKey, String status, Page page )
        throws BGException, BGMessageException
    {
        // Built from the page up front, so the early return for another component still carries
        // the requested page.
        SearchResult<UpdaterUnitItem> result = new SearchResult<>( page );
        // Example: "inet" returns an empty list, while "" or "kernel" goes on to the search.
        if( Utils.notBlankString( componentKey ) && !KERNEL.equals( componentKey ) )
        {
            return result;
        }

        // Stays null when status is blank and is passed to the DAO as null.
        UpdaterTaskLogStatus taskStatus = null;
        if( Utils.notBlankString( status ) )
        {
            try
            {
                // valueOf needs the exact constant name: "OK" matches, but "ok" fails and becomes
                // a BGMessageException naming the status.
                taskStatus = UpdaterTaskLogStatus.valueOf( status );
            }
            catch( IllegalArgumentException e )
            {
                throw new BGMessageException( "Неизвестный статус: " + status );
            }
        }

        SearchResult<UpdaterTask> tasks = new SearchResult<>( page );
        new UpdaterTaskDao( getConnection() ).searchUpdaterTaskList( tasks, taskStatus );
        // The page as the DAO leaves it is copied to the result.
        result.setPage( tasks.getPage() );
        for( UpdaterTask task : tasks.getList() )
        {
            // The uuid is the task id as text and the unit id is the task class. A null run date
            // stays null; other dates are turned into local time in the system default zone. The
            // status is mapped by constant name, so UpdaterUnitState needs constants named like
            // NOT_RUN, OK and ERROR, or valueOf throws IllegalArgumentException.
            result.getList().add( new UpdaterUnitItem.UpdaterUnitItemBuilder()
                .setUuid( String.valueOf( task.getId() ) )
                .setComponentName( KERNEL )
                .setComponentType( UpdaterUnitType.KERNEL )
                .setUnitId( task.getTaskClass() )
                .setTitle( task.getTitle() )
                .setLastRunTime( task.getRunDate() == null ? null : task.getRunDate().toInstant().atZone( ZoneId.systemDefault() ).toLocalDateTime() )
                .setLastState( UpdaterUnitState.valueOf( task.getStatus().name() ) )
                .build() );
        }
        return result;
    }
}
