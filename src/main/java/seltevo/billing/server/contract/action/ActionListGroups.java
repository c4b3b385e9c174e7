/*
 * Copies each group from the ContractGroupManager's enabled list into a groups element as an
 * id/title list item, keeping the order the manager returns.
 */
package seltevo.billing.server.contract.action;

import seltevo.billing.server.contract.action.base.ActionBase;
import seltevo.billing.server.contract.bean.ContractGroup;
import seltevo.billing.server.contract.bean.ContractGroupManager;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;

/**
 * Возвращает список включённых групп договоров.
 */
@Deprecated
public class ActionListGroups extends ActionBase
{
    /**
     * Reads no request parameters; it uses only the shared connection.
     */
    @Override
    public void doAction() throws BGException
    {
        Element groupsElement = createElement(rootNode, "groups");
        ContractGroupManager contractGroupManager = new ContractGroupManager(con);
        for(ContractGroup contractGroup : contractGroupManager.getEnableGroupList())
        {
            addListItem(groupsElement, contractGroup.getId(), contractGroup.getTitle());
        }
    }
}
