/*
 * Reads the ma_id values granted to user group "gid" from user_group_access and passes them to the
 * inherited getModulesActions. Nothing is read when gid is not positive.
 */
package seltevo.billing.server.admin.action;

import seltevo.billing.server.admin.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;

public class ActionGetGroupActions
    extends ActionBase
{
    public void doAction()
        throws SQLException, BGException
    {
        int gid = getIntParameter( "gid", -1 );
        
        if( gid > 0 )
        {
            String query = "SELECT ma_id FROM user_group_access WHERE gr_code=?";
            PreparedStatement ps = con.prepareStatement( query );
            ps.setInt( 1, gid );
            // The list keeps rows in query order, and duplicate ma_id values are not merged.
            List<String> groupActions = new ArrayList<String>();
            ResultSet rs = ps.executeQuery();
            while( rs.next() )
            {
                groupActions.add( rs.getString( 1 ) );
            }
            rs.close();
            ps.close();

            getModulesActions( groupActions );
        }
    }
}
