package seltevo.billing.server.contract.action;

import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;

/**
* Получение сводного баланса списаний/зачислений за период для контрактов
*/
public class ActionContractBalance extends ActionContractBalanceBase {

    @Override
    public void doAction()
        throws SQLException, BGException {
    	// Full balance report for the period from getPeriod(), built by the base class.
    	balance(getPeriod());
    }
}
