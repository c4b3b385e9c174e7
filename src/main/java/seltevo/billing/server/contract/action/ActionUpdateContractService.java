/*
 * Creates or updates a service entry for a contract over the period date1 to date2. The id, "new"
 * by default or an existing record id, is passed to ContractServiceManager.updateContractService.
 * When closed-period checking is on, the old and new dates are checked before anything is written.
 * Afterwards two events are queued through publishAfterCommit.
 */
package seltevo.billing.server.contract.action;

import seltevo.billing.server.contract.action.base.ActionBase;
import seltevo.billing.server.contract.bean.ContractServiceManager;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractService;
import ru.seltevo.bgbilling.kernel.event.events.ContractServicesChangedEvent;
import ru.seltevo.bgbilling.kernel.event.events.ServiceUpdateEvent;
import ru.seltevo.bgbilling.server.util.ClosedDateChecker;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

public class ActionUpdateContractService
    extends ActionBase
{
    @Override
    public void doAction()
        throws SQLException,
            BGException
    {
        String id = getParameter( "id", "new" );
        int sid = getIntParameter( "sid", -1 );
        int cid = getIntParameter( "cid", -1 );
        Date dateFrom = getDateParameter( "date1", null );
        Date dateTo = getDateParameter( "date2", null );

        // The period is checked before the sid and cid test, so bad dates are rejected even when
        // the ids are missing.
        TimeUtils.checkPeriod( dateFrom, dateTo );

        // A sid or cid that is not positive returns quietly, with no write and no event.
        if( sid <= 0 || cid <= 0 )
        {
            return;
        }

        ContractServiceManager manager = new ContractServiceManager( con );

        Calendar closedDate = null;
        if( (closedDate = ClosedDateChecker.getClosePeriodDateIfChecking( "ActionUpdateContractService", mid,
                userId )) != null )
        {
            Date oldDate1 = null;
            Date oldDate2 = null;
            // Only a positive numeric id loads the stored record; otherwise both old dates are
            // passed to the check as null.
            if( Utils.parseInt( id ) > 0 )
            {
                ContractService old = manager.getContractServiceById( Utils.parseInt( id ) );

                oldDate1 = old.getDateFrom();
                oldDate2 = old.getDateTo();
            }

            ClosedDateChecker.checkDatesForUpdate( closedDate, oldDate1, oldDate2, dateFrom, dateTo );

        }

        ContractService contractService = ContractService.builder()
                .setContractId( cid )
                .setServiceId( sid )
                .setDateFrom( dateFrom )
                .setDateTo( dateTo )
                .setComment( getParameter( "comment", "" ) ).build();

        manager.updateContractService( id, contractService );

        if( contractService != null )
        {
            // ServiceUpdateEvent carries the saved entry, and ContractServicesChangedEvent carries
            // only the contract id.
            context.publishAfterCommit( new ServiceUpdateEvent( userId, contractService ) );
            context.publishAfterCommit( new ContractServicesChangedEvent( cid ) );
        }
    }
}
