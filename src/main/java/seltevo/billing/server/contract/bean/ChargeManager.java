/*
 * JDBC access to contract_charge rows, using the Connection passed at construction, which is never
 * closed here. It can read one charge or a filtered, date-ordered list, delete a charge, and
 * insert or update a charge. It can also read the id-to-title map of charge types. Every row is
 * turned into a Charge by getChargeFromRs, which needs all the columns it reads to be present in
 * the result set.
 */
package seltevo.billing.server.contract.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Charge;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.model.Period;

@Deprecated
public class ChargeManager {

    private Connection con;

    public ChargeManager(Connection con) {
        this.con = con;
    }

    public Charge getChargeById(int id) throws SQLException {
        Charge result = null;

        String query = "SELECT * FROM contract_charge WHERE id=?";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setInt(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    result = getChargeFromRs(rs);
                }
            }
        }
        return result;
    }

    /**
     * The contract id list comes from ContractUtils.getCidsStringForQuery, using members. A null
     * list returns an empty result, and a BGException is rethrown wrapped in an SQLException. The
     * type filter applies only when chargeTypeId > 0. The date bounds apply only when the period
     * supplies them, and both bounds are inclusive.
     */
    public List<Charge> getChargeList(int cid, int chargeTypeId, Period period, int members) throws SQLException {
        List<Charge> result = new ArrayList<>();

        String cids = null;
        try {
            cids = ContractUtils.getCidsStringForQuery(cid, members, con);
        } catch (BGException e) {
            throw new SQLException(e);
        }
        if (cids == null) {
            return result;
        }
        Date dateFrom = null;
        Date dateTo = null;
        if(period != null) {
           dateFrom = period.getDateFrom();
           dateTo = period.getDateTo();
        }

        StringBuilder query = new StringBuilder(
                "SELECT c.id, c.cid, c.comment, c.dt, c.pt, c.summa, c.uid, c.lm FROM contract_charge c WHERE c.cid IN("+cids+")");
        if (chargeTypeId > 0) {
            query.append(" AND c.pt=?");
        }
        if (dateFrom != null) {
            query.append(" AND c.dt >= ?");
        }
        if (dateTo != null) {
                query.append(" AND c.dt <= ?");
        }
        query.append(" ORDER BY dt");
        PreparedStatement ps = con.prepareStatement(query.toString());
        // Placeholders are bound in the same order they were appended. For example, with
        // chargeTypeId 5 and only dateTo set, pt=? takes index 1 and dt <= ? takes index 2.
        int index = 1;
        if (chargeTypeId > 0) {
            ps.setInt(index++, chargeTypeId);
        }
        if (dateFrom != null) {
            ps.setDate(index++, TimeUtils.convertDateToSqlDate(dateFrom));
        }
        if (dateTo != null) {
            ps.setDate(index++, TimeUtils.convertDateToSqlDate(dateTo));
        }
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
            result.add(getChargeFromRs(rs));
        }
        rs.close();
        ps.close();

        return result;
    }

    public List<Charge> getChargeList(int cid, int chargeTypeId, Period period) throws SQLException {
        // members is fixed to 1 here.
        return getChargeList(cid, chargeTypeId, period, 1);
    }

    public List<Charge> getChargeList(int cid) throws SQLException {
        // A type id of -1 disables the type filter, and since no period is passed, there is no
        // date filter either.
        return getChargeList(cid, -1);
    }

    public List<Charge> getChargeList(int cid, int chargeTypeId) throws SQLException {
        return getChargeList(cid, chargeTypeId, null, 1);
    }

    public void deleteCharge(int id) throws SQLException {
        String query = "DELETE FROM contract_charge WHERE id=?";
        PreparedStatement ps = con.prepareStatement(query);
        ps.setInt(1, id);
        ps.executeUpdate();
        ps.close();
    }

    /**
     * An id of 0 or below inserts a new row and writes the generated key back into charge; a
     * positive id updates that row. A null charge throws a BGException, and any SQLException is
     * rethrown wrapped in a BGException.
     */
    public void updateCharge(Charge charge) throws BGException {
        if (charge == null) {
            throw new BGException("Charge is null!");
        }
        try {
            int index = 1;
            String query = null;
            PreparedStatement ps = null;
            if (charge.getId() <= 0) {
                // INSERT ... SET is MySQL syntax.
                query = "INSERT INTO contract_charge SET dt=?, cid=?, pt=?, uid=?, summa=?, comment=?";
                ps = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS);
            } else {
                query = "UPDATE contract_charge SET dt=?, cid=?, pt=?, uid=?, summa=?, comment=? WHERE id=?";
                ps = con.prepareStatement(query);
            }
            ps.setDate(index++, TimeUtils.convertDateToSqlDate(charge.getDate()));
            ps.setInt(index++, charge.getContractId());
            ps.setInt(index++, charge.getTypeId());
            ps.setInt(index++, charge.getUserId());
            ps.setBigDecimal(index++, charge.getSum());
            ps.setString(index++, charge.getComment());
            // The id is bound only for UPDATE, where it fills the seventh placeholder in the WHERE
            // clause.
            if (charge.getId() > 0) {
                ps.setInt(index++, charge.getId());
            }
            ps.executeUpdate();
            if (charge.getId() <= 0) {
                charge.setId(ServerUtils.lastInsertId(ps));
            }
            ps.close();
        } catch (SQLException ex) {
            throw new BGException(ex);
        }
    }
    
    /**
     * On an SQL error the stack trace is printed, and whatever was read so far, possibly nothing,
     * is returned.
     */
    public Map<Integer, String> getTypeTitleMap() {
        HashMap<Integer, String> map = new HashMap<>();
        String query = "SELECT id,title FROM contract_charge_types";
        try(PreparedStatement ps = con.prepareStatement(query); ResultSet rs = ps.executeQuery();) {
            while(rs.next()) {
                map.put(rs.getInt("id"), rs.getString("title"));
            }
            rs.close();
        } catch(SQLException e) {
            e.printStackTrace();
        }
        return map;
    }

    private Charge getChargeFromRs(ResultSet rs) throws SQLException {
        // getChargeById selects every column, and getChargeList names each of these columns,
        // including lm, explicitly.
        return Charge.builder()
                .setId(rs.getInt("id"))
                .setContractId(rs.getInt("cid"))
                .setComment(rs.getString("comment"))
                .setDate(rs.getDate("dt"))
                .setTypeId(rs.getInt("pt"))
                .setSum(rs.getBigDecimal("summa"))
                .setUserId(rs.getInt("uid"))
                .setTimeChange(rs.getTimestamp("lm"))
                .build();
    }
}
