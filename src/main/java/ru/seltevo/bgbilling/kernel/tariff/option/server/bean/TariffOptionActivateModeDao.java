/*
 * Keeps the activation modes of tariff options in the tariff_option_activate_mode table, using a
 * JDBC connection handed in by the caller and wrapping every SQLException in BGException. get
 * reads one mode by id. getOptionActivateModeList reads all modes of one option, optionally only
 * those whose date range covers a given day, together with the title of the joined charge type.
 * updateTariffOptionActivateModeList makes the stored modes of an option match a given list:
 * update writes or inserts each mode and stores the resulting id back in the bean, then rows
 * missing from the list are deleted. getFromRS turns a result row into a bean for both readers.
 */
package ru.seltevo.bgbilling.kernel.tariff.option.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.TariffOptionActivateMode;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

public class TariffOptionActivateModeDao {

    /**
     * Shared by all methods; this class never opens, commits or closes it, so the caller owns its
     * lifetime and transaction.
     */
    private Connection con;

    public TariffOptionActivateModeDao(Connection con) {
        this.con = con;
    }

    public TariffOptionActivateMode get(int modeId) throws BGException {
        TariffOptionActivateMode result = null;
        // The table is aliased as mode because getFromRS reads columns by mode.-prefixed names.
        String query = "SELECT * FROM tariff_option_activate_mode AS mode WHERE id=?";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setInt(1, modeId);
            try (ResultSet rs = ps.executeQuery()) {
                // At most the first row is read; with no match the method returns null.
                if (rs.next()) {
                    // false because this query has no join with contract_charge_types, so
                    // type.title is not in the result.
                    result = getFromRS(rs, false);
                }
            }
        } catch (SQLException ex) {
            throw new BGException(ex);
        }
        return result;
    }

    /**
     * Returns the modes of optionId ordered by id, each with its charge type title; an option
     * without modes gives an empty list, and a null date turns the date filter off.
     */
    public List<TariffOptionActivateMode> getOptionActivateModeList(int optionId, Date date) throws BGException {
        List<TariffOptionActivateMode> result = new ArrayList<TariffOptionActivateMode>();
        // LEFT JOIN keeps modes whose charge_type_id has no row in contract_charge_types; their
        // type title comes back as null.
        String query = "SELECT mode.*, type.title FROM tariff_option_activate_mode AS mode " +
            "LEFT JOIN contract_charge_types AS type ON mode.charge_type_id=type.id " +
            "WHERE mode.option_id=? ";
        // A NULL date1 or date2 leaves the range open on that side, so a mode with date1 set and
        // no date2 matches every day from date1 on, both ends inclusive.
        if (date != null) {
            query += "AND (date1 IS NULL OR date1<=?) AND (date2 IS NULL OR ?<=date2)";
        }
        query += "ORDER BY id";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setInt(1, optionId);
            if(date != null) {
                java.sql.Date sqlDate = TimeUtils.convertDateToSqlDate(date);
                // The same day fills both placeholders: 2 is compared with date1, 3 with date2.
                ps.setDate(2, sqlDate);
                ps.setDate(3, sqlDate);
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // true is needed here because the join adds type.title to each row.
                    result.add(getFromRS(rs, true));
                }
            }
        } catch (SQLException ex) {
            throw new BGException(ex);
        }
        return result;
    }

    /**
     * Saves modeList as the complete set of modes for optionId. Modes with a positive id are
     * updated and the rest inserted, each bean ending with its stored id; then every other row of
     * the option is deleted. The delete runs last so that ids created by the inserts are already
     * in the keep set.
     */
    public void updateTariffOptionActivateModeList(int optionId, List<TariffOptionActivateMode> modeList) throws BGException {
        try {
            // Prepared with RETURN_GENERATED_KEYS so update can read the new row's id after an
            // insert.
            PreparedStatement insertPS = con.prepareStatement("INSERT INTO tariff_option_activate_mode SET " +
                    "option_id=?," +
                    " title=?," +
                    " charge_type_id=?," +
                    " charge_summa=?," +
                    " period_mode=?," +
                    " period_col=?," +
                    " period_activate=?," +
                    " deactivation_mode=?," +
                    " reactivation_mode=?," +
                    " delete_mode=?," +
                    " delete_charge_mode=?, " +
                    " date1=?, " +
                    " date2=?", Statement.RETURN_GENERATED_KEYS);

            // No option_id in SET, so an update leaves the row's option as it is.
            PreparedStatement updatePS = con.prepareStatement("UPDATE tariff_option_activate_mode SET " +
                    " title=?," +
                    " charge_type_id=?," +
                    " charge_summa=?," +
                    " period_mode=?," +
                    " period_col=?," +
                    " period_activate=?," +
                    " deactivation_mode=?," +
                    " reactivation_mode=?," +
                    " delete_mode=?," +
                    " delete_charge_mode=?," +
                    " date1=?, " +
                    " date2=?" +
                    " WHERE id=?");

            Set<Integer> ids = new HashSet<>();
            for(TariffOptionActivateMode mode: modeList){
                update(optionId, mode, insertPS, updatePS);
                // Read after update, so an inserted mode contributes its newly generated id rather
                // than 0 or -1.
                ids.add(mode.getId());
            }

            // Удаляем режим если его нет в списке ids
            ids.add(-1);
            // -1 keeps the NOT IN list non-empty; with an empty modeList every row of the option
            // whose id is not -1 is deleted. The option_id condition leaves modes of other options
            // alone.
            PreparedStatement deletePS = con.prepareStatement("DELETE FROM tariff_option_activate_mode WHERE option_id=? AND id NOT IN ("+ Utils.toString(ids) +")");
            deletePS.setInt(1, optionId);
            deletePS.executeUpdate();
            insertPS.close();
            updatePS.close();
            deletePS.close();
        } catch (SQLException e) {
            throw new BGException(e);
        }
    }

    /**
     * Writes one mode. A positive id first tries an UPDATE; if no row has that id the count is 0,
     * the id is set to -1 and the same call falls through to the INSERT. Example: a mode with id 7
     * whose row is gone is inserted again and gets a new id, not 7. Ids of 0 or below go straight
     * to the insert.
     */
    private void update(int optionId, TariffOptionActivateMode mode, PreparedStatement insertPS, PreparedStatement updatePS) throws SQLException {
        if(mode.getId() > 0) {
            // Placeholders follow the order of the SET list, with id last as the 13th; reordering
            // either side breaks the mapping.
            int index = 1;
            updatePS.setString(index++, mode.getTitle());
            updatePS.setInt(index++, mode.getChargeTypeId());
            updatePS.setBigDecimal(index++, mode.getChargeSumma());
            updatePS.setInt(index++, mode.getPeriodMode());
            updatePS.setInt(index++, mode.getPeriodCol());
            updatePS.setString(index++, mode.getActivatePeriod());
            updatePS.setInt(index++, mode.getDeactivationMode());
            updatePS.setInt(index++, mode.getReactivationMode());
            updatePS.setInt(index++, mode.getDeleteMode());
            updatePS.setInt(index++, mode.getDeleteChargeMode());
            updatePS.setDate(index++, TimeUtils.convertDateToSqlDate(mode.getDateFrom()));
            updatePS.setDate(index++, TimeUtils.convertDateToSqlDate(mode.getDateTo()));
            updatePS.setInt(index++, mode.getId());
            if(updatePS.executeUpdate() == 0){
                mode.setId(-1);
            }
        }
        if(mode.getId() <= 0) {
            int index = 1;
            // The insert has option_id first, so every later value sits one position further than
            // in the update.
            insertPS.setInt(index++, optionId);
            insertPS.setString(index++, mode.getTitle());
            insertPS.setInt(index++, mode.getChargeTypeId());
            insertPS.setBigDecimal(index++, mode.getChargeSumma());
            insertPS.setInt(index++, mode.getPeriodMode());
            insertPS.setInt(index++, mode.getPeriodCol());
            insertPS.setString(index++, mode.getActivatePeriod());
            insertPS.setInt(index++, mode.getDeactivationMode());
            insertPS.setInt(index++, mode.getReactivationMode());
            insertPS.setInt(index++, mode.getDeleteMode());
            insertPS.setInt(index++, mode.getDeleteChargeMode());
            insertPS.setDate(index++, TimeUtils.convertDateToSqlDate(mode.getDateFrom()));
            insertPS.setDate(index++, TimeUtils.convertDateToSqlDate(mode.getDateTo()));
            insertPS.executeUpdate();
            // Stores the id from ServerUtils.lastInsertId in the bean, relying on insertPS having
            // been prepared with RETURN_GENERATED_KEYS.
            mode.setId(ServerUtils.lastInsertId(insertPS));
        }
    }

    /**
     * Maps the current row to a new bean. typeTitleLoad must be true only when the query selected
     * type.title; get passes false, the list query true. Per JDBC, a NULL int column reads as 0,
     * while NULL dates, strings and charge_summa stay null.
     */
    protected TariffOptionActivateMode getFromRS(ResultSet rs, boolean typeTitleLoad) throws SQLException {
        TariffOptionActivateMode result = new TariffOptionActivateMode();
        result.setId(rs.getInt("mode.id"));
        result.setOptionId(rs.getInt("mode.option_id"));
        result.setTitle(rs.getString("mode.title"));
        result.setChargeTypeId(rs.getInt("mode.charge_type_id"));
        result.setChargeSumma(rs.getBigDecimal("mode.charge_summa"));
        result.setPeriodMode(rs.getInt("mode.period_mode"));
        result.setPeriodCol(rs.getInt("mode.period_col"));
        result.setActivatePeriod(rs.getString("mode.period_activate"));
        result.setDeactivationMode(rs.getInt("mode.deactivation_mode"));
        result.setReactivationMode(rs.getInt("mode.reactivation_mode"));
        // date1 and date2 are read without the mode. prefix; the list query adds only type.title
        // from the joined table, so these names stay unambiguous.
        result.setDateFrom(rs.getDate("date1"));
        result.setDateTo(rs.getDate("date2"));
        result.setDeleteMode(rs.getInt("mode.delete_mode"));
        result.setDeleteChargeMode(rs.getInt("mode.delete_charge_mode"));
        if (typeTitleLoad) {
            result.setChargeTypeTitle(rs.getString("type.title"));
        }
        return result;
    }

}
