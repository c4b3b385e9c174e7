/*
 * Creates a new contract tariff plan entry or changes an existing one. It first checks the
 * request, then loads or builds the entry, fills its plan, period, comment and position, and hands
 * it to ContractTariffService to save.
 */
package seltevo.billing.server.contract.action;

import seltevo.billing.server.contract.action.base.ActionBase;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariff;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractTariffService;
import ru.seltevo.common.model.Period;

/**
 * Adds (id below 1) or changes a tariff plan of the contract: plan tpid from date1 to date2, with
 * comment and position pos; saved through ContractTariffService.contractTariffUpdate.
 */
public class ActionUpdateContractTariffPlan
    extends ActionBase
{
    @Override
    public void doAction()
        throws BGException
    {
        int id = getIntParameter( "id", 0 );
        int tpid = getIntParameter( "tpid", 0 );
        // A missing contract, a missing plan or a missing start date is rejected before the
        // service is touched; date2 may be absent and then leaves the period open-ended.
        if( cid <= 0 || tpid <= 0 || getDateParameter( "date1" ) == null )
        {
            throw new BGIllegalArgumentException();
        }

        ContractTariffService service = context.getService( ContractTariffService.class, 0 );
        // An id above 0 loads the stored entry; otherwise a new entry is built that carries only
        // the contract id, which the setters below complete.
        ContractTariff contractTariff = id > 0 ? service.contractTariffGet( id ) : ContractTariff.builder().setContractId( cid ).build();
        // Rejects an id with no entry as well as an entry of another contract, for example id of a
        // plan of contract 7 sent with cid 5.
        if( contractTariff == null || contractTariff.getContractId() != cid )
        {
            throw new BGIllegalArgumentException();
        }
        contractTariff.setTariffPlanId( tpid );
        contractTariff.setPeriod( new Period( getDateParameter( "date1" ), getDateParameter( "date2" ) ) );
        contractTariff.setComment( getParameter( "comment", "" ) );
        // Without pos the entry gets position 0.
        contractTariff.setPosition( getIntParameter( "pos", 0 ) );

        service.contractTariffUpdate( contractTariff );
    }
}
