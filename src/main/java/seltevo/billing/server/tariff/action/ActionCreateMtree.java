/*
 * Adds a module subtree for the request's module id to the tree named by 'tree', placed under
 * 'parent_tree', and then records a tariff tree update event.
 */
package seltevo.billing.server.tariff.action;

import seltevo.billing.server.tariff.TariffTreeBuilder;
import seltevo.billing.server.tariff.action.base.ActionBase;

import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;

/**
 * Метод для создания модульного дерева.
 */
public class ActionCreateMtree extends ActionBase
{

    @Override
    public void doAction()
            throws SQLException, BGException
    {
        int treeId = getIntParameter("tree", -1);
        int parentTreeId = getIntParameter("parent_tree", -1);

        // Tree and module ids must be positive; the parent tree may be 0, but a missing one (-1)
        // is rejected.
        if (treeId > 0 && mid > 0 && parentTreeId >= 0)
        {
            TariffTreeBuilder ttb = new TariffTreeBuilder(con);

            // A tree holds at most one subtree per module, so an existing one makes the action
            // fail before anything is created.
            if (ttb.checkMtree(treeId, mid))
            {
                throw new BGMessageException("Поддерево для данного модуля уже существует в дереве!");
            }

            ttb.createMtree(treeId, mid, parentTreeId);
            
            ttb.createPersonalTariffTreeUpdateEvent(userId, -1, -1, treeId, context);
        }
        else
        {
            throw new BGIllegalArgumentException();
        }
    }

}
