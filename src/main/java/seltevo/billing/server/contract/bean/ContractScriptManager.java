/*
 * Reads and writes rows of the contract_script table through one JDBC connection supplied by the
 * caller. Each row binds a script id to a contract for an optional date range. Every reader maps
 * rows through loadFromRS, so all of them return the same fully filled ContractScript shape.
 * Readers print any error and return an empty list or null, while updateContractScript wraps
 * failures in BGException and the delete methods rethrow them unchecked. The connection is only
 * held, never opened or closed here, so transaction control stays with the caller.
 */
package seltevo.billing.server.contract.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.script.common.bean.ContractScript;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Period;

public class ContractScriptManager {

    /**
     * Shared by every method; its commit mode and lifetime are decided outside this class.
     */
    private Connection con;

    public ContractScriptManager(Connection con) {
        this.con = con;
    }

    /**
     * Returns all script bindings of one contract sorted by start date; an unknown contract and a
     * query failure both give an empty list, so callers cannot tell the two apart.
     */
    public List<ContractScript> getContractScriptList(int contractId) {

        List<ContractScript> result = new ArrayList<ContractScript>();

        try {
            String query = "SELECT * FROM contract_script WHERE cid=? ORDER BY date1";

            PreparedStatement ps = con.prepareStatement(query);
            ps.setInt(1, contractId);
            ResultSet rs = ps.executeQuery();

            while (rs.next()) {
                ContractScript script = new ContractScript();
                loadFromRS(script, rs);

                result.add(script);
            }
            rs.close();
            ps.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    public List<ContractScript> getContractScriptList(int contractId, Calendar date) {
        List<ContractScript> result = new ArrayList<ContractScript>();
        // Selects bindings active on one day: a NULL date1 counts as open from the start and a
        // NULL date2 as open-ended, so a row with date1 set and date2 NULL matches every day from
        // date1 onward.
        String query = "SELECT * FROM contract_script WHERE cid=? AND (date1 IS NULL OR date1<=?) AND (date2 IS NULL OR date2>=?)";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setInt(1, contractId);
            // The same day fills both bounds, since both compare against a single point in time.
            ps.setDate(2, TimeUtils.convertCalendarToSqlDate(date));
            ps.setDate(3, TimeUtils.convertCalendarToSqlDate(date));

            ResultSet rs = ps.executeQuery();

            while (rs.next()) {
                ContractScript contractScript = new ContractScript();
                loadFromRS(contractScript, rs);
                result.add(contractScript);
            }

            // Only the result set is closed here; the statement is closed by the
            // try-with-resources.
            rs.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Returns null when no row has this id or when the query fails.
     */
    public ContractScript getContractScriptById(int id) {
        ContractScript result = null;

        try {
            String query = "SELECT * FROM contract_script WHERE id=?";

            PreparedStatement ps = con.prepareStatement(query);
            ps.setInt(1, id);
            ResultSet rs = ps.executeQuery();

            if (rs.next()) {
                result = new ContractScript();
                loadFromRS(result, rs);
            }

            rs.close();
            ps.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    @Deprecated
    public ContractScript getContractScriptByID(int id) {
        return getContractScriptById(id);
    }

    /**
     * If several rows share the contract and script id, only the first row the database returns is
     * used; there is no ORDER BY to fix which one.
     */
    public ContractScript getContractScriptByScriptId(int cid, int scriptId) {
        ContractScript result = null;

        try {
            String query = "SELECT * FROM contract_script WHERE cid=? AND script_id=?";

            PreparedStatement ps = con.prepareStatement(query);

            ps.setInt(1, cid);
            ps.setInt(2, scriptId);

            ResultSet rs = ps.executeQuery();

            if (rs.next()) {
                result = new ContractScript();
                loadFromRS(result, rs);
            }

            rs.close();
            ps.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    @Deprecated
    public ContractScript getContractScriptByScriptID(int cid, int scriptId) {
        return getContractScriptByScriptId(cid, scriptId);
    }

    /**
     * Обновить (сохранить) запись в БД
     *
     * @param contractScript
     * @throws BGException
     */
    public void updateContractScript(ContractScript contractScript) throws BGException {
        Objects.requireNonNull(contractScript, "contractScript must be not null");
        try {
            final String query;
            PreparedStatement ps;
            // An id below 1 marks an object not yet stored: id 0 builds an INSERT ... SET
            // statement, while id 42 builds an UPDATE ending in WHERE id=? with 42 bound as the
            // sixth parameter.
            final boolean isInsert = contractScript.getId() < 1;
            query = (isInsert ? "INSERT INTO " : "UPDATE ") + "contract_script SET"
                    + " cid=?, date1=?, date2=?, script_id=?, comment=?"
                    + (isInsert ? "" : " WHERE id=?");
            // Generated keys are requested for both statement kinds so one prepare call serves
            // both branches; only the insert branch reads them.
            ps = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS);
            ps.setInt(1, contractScript.getContractId());
            // A null period stores both dates as NULL, which the date-filtered reader treats as
            // unbounded.
            final Period period = contractScript.getPeriod();
            ps.setDate(2, TimeUtils.convertDateToSqlDate(period != null ? period.getDateFrom() : null));
            ps.setDate(3, TimeUtils.convertDateToSqlDate(period != null ? period.getDateTo() : null));
            ps.setInt(4, contractScript.getScriptId());
            // A null comment is written as an empty string.
            ps.setString(5, contractScript.getComment() == null ? "" : contractScript.getComment());
            if (!isInsert) {
                ps.setInt(6, contractScript.getId());
            }

            ps.executeUpdate();
            // After an insert the object takes the new key, so a second call with the same object
            // updates instead of inserting again.
            contractScript.setId(isInsert ? ServerUtils.lastInsertId(ps) : contractScript.getId());
            ps.close();
        } catch (Exception ex) {
            throw new BGException(ex);
        }
    }

    public void deleteContractScript(int id) {
        try {
            String query = "DELETE FROM contract_script WHERE id=?";

            PreparedStatement ps = con.prepareStatement(query);
            ps.setInt(1, id);
            ps.executeUpdate();
            ps.close();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    public void deleteScript(int scriptId) {
        try {
            String query = "DELETE FROM contract_script WHERE script_id=?";

            PreparedStatement ps = con.prepareStatement(query);
            ps.setInt(1, scriptId);
            ps.executeUpdate();
            ps.close();

        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * A null or empty contract list returns at once, so the IN clause is only built with at least
     * one id.
     */
    public void deleteScript(int scriptId, List<Integer> cids) {
        if (cids == null || cids.isEmpty()) {
            return;
        }
        try {
            String query = "DELETE FROM contract_script WHERE script_id=? AND cid IN (" + Utils.toString(cids) + ")";

            PreparedStatement ps = con.prepareStatement(query);
            ps.setInt(1, scriptId);
            ps.executeUpdate();
            ps.close();

        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * A Period is always created, even when both dates are NULL, so readers never hand out a
     * script with a null period.
     */
    private static void loadFromRS(ContractScript contractScript, ResultSet rs) throws SQLException {
        contractScript.setId(rs.getInt("id"));
        contractScript.setContractId(rs.getInt("cid"));
        contractScript.setPeriod(new Period(rs.getDate("date1"), rs.getDate("date2")));
        contractScript.setScriptId(rs.getInt("script_id"));
        contractScript.setComment(rs.getString("comment"));
    }
}
