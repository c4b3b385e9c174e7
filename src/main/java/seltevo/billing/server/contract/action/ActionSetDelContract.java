/*
 * Sets the del column of contract row cid to the value of the del parameter. A missing cid (-1) or
 * a negative del returns without touching the database; del 0 or above is written as given.
 */
package seltevo.billing.server.contract.action;

import seltevo.billing.server.contract.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;

public class ActionSetDelContract
    extends ActionBase
{

    @Override
    public void doAction()
        throws SQLException,
            BGException
    {
        int del = getIntParameter( "del", -1 );
        int cid = getIntParameter( "cid", -1 );
        if( cid == -1 )
            return;

        if( del < 0 )
            return;

        String query = "UPDATE contract SET del=? WHERE id =?";
        PreparedStatement ps = con.prepareStatement( query );
        ps.setInt( 1, del );
        ps.setInt( 2, cid );
        // A cid with no matching row updates nothing and raises no error.
        ps.executeUpdate();
        ps.close();
    }
}
