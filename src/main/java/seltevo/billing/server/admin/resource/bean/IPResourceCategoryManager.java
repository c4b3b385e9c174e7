/*
 * Stores IP address categories in the ip_resource_category table. Rows become category beans
 * through the shared field loader, and a category is inserted or updated depending on whether it
 * already has an id. The connection, module id and table name come from the base manager.
 */
package seltevo.billing.server.admin.resource.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import ru.seltevo.bgbilling.server.util.ServerUtils;

/**
 * Управление категориями IP-адресов.
 */
public class IPResourceCategoryManager
    extends ResourceCategoryManager<IPResourceCategory>
{
    public IPResourceCategoryManager( Connection con, int mid )
    {
        super( con, mid );
    }

    /**
     * On a load failure the error is printed and the bean is still returned, filled only as far as
     * loading got.
     */
    @Override
    protected IPResourceCategory getCategoryFromRs( ResultSet rs )
    {
        IPResourceCategory result = new IPResourceCategory();
        try
        {
            loadStandartCategoryFields( rs, result );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }

        return result;
    }

    public void updateCategory( IPResourceCategory category )
    {
        String query = null;
        PreparedStatement ps = null;
        try
        {
            // An id of zero or less marks a new category. Only the insert writes parent_id, so an
            // update never moves a category under another parent.
            if( category.getId() <= 0 )
            {
                query = "INSERT INTO "+tableName+" (title, comment, parent_id) VALUES (?, ?, ?)";
                ps = con.prepareStatement( query, Statement.RETURN_GENERATED_KEYS );
                ps.setInt( 3, category.getParentId() );
            }
            else
            {
                query = "UPDATE "+tableName+" SET title=?, comment=? WHERE id=?";
                ps = con.prepareStatement( query );
                ps.setInt( 3, category.getId() );
            }

            // Title and comment fill slots 1 and 2 in both statements, after each branch has set
            // its own slot 3.
            ps.setString( 1, category.getTitle() );
            ps.setString( 2, category.getComment() );
            ps.executeUpdate();

            // The new key is read back into the bean, which is why the insert was prepared with
            // RETURN_GENERATED_KEYS. If the insert throws, the id stays unset.
            if( category.getId() <= 0 )
                category.setId( ServerUtils.lastInsertId( ps ) );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        finally
        {
            if( ps != null )
            {
                try
                {
                    ps.close();
                }
                catch( Exception e )
                {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void deleteCategory( int id )
    {
        try
        {
            // Removes only the row with this id; rows whose parent_id points to it are not touched
            // by this statement.
            String query = "DELETE FROM "+tableName+" WHERE id=?";
            PreparedStatement ps = con.prepareStatement( query );
            ps.setInt( 1, id );
            ps.executeUpdate();
            ps.close();
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    @Override
    protected String getTableName()
    {
        return "ip_resource_category";
    }
}
