/*
 * Deletes the history of one contract parameter through ContractParameterManager. cid and pid must
 * both be positive; the parameter type pt is passed as given, defaulting to -1.
 */
package seltevo.billing.server.contract.action;

import seltevo.billing.server.contract.action.base.ActionBase;
import seltevo.billing.server.contract.bean.ContractParameterManager;

import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;

/**
 * Удаление истории блока параметров контракта.
 * */
public class ActionClearParameterHistory extends ActionBase {

    @Override
    public void doAction() throws SQLException, BGException, BGException {
        int cid = getIntParameter("cid", -1);
        int pid = getIntParameter("pid", -1);
        // тип параметра
        int pt = getIntParameter("pt", -1);
        if(cid > 0 && pid > 0) {
        	new ContractParameterManager(con).clearParameterHistory(cid, pid, pt);
        } else {
            throw new BGIllegalArgumentException();
        }
    }
}
