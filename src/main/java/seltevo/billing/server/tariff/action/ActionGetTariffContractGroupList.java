/*
 * Lists every enabled contract group as id and title items under a groups element.
 */
package seltevo.billing.server.tariff.action;

import seltevo.billing.server.contract.bean.ContractGroup;
import seltevo.billing.server.contract.bean.ContractGroupManager;
import seltevo.billing.server.tariff.action.base.ActionBase;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;

public class ActionGetTariffContractGroupList  extends ActionBase {

    @Override
    public void doAction()
            throws BGException {

        Element groupsElement = this.createElement(rootNode, "groups");
        // The groups are added in the order that getEnableGroupList returns them.
        for (ContractGroup contractGroup : new ContractGroupManager(con).getEnableGroupList()) {
            addListItem(groupsElement, contractGroup.getId(), contractGroup.getTitle());
        }
    }


}
