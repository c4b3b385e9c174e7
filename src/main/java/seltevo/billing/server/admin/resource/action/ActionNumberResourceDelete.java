/*
 * Deletes a number resource by its id, but only if the resource has never been used. Otherwise it
 * stops with a user-facing message.
 */
package seltevo.billing.server.admin.resource.action;

import seltevo.billing.server.admin.resource.action.base.ActionBase;
import seltevo.billing.server.admin.resource.bean.NumberResourceManager;
import seltevo.billing.server.admin.resource.bean.NumberResourceUseManager;

import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.common.Utils;

public class ActionNumberResourceDelete extends ActionBase
{
    @Override
    public void doAction() throws SQLException, BGException
    {
        // The id stays a string. It is passed to both managers without being parsed as a number.
        String id = getParameter( "id" );

        if( Utils.isBlankString( id ) || mid <= 0 )
            throw new BGIllegalArgumentException();

        // The usage check must run before deleteResource. If any use of the resource exists, the
        // action aborts, and the message asks the user to remove the uses first.
        boolean wasUsed = new NumberResourceUseManager( con, mid ).wasResourceUsed( id );

        if( wasUsed )
            throw new BGMessageException( "Ресурс был использован, можно удалить только после удаления использований" );

        new NumberResourceManager( con, mid ).deleteResource( id );
    }
}
