/*
 * Maps rows of the domain table to Domain beans and writes them back, keeping the parent links
 * that form the domain tree consistent. getFromRS builds one bean per row, and updateImpl inserts
 * or updates a row depending on the bean's id. tree() loads every domain ordered by title and
 * builds a tree from them under a fresh root. move() walks that tree to refuse moving a domain
 * into itself or below it, then rewrites parentId in a single statement. delete() refuses domains
 * that have children or are referenced by a contract, and only then calls the inherited delete.
 */
package ru.seltevo.oss.kernel.directories.domain.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TreeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.dao.AbstractIdDao;
import ru.seltevo.oss.kernel.directories.domain.common.bean.Domain;

/**
 * Класс доступа к таблице domain.
 */
public class DomainDao
    extends AbstractIdDao<Domain>
    implements Directory<Domain>
{
    public DomainDao( Connection con )
    {
        // The table name "domain" is handed to the base DAO, which provides tableName, con and the
        // generic get/list/delete used below.
        super( con, 0, "domain");
    }
    
    @Override
    protected Domain getFromRS( ResultSet rs )
        throws SQLException, BGException
    {
        Domain result = new Domain();
        result.setId( rs.getInt( "id" ) );
        result.setParentId( rs.getInt( "parentId" ) );
        result.setTitle( rs.getString( "title" ) );
        result.setComment( rs.getString( "comment" ) );
        return result;
    }
    
    @Override
    protected void updateImpl( Domain b )
        throws BGException, SQLException
    {
        // A blank title is rejected before any statement is prepared, so no row without a title is
        // ever written.
        if( Utils.isBlankString( b.getTitle() ) )
        {
            throw new BGIllegalArgumentException();
        }
        
        PreparedStatement ps;
        // An id of zero or less marks a new bean. Such a bean is inserted with generated keys
        // requested, so its id can be read back afterwards.
        if( b.getId() <= 0 )
        {
            ps = con.prepareStatement( "INSERT INTO " + tableName + " (parentId, title, comment) VALUES (?,?,?)", Statement.RETURN_GENERATED_KEYS );
        }
        else
        {
            ps = con.prepareStatement( "UPDATE " + tableName + " SET parentId=?, title=?, comment=? WHERE id=?" );
            // The fourth parameter exists only in the UPDATE text, so it is bound only in this
            // branch.
            ps.setInt( 4, b.getId() );
        }
        ps.setInt( 1, b.getParentId() );
        ps.setString( 2, b.getTitle() );
        ps.setString( 3, b.getComment() );
        ps.executeUpdate();
        
        // The id is still the caller's original value here. For example, a bean with id 0 is
        // inserted and then receives the generated key, so later calls such as domainUpdate return
        // the new id.
        if( b.getId() <= 0 )
        {
            b.setId( ServerUtils.lastInsertId( ps ) );
        }
        ps.close();
    }

    @Override
    public Domain get( String title )
        throws BGException
    {
        // Lookup by exact title through the inherited parameterised get.
        return get( "title=?", title );
    }

    @Override
    public List<Domain> list()
        throws BGException
    {
        // Lists every domain with no filter, sorted by title.
        return list( null, "title" );
    }

    public Domain tree()
        throws BGException
    {
        // The root is a new, unsaved bean that serves as the top of the tree returned by
        // TreeUtils.tree. The loaded domains are sorted by title.
        Domain root = new Domain();
        List<Domain> list = list( null, "title" );
        return TreeUtils.tree( list, root );
    }
    

    public void move( int newParentId, Set<Integer> children )
        throws BGException
    {
        // A negative parent and a null or empty set are rejected. A parent id of 0 passes this
        // check.
        if( newParentId < 0 || children == null || children.size() == 0 )
        {
            throw new BGIllegalArgumentException();
        }
        
        Domain root = tree();

        // запрет перемещения в себя и в своих детей
        for( Integer id : children )
        {
            // find(child, newParentId) searches the child's own subtree, including the child
            // itself. For example, moving {5} under 5, or under 9 when 9 is a descendant of 5,
            // throws before anything is written.
            Domain child = find( root, id );
            if( find( child, newParentId ) != null )
            {
                throw new BGMessageException( "Невозможно переместить домен в дочерний домен." );
            }
        }
        
        try
        {
            // Every child id goes into one IN list via Utils.toString, so all the children are
            // reparented by a single UPDATE.
            PreparedStatement ps = con.prepareStatement( "UPDATE " + tableName + " SET parentId=? WHERE id IN (" + Utils.toString( children ) + ")" );
            ps.setInt( 1, newParentId );
            ps.executeUpdate();
            ps.close();
        }
        catch (SQLException e)
        {
            throw new BGException( e );
        }
    }
    
    /**
     * Depth-first search that tests a node before its children and returns the first node with a
     * matching id, or null if none matches.
     */
    private Domain find( Domain option, int id )
    {
        if( option.getId() == id )
        {
            return option;
        }
        if( option.getChildren() != null )
        {
            for( Domain child : option.getChildren() )
            {
                Domain result = find( child, id );
                if( result != null )
                {
                    return result;
                }
            }
        }
        return null;
    }

    @Override
    public int delete( int id )
        throws BGException
    {
        // запрет удаления домена, содержащего дочерние домены
        List<Domain> list = list( "parentId=?", null, id );
        // The checks run in a fixed order: child domains first, then contracts, and the row is
        // deleted only if both pass.
        if( list != null && list.size() > 0 )
        {
            throw new BGMessageException( "Невозможно удалить домен, содержащий дочерние домены." );
        }

        // запрет удаления домена, привязанного к договорам
        try
        {
            // LIMIT 1 is used because only the existence of a referencing contract matters.
            PreparedStatement ps = con.prepareStatement( "SELECT id FROM contract WHERE domainId=? LIMIT 1" );
            ps.setInt( 1, id );
            ResultSet rs = ps.executeQuery();
            if( rs.next() )
            {
                // The statement is closed before throwing, because the throw skips the close that
                // follows.
                ps.close();
                throw new BGMessageException( "Невозможно удалить домен, к которому привязаны договоры." );
            }
            ps.close();
        }
        catch( SQLException e )
        {
            throw new BGException( e );
        }
        
        // The row is removed through the inherited delete, whose result is returned.
        return super.delete(id);
    }
}
