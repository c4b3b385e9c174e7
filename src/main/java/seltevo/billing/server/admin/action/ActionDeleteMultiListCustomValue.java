/*
 * Removes one custom value from a multi-list contract parameter through ContractParameterManager.
 * The parameter is given by pid and the value by its text.
 */
package seltevo.billing.server.admin.action;

import seltevo.billing.server.admin.action.base.ActionBase;
import seltevo.billing.server.contract.bean.ContractParameterManager;

import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;

public class ActionDeleteMultiListCustomValue extends ActionBase
{
    @Override
    public void doAction() throws SQLException, BGException
    {
        int pid = getIntParameter("pid", -1);
        // Only the -1 default is rejected; any other number, including 0 and other negatives, is
        // handed to the manager.
        if(pid == -1)
            throw new BGIllegalArgumentException();
        
        String customValue  = getParameter("customValue", null);
        ContractParameterManager man = new ContractParameterManager(con);
        // A missing customValue reaches the user as a message saying no value was chosen, not as
        // an argument error.
        if(customValue == null)
        {
            throw new BGMessageException("Значение не выбрано!");
        }
        man.deleteMultiListCustomValue(customValue, pid);
    }
}
