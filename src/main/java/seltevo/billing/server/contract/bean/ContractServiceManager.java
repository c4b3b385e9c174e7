/*
 * Reads and writes contract_service rows, which attach a service to a contract for a date range,
 * through one caller-supplied JDBC connection. Readers filter by contract and, optionally, by
 * module through a join to the service table, by a day, or by a period, and all of them map rows
 * with getFromRS. Failures are printed and swallowed, so reads yield empty lists or null and
 * writes give the caller no sign of failure. The update and delete methods act on ids that earlier
 * reads or the caller supply.
 */
package seltevo.billing.server.contract.bean;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractService;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

public class ContractServiceManager {

    private Connection con;

    public ContractServiceManager(Connection con) {
        this.con = con;
    }

    /**
     * Возвращает список строк услуг договора {@link ContractService}
     *
     * @param cid ID договора
     * @param mid ID модуля услуг
     * @return список строк услуг договора
     */
    public List<ContractService> getContractServiceList(int cid, int mid) {
        List<ContractService> result = new ArrayList<ContractService>();

        try {
            // The module filter sits in the join condition, so services of other modules drop out;
            // this is the only reader that selects service.title, hence titleLoad true.
            String query = "SELECT contract_service.*, service.title FROM contract_service INNER JOIN service ON contract_service.sid=service.id AND service.mid=? WHERE cid=?";

            PreparedStatement ps = con.prepareStatement(query);
            ps.setInt(1, mid);
            ps.setInt(2, cid);
            ResultSet rs = ps.executeQuery();

            while (rs.next()) {
                result.add(getFromRS(rs, true));
            }
            rs.close();
            ps.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    public List<ContractService> getContractServiceList(int cid, Calendar date) {
        List<ContractService> result = new ArrayList<ContractService>();

        try {
            // When the bound date is SQL NULL the whole date test is true and every row of the
            // contract comes back; otherwise a row needs date1 on or before the day, so a NULL
            // date1 never matches, and date2 either NULL or on or after the day.
            String query = "SELECT * FROM contract_service WHERE cid=? AND ( ? IS NULL OR ( (date1<=?) AND (date2 IS NULL OR date2>=?) ) ) ORDER BY date1";

            PreparedStatement ps = con.prepareStatement(query);

            Date sqlDate = TimeUtils.convertCalendarToSqlDate(date);

            ps.setInt(1, cid);
            // The same day fills all three slots: the null check and both bounds.
            ps.setDate(2, sqlDate);
            ps.setDate(3, sqlDate);
            ps.setDate(4, sqlDate);

            ResultSet rs = ps.executeQuery();

            while (rs.next()) {
                result.add(getFromRS(rs, false));
            }

            rs.close();
            ps.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    public List<ContractService> getContractServiceList(int cid, int mid, java.util.Date date) {
        List<ContractService> result = new ArrayList<ContractService>();

        try {
            // SELECT * over the join returns contract_service columns before service columns; JDBC
            // reads of a label both tables share, such as id, return the first match, so getFromRS
            // sees the contract_service values.
            String query = "SELECT * FROM contract_service as cs  "
                    + "INNER JOIN service ON cs.sid=service.id " + " "
                    + "WHERE cs.cid=? AND (? IS NULL OR ((cs.date1<=?) AND (cs.date2 IS NULL OR cs.date2>=?)))"
                    + " AND service.mid=? ORDER BY cs.date1";

            PreparedStatement ps = con.prepareStatement(query);

            Date sqlDate = TimeUtils.convertDateToSqlDate(date);

            ps.setInt(1, cid);
            ps.setDate(2, sqlDate);
            ps.setDate(3, sqlDate);
            ps.setDate(4, sqlDate);
            ps.setInt(5, mid);

            ResultSet rs = ps.executeQuery();

            while (rs.next()) {
                result.add(getFromRS(rs, false));
            }

            rs.close();
            ps.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Collects the distinct service ids active on the day; a service bound twice to the contract
     * counts once.
     */
    public Set<Integer> getContractServiceSet(int cid, java.util.Date date) {
        Set<Integer> result = new HashSet<Integer>();
        for (ContractService cs : getContractServiceList(cid, TimeUtils.convertDateToCalendar(date))) {
            result.add(cs.getServiceId());
        }
        return result;
    }

    public ContractService getContractServiceById(int id) {

        ContractService result = null;

        try {
            String query = "SELECT * FROM contract_service WHERE id=?";
            PreparedStatement ps = con.prepareStatement(query);
            ps.setInt(1, id);
            ResultSet rs = ps.executeQuery();

            if (rs.next()) {
                result = getFromRS(rs, false);
            }

            rs.close();
            ps.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    @Deprecated
    public ContractService getContractServiceByID(int id) {
        return getContractServiceById(id);
    }

    /**
     * The literal id "new" inserts and takes the generated key; any other text goes through
     * Utils.parseInt with -1 as its second argument and is used both in the WHERE clause and as
     * the id written back to value.
     */
    public void updateContractService(String id, ContractService value) {
        try {
            PreparedStatement ps;
            String query;
            if (id.equals("new")) {
                query = "INSERT INTO contract_service (cid, sid, date1, date2, comment) VALUES (?, ?, ?, ?, ?)";
                ps = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS);
            } else {
                query = "UPDATE contract_service SET cid=?, sid=?, date1=?, date2=?, comment=? WHERE id=?";
                ps = con.prepareStatement(query);
                // JDBC parameters may be bound in any order, so the sixth is set before the five
                // shared ones.
                ps.setInt(6, Utils.parseInt(id, -1));
            }
            ps.setInt(1, value.getContractId());
            ps.setInt(2, value.getServiceId());
            ps.setDate(3, TimeUtils.convertDateToSqlDate(value.getDateFrom()));
            ps.setDate(4, TimeUtils.convertDateToSqlDate(value.getDateTo()));
            ps.setString(5, value.getComment());

            ps.executeUpdate();

            // value gets its id only after a successful execute; on failure it keeps its previous
            // id.
            if (id.equals("new")) {
                value.setId(ServerUtils.lastInsertId(ps));
            } else {
                value.setId(Utils.parseInt(id, -1));
            }

            ps.close();

        } catch (Exception ex) {
            // Errors, including a NullPointerException from a null id, are only printed, so the
            // caller sees no failure.
            ex.printStackTrace();
        }
    }

    public void deleteContractService(int id) {
        try {
            PreparedStatement ps = con.prepareStatement("DELETE FROM contract_service WHERE id=?");
            ps.setInt(1, id);
            ps.executeUpdate();
            ps.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void deleteContractService(int contractId, int moduleId) {
        List<Integer> idlist = new ArrayList<Integer>();
        // The WHERE test on csrv.cid discards rows the LEFT JOIN left unmatched, so only ids of
        // this contract's services in the module are returned.
        String query = "SELECT csrv.id FROM service as srv "
                + "LEFT JOIN contract_service as csrv ON csrv.sid=srv.id "
                + "WHERE srv.mid=? AND csrv.cid=?";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setInt(1, moduleId);
            ps.setInt(2, contractId);

            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    idlist.add(rs.getInt(1));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Deletion runs only when ids were found; a failed lookup leaves the list empty or partly
        // filled, and at most those ids are deleted.
        if (!idlist.isEmpty()) {
            query = "DELETE FROM contract_service WHERE id IN (" + Utils.toString(idlist) + ")";

            try (PreparedStatement ps = con.prepareStatement(query)) {
                ps.executeUpdate();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Takes comma-separated ids: "3, 7,9" is trimmed and parsed to 3, 7 and 9, giving "?,?,?"
     * bound in that order. A non-numeric part or an empty string throws before the statement is
     * prepared, so nothing is deleted.
     */
    public void deleteContractService(String ids) {
        try {
            List<Integer> idList = new ArrayList<Integer>();
            for (String id : ids.split(",")) {
                idList.add(Integer.parseInt(id.trim()));
            }
            StringBuilder placeholders = new StringBuilder();
            for (int i = 0; i < idList.size(); i++) {
                placeholders.append(i == 0 ? "?" : ",?");
            }
            PreparedStatement ps = con.prepareStatement("DELETE FROM contract_service WHERE id IN (" + placeholders + ")");
            for (int i = 0; i < idList.size(); i++) {
                ps.setInt(i + 1, idList.get(i));
            }
            ps.executeUpdate();
            ps.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * titleLoad must be true only when the query selects title; other queries get an empty title
     * instead of a missing-column error.
     */
    private ContractService getFromRS(ResultSet rs, boolean titleLoad) throws SQLException {
        return ContractService.builder()
            .setId(rs.getInt("id"))
            .setContractId(rs.getInt("cid"))
            .setServiceId(rs.getInt("sid"))
            .setDateFrom(rs.getDate("date1"))
            .setDateTo(rs.getDate("date2"))
            .setComment(rs.getString("comment"))
            .setServiceTitle(titleLoad ? rs.getString("title") : "")
            .build();
    }

    /**
     * Returns rows of the given services that overlap the period from date1 to date2, compared by
     * whole days through TO_DAYS; a NULL start or end on a row counts as unbounded on that side.
     */
    public List<ContractService> getContractServiceList(int contractId, List<Integer> serviceIds, Calendar date1, Calendar date2) {
        List<ContractService> result = new ArrayList<ContractService>();
        String query = "SELECT * FROM contract_service "
                + "WHERE cid=? "
                + "AND (date1 IS NULL OR TO_DAYS(date1)<=TO_DAYS(?)) "
                + "AND (date2 IS NULL OR TO_DAYS(date2)>=TO_DAYS(?)) "
                + "AND sid IN (" + Utils.toString(serviceIds) + ")";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setInt(1, contractId);
            // The range end is bound to the row-start test and the range start to the row-end
            // test; that cross-over is what makes this an overlap check.
            ps.setDate(2, TimeUtils.convertCalendarToSqlDate(date2));
            ps.setDate(3, TimeUtils.convertCalendarToSqlDate(date1));

            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    result.add(getFromRS(rs, false));
                }
            }
        } catch (SQLException ex) {
            // Only SQLException is caught here, so runtime errors raised while building or reading
            // propagate to the caller.
            ex.printStackTrace();
        }

        return result;
    }
}
