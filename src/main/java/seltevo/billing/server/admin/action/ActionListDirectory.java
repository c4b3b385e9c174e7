/*
 * Lists entries of the directory table chosen by getTable(mode), in a shape that depends on mode.
 * Modes 0, 1 and 10 build a tree of items recursively from the up column, and mode 9 lists type 0
 * entries. Mode 8 with a "table" parameter writes rows under data, joined to register_group when
 * the ufanet setup key is set and that table exists. Mode 17 writes f0 to f2 rows under a separate
 * table element, and any other mode lists id and title without id 0. The mode field is shared with
 * addChilds, which adds the payback filter in mode 0.
 */
package seltevo.billing.server.admin.action;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.Utils;

public class ActionListDirectory
extends ActionDirectoryBase
{
    /**
     * Set at the start of doAction and read by addChilds during the recursion.
     */
    int mode;

    @Override
    public void doAction()
    throws SQLException, BGException
    {
        Element directory = createElement(rootNode, "directory");
        mode = getIntParameter("mode", -1);
        // The table name is concatenated into every query below rather than bound as a parameter.
        String table = getTable(mode);

        // When getTable returns null, the response holds only the empty directory element.
        if (table == null) {
            return;
        }

        if (mode == 0 ||
            mode == 1 ||
            mode == 10) {
            // The tree starts from rows whose up is 0.
            addChilds(0, directory, table);
        } else if (mode == 9) {
        	// Unlike the default branch, this one keeps id 0 rows; only type 0 rows are listed,
        	// which are the rows addChilds does not descend into.
        	String query = "SELECT id, title FROM " + table + " WHERE type=0 ORDER BY title";
        	PreparedStatement ps = con.prepareStatement(query);
            ResultSet rs = ps.executeQuery();

            while (rs.next()) {
                Element item = createElement(directory, "item");

                item.setAttribute("id", rs.getString(1));
                item.setAttribute("title", rs.getString(2));
            }
            rs.close(); ps.close();
        }
        else if (mode == 8 && getParameter("table") != null)
        {
            Element data = createElement(directory, "data");

            // The group join is used only when the ufanet key is non-blank and register_group
            // exists; otherwise the plain list below is used.
            if(Utils.notBlankString(setup.get("ufanet", null)) && ServerUtils.tableExists(con, "register_group"))
            {
            	// The LEFT JOIN keeps quarters that have no group, and id 0 is excluded.
            	String query = "SELECT quarter.id, quarter.title, quarter.gid, gr.title as group_title FROM " +
                               table + " as quarter LEFT JOIN register_group as gr ON quarter.gid=gr.id WHERE quarter.id!=0 ORDER BY title";
                PreparedStatement ps = con.prepareStatement(query);
                ResultSet rs = ps.executeQuery();

                while (rs.next()) {
                    Element item = createElement(data, "row");

                    item.setAttribute("id", rs.getString(1));
                    item.setAttribute("title", rs.getString(2));
                    // getInt turns a NULL gid into "0".
                    item.setAttribute("gid", String.valueOf(rs.getInt(3)));
                    item.setAttribute("group_title", rs.getString(4));
                }
                rs.close(); ps.close();
            }
            else
            {
            	// Unlike the join branch, this fallback does not exclude id 0.
            	String query = "SELECT id, title FROM " + table + " ORDER BY title";
                PreparedStatement ps = con.prepareStatement(query);
                ResultSet rs = ps.executeQuery();

                while (rs.next()) {
                    Element item = createElement(data, "row");

                    item.setAttribute("id", rs.getString(1));
                    item.setAttribute("title", rs.getString(2));
                }
                rs.close(); ps.close();
            }
        }
        else if(mode == 17){
        	// Mode 17 writes into a table element under the root node, so the directory element
        	// stays empty.
        	Element etable = createElement( rootNode, "table" );
            Element data = createElement( etable, "data" );
        	String query = "SELECT id, title, pat FROM " + table + " WHERE id!=0 ORDER BY title";
        	PreparedStatement ps = con.prepareStatement(query);
            ResultSet rs = ps.executeQuery();

            while (rs.next()) {
                Element item = createElement(data, "row");

                item.setAttribute("f0", rs.getString(1));
                item.setAttribute("f1", rs.getString(2));
                item.setAttribute("f2", rs.getString(3));
            }
            rs.close(); ps.close();
        }
        else {
        	String query = "SELECT id, title FROM " + table + " WHERE id!=0 ORDER BY title";
        	PreparedStatement ps = con.prepareStatement(query);
            ResultSet rs = ps.executeQuery();

            while (rs.next()) {
                Element item = createElement(directory, "item");

                item.setAttribute("id", rs.getString(1));
                item.setAttribute("title", rs.getString(2));
            }
            rs.close(); ps.close();
        }
    }

    /**
     * Writes the children of up under mainNode, depth first, and recurses for each child whose
     * type is non-zero. Each level opens its own statement while its parent's result set is still
     * open. For example, a row with id 5 and type 1 triggers a query for up=5, whose rows nest
     * inside that item.
     */
    void addChilds(int up, Element mainNode, String table)
    throws SQLException
    {
    	String query = "SELECT id, title, flag, type FROM " + table + " WHERE up=? " +
                       ((mode == 0) ? "AND payback=0" : "") + " ORDER BY title";
    	PreparedStatement ps = con.prepareStatement(query);
    	ps.setInt(1, up);

        ResultSet rs = ps.executeQuery();

        while (rs.next()) {
            Element item = createElement(mainNode, "item");

            item.setAttribute("id", rs.getString(1));
            item.setAttribute("title", rs.getString(2));
            item.setAttribute("edit", rs.getString(3));
            item.setAttribute("type", rs.getString(4));

            // Type 0 rows are leaves, and no query is issued for them.
            if (rs.getInt(4) != 0) {
                addChilds(rs.getInt(1), item, table);
            }
        }

        rs.close(); ps.close();
    }
}
