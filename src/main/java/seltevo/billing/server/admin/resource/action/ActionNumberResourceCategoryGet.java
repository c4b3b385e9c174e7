/*
 * Fetches one number-resource category by the "id" request parameter and, when it exists, writes
 * its id, title and comment into the response under rootNode.
 */
package seltevo.billing.server.admin.resource.action;

import seltevo.billing.server.admin.resource.action.base.ActionBase;
import seltevo.billing.server.admin.resource.bean.NumberResourceCategory;
import seltevo.billing.server.admin.resource.bean.NumberResourceCategoryManager;

import java.sql.SQLException;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;

public class ActionNumberResourceCategoryGet extends ActionBase
{
    @Override
    public void doAction() throws SQLException, BGException
    {
        int id = getIntParameter( "id", 0 );
        // A missing id falls back to 0, so it is rejected just like a non-positive id. The
        // inherited mid must also be positive.
        if( mid <= 0 || id <= 0 )
            throw new BGIllegalArgumentException();

        NumberResourceCategory category = new NumberResourceCategoryManager( con, mid ).getCategory( id );

        // An unknown id is not an error here. The response just gets no category element.
        if( category != null )
        {
            Element categoryEl = createElement( rootNode, "category" );
            categoryEl.setAttribute( "id", String.valueOf( category.getId() ) );
            categoryEl.setAttribute( "title", category.getTitle() );

            Element commentEl = createElement( categoryEl, "comment" );
            // The comment goes into its own child element through stringToLines instead of being
            // stored as an attribute like id and title.
            stringToLines( commentEl, category.getComment() );
        }
    }
}
