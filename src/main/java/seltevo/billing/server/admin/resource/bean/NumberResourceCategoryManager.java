/*
 * Stores phone number categories in the number_resource_category table. It uses the same
 * insert-or-update and delete logic as the IP category manager, but logs failures through Log4j
 * instead of printing them. Besides the inherited tree and single lookup, it can return every
 * category as a flat list.
 */
package seltevo.billing.server.admin.resource.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.server.util.ServerUtils;

/**
 * Управление категориями номеров телефонов.
 */
public class NumberResourceCategoryManager
	extends ResourceCategoryManager<NumberResourceCategory>
{

	private Logger logger = LogManager.getLogger();

    public NumberResourceCategoryManager( Connection con, int mid )
    {
        super( con, mid );
    }

    /**
     * On a load error the exception is logged and the bean is still returned, possibly only partly
     * filled.
     */
    @Override
    protected NumberResourceCategory getCategoryFromRs( ResultSet rs )
    {
        NumberResourceCategory result = new NumberResourceCategory();
        try
        {
            loadStandartCategoryFields( rs, result );
        }
        catch( Exception e )
        {
			logger.error(e);
        }

        return result;
    }

    public void updateCategory( NumberResourceCategory category )
    {
        String query = null;
        PreparedStatement ps = null;
        try
        {
            // A non-positive id means insert with parent_id and read back the generated key.
            // Otherwise only title and comment are updated by id, and the parent stays as it was.
            if( category.getId() <= 0 )
            {
                query = "INSERT INTO "+tableName+" ( title, comment, parent_id ) VALUES ( ?, ?, ? )";
                ps = con.prepareStatement( query, Statement.RETURN_GENERATED_KEYS );
                ps.setInt( 3, category.getParentId() );
            }
            else
            {
                query = "UPDATE "+tableName+" SET title=?, comment=? WHERE id=?";
                ps = con.prepareStatement( query );
                ps.setInt( 3, category.getId() );
            }

            ps.setString( 1, category.getTitle() );
            ps.setString( 2, category.getComment() );
            ps.executeUpdate();

            // Skipped when the insert throws, so a failed save leaves the bean without an id.
            if( category.getId() <= 0 )
                category.setId( ServerUtils.lastInsertId( ps ) );
        }
        catch( Exception e )
        {
			logger.error(e);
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
                    logger.error(e);
                }
            }
        }
    }

    @Override
    public void deleteCategory( int id )
    {
        try
        {
            // Deletes only this row; child categories that refer to it by parent_id are left as
            // they are.
            String query = "DELETE FROM "+tableName+" WHERE id=?";
            PreparedStatement ps = con.prepareStatement( query );
            ps.setInt( 1, id );
            ps.executeUpdate();
            ps.close();
        }
        catch( Exception e )
        {
			logger.error(e);
        }
    }
    
    /**
     * Delegates unchanged to the base lookup.
     */
    @Override
    public NumberResourceCategory getCategory( int id )
    {
    	return super.getCategory( id );
    }

    /**
     * Reads every row without regard to parent_id, so the list is flat, unlike getCategoryTree.
     * Each bean is filled by the same field loader.
     */
    public List<NumberResourceCategory> getNumberResourceCategoryList()
	{
		List<NumberResourceCategory> result = new ArrayList<NumberResourceCategory>();
		String query = "SELECT * FROM "+tableName;

		// Try-with-resources closes the statement, which under JDBC also closes its result set. On
		// error, the rows collected so far are returned.
		try( Statement statement = con.createStatement() )
		{
			ResultSet rs = statement.executeQuery( query );
			while( rs.next() )
			{
				NumberResourceCategory category = new NumberResourceCategory();
				loadStandartCategoryFields( rs, category );
				result.add( category );
			}
		}
		catch( Exception e )
		{
			logger.error(e);
		}

		return result;
	}
    
    /**
     * Delegates unchanged to the base tree builder.
     */
    @Override
    public List<NumberResourceCategory> getCategoryTree()
    {
    	return super.getCategoryTree();
    }
    
    @Override
    protected String getTableName()
    {
        return "number_resource_category";
    }
}
