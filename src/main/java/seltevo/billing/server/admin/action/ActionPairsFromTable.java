/*
 * Serves a fixed set of directory tables through one request: the "table" parameter picks the
 * table and its title column from TITLE_COLUMNS, and "command" picks the SQL. Table and column
 * names are pasted into the SQL text, so only names that are keys of the map can reach a
 * statement; any other name stops with a message before any SQL runs. Every statement runs on the
 * request's connection "con", and the list and add results are written under rootNode.
 */
package seltevo.billing.server.admin.action;

import seltevo.billing.server.admin.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.Utils;

/**
 * Id/title pairs of a directory table for the tariff tree editors (TableDirectory): command list (items id/value),
 * add (title; the new id on the root element), rename (id, title) and delete (id). Only the tables of those
 * directories are served; "nas" is the module's table nas_&lt;mid&gt;.
 */
public class ActionPairsFromTable extends ActionBase
{
    /** Table of a directory and its title column */
    private static final Map<String, String> TITLE_COLUMNS = Map.of("tariff_option", "title", "time_type", "title", "time_range", "title",
        "tariff_detail_cost_type", "title", "inv_product_spec", "title", "nas", "identifier");

    @Override
    public void doAction()
        throws SQLException, BGException
    {
        String table = getParameter("table", "");
        // The lookup uses the raw parameter. A missing or unknown table name gives null and ends
        // the request, so the SQL below only ever sees a name from the map.
        String column = TITLE_COLUMNS.get(table);
        if(column == null)
        {
            throw new BGMessageException("Таблица " + table + " не является справочником");
        }
        // The module table name is built only after the lookup, because the module-specific name
        // is not a key; its title column stays "identifier".
        if("nas".equals(table))
        {
            table = ServerUtils.getModuleTableName(table, mid);
        }

        // "list" is the default, and any command other than add, rename or delete also lists.
        String command = getParameter("command", "list");
        if("add".equals(command))
        {
            try(PreparedStatement ps = con.prepareStatement("INSERT INTO " + table + " SET " + column + "=?"))
            {
                ps.setString(1, getParameter("title", ""));
                ps.executeUpdate();
                // The new id is read through lastInsertId on the same connection right after the
                // insert, so the client can show the new row without listing again.
                rootNode.setAttribute("id", String.valueOf(ServerUtils.lastInsertId(con)));
            }
        }
        else if("rename".equals(command) || "delete".equals(command))
        {
            boolean rename = "rename".equals(command);
            // One statement serves both commands. The id is the second placeholder for rename,
            // after the title, and the first for delete. A missing id becomes -1, which matches no
            // row unless a row has that id.
            try(PreparedStatement ps = con.prepareStatement(rename ? "UPDATE " + table + " SET " + column + "=? WHERE id=?" : "DELETE FROM " + table + " WHERE id=?"))
            {
                if(rename)
                {
                    ps.setString(1, getParameter("title", ""));
                }
                ps.setInt(rename ? 2 : 1, getIntParameter("id", -1));
                ps.executeUpdate();
            }
        }
        else
        {
            Element list = createElement(rootNode, ELEMENT_NAME_LIST);
            // Rows are sorted by their title column, so clients get the items in title order.
            try(PreparedStatement ps = con.prepareStatement("SELECT id, " + column + " FROM " + table + " ORDER BY " + column);
                ResultSet rs = ps.executeQuery())
            {
                while(rs.next())
                {
                    Element item = createElement(list, ELEMENT_NAME_ITEM);
                    item.setAttribute("id", rs.getString(1));
                    item.setAttribute("value", Utils.maskNull(rs.getString(2)));
                }
            }
        }
    }
}
