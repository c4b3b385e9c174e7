/*
 * Stores phone categories as a parent–child hierarchy of titled rows and can build them into one
 * tree under a synthetic root. Saving checks the title, stores a missing parent as NULL and writes
 * the generated id back.
 */
package ru.seltevo.oss.systems.inventory.resource.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TreeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.dao.AbstractIdDao;
import ru.seltevo.oss.systems.inventory.resource.common.bean.PhoneCategory;

public class PhoneCategoryDao
       extends AbstractIdDao<PhoneCategory>
{
    public PhoneCategoryDao( Connection con, int moduleId )
    {
        super(con, moduleId, "inv_phone_category");
    }

    public List<PhoneCategory> listPhoneCategory()
            throws BGException
    {
        // All rows, with no filter, ordered by id.
        return super.list(null, "id");
    }

    @Override
    protected PhoneCategory getFromRS( ResultSet rs )
            throws SQLException, BGException
    {
        PhoneCategory result = new PhoneCategory();
        result.setId(rs.getInt("id"));
        result.setParentId(rs.getInt("parentId"));
        result.setTitle(rs.getString("title"));
        return result;
    }

    @Override
    protected void updateImpl( PhoneCategory phoneCategory )
            throws BGException, SQLException
    {
        // A null category or a blank title is rejected before any SQL runs.
        if( phoneCategory == null || Utils.isBlankString(phoneCategory.getTitle()))
        {
            throw new BGIllegalArgumentException();
        }
        boolean insert = phoneCategory.getId() <= 0;
        int parameterIndex = 1;
        // The INSERT ... SET form lets insert and update share one parameter list; the update adds
        // the id as the third parameter.
        try(
                final PreparedStatement ps = con.prepareStatement(
                        (insert ? "INSERT INTO " : "UPDATE ") + tableName + " SET parentId=?, title=?" + (insert ? "" : " WHERE id=?"),
                        Statement.RETURN_GENERATED_KEYS
                );
        )
        {
            // A parentId of zero or less marks a top-level category and is stored as NULL.
            if(phoneCategory.getParentId() > 0)
            {
                ps.setInt(parameterIndex++, phoneCategory.getParentId());
            }
            else
            {
                ps.setNull(parameterIndex++, Types.INTEGER);
            }
            ps.setString(parameterIndex++, phoneCategory.getTitle());
            if(!insert)
            {
                ps.setInt(parameterIndex++, phoneCategory.getId());
            }
            ps.executeUpdate();
            if(insert)
            {
                // After an insert the generated id is written back into the bean.
                phoneCategory.setId(ServerUtils.lastInsertId(ps));
            }
        }
    }

    public PhoneCategory root()
            throws BGException
    {
        PhoneCategory root = new PhoneCategory();
        root.setId(0);
        root.setTitle("Категории ресурсов номеров");

        // The root gets id 0, the same value getFromRS reads for a NULL parentId. All categories,
        // fetched without ordering, are passed with this root to TreeUtils.tree.
        return TreeUtils.tree(list(null, null), root);
    }
}
