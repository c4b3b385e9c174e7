/*
 * Reads NAS rows for one module from the table nas_<moduleId> and turns them into NasDialup
 * objects, then builds each NAS's configuration text from nas_config_<moduleId>. getNasById and
 * getNasList map rows through getNasFromRs but leave the configuration empty; setNasConfig must be
 * called afterwards on each result to fill it. Any exception is logged and swallowed, so callers
 * get null, a partial or empty list, or an unchanged NasDialup instead of an error.
 */
package ru.seltevo.bgbilling.kernel.network.radius.nas;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.common.Preferences;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

public class NasManager {
    private Connection con;
    private int moduleId;
    private static Logger log = LogManager.getLogger();

    public NasManager (Connection con, int moduleId){
        this.con = con;
        this.moduleId = moduleId;
    }

    public NasDialup getNasById(int id){
        NasDialup result = null;

        // Each module has its own table, so moduleId is joined into the table name rather than
        // bound as a parameter.
        try (final PreparedStatement ps = con.prepareStatement("SELECT * FROM nas_"+moduleId+" WHERE id=?")) {
            ps.setInt(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                // If several rows share the id, the last one read wins; if none match, result
                // stays null.
                while (rs.next()) {
                    result = getNasFromRs(rs);
                }
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }

        return result;
    }

    public List<NasDialup> getNasList(Calendar date){
        List<NasDialup> result = new ArrayList<NasDialup>();

        StringBuffer query = new StringBuffer("SELECT * FROM nas_");
        query.append(moduleId);
        if (date!=null){
            // With a non-null date, a row is kept when its period is open or covers the date:
            // date1 empty or not after it, and date2 empty or not before it. Passing null date
            // skips the filter and returns every row.
            query.append(" WHERE (( date1 IS NULL) OR ( ? IS NULL ) OR (date1 <= ? ) )");
            query.append(" AND ( (date2 IS NULL) OR ( ? IS NULL ) OR (date2 >= ? ) ) ");
        }

        try (final PreparedStatement ps = con.prepareStatement(query.toString())) {
            if (date!=null){
                Date dt = TimeUtils.convertCalendarToSqlDate(date);
                // The same date fills all four placeholders, matching their order in the two
                // conditions above.
                ps.setDate(1, dt);
                ps.setDate(2, dt);
                ps.setDate(3, dt);
                ps.setDate(4, dt);
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    result.add(getNasFromRs(rs));
                }
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }

        return result;
    }

    private NasDialup getNasFromRs(ResultSet rs) throws SQLException{

        NasDialup nas = new NasDialup();
        nas.setId(rs.getInt("id"));
        nas.setIpAddr(rs.getLong("ipaddr"));
        nas.setIdentifier(rs.getString("identifier"));
        nas.setVendor(rs.getInt("vendor"));
        nas.setSecret(rs.getString("secret"));
        nas.setConfigId(rs.getInt("config_id"));
        nas.setCommonConfigIds(rs.getString("common_config_id"));
        nas.setScript(rs.getString("script"));

        return nas;
    }

    public void setNasConfig(NasDialup nas) {
        // A negative module or config id leaves the NAS config unset and is only logged.
        if (moduleId < 0 || nas.getConfigId()<0 ){
            log.error("Error in NAS.loadConfig() mid < 0 or configId < 0");
            return;
        }

        try {
            StringBuilder setupString = new StringBuilder(150);
            String query = "SELECT config FROM nas_config_" + moduleId + " WHERE id=?";
            PreparedStatement ps = con.prepareStatement(query);
            // Common configurations go first, in the order of the id list, and the NAS's own
            // configuration is appended last. Each piece is preceded by "\r\n", the same separator
            // Preferences splits on, so the text starts with a line break.
            for (Integer id : Utils.toIntegerList(nas.getCommonConfigIds())) {
                ps.setInt(1, id);
                ResultSet rs = ps.executeQuery();
                // A missing row or a null config column is skipped without a separator.
                if (rs.next() && rs.getString(1) != null) {
                    setupString.append("\r\n");
                    setupString.append(rs.getString(1));
                }
                rs.close();
            }

            // The same statement is reused for the NAS's own config id after the common ones.
            ps.setInt(1, nas.getConfigId());
            ResultSet rs = ps.executeQuery();
            if (rs.next() && rs.getString(1) != null) {
                setupString.append("\r\n");
                setupString.append(rs.getString(1));
            }
            rs.close();
            ps.close();
            // Both the parsed form and the raw text are stored; NasList.load passes the raw text
            // on to setNas.
            Preferences result = new Preferences(setupString.toString(), "\r\n");
            nas.setConfig(result);
            nas.setConfigString(setupString.toString());
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        }
    }
}
