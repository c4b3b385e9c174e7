/*
 * Keeps a tree of VLAN resource categories in inv_vlan_category, each row holding a parent id and
 * a title. updateImpl rejects a null bean or a blank title. It then inserts when the id is zero or
 * below and reads the new id back, or else updates by id. root loads every category and passes
 * them, together with a root node built in memory, to TreeUtils.tree.
 */
package ru.seltevo.oss.systems.inventory.resource.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TreeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.dao.AbstractIdDao;
import ru.seltevo.oss.systems.inventory.resource.common.bean.VlanCategory;

public class VlanCategoryDao
extends AbstractIdDao<VlanCategory>
{

    public VlanCategoryDao(Connection con, int mid) {
        super(con, mid, "inv_vlan_category");
    }

    @Override
    protected VlanCategory getFromRS(ResultSet rs) throws SQLException, BGException {
        final VlanCategory result = new VlanCategory();
        result.setId(rs.getInt("id"));
        result.setParentId(rs.getInt("parentId"));
        result.setTitle(rs.getString("title"));
        return result;
    }

    @Override
    protected void updateImpl(VlanCategory b) throws BGException, SQLException {
        // The null check comes first, so a null bean throws BGIllegalArgumentException before
        // getTitle is reached.
        if (b == null || Utils.isBlankString(b.getTitle()))
            throw new BGIllegalArgumentException();
        final PreparedStatement ps;
        if (b.getId() <= 0 ) {
            ps = con.prepareStatement( "INSERT INTO " + tableName + " (parentId, title) VALUES (?,?)", Statement.RETURN_GENERATED_KEYS) ;
        } else {
            ps = con.prepareStatement( "UPDATE " + tableName + " SET parentId=?, title=? WHERE id=?" );
            ps.setInt(3, b.getId());
        }
        ps.setInt(1, b.getParentId());
        ps.setString( 2, b.getTitle() );
        ps.executeUpdate();
        if( b.getId() <= 0 ) {
            b.setId(ServerUtils.lastInsertId(ps));
        }
        ps.close();
    }

    public VlanCategory root()
            throws BGException
    {
        // The root node has id 0 and is built in memory, not read from the table.
        final VlanCategory root = new VlanCategory();
        root.setId( 0 );
        root.setTitle( "Категории Vlan ресурсов" );
        // Passes a null filter and a null order with no parameters to the inherited list, then
        // builds the tree from that result.
        return TreeUtils.tree( list( null, null, new Object[0] ), root );
    }
}
