/*
 * Web action that shows the parameters of the contract kept in the session. It collects the
 * parameter ids of the contract's parameter group, loads their preferences, and then loads values
 * for exactly those preferences through ContractParameters. Both the list and the values go into
 * the result. Nothing is set when no contract is in the session.
 */
package seltevo.billing.server.contract.action.web;

import seltevo.billing.server.contract.bean.Contract;

import java.util.List;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.web.action.AbstractAction;
import ru.seltevo.bgbilling.kernel.contract.param.common.bean.ContractParameterPref;
import ru.seltevo.bgbilling.kernel.contract.param.server.bean.ContractParameters;

public class ActionContractParameters
    extends AbstractAction
{
    public ActionContractParameters()
    {
        super("contract");
    }

    @Override
    public void execute() throws BGException
    {
        Contract contract = (Contract)context.getRequest().getSession().getAttribute("contract_current");

        if (contract != null)
        {
            Set<Integer> parameterIds = ContractParameters.getContractParameterIdsInGroup(contract.getParamGroup(), con);
            List<ContractParameterPref> showList = ContractParameters.getContractParameterPrefList(parameterIds, con);

            setResultParam("paramList", showList);
            setResultParam("paramValue", ContractParameters.getContractParameterValue(showList, contract.getId(), con));
        }
    }
}
