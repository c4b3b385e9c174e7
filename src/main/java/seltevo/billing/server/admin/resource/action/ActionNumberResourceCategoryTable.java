/*
 * Writes the whole number-resource category tree into the response. It asks
 * NumberResourceCategoryManager for the top-level categories and passes each one to
 * addSubcategories from ActionBase.
 */
package seltevo.billing.server.admin.resource.action;

import seltevo.billing.server.admin.resource.action.base.ActionBase;
import seltevo.billing.server.admin.resource.bean.NumberResourceCategory;
import seltevo.billing.server.admin.resource.bean.NumberResourceCategoryManager;

import java.sql.SQLException;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;

public class ActionNumberResourceCategoryTable extends ActionBase
{
    @Override
    public void doAction() throws SQLException, BGException
    {
        if( mid <= 0 )
            throw new BGIllegalArgumentException();

        List<NumberResourceCategory> topLevelList = new NumberResourceCategoryManager( con, mid ).getCategoryTree();

        // Only the top-level list is looped over here. Each category is handed to addSubcategories
        // with rootNode as its parent element, and any descent into children is left to that
        // method.
        for( NumberResourceCategory category : topLevelList )
            addSubcategories( category, rootNode );
    }
}
