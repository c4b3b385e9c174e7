/*
 * Lists rows of the module table, sorted by title, as "module" items under a "modules" element,
 * each carrying id, title and a name attribute. An optional "name" parameter narrows the list to
 * modules with exactly that name.
 */
package seltevo.billing.server.service.action;

import seltevo.billing.server.service.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;

public class ActionModules extends ActionBase
{
    @Override
    public void doAction() throws SQLException, BGException
    {
        Element modules = createElement(this.rootNode, "modules" );

        String name = getParameter( "name" );
        StringBuffer query = new StringBuffer( "SELECT id, title, name FROM module " );
        // The WHERE clause and its binding are guarded by the same null check, so the number of
        // placeholders always matches the number of bound values.
        if ( name != null )
        {
            query.append( " WHERE name=? " );
        }
        query.append( " ORDER BY title " );

        PreparedStatement st = con.prepareStatement( query.toString() );
        if ( name != null )
        {
            st.setString( 1, name );
        }
        ResultSet rs = st.executeQuery();
        while( rs.next() )
        {
            Element item = addListItem( modules, "module", rs.getString( 1 ), rs.getString( 2 ) );
            item.setAttribute( "name", rs.getString( 3 ) );
        }
        rs.close();
        st.close();
    }
}
