/*
 * Maps rows of event_script_link to EventScriptLink beans and writes beans back. A bean whose id
 * is not positive is inserted, and any other bean is updated by id. Reads go through the inherited
 * AbstractIdDao list helper, either filtered by script id or for all links.
 */
package ru.seltevo.bgbilling.kernel.script.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.script.common.bean.EventScriptLink;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.dao.AbstractIdDao;

public class EventScriptLinkDao
    extends AbstractIdDao<EventScriptLink>
{
    public EventScriptLinkDao( Connection con )
    {
        super( con, 0, "event_script_link" );
    }

    @Override
    protected EventScriptLink getFromRS( ResultSet rs )
        throws SQLException, BGException
    {
        // Columns are read by name, so their order in the table does not matter.
        EventScriptLink link = new EventScriptLink();
        link.setClassName( rs.getString( "class_name" ) );
        link.setEventKey( rs.getString( "event_key" ) );
        link.setId( rs.getInt( "id" ) );
        link.setScriptId( rs.getInt( "script_id" ) );
        link.setTitle( rs.getString( "title" ) );

        return link;
    }

    @Override
    protected void updateImpl( EventScriptLink b )
        throws BGException, SQLException
    {
        PreparedStatement ps = null;

        // A zero or negative id means a new row, and generated keys are requested so the bean can
        // receive its id.
        if( b.getId() <= 0 )
        {
            String query = "INSERT INTO event_script_link(class_name, event_key, script_id, title) VALUES(?,?,?,?)";
            ps = con.prepareStatement( query, Statement.RETURN_GENERATED_KEYS );
        }
        else
        {
            String query = "UPDATE event_script_link SET class_name=?, event_key=?, script_id=?, title=? WHERE id=?";
            ps = con.prepareStatement( query );
            // The id fills the fifth placeholder, in WHERE id=?; the first four are bound the same
            // way for both statements.
            ps.setInt( 5, b.getId() );
        }

        ps.setString( 1, b.getClassName() );
        ps.setString( 2, b.getEventKey() );
        ps.setInt( 3, b.getScriptId() );
        ps.setString( 4, b.getTitle() );

        ps.executeUpdate();

        // The bean still holds its old id at this point, so only an insert copies the generated
        // key back into it through ServerUtils.lastInsertId.
        if( b.getId() <= 0 )
        {
            b.setId( ServerUtils.lastInsertId( ps ) );
        }

        ps.close();
    }

    public List<EventScriptLink> getScriptLinkListByScript( int scriptId )
        throws BGException
    {
        // Delegates to the inherited list helper with the condition script_id=?, bound to
        // scriptId, and the column title.
        return list( "script_id=?", "title", scriptId );
    }

    public List<EventScriptLink> getScriptLinkList()
        throws BGException
    {
        // An empty condition string with title, which asks for every link.
        return list( "", "title" );
    }
}
