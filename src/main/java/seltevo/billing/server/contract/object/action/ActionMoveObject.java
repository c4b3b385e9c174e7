/*
 * Moves a contract object from the request's contract to the contract given as "cid_to" and
 * records the move in notes on both contracts. An ObjectMoveEvent is requested first, then
 * ObjectManager.moveObject changes the owner, and finally one note naming the object and both
 * contract titles is saved for the source contract and then reused for the destination.
 */
package seltevo.billing.server.contract.object.action;

import seltevo.billing.server.contract.bean.ContractUtils;
import seltevo.billing.server.contract.object.action.base.ActionBase;
import seltevo.billing.server.contract.object.bean.ObjectManager;

import java.sql.SQLException;
import java.time.LocalDateTime;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractNote;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractNoteDao;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ContractObject;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.event.events.system.ObjectMoveEvent;

/**
 * Перенос объекта в другой договор.
 */
public class ActionMoveObject
    extends ActionBase
{
    @Override
    public void doAction()
        throws SQLException, BGException
    {
        int objectId = getIntParameter("oid", -1);
        int cidTo = getIntParameter("cid_to", -1);
        // All three ids must be positive, and a missing "oid" or "cid_to" defaults to -1, so it is
        // rejected.
        if (cid <= 0 || cidTo <= 0 || objectId <= 0)
            throw new BGIllegalArgumentException();
        ObjectManager objectManager = new ObjectManager(con);
        ContractUtils cu = new ContractUtils(con);

        // The event is dispatched before the object is read or moved, so handlers run while it
        // still belongs to the source contract.
        EventProcessor.getInstance().request(new ObjectMoveEvent(userId, cid, objectId, cidTo));

        ContractObject object = objectManager.getObject(objectId);
        object.setContractId(cidTo);

        objectManager.moveObject(objectId, cidTo);

        String contractFrom = cu.getContractTitle(cid, true);
        String contractTo = cu.getContractTitle(cidTo, true);

        // Делаем записи в заметках договоров от кого и куда переносится объект
        try (ContractNoteDao contractNoteDao = new ContractNoteDao(con)) {
            ContractNote contractNote = ContractNote.builder()
                    .setTitle("Перенесен объект")
                    .setComment("Объект " + object.getTitle() + " перенесен из договора " + contractFrom + " в договор " + contractTo)
                    .setDateTime(LocalDateTime.now())
                    .setContractId(cid)
                    .build();

            // Для откуда
            contractNoteDao.update(contractNote);

            // Для куда
            contractNote.setId(0);
            // The same note is reused with its id cleared just above and its contract switched, so
            // both contracts get the identical title, text and time.
            contractNote.setContractId(cidTo);
            contractNoteDao.update(contractNote);
        }
    }
}
