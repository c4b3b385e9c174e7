/*
 * Writes the whole IP resource category tree into the response. The category manager returns the
 * top-level categories, and addSubcategories is called on each one to attach it, with its
 * subcategories, under the root node.
 */
package seltevo.billing.server.admin.resource.action;

import seltevo.billing.server.admin.resource.action.base.ActionBase;
import seltevo.billing.server.admin.resource.bean.IPResourceCategory;
import seltevo.billing.server.admin.resource.bean.IPResourceCategoryManager;

import java.sql.SQLException;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;

/**
 * Дерево IP ресурсов
 */
public class ActionIPResourceCategoryTable extends ActionBase
{
    @Override
    public void doAction() throws SQLException, BGException
    {
        // Only a positive module id is needed; there are no other parameters.
        if(mid <= 0)
            throw new BGIllegalArgumentException();

        List<IPResourceCategory> topLevelList = new IPResourceCategoryManager(con, mid)
            .getCategoryTree();

        for(IPResourceCategory category : topLevelList)
        {
            addSubcategories(category, rootNode);
        }
    }
}
