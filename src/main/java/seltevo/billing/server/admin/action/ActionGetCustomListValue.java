/*
 * For the parameter id "pid", lists each row of contract_parameter_type_7 whose val is below 1,
 * with the contract id, the custom value and the contract title taken from the contract table.
 * Nothing is output when pid is negative or absent.
 */
package seltevo.billing.server.admin.action;

import seltevo.billing.server.admin.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;

/**
 * Возвращает список значений пользовательского справочника.
 */
public class ActionGetCustomListValue
    extends ActionBase
{
    public void doAction()
        throws SQLException, BGException
    {
        int pid = getIntParameter( "pid", -1 );
        // The test is > -1, so a pid of 0 still runs the query.
        if (pid > -1)
        {
            Element table = createElement( rootNode, "table" );
            Element data = createElement( table, "data" );
            // The LEFT JOIN keeps values whose contract row is missing; their title column is then
            // NULL.
            String query =
                "SELECT cid, custom_value, pid, c.title FROM contract_parameter_type_7 LEFT JOIN contract AS c ON cid=c.id WHERE pid=? AND val<1";
            try (PreparedStatement ps = con.prepareStatement( query ))
            {
                ps.setInt( 1, pid );
                try (ResultSet rs = ps.executeQuery())
                {
                    while( rs.next() )
                    {
                        Element row = createElement( data, "row" );
                        // getInt turns a NULL cid into "0".
                        row.setAttribute( "contract_id", String.valueOf( rs.getInt( 1 ) ) );
                        row.setAttribute( "contract_title", rs.getString( 4 ) );
                        row.setAttribute( "custom_value", rs.getString( 2 ) );
                    }
                }
            }
        }
    }
}
