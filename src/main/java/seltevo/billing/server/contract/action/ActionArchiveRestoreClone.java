/*
 * Restores an archived contract file as a clone through ContractRemover.restoreContractClone.
 * Nothing happens if file or folder is missing.
 */
package seltevo.billing.server.contract.action;

import seltevo.billing.server.contract.ContractRemover;
import seltevo.billing.server.contract.action.base.ActionBase;

import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;

//  архив договоров
public class ActionArchiveRestoreClone extends ActionBase
{
    @Override
    public void doAction() throws SQLException, BGException
    {
        String file     = getParameter("file");
        String folder   = getParameter("folder");

        if(file != null && folder != null) {
            String err = new ContractRemover(con, folder).restoreContractClone(file);
            // Only null counts as success here, so even an empty returned string raises a
            // BGException.
            if (err != null)
                throw new BGException(err);
        }
    }
}
