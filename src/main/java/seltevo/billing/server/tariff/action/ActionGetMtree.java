/*
 * Appends the items of one module tree, chosen by tree_id and mid, directly under the response
 * root.
 */
package seltevo.billing.server.tariff.action;

import seltevo.billing.server.tariff.TariffTreeBuilder;
import seltevo.billing.server.tariff.action.base.ActionBase;

import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;

/**
 * Метод для получения элементов модульного дерева.
 */
public class ActionGetMtree extends ActionBase
{
    
    @Override
    public void doAction()
            throws SQLException, BGException
    {
        int treeId = getIntParameter("tree_id", -1);
        int moduleId = getIntParameter("mid", -1);

        // Missing or non-positive ids leave the response empty, with no error.
        if (treeId > 0 && moduleId > 0)
        {
            new TariffTreeBuilder(con).
            addMTreeItems(treeId, moduleId, rootNode, true,0);
            
        }
    }

}
