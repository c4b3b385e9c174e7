/*
 * Builds a NumberResourceCategory from the request parameters (id, parent_id, title, comment) and
 * saves it through NumberResourceCategoryManager.updateCategory. Nothing is written to the
 * response.
 */
package seltevo.billing.server.admin.resource.action;

import seltevo.billing.server.admin.resource.action.base.ActionBase;
import seltevo.billing.server.admin.resource.bean.NumberResourceCategory;
import seltevo.billing.server.admin.resource.bean.NumberResourceCategoryManager;

import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;

public class ActionNumberResourceCategoryUpdate extends ActionBase
{
    @Override
    public void doAction() throws SQLException, BGException
    {
        int id = getIntParameter( "id", -1 );
        int parentId = getIntParameter( "parent_id", 0 );
        String title = getParameter( "title" );
        // The comment defaults to an empty string when absent. The title has no default and is not
        // checked.
        String comment = getParameter( "comment", "" );

        // This check is looser than the one in the Get action. An id of 0 and a mid of 0 both
        // pass, and only negative values are rejected, including the -1 default for a missing id.
        // A missing parent_id becomes 0.
        if( id < 0 || mid < 0 )
            throw new BGIllegalArgumentException();

        NumberResourceCategory numberCategory = new NumberResourceCategory();
        numberCategory.setId( id );
        numberCategory.setParentId( parentId );
        numberCategory.setTitle( title );
        numberCategory.setComment( comment );

        new NumberResourceCategoryManager( con, mid ).updateCategory( numberCategory );
    }
}
