/*
 * Maps rows of global_script_link to GlobalScriptLink beans that hold an id, a title and a class
 * name. A bean whose id is not positive is inserted, and any other bean is updated by id.
 */
package ru.seltevo.bgbilling.kernel.script.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.script.common.bean.GlobalScriptLink;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.dao.AbstractIdDao;

public class GlobalScriptLinkDao
    extends AbstractIdDao<GlobalScriptLink>
{
    public GlobalScriptLinkDao( Connection con )
    {
        super( con, 0, "global_script_link" );
    }

    @Override
    protected GlobalScriptLink getFromRS( ResultSet rs )
        throws SQLException, BGException
    {
        GlobalScriptLink link = new GlobalScriptLink();
        link.setId( rs.getInt( "id" ) );
        link.setTitle( rs.getString( "title" ) );
        link.setClassName( rs.getString( "class_name" ) );

        return link;
    }

    @Override
    protected void updateImpl( GlobalScriptLink b )
        throws BGException, SQLException
    {
        PreparedStatement ps = null;
        if( b.getId() <= 0 )
        {
            // The table name is the inherited tableName set in the constructor.
            String query = "INSERT INTO " + this.tableName + "(title, class_name) VALUES(?,?)";
            ps = con.prepareStatement( query, Statement.RETURN_GENERATED_KEYS );
        }
        else
        {
            String query = "UPDATE " + this.tableName + " SET title=?, class_name=? WHERE id=?";
            ps = con.prepareStatement( query );
            // The id is bound to the third placeholder, after the title and class name that both
            // statements share.
            ps.setInt( 3, b.getId() );
        }

        ps.setString( 1, b.getTitle() );
        ps.setString( 2, b.getClassName() );

        ps.executeUpdate();

        // The bean still holds its old id here, so only an insert receives the generated key.
        if( b.getId() <= 0 )
        {
            b.setId( ServerUtils.lastInsertId( ps ) );
        }
    }

    public List<GlobalScriptLink> getList()
        throws BGException
    {
        // All links, fetched through the inherited list helper with an empty condition and the
        // column title.
        return list( "", "title" );
    }
}
