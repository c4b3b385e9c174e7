/*
 * Subclasses supply the base table name and the mapping from a row to a category. getCategory
 * reads one row, and getCategoryTree reads all rows sorted by title and links them into a tree in
 * memory. An SQLException in either method is logged, not thrown.
 */
package seltevo.billing.server.admin.resource.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;

/**
 * Shared access to a module's resource category table, named getTableName() plus "_" plus mid,
 * with the columns id, parent_id, title and comment.
 */
public abstract class ResourceCategoryManager<T extends ResourceCategory<T>>
{
    protected Connection con;
    protected String tableName;
    protected int mid;

    public ResourceCategoryManager(Connection con, int mid)
    {
        this.con = con;
        this.mid = mid;
        // getTableName runs inside this constructor, before a subclass's own fields are set, so it
        // must not depend on them. For example, a base name "category" with mid 3 gives the table
        // "category_3".
        this.tableName = getTableName() + "_" + mid;
    }

    protected abstract String getTableName();

    /**
     * Called with the cursor already on a row. Subclasses can use loadStandartCategoryFields for
     * the four shared columns and read their own columns after it.
     */
    protected abstract T getCategoryFromRs(ResultSet rs);

    public abstract void deleteCategory(int id);

    protected void loadStandartCategoryFields(ResultSet rs, T category)
        throws SQLException
    {
        category.setId(rs.getInt("id"));
        category.setParentId(rs.getInt("parent_id"));
        category.setTitle(rs.getString("title"));
        category.setComment(rs.getString("comment"));
    }

    /**
     * The category, or null when there is none with this id.
     */
    public T getCategory(int id)
    {
        try (PreparedStatement ps = con.prepareStatement("SELECT * FROM " + tableName + " WHERE id=?"))
        {
            ps.setInt(1, id);
            try (ResultSet rs = ps.executeQuery())
            {
                // Only the first matching row is used.
                return rs.next() ? getCategoryFromRs(rs) : null;
            }
        }
        catch (SQLException e)
        {
            // Returns null as for a missing id, so callers cannot tell a failure from an absent
            // category.
            LogManager.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * The top categories with their subcategories below them, each level ordered by title. A
     * category whose parent is missing is put at the top.
     */
    public List<T> getCategoryTree()
    {
        List<T> all = new ArrayList<>();
        try (PreparedStatement ps = con.prepareStatement("SELECT * FROM " + tableName + " ORDER BY title");
             ResultSet rs = ps.executeQuery())
        {
            while (rs.next())
            {
                all.add(getCategoryFromRs(rs));
            }
        }
        catch (SQLException e)
        {
            // After a failure the tree is built from the rows read so far, which may be none, so
            // the method still returns a list.
            LogManager.getLogger().error(e.getMessage(), e);
        }

        // The id index is complete before any linking, so a child can find a parent that sorts
        // after it by title.
        Map<Integer, T> byId = new HashMap<>();
        for (T category : all)
        {
            byId.put(category.getId(), category);
        }
        List<T> result = new ArrayList<>();
        for (T category : all)
        {
            T parent = byId.get(category.getParentId());
            // A category goes under its parent only if parentId is positive, that parent was
            // loaded, and the parent is not the category itself. Otherwise it is a top category.
            // For example, rows 1 (parent 0), 2 (parent 1) and 3 (parent 9, absent) give the top
            // list [1, 3], with 2 under 1. Children are added in the title order of "all", so each
            // level stays sorted.
            if (category.getParentId() > 0 && parent != null && parent != category)
            {
                if (parent.subCategories == null)
                {
                    parent.subCategories = new ArrayList<>();
                }
                parent.subCategories.add(category);
            }
            else
            {
                result.add(category);
            }
        }
        return result;
    }
}
