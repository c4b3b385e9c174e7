/*
 * Shared base for contract object actions, adding a guarded parameter write to the general
 * contract action base. changeObjectParam looks up the value's object to learn its contract, asks
 * event handlers through a before-update event whether the change may go ahead, writes the value
 * through ContractObjectDao and then hands an update event to the context.
 */
package seltevo.billing.server.contract.object.action.base;

import seltevo.billing.server.contract.object.bean.ObjectManager;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ContractObject;
import ru.seltevo.bgbilling.kernel.contract.object.server.bean.ContractObjectDao;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.event.events.ContractObjectParameterBeforeUpdateEvent;
import ru.seltevo.bgbilling.kernel.event.events.ContractObjectParameterUpdateEvent;
import ru.seltevo.common.Utils;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;

public abstract class ActionBase
    extends seltevo.billing.server.contract.action.base.ActionBase
{
    /**
     * Сохранение значений параметра объекта с предварительной проверкой возможности редактирования.
     */
    protected void changeObjectParam(EntityAttr value, int userId)
            throws BGException
    {
        ObjectManager objectManager = new ObjectManager(con);
        ContractObject object = objectManager.getObject(value.getEntityId());
        // An unknown object id stops here with a message naming the id, before any event is sent.
        if (object == null) {
            throw new BGMessageException("Объект с кодом " + value.getEntityId() + " не найден");
        }
        int contractId = object.getContractId();
        ContractObjectParameterBeforeUpdateEvent beforeUpdate = new ContractObjectParameterBeforeUpdateEvent(userId, contractId, value);
        // The returned event replaces the one sent, and any non-blank error it carries aborts the
        // change before the database is touched.
        beforeUpdate = EventProcessor.getInstance().request(beforeUpdate);
        String error = beforeUpdate.getError();
        if (Utils.notBlankString(error)) {
            throw new BGException(error);
        }

        try (ContractObjectDao contractObjectDao = new ContractObjectDao(con, userId)) {
            contractObjectDao.updateObjectParameter(value.getEntityId(), value);
        }

        // Reached only after the DAO write has returned without an exception.
        context.publishAfterCommit(new ContractObjectParameterUpdateEvent(userId, contractId, value));

    }
}
