/*
 * Reads and writes rows of the object_list_value table over a connection supplied by the caller.
 * Every row maps to a ListValue through getListValueFromRs, using the id, title and param_id
 * columns. updateValue either inserts or updates depending on the id, and after an insert it
 * stores the generated id back into the value.
 */
package seltevo.billing.server.contract.object.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ListValue;
import ru.seltevo.bgbilling.server.util.ServerUtils;

public class ListValueManager
{
    /**
     * The connection is borrowed, and none of the methods close it.
     */
    private Connection con;

    private final static String TABLE_NAME = "object_list_value";

    public ListValueManager(Connection con)
    {
        this.con = con;
    }

    /**
     * Loads every row of the table into a map keyed by value id.
     */
    public Map<Integer, ListValue> getValuesMap()
        throws SQLException
    {
        Map<Integer, ListValue> result = new HashMap<Integer, ListValue>();

        String query = "SELECT * FROM " + TABLE_NAME;

        try (PreparedStatement ps = con.prepareStatement(query);
                        ResultSet rs = ps.executeQuery();) {

            while (rs.next()) {
                ListValue value = getListValueFromRs(rs);

                result.put(value.getId(), value);
            }
        }

        return result;
    }

    /**
     * Returns null when no row has this id, and if several rows matched, the last one read would
     * win.
     */
    public ListValue getValue(int id)
        throws SQLException
    {
        ListValue result = null;

        String query = "SELECT * FROM " + TABLE_NAME + " WHERE id=?";

        try (PreparedStatement ps = con.prepareStatement(query);) {
            ps.setInt(1, id);

            try (ResultSet rs = ps.executeQuery();) {
                while (rs.next()) {
                    result = getListValueFromRs(rs);
                }
            }
        }
        return result;
    }

    /**
     * Values of one parameter, sorted by title in the query.
     */
    public List<ListValue> getValues(int listParamId)
        throws SQLException
    {
        List<ListValue> result = new ArrayList<ListValue>();

        String query = "SELECT * FROM " + TABLE_NAME + " WHERE param_id=? ORDER BY title";

        try (PreparedStatement ps = con.prepareStatement(query);) {
            ps.setInt(1, listParamId);

            try (ResultSet rs = ps.executeQuery();) {
                while (rs.next()) {
                    result.add(getListValueFromRs(rs));
                }
            }
        }
        return result;
    }

    public void updateValue(ListValue value)
        throws SQLException
    {
        Objects.requireNonNull(value);

        // An id above zero means an existing row, and zero or a negative id means a new one.
        final boolean update = value.getId() > 0;

        // For example, id 0 gives "INSERT INTO object_list_value SET param_id=?, title=?", while
        // id 12 gives the UPDATE form with " WHERE id=?" appended, bound as the third parameter.
        final String query = (update ? "UPDATE " : "INSERT INTO ") + TABLE_NAME + " SET param_id=?, title=?" + (update ? " WHERE id=?" : "");

        try (PreparedStatement ps = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS);) {
            int index = 1;

            ps.setInt(index++, value.getParamId());
            ps.setString(index++, value.getTitle());

            if (update)
                ps.setInt(index++, value.getId());

            ps.executeUpdate();

            // After an insert the generated key is written back, so calling updateValue again with
            // the same object updates that row instead of inserting another.
            if (!update)
                value.setId(ServerUtils.lastInsertId(ps));
        }
    }

    /**
     * Deleting an id that does not exist changes no rows and raises no error.
     */
    public void deleteValue(int id)
        throws SQLException
    {
        String query = "DELETE FROM " + TABLE_NAME + " WHERE id=?";

        try (PreparedStatement ps = con.prepareStatement(query);) {
            ps.setInt(1, id);

            ps.executeUpdate();
        }

    }

    private ListValue getListValueFromRs(ResultSet rs)
        throws SQLException
    {
        return new ListValue(rs.getInt("id"), rs.getString("title")).setParamId(rs.getInt("param_id"));
    }

}
