/*
 * Builds a grid with one row per contract group from ContractGroupManager: f0 is the id, f1 the
 * enabled flag, f2 the title, f3 the editable flag, f4 the comment and f5 the group's value from
 * getStatMap. The stats map is fetched only when the "contracts" parameter is true.
 */
package seltevo.billing.server.admin.action;

import seltevo.billing.server.admin.action.base.ActionBase;
import seltevo.billing.server.contract.bean.ContractGroup;
import seltevo.billing.server.contract.bean.ContractGroupManager;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;

/**
 * Возвращает список групп договоров.
 */
public class ActionGetContractGroupList
    extends ActionBase
{
    public void doAction()
        throws BGException
    {
        ContractGroupManager contractGroupManager = new ContractGroupManager(con);
        // Starts empty, so every f5 is 0 unless "contracts" is requested.
        Map<Integer,Integer> contractsMap =new HashMap<Integer,Integer>();
        boolean contracts = getBooleanParameter("contracts", false);
        if(contracts)
        {
            contractsMap = contractGroupManager.getStatMap();
        }
        Element table = createElement(rootNode, "table");
        Element data = createElement(table, "data");
        for (ContractGroup contractGroup : contractGroupManager.getGroupList())
        {
            Element element = createElement(data, "row");
            element.setAttribute("f0", String.valueOf(contractGroup.getId()));
            element.setAttribute("f1", contractGroup.isEnabled() ? "true" : "false");
            element.setAttribute("f2", contractGroup.getTitle());
            element.setAttribute("f3", contractGroup.isEditable() ? "true" : "false");
            element.setAttribute("f4", contractGroup.getComment());
            // Groups missing from the map get 0.
            element.setAttribute("f5", String.valueOf(contractsMap.containsKey(contractGroup.getId())? contractsMap.get(contractGroup.getId()):0 ));
        }
    }
}
