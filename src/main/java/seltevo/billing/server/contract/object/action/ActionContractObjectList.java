/*
 * Returns the object list that ObjectManager.getSuperObjectList gives for the request's contract,
 * written to the response by buildList. When the caller passes a positive currentObjectId, that
 * object is looked up and appended if the list does not already hold an object with that id.
 */
package seltevo.billing.server.contract.object.action;

import seltevo.billing.server.contract.object.action.base.ActionBase;
import seltevo.billing.server.contract.object.bean.ObjectManager;

import java.sql.SQLException;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ContractObject;

/**
 * Список объектов договора.
 * Параметры:
 * <li>currentObjectId - текущий объект (для редактирования), добавляется в список, если его там нет.
 * <li>showAll - отображать все дочерние объекты.
 */
public class ActionContractObjectList
    extends ActionBase
{
    @Override
    public void doAction()
        throws SQLException, BGException
    {
        // A contract id of zero or below is rejected before any query runs.
        if (cid <= 0)
            throw new BGIllegalArgumentException();

        int currentObjectId = getIntParameter("currentObjectId", 0);
        ObjectManager objectManager = new ObjectManager(con);
        List<ContractObject> superObjectList = objectManager.getSuperObjectList(cid, getBooleanParameter("showAll", true));

        boolean exist = false;
        // The default of 0 skips the check. For example, list ids [3, 5] with currentObjectId 7
        // become [3, 5, 7], and with 5 the list is unchanged.
        if (currentObjectId > 0) {
            for (ContractObject contractObject : superObjectList) {
                if (contractObject.getId() == currentObjectId) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                superObjectList.add(objectManager.getObject(currentObjectId));
            }
        }
        buildList(rootNode, superObjectList);
    }
}
