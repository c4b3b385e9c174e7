/*
 * Moves the resources listed in the "ids" request parameter into the category given by
 * "category_id", and hands the update to the resource manager the subclass supplies.
 */
package seltevo.billing.server.admin.resource.action.base;

import seltevo.billing.server.admin.resource.bean.ResourceManager;

import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.common.Utils;

public abstract class ActionResourceCategoryChange
    extends ActionBase
{
    @Override
    public void doAction() throws SQLException, BGException
    {
        String ids = getParameter( "ids" );
        int categoryId = getIntParameter( "category_id", 0 );

        // A category id of 0 is accepted, and a missing parameter also defaults to 0. The module
        // id must be positive and ids non-blank, or the request is refused.
        if( mid > 0 && categoryId >= 0 && !Utils.isBlankString( ids ) )
        {
            ResourceManager<?> categoryManager = getResourceManager();
            categoryManager.changeResourceCategory( ids, categoryId );
        }
        else
            throw new BGIllegalArgumentException();
    }

    protected abstract ResourceManager<?> getResourceManager();
}
