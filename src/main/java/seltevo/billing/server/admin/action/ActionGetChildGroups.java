/*
 * For a user group, lists the groups that may be its children and marks the ones already linked as
 * children. Direct children are read from user_group_entry. The group itself and its chain of
 * ancestors, collected by getParents, are left out of the list. Nothing is output unless gid is
 * positive.
 */
package seltevo.billing.server.admin.action;

import seltevo.billing.server.admin.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;

public class ActionGetChildGroups
    extends ActionBase
{
    public void doAction()
        throws SQLException, BGException
    {
        int gid = getIntParameter( "gid", -1 );
        
        if( gid > 0 )
        {
            PreparedStatement ps = con.prepareStatement("SELECT gr_code FROM user_group_entry WHERE parent_gr_code=?");
            ps.setInt( 1, gid );
            // Kept in a set so each listed group can be checked for the "selected" mark by lookup.
            Set<Integer> childs = new HashSet<Integer>();
            ResultSet rs = ps.executeQuery();
            while( rs.next() )
            {
                childs.add( rs.getInt( 1 ) );
            }
            rs.close();
            ps.close();
            
            //находим группы которые надо исключить
            Set<Integer> inadmChilds = new HashSet<Integer>();
            // Seeding the set with gid leaves the group itself out of the list and ends the
            // ancestor walk if the chain leads back to it.
            inadmChilds.add( gid );
            inadmChilds = getParents( inadmChilds, gid );

            Element groups = createElement( rootNode, "groups" );
            ps = con.prepareStatement("SELECT gr_code, gr_name FROM user_group");
            rs = ps.executeQuery();
            while( rs.next() )
            {
                int code = rs.getInt( 1 );
                Integer icode = code;
                String title = rs.getString( 2 );
                if( !inadmChilds.contains( icode ) ) {
                    Element item = createElement( groups, "item" );
                    item.setAttribute( "id", String.valueOf( code ) );
                    item.setAttribute( "title", title );
                    if( childs.contains( icode ) )
                    {
                        item.setAttribute( "selected", "1" );                         
                    }
                }
            }
            rs.close();
            ps.close();
        }
    }

    /**
     * Walks upward one parent per call (LIMIT 1), adding each positive parent code and recursing
     * on it; a code already in the set stops the walk, so a loop in the data ends. Example: gid 5
     * with parent 3, whose parent is 1 with no parent, yields {5, 3, 1}. The set passed in is
     * modified and returned.
     */
    protected Set<Integer> getParents( Set<Integer> parents, int gid )
        throws SQLException
    {
        String query = "SELECT parent_gr_code FROM user_group_entry WHERE gr_code=? LIMIT 1";
        PreparedStatement ps = con.prepareStatement( query );
        ps.setInt( 1, gid );
        ResultSet rs = ps.executeQuery();
        
        while( rs.next() )
        {
            int parent_code = rs.getInt( 1 );
            // A parent code of 0 or less, including NULL read by getInt as 0, is treated as the
            // top of the chain.
            if( parent_code > 0 )
            {
                Integer pcode = parent_code;
                if( !parents.contains( pcode ) )
                {
                    parents.add( pcode );
                    parents = getParents( parents, parent_code );
                }
            }
        }
        
        rs.close();
        ps.close();
        
        return parents;
    }
}
