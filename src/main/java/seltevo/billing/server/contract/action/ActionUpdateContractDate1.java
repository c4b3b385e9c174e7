/*
 * Changes the start date of the contract given by "id" to "value" and saves it through
 * ContractDao. When closed-period checking is on for this action, module and user, the old and new
 * dates are first checked against the closed date. Because that check runs before setDateFrom and
 * update, an exception from it leaves the contract unchanged.
 */
package seltevo.billing.server.contract.action;

import seltevo.billing.server.contract.action.base.ActionBase;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao;
import ru.seltevo.bgbilling.server.util.ClosedDateChecker;

public class ActionUpdateContractDate1
    extends ActionBase
{

    @Override
    public void doAction()
        throws SQLException,
            BGException
    {
        int cid = getIntParameter( "id", -1 );

        Date value = getDateParameter( "value" );

        try( ContractDao contractDao = new ContractDao( con, userId ) )
        {
            Contract contract = contractDao.get( cid );

            // A lookup that returns null, for example for an unknown id, ends the action with a
            // message shown to the user.
            if( contract == null )
                throw new BGMessageException( "Договор не существует!" );

            Calendar closedDate = null;
            // A null result means checking is off for this action, so the date comparison is
            // skipped.
            if( (closedDate = ClosedDateChecker.getClosePeriodDateIfChecking(
                    "ActionUpdateContractDate1", mid, userId )) != null )
            {

                Date olddate1 = contract.getDateFrom();

                ClosedDateChecker.checkDatesForUpdate( closedDate, olddate1, value );

            }

            contract.setDateFrom( value );
            contractDao.update( contract );
        }
    }
}
