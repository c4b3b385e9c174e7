/*
 * Builds the response for a contract's parameters. It works out the contract id, can list the
 * parameter groups, then hands the parameter output to ContractUtils.
 */
package seltevo.billing.server.contract.action;

import seltevo.billing.server.ActionBase;
import seltevo.billing.server.contract.bean.ContractUtils;

import java.sql.SQLException;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractParameterGroupName;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractParameterGroupNameDao;

public class ActionContractParameters extends ActionBase
{
    @Override
    public void doAction() throws SQLException, BGException
    {
        // all=1 turns the flag off; any other value, or no value, keeps it true, and the flag goes
        // to ContractUtils unchanged.
        boolean groupFlag = getIntParameter("all", 0) != 1;
        
        // A contract id already set on the action wins; the id request parameter is read only when
        // that id is negative.
        if (cid < 0)
            cid = getIntParameter("id", -1);
        
        if (cid < 0) {
            throw new BGIllegalArgumentException();
        }
        
        // список объединений параметров
        if (getIntParameter("list", 0) == 1)
        {
            Element groups = createElement(rootNode, "groups");
            // A "0" entry with a dash title is always written before the real groups.
            addListItem(groups, "0", "---------------");

            // объединения параметров
            try (ContractParameterGroupNameDao cpgno = new ContractParameterGroupNameDao(con);)
            {
                for (ContractParameterGroupName groupName : cpgno.list())
                    addListItem(groups, groupName.getId(), groupName.getTitle());
            }
        }

        Element parameters = createElement(rootNode, "parameters");
        new ContractUtils(con).addContractParameters(cid, groupFlag, parameters, rootNode, userId);
    }
}
