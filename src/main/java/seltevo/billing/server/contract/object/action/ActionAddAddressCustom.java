/*
 * Stores a free-text address as a contract object parameter value, taking object id, parameter id,
 * title and comment from the request and fixing format key "0", house id 0 and an empty flat and
 * room.
 */
package seltevo.billing.server.contract.object.action;

import seltevo.billing.server.contract.object.action.base.ActionBase;

import ru.seltevo.bgbilling.kernel.contract.object.server.bean.ContractObjectDao;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrAddress;

/**
 * Добавление адреса
 *
 */
public class ActionAddAddressCustom
    extends ActionBase
{
    @Override
    public void doAction()
        throws Exception
    {
        // A missing "object" or "param" falls back to -1, and a missing address or comment falls
        // back to null.
        EntityAttrAddress attrAddress = EntityAttrAddress.builder(getIntParameter("object", -1), getIntParameter("param", -1))
                .setTitle(getParameter("address", null))
                .setComment(getParameter("comment", null))
                .setFormatKey("0")
                .setHouseId(0)
                .setFlat("")
                .setRoom("")
                .build();

        try (ContractObjectDao contractObjectDao = new ContractObjectDao(con, userId)) {
            contractObjectDao.updateObjectParameter(attrAddress.getEntityId(), attrAddress);
        }
    }
}
