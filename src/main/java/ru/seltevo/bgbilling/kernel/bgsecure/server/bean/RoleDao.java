/*
 * Reads and writes roles in the role table. Each row keeps its child role ids in childs and its
 * permission kit ids in permission_kit_ids as id lists in text. getFromRS loads the kits through
 * PermissionKitDao on the same connection and the children through loadChildren, which calls
 * getFromRS again, so a whole subtree of roles is built recursively. roleItemList gives a lighter
 * view joined with menu titles and links children among the items it has already read. updateImpl
 * writes both lists back as id strings.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.RoleItem;
import ru.seltevo.bgbilling.kernel.module.common.bean.Role;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.dao.AbstractIdDao;
import ru.seltevo.common.model.Id;

public class RoleDao
    extends AbstractIdDao<Role>
{
    /**
     * Created on this DAO's connection, so kit lookups run on it too.
     */
    private PermissionKitDao permissionKitDao;

    public RoleDao( Connection con )
    {
        super( con, 0, "role" );
        permissionKitDao = new PermissionKitDao( con );
    }

    @Override
    public List<Role> list( String filter, String orderBy, Object... params )
        throws BGException
    {
        // All arguments are ignored: every call returns all roles with no filter and no ordering.
        return super.list( null, null );
    }

    public List<RoleItem> roleItemList( boolean initChilds )
        throws BGException
    {
        List<RoleItem> result = new ArrayList<>();
        // Columns are read below by table-qualified labels such as r.id and m.title; the LEFT JOIN
        // keeps roles whose menu_id matches no menu, giving them a null menu title.
        String query = "SELECT r.id, r.title, m.title, childs FROM " + tableName + " AS r"
            + " LEFT JOIN bgs_menu AS m ON m.id=r.menu_id";

        try (Statement statement = con.createStatement(); ResultSet rs = statement.executeQuery( query ))
        {
            Map<Integer, List<Integer>> roleChildIds = new HashMap<>();
            while( rs.next() )
            {
                int roleId = rs.getInt( "r.id" );
                RoleItem roleItem = new RoleItem( roleId, rs.getString( "r.title" ) );
                roleItem.setMenuTitle( rs.getString( "m.title" ) );
                result.add( roleItem );
                if( initChilds )
                {
                    // Child ids are parsed only when requested; otherwise the map stays empty and
                    // is never read.
                    roleChildIds.put( roleId, Utils.toIntegerList( rs.getString( "childs" ) ) );
                }
            }

            // Установка дочерных ролей
            if( initChilds )
            {
                for( RoleItem roleItem : result )
                {
                    // Children are matched by id among the roles read above, so an id with no row
                    // is skipped; for example, child ids [2, 3] with only role 2 present attach
                    // just role 2.
                    List<Integer> childIds = roleChildIds.get( roleItem.getId() );
                    if( !childIds.isEmpty() )
                    {
                        // Items are attached by reference, so one RoleItem can appear under
                        // several parents.
                        result.stream()
                            .filter( i -> childIds.contains( i.getId() ) )
                            .forEach( i -> roleItem.getChildren().add( i ) );
                    }
                }
            }
        }
        catch( SQLException ex )
        {
            throw new BGException( ex );
        }
        return result;
    }

    @Override
    protected Role getFromRS( ResultSet rs )
        throws SQLException, BGException
    {
        return Role.builder()
            .setId( rs.getInt( "id" ) )
            .setTitle( rs.getString( "title" ) )
            .setMenuId( rs.getInt( "menu_id" ) )
            .setPermissionKits( permissionKitDao.getByIds( Utils.toIntegerList( rs.getString( "permission_kit_ids" )) ) )
            .setChildren( loadChildren( Utils.toIntegerList( rs.getString( "childs" ) ) ) )
            .build();
    }

    /**
     * Runs one query per level of the hierarchy, because each child's getFromRS loads that child's
     * own children and kits in turn; the childs links must not form a cycle, or the loading never
     * ends.
     */
    private List<Role> loadChildren( List<Integer> childIds )
        throws BGException
    {
        List<Role> childs = new ArrayList<>();
        // A null or empty id list returns an empty list without any query.
        if( childIds != null && !childIds.isEmpty() )
        {
            String query = "SELECT * FROM " + tableName + " WHERE id IN (" + Utils.toString( childIds ) + ")";
            try (Statement statement = con.createStatement(); ResultSet rs = statement.executeQuery( query ))
            {
                while( rs.next() )
                {
                    childs.add( getFromRS( rs ) );
                }
            }
            catch( SQLException ex )
            {
                throw new BGException( ex );
            }
        }
        return childs;
    }

    @Override
    protected void updateImpl( Role role )
        throws BGException, SQLException
    {
        // A null role is ignored and nothing is written.
        if( role == null )
        {
            return;
        }
        boolean update = role.getId() > 0;
        String query = (update ? "UPDATE " : "INSERT INTO ") + tableName
            + " SET title=?, menu_id=?, childs=?, permission_kit_ids=?" + (update ? " WHERE id=?" : "");
        try (PreparedStatement ps = con.prepareStatement( query, Statement.RETURN_GENERATED_KEYS ))
        {
            int index = 1;
            ps.setString( index++, role.getTitle() );
            ps.setInt( index++, role.getMenuId() );
            // Children are stored by id only, using Utils.toString without an explicit separator;
            // the child roles themselves are not saved here.
            ps.setString( index++, Utils.toString(
                role.getChildren().stream().mapToInt( Id::getId ).boxed().collect( Collectors.toList() ) ) );

            // A role without kits stores an empty string rather than NULL.
            String permissionKitIds = "";
            if( Utils.notEmptyCollection(role.getPermissionKits()) )
            {
                permissionKitIds = Utils.toString(
                        role.getPermissionKits().stream().mapToInt( Id::getId ).boxed().collect( Collectors.toList() ), ",");
            }
            ps.setString( index++, permissionKitIds);

            if( update )
            {
                // After the four SET values, index is 5 here.
                ps.setInt( index, role.getId() );
            }
            ps.executeUpdate();
            if( !update )
            {
                role.setId( ServerUtils.lastInsertId( ps ) );
            }
        }
    }
}
