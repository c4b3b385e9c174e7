/*
 * Replaces a user's access rights and group memberships as a whole. For the given uid, every row
 * in user_user_access and user_group_member is deleted, then one row is inserted for each
 * comma-separated id in "actions" and "groups". No change is made unless uid is positive and both
 * lists are present.
 */
package seltevo.billing.server.admin.action;

import seltevo.billing.server.admin.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.StringTokenizer;

import ru.seltevo.bgbilling.common.BGException;

/**
 * Изменение информации о разрешенных действиях и группах пользователя.
 * uid - ID пользователя
 * actions - список разрешенный действий: id, id, id, ...
 * groups - список id групп пользователей
 */
public class ActionUpdateUserActionsAndGroups extends ActionBase
{
    @Override
    public void doAction() throws SQLException, BGException
    {
        // uid defaults to -1. A value of 0 or less, or a missing list, skips all changes without
        // an error.
        int uid = getIntParameter( "uid", -1 );
        String actions = getParameter( "actions", null );
        String groups = getParameter( "groups", null );

        if( uid > 0 && actions != null && groups != null )
        {
            String query;
            PreparedStatement ps;
            StringTokenizer st;

            {
                // удаляем права пользователя
                query = "DELETE FROM user_user_access WHERE user_id=?";
                // Delete-then-insert means an empty "actions" string leaves the user with no
                // rights at all.
                ps = con.prepareStatement( query );
                ps.setInt( 1, uid );
                ps.executeUpdate();
                ps.close();

                // переносим полученную информацию о правах в таблицу пользователя
                query = "INSERT INTO user_user_access VALUES ( ?, ? )";
                ps = con.prepareStatement( query );
                ps.setInt( 1, uid );

                // "1, 2 ,3" gives three inserts with "1", "2" and "3". StringTokenizer skips empty
                // tokens, so ",," inserts nothing. Ids are bound as strings.
                st = new StringTokenizer( actions, "," );
                while( st.hasMoreTokens() )
                {
                    String actionId = st.nextToken().trim();

                    ps.setString( 2, actionId );
                    ps.executeUpdate();
                }
                ps.close();
            }

            {
                // удаление старых данных
                query = "DELETE FROM user_group_member WHERE user_id=?";
                ps = con.prepareStatement( query );
                ps.setInt( 1, uid );
                ps.executeUpdate();
                ps.close();

                //переносим информацию о группах, куда входит пользователь
                query = "INSERT INTO user_group_member VALUES ( ?, ? )";
                ps = con.prepareStatement( query );
                ps.setInt( 1, uid );

                st = new StringTokenizer( groups, "," );
                while( st.hasMoreTokens() )
                {
                    String groupId = st.nextToken().trim();

                    ps.setString( 2, groupId );
                    ps.executeUpdate();
                }
                ps.close();
            }
        }
    }
}
