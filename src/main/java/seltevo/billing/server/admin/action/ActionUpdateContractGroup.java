/*
 * Saves a contract group from request parameters through ContractGroupManager. It then publishes a
 * ContractGroupModifiedEvent and resynchronises contract labels with the group directory.
 */
package seltevo.billing.server.admin.action;

import seltevo.billing.server.admin.action.base.ActionBase;
import seltevo.billing.server.contract.bean.ContractGroup;
import seltevo.billing.server.contract.bean.ContractGroupManager;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.kernel.contract.api.common.event.ContractGroupModifiedEvent;
import ru.seltevo.bgbilling.kernel.contract.label.common.service.ContractLabelService;

/**
 * Редактирование группы
 */
@Deprecated
public class ActionUpdateContractGroup extends ActionBase {
    @Override
    public void doAction() throws BGException {
        ContractGroup contractGroup = new ContractGroup();
        contractGroup.setId(getIntParameter("id", -1));
        contractGroup.setTitle(getParameter("title"));
        contractGroup.setEnabled(getIntParameter("enable", 0) == 1);
        contractGroup.setEditable(getIntParameter("editable", 1) == 1);
        contractGroup.setComment(getParameter("comment"));

        // The title must be present and the id in 0 to 62 inclusive. The default id -1 is rejected
        // with BGIllegalArgumentException.
        if (contractGroup.getTitle() != null && contractGroup.getId() >= 0 && contractGroup.getId() <= 62) {
            new ContractGroupManager(con).updateGroup(contractGroup);

            // Published after commit, so listeners see the event only once the group update is
            // committed.
            context.publishAfterCommit(new ContractGroupModifiedEvent(0, userId, null, null));

            // Runs immediately, inside the same request, after the group is updated.
            context.getService(ContractLabelService.class, 0).syncLabelAndGroupDirectory();
        } else {
            throw new BGIllegalArgumentException();
        }

    }
}
