/*
 * Gathers the RADIUS settings of one login lid in module mid into four reply sections, added in a
 * fixed order: attribute pairs ("table"), attribute sets ("set_table"), IP addresses ("address")
 * and realm options ("realmOptions"). Each helper runs its own query on a per-module table named
 * with the mid suffix and closes its statement before the next helper starts. The first three
 * always add their container element, even when they find no rows. getRealmOptions adds its
 * element only when the login row exists.
 */
package seltevo.billing.server.call.action;

import seltevo.billing.server.call.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.bean.IPUtils;

public class ActionRadiusInfo extends ActionBase
{
    @Override
    public void doAction() throws SQLException, BGException
    {
        int mid = getIntParameter("mid", -1);
        int lid = getIntParameter("lid", -1);
        getAttributes(mid, lid);
        getAttributeSet(mid, lid);
        getIps(mid, lid);
        getRealmOptions(mid, lid);
    }

    /**
     * Each pair becomes a row with named attributes attribute, value and realm. The same three
     * values are repeated as f0 to f2 for positional columns.
     */
    protected final void getAttributes(int mid, int lid)
            throws SQLException
    {
        Element table = createElement(rootNode, "table");
        Element data = createElement(table, "data");
        String query = "SELECT pair_name, pair_value, pair_realm FROM radius_pair_" + mid + " WHERE id=?";
        
        PreparedStatement ps = con.prepareStatement(query);
        ps.setInt(1, lid); 
        ps.executeQuery();
        ResultSet rs = ps.executeQuery();
        
        while (rs.next())
        {
            Element row = createElement(data, "row");
            row.setAttribute("attribute", rs.getString(1));
            row.setAttribute("value", rs.getString(2));
            row.setAttribute("realm", rs.getString(3));
            row.setAttribute("f0", rs.getString(1));
            row.setAttribute("f1", rs.getString(2));
            row.setAttribute("f2", rs.getString(3));
        }
        rs.close();
        ps.close();
    }
    
    /**
     * Each set row gets a title from the module setting attrset.<setId>.title. For example, set_id
     * 3 reads attrset.3.title, with null passed as the default when that setting is absent.
     */
    protected final void getAttributeSet(int mid, int lid)
            throws SQLException
    {
        Element table = createElement(rootNode, "set_table");
        Element data = createElement(table, "data");
        String query = "SELECT id, set_id, realm FROM radius_pair_set_" + mid + " WHERE id=?";
        
        PreparedStatement ps = con.prepareStatement(query);
        ps.setInt(1, lid);
        ps.executeQuery();
        ResultSet rs = ps.executeQuery();
        
        while (rs.next())
        {
            Element row = createElement(data, "row");
            row.setAttribute("id", rs.getString(1));
            int setId = rs.getInt(2);
            row.setAttribute("setId", String.valueOf(setId));
            row.setAttribute("setTitle", moduleSetup.get("attrset." + setId + ".title", null));
            row.setAttribute("realm", rs.getString(3));
        }
        rs.close();
        ps.close();
    }

    /**
     * The ip column holds the address as a number, which IPUtils turns into its text form for the
     * row.
     */
    protected final void getIps(int mid, int lid)
            throws SQLException
    {
        Element table = createElement(rootNode, "address");
        Element data = createElement(table, "data");
        String query = "SELECT id, ip, realm FROM radius_pair_ip_" + mid + " WHERE id=?";
        
        PreparedStatement ps = con.prepareStatement(query);
        ps.setInt(1, lid);
        ps.executeQuery();
        ResultSet rs = ps.executeQuery();
        
        while (rs.next())
        {
            Element row = createElement(data, "row");
            row.setAttribute("id", rs.getString(1));
            row.setAttribute("ip", IPUtils.convertLongIpToString(rs.getLong(2)));
            row.setAttribute("realm", rs.getString(3));
        }
        rs.close();
        ps.close();
    }

    /**
     * Only the first matching row is read. With no row, no realmOptions element is created, so the
     * reply's reader must cope with its absence.
     */
    protected final void getRealmOptions( int mid, int lid ) throws SQLException
    {
        String query = "SELECT rp_mode, realm_group FROM user_login_" + mid + " WHERE id=?";
        
        PreparedStatement ps = con.prepareStatement(query);
        ps.setInt(1, lid);
        ResultSet rs = ps.executeQuery();
        
        if( rs.next() )
        {
            Element realmOptions = createElement(rootNode, "realmOptions");
            realmOptions.setAttribute("rp_mode", rs.getString(1));
            realmOptions.setAttribute("realm_group", rs.getString(2));
        }
        rs.close();
        ps.close();
    }
}
