/*
 * Finds the area, quarter, box index and related data of one house, identified by street id and
 * house number with an optional fraction, and writes them as attributes of an "address" element.
 * The number and fraction can come from the "house" and "frac" parameters or be split out of a
 * combined "houseAndFrac" string; the explicit parameters take precedence. Only the first matching
 * row is read. "canCreate" is set from the "address.create" setup value whether or not a lookup
 * ran.
 */
package seltevo.billing.server.admin.action;

import seltevo.billing.server.contract.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

import ru.seltevo.common.Utils;

public class ActionGetArea
    extends ActionBase
{
    @Override
    public void doAction()
        throws SQLException
    {
        Element address = createElement( rootNode, "address" );

        int streetid = getIntParameter( "streetid", -1 );
        int houseNumber = -1;
        String houseFrac = null;
        String houseAndFrac = getParameter( "houseAndFrac", null );
        
        if( houseAndFrac != null )
        {
            // Leading digits form the number, and everything from the first non-digit on becomes
            // the fraction: "12a/1" gives 12 and "a/1", "12" gives 12 with a null fraction, and
            // "a5" gives an empty digit run, which parses to 0, with fraction "a5".
            StringBuilder str = new StringBuilder();
            
            for( int i = 0; i < houseAndFrac.length(); i++ )
            {
                char ch = houseAndFrac.charAt( i );
                
                if( !Character.isDigit( ch ) )
                {
                    houseFrac = houseAndFrac.substring( i );
                    break;
                }
                    
                str.append( ch );
            }

            houseNumber = Utils.parseInt( str.toString(), 0 );
        }

        // The parsed values serve only as defaults; explicit "house" and "frac" parameters replace
        // them.
        int house = getIntParameter( "house", houseNumber );
        String frac = getParameter( "frac", houseFrac );
        
        // -1 marks a missing value; a house number of 0 parsed from text such as "a5" still
        // triggers the query.
        if( streetid != -1 && house != -1 )
        {
            StringBuilder query = new StringBuilder();
            query.append( "SELECT t1.id, t3.title AS area, t2.title AS quarter, t1.box_index, t1.pod_diapazon AS pod_diapazon " );
            query.append( "FROM address_house AS t1 " );
            query.append( "LEFT JOIN address_quarter AS t2 ON t1.quarterid=t2.id " );
            query.append( "LEFT JOIN address_area AS t3 ON t1.areaid=t3.id " );
            query.append( "WHERE t1.streetid=? AND t1.house=? " );
            
            // A null fraction matches rows whose frac is NULL or empty. A given fraction must
            // match exactly and is bound as the third parameter only in that case, so the
            // placeholder count stays in step.
            if( frac != null )
            {
                query.append( " AND t1.frac=?" );
            }
            else
            {
                query.append( " AND ( t1.frac is null OR t1.frac='' )" );
            }
            
            PreparedStatement ps = con.prepareStatement( query.toString() );
            ps.setInt( 1, streetid );
            ps.setInt( 2, house );
            
            if( frac != null )
            {
                ps.setString( 3, frac );
            }
            
            ResultSet rs = ps.executeQuery();
            
            if( rs.next() )
            {
                String temp = rs.getString( "area" );
                // The raw value, which may be null, goes into areaValue, while "area" gets a fixed
                // placeholder text when no area is joined; quarter is handled the same way below.
                address.setAttribute( "areaValue", temp );
                if( temp == null )
                {
                    temp = "Не указано";
                }
                address.setAttribute( "area", temp );
                
                temp = rs.getString( "quarter" );
                address.setAttribute( "quarterValue", temp );
                if( temp == null )
                {
                    temp = "Не указано";
                }
                address.setAttribute( "quarter", temp );
                address.setAttribute( "box_index", rs.getString( "box_index" ) );
                address.setAttribute( "hid", rs.getString( "id" ) );
                address.setAttribute( "pod_diapazon", rs.getString( "pod_diapazon" ) );
            }
            
            rs.close();
            ps.close();
        }

        address.setAttribute( "canCreate", setup.get( "address.create", null ) );
    }
}
