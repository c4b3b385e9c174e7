/*
 * Copies contract parameters from contract fromContractId onto the current contract cid, limited
 * to the parameter ids in pids. In replace mode every source value is written; in any other mode,
 * parameters the target already holds are left alone. Single-value parameters go through
 * ContractDao, with each attribute rebuilt for the target according to its type. Multi-list
 * parameters go through ContractParameterManager in a second loop. Each write is gated per
 * parameter by a write-permission check for userId, and afterwards the target's contract comment
 * is rebuilt by CommentPatternManager.
 */
package seltevo.billing.server.contract.action;

import seltevo.billing.server.contract.action.base.ActionBase;
import seltevo.billing.server.contract.bean.CommentPatternManager;
import seltevo.billing.server.contract.bean.ContractParameterManager;

import java.sql.SQLException;
import java.util.Map;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.security.server.PermissionOfRoles;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao;
import ru.seltevo.bgbilling.kernel.contract.param.common.bean.MultiListParamValues;
import ru.seltevo.common.Utils;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrAddress;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrBoolean;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrContract;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrDate;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrEmail;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrList;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrPhone;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrText;

public class ActionCopyContractParameters extends ActionBase
{
    /**
     * This is also the default when no mode parameter is sent; any other string means copy only
     * what is missing.
     */
    private static final String MODE_REPLACE = "replace";

    @Override
    public void doAction() throws SQLException, BGException
    {
        int fromContractId = Utils.parseInt(getParameter("fromContractId"), -1);

        String mode = getParameter("mode", MODE_REPLACE);

        // The source and target loads all use this same set, so parameters outside it are neither
        // read nor copied.
        Set<Integer> pids = Utils.toIntegerSet(getParameter("pids"));

        boolean update;

        try (ContractDao contractDao = new ContractDao(con, 0);
             ContractParameterManager parameterManager = new ContractParameterManager(con) ) {

            // These stay null in replace mode; the short-circuit checks at the update flag and in
            // the multi-list loop never read them in that mode.
            Map<Integer, EntityAttr> toParamMap = null;
            Map<Integer, MultiListParamValues> multiListParamMap = null;
            if (!MODE_REPLACE.equals(mode))
            {
                // The target's current values are loaded for the same pids, so a key present in
                // these maps means the target already has that parameter.
                toParamMap = contractDao.getContractParameters(cid, pids);
                multiListParamMap = parameterManager.getMultiListParamValueMap(cid, pids);
            }

            Map<Integer, EntityAttr> fromParamMap = contractDao.getContractParameters(fromContractId, pids);

            for (final Map.Entry<Integer, EntityAttr> entry : fromParamMap.entrySet())
            {
                // Example: in a non-replace mode, if the target holds parameter 3 and the source
                // holds 3 and 4, only 4 gets update set to true.
                update = MODE_REPLACE.equals(mode) || !toParamMap.containsKey(entry.getKey());

                // Each branch builds a fresh attribute bound to cid from the source values instead
                // of writing the source object. A source value of any type not matched by these
                // branches is not copied.
                if (update && entry.getValue() instanceof EntityAttrText)
                {
                    final EntityAttrText attrText = (EntityAttrText)entry.getValue();
                    // A parameter the user may not write is skipped silently; no error is raised
                    // and the loop moves on.
                    if (PermissionOfRoles.checkWriteContractParameter(entry.getKey(), userId))
                        contractDao.updateContractParameter(cid, new EntityAttrText(cid, entry.getKey(), attrText.getValue()));
                }
                else if (update && entry.getValue() instanceof EntityAttrPhone)
                {
                    final EntityAttrPhone attrPhone = (EntityAttrPhone)entry.getValue();

                    if (PermissionOfRoles.checkWriteContractParameter(entry.getKey(), userId))
                    {
                        // Phones carry over only their contact list; the new attribute gets cid
                        // and the parameter id from the constructor.
                        final EntityAttrPhone entityAttrPhone = new EntityAttrPhone(cid, entry.getKey());
                        entityAttrPhone.setContactList(attrPhone.getContactList());
                        contractDao.updateContractParameter(cid, entityAttrPhone);
                    }
                }
                else if (update && entry.getValue() instanceof EntityAttrEmail)
                {
                    final EntityAttrEmail attrEmail = (EntityAttrEmail)entry.getValue();

                    if (PermissionOfRoles.checkWriteContractParameter(entry.getKey(), userId))
                    {
                        final EntityAttrEmail entityAttrEmail = new EntityAttrEmail(cid, entry.getKey());
                        entityAttrEmail.setContactList(attrEmail.getContactList());
                        contractDao.updateContractParameter(cid, entityAttrEmail);
                    }
                }
                else if (update && entry.getValue() instanceof EntityAttrDate)
                {
                    final EntityAttrDate attrDate = (EntityAttrDate)entry.getValue();

                    if (PermissionOfRoles.checkWriteContractParameter(entry.getKey(), userId))
                        contractDao.updateContractParameter(cid, new EntityAttrDate(cid, entry.getKey(), attrDate.getValue()));
                }
                else if (update && entry.getValue() instanceof EntityAttrBoolean)
                {
                    final EntityAttrBoolean attrBoolean = (EntityAttrBoolean)entry.getValue();

                    if (PermissionOfRoles.checkWriteContractParameter(entry.getKey(), userId))
                        contractDao.updateContractParameter(cid, new EntityAttrBoolean(cid, entry.getKey(), attrBoolean.getValue()));
                }
                else if (update && entry.getValue() instanceof EntityAttrList)
                {
                    final EntityAttrList attrList = (EntityAttrList)entry.getValue();

                    if (PermissionOfRoles.checkWriteContractParameter(entry.getKey(), userId))
                        contractDao.updateContractParameter(cid, new EntityAttrList(cid, entry.getKey(), attrList.getValue(), attrList.getTitle()));
                }
                else if (update && entry.getValue() instanceof EntityAttrAddress)
                {
                    final EntityAttrAddress attrAddress = (EntityAttrAddress)entry.getValue();

                    if (PermissionOfRoles.checkWriteContractParameter(entry.getKey(), userId))
                    {
                        // The address is rebuilt field by field from the source: house id, pod,
                        // floor, flat, room, comment, format key and title.
                        contractDao.updateContractParameter(cid, EntityAttrAddress.builder(cid, entry.getKey())
                            .setHouseId(attrAddress.getHouseId())
                            .setPod(attrAddress.getPod())
                            .setFloor(attrAddress.getFloor())
                            .setFlat(attrAddress.getFlat())
                            .setRoom(attrAddress.getRoom())
                            .setComment(attrAddress.getComment())
                            .setFormatKey(attrAddress.getFormatKey())
                            .setTitle(attrAddress.getTitle())
                            .build());
                    }
                }
                else if (update && entry.getValue() instanceof EntityAttrContract)
                {
                    final EntityAttrContract attrContract = (EntityAttrContract)entry.getValue();

                    if (PermissionOfRoles.checkWriteContractParameter(entry.getKey(), userId))
                    {
                        contractDao.updateContractParameter(cid, new EntityAttrContract(cid, entry.getKey(), attrContract.getValue(), attrContract.getTitle()));
                    }
                }
            }

            // Multi-list values are read from the source here and written by
            // updateMultiListParameterAndItems, which also receives userId. The same mode rule and
            // permission check apply as in the loop above.
            for (final Map.Entry<Integer, MultiListParamValues> entry : parameterManager.getMultiListParamValueMap(fromContractId, pids).entrySet())
            {
                // The skip comes before the permission check, so in a non-replace mode an existing
                // target value is kept whatever the user's rights.
                if (!MODE_REPLACE.equals(mode) && multiListParamMap.containsKey(entry.getKey()))
                    continue;

                if (PermissionOfRoles.checkWriteContractParameter(entry.getKey(), userId))
                    parameterManager.updateMultiListParameterAndItems(cid, entry.getKey(), entry.getValue(), userId);
            }
        }

        // комментарий
        new CommentPatternManager(con).updateContractComment(cid);
    }
}
