/*
 * Reads and writes plugin records over a JDBC connection owned by the caller. Rows of
 * installed_modules whose type is plugin supply id, name, title and enabled flag, and
 * plugin_config holds the configuration text for each plugin id. Both readers map rows through
 * getFromRS, and getPlugin fetches the config in a second query. The enabled flag and the config
 * are written by separate methods.
 */
package ru.seltevo.bgbilling.kernel.admin.plugincfg.server;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.admin.plugincfg.common.PluginItem;

public class PlugincfgDao {
    private Connection con;

    public PlugincfgDao(Connection conn) {
        this.con = conn;
    }

    /**
     * Возвращает список установленных плагинов
     */
    public List<PluginItem> getPlugins() throws BGException {
        try {
            List<PluginItem> list = new ArrayList<PluginItem>();
            // The type filter keeps other kinds of installed modules out of the list, and no
            // matching rows gives an empty list rather than null.
            String query = "SELECT t1.id, t1.title, t1.name, t1.enabled FROM installed_modules as t1 "
                    + "WHERE type='plugin'";
            PreparedStatement ps = con.prepareStatement(query);
            ResultSet rs = ps.executeQuery();
            while (rs.next())
                list.add(getFromRS(rs));
            rs.close();
            ps.close();
            return list;
        } catch (SQLException e) {
            throw new BGException(e);
        }
    }

    /**
     * Columns are read by name, so any query passed here must select id, name, title and enabled;
     * a SQL NULL in enabled reads as false.
     */
    protected PluginItem getFromRS(ResultSet rs) throws SQLException, BGException {
        PluginItem pi = new PluginItem();
        pi.setId(rs.getInt("id"));
        pi.setName(rs.getString("name"));
        pi.setTitle(rs.getString("title"));
        pi.setEnabled(rs.getBoolean("enabled"));
        return pi;
    }

    public PluginItem getPlugin(int pid) throws BGException {
        try {
            PluginItem pi = new PluginItem();
            String query = "SELECT t1.id, t1.title, t1.name, t1.enabled FROM installed_modules as t1 "
                    + "WHERE t1.id = ? AND t1.type='plugin'";
            PreparedStatement ps = con.prepareStatement(query);
            ps.setInt(1, pid);
            ResultSet rs = ps.executeQuery();
            // If no plugin row matches, pi stays a fresh PluginItem with default fields, and the
            // config query below still runs for the same pid.
            if (rs.next()) {
                pi = getFromRS(rs);
            }
            rs.close();
            ps.close();
            query = "SELECT config FROM plugin_config WHERE pid=?";
            ps = con.prepareStatement(query);
            ps.setInt(1, pid);
            rs = ps.executeQuery();
            if (rs.next()) {
                // Note: даже если конфиг <NULL>, присваиваем полученное значение строке.
                pi.setConfig(rs.getString(1));
            }
            rs.close();
            ps.close();
            return pi;
        } catch (SQLException e) {
            throw new BGException(e);
        }
    }

    public void updateEnable(int pid, boolean enabled)
            throws BGException {

        try {
            // Matches on id alone, without the type filter the readers use; when no row matches,
            // nothing is changed and no error is raised.
            try (PreparedStatement ps = con
                    .prepareStatement("UPDATE installed_modules SET enabled=? WHERE id=?")) {
                ps.setBoolean(1, enabled);
                ps.setInt(2, pid);
                ps.executeUpdate();
            }
        } catch (SQLException e) {
            throw new BGException(e);
        }
    }

    public void updatePluginConfig(int pid, String config) throws BGException {
        try {
            // Inserts the pair, or on a duplicate key replaces only config; config is bound twice
            // because the UPDATE clause has its own placeholder, and the VALUES list must match
            // the table's two columns in order.
            try (PreparedStatement ps = con
                    .prepareStatement(
                            "INSERT INTO plugin_config VALUES( ?, ? ) ON DUPLICATE KEY UPDATE config=?")) {
                ps.setInt(1, pid);
                ps.setString(2, config);
                ps.setString(3, config);
                ps.executeUpdate();
            }
        } catch (SQLException e) {
            throw new BGException(e);
        }
    }
}
