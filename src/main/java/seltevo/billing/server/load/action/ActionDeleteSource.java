/*
 * Deletes the source with the given id through SourceManager; a missing or negative id makes it
 * return without touching the database.
 */
package seltevo.billing.server.load.action;

import seltevo.billing.server.load.action.base.ActionBase;
import seltevo.billing.server.load.bean.SourceManager;

import java.sql.SQLException;

public class ActionDeleteSource extends ActionBase
{

    @Override
    public void doAction() throws SQLException
    {
        int id = getIntParameter("id", -1);
        if( id < 0 )
            return;

        SourceManager sourceManager = new SourceManager(con);
        sourceManager.deleteSource( id );
    }
}
