/*
 * For a positive uid, collects the user's granted action ids and hands them to getModulesActions.
 * It then lists every group under "groups" and marks with selected="1" those the user belongs to.
 * Three queries run in turn on the same connection, and each statement is closed before the next
 * is prepared.
 */
package seltevo.billing.server.admin.action;

import seltevo.billing.server.admin.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;

public class ActionGetUserActionsAndGroups
    extends ActionBase
{
    @Override
    public void doAction()
    throws SQLException,
           BGException
    {
        int uid = getIntParameter("uid", -1);

        // A uid of 0 or below writes nothing, not even the groups element.
        if (uid > 0) {
            String query = "SELECT ma_id FROM user_user_access WHERE user_id=?";
            PreparedStatement ps = con.prepareStatement(query);
            ps.setInt(1, uid);

            Vector<String> userActions = new Vector<String>();
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                userActions.add(rs.getString(1));
            }

            rs.close();
            ps.close();

            // The action ids are passed to the inherited getModulesActions before any group data
            // is read.
            getModulesActions(userActions);

            query = "SELECT gr_code FROM user_group_member WHERE user_id=?";
            ps = con.prepareStatement(query);
            ps.setInt(1, uid);

            rs = ps.executeQuery();
            // The user's group codes, used only for the membership check below.
            Vector<String> userGroups = new Vector<String>();

            while (rs.next()) {
                userGroups.add(rs.getString(1));
            }

            rs.close();
            ps.close();

            Element groups = createElement(rootNode, "groups");
            query = "SELECT gr_code, gr_name FROM user_group";
            ps = con.prepareStatement(query);

            rs = ps.executeQuery();
            while (rs.next()) {
                Element item = createElement(groups, "item");
                String groupID = rs.getString(1);
                item.setAttribute("id", groupID);
                item.setAttribute("title", rs.getString(2));

                // Vector.contains is a linear scan over the user's groups. Groups the user lacks
                // get no selected attribute at all, rather than "0".
                if (userGroups.contains(groupID)) {
                    item.setAttribute("selected", "1");
                }
            }

            rs.close();
            ps.close();
        }
    }
}
