/*
 * Returns the full text of one error-log record. The table is chosen from mid and from date1's
 * month, as in the list action, and the msg_data column of the row with the given id becomes text
 * inside a "message" element.
 */
package seltevo.billing.server.service.action;

import seltevo.billing.server.service.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.XMLUtils;

public class ActionErrorLogMsg extends ActionBase
{
    @Override
    public void doAction() throws SQLException, BGException
    {
        int id = getIntParameter( "id", -1 );
        int mid = getIntParameter( "mid", -1 );
        Date date1 = getDateParameter( "date1", null );

        // The message element is created even when the table or row is missing, so the reply then
        // holds an empty message.
        Element message = createElement(this.rootNode, "message" );  
        String yyyymm = TimeUtils.format( (date1 == null)? new Date() : date1, "yyyyMM" );
        // mid 0 reads contract_error_ tables, and every other value, including the default -1,
        // reads data_log_error_ tables.
        String tableName = ( mid == 0 ? "contract_error_" : "data_log_error_" ) + yyyymm;
        if ( ServerUtils.tableExists( con, tableName ) )
        {
            String query = "SELECT msg_data FROM " + tableName + " WHERE id=?";
            PreparedStatement ps = con.prepareStatement( query );
            ps.setInt( 1, id );
            ResultSet rs = ps.executeQuery();
            while( rs.next() )
                XMLUtils.createTextNode(message, rs.getString( 1 ) );
            rs.close();
            ps.close();
        }
    }
}
