/*
 * Reads and updates contracts over one JDBC connection supplied by the caller. It maps rows of the
 * contract table to Contract beans, lists subcontracts, changes group bits, counts contracts per
 * parameter group and checks whether a service is active. It also builds TariffTreeSet objects
 * from tariff-plan trees and directly linked trees. The only state besides the connection is a
 * prepared statement that getRealtimeTariffTreeSet creates on first use and reuses until close()
 * releases it. Failures are handled differently per method: some print the error and return null
 * or an empty list, others rethrow as BGException or RuntimeException.
 */
package seltevo.billing.server.contract.bean;

import seltevo.billing.server.tariff.TariffTreeBuilder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.tariff.server.tree.TariffTreeSet;
import ru.seltevo.common.TimeUtils;

/**
 * Управление договорами.
 */
public class ContractManager
    implements AutoCloseable
{
    private static final Logger logger = LogManager.getLogger();

    /**
     * Every method runs its statements on this connection, and close() never closes it, so the
     * caller keeps ownership of it.
     */
    private Connection con;

    public ContractManager(final Connection con)
    {
        this.con = con;
    }

    /**
     * Получить данные договора.
     */
    public Contract getContractById(final int contractId)
    {
        // Stays null when no row has this id or when the query fails, so callers must handle a
        // null result.
        Contract contract = null;

        final String query = "SELECT * FROM contract WHERE id=?";
        try (final PreparedStatement ps = con.prepareStatement(query)) {
            ps.setInt(1, contractId);
            try (final ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    contract = getContractFromRS(rs);
                }
            }
        } catch (final SQLException e) {
            // SQL errors are only printed, so to the caller a failure looks the same as a missing
            // contract.
            e.printStackTrace();
        }

        return contract;
    }

    /**
     * Maps the row the ResultSet currently points at, so the caller must already have called
     * next(); all three callers select every column of contract, so each name read here must exist
     * there.
     */
    private Contract getContractFromRS(final ResultSet rs)
        throws SQLException
    {
        final Contract contract = new Contract();
        // JDBC getInt returns 0 for SQL NULL, so NULL integer columns such as scid or pgid arrive
        // in the bean as 0.
        contract.setId(rs.getInt("id"));
        contract.setTitle(rs.getString("title"));
        contract.setPswd(rs.getString("pswd"));
        contract.setComment(rs.getString("comment"));
        contract.setBalanceMode(rs.getInt("mode"));
        contract.setBalanceLimit(rs.getBigDecimal("closesumma"));
        // gr is a bitmask in which bit n is set when the contract is in group n, the form
        // addContractGroup and deleteContractGroup change.
        contract.setGroups(rs.getLong("gr"));
        contract.setFc(rs.getInt("fc"));
        contract.setParamGroup(rs.getInt("pgid"));
        contract.setDateFrom(rs.getDate("date1"));
        contract.setDateTo(rs.getDate("date2"));
        contract.setDel(rs.getInt("del"));
        contract.setSuperId(rs.getInt("scid"));
        contract.setDependSubList(rs.getString("sub_list"));
        contract.setSubMode(rs.getInt("sub_mode"));
        contract.setStatus(rs.getInt("status"));
        contract.setTitlePatternId(rs.getInt("title_pattern_id"));
        // status_date becomes a Calendar, the type updateContract converts back with
        // convertCalendarToSqlDate.
        contract.setStatusDate(TimeUtils.convertDateToCalendar(rs.getDate("status_date")));
        contract.setDomainId(rs.getInt("domainId"));

        return contract;
    }

    /**
     * Получает реальный набор тарифных деревьев для договора и модуля.
     */
    public TariffTreeSet getRealtimeTariffTreeSet(final int cid, final Date date, final String module, final int mid, final boolean useChache)
    {
        // Passes entity ids 0 and 0, so only rows whose emid and eid are both 0 match.
        return getRealtimeTariffTreeSet(cid, date, module, mid, 0, 0, useChache);
    }

    /**
     * Получает реальный набор тарифных деревьев для договора и модуля.
     */
    @Deprecated
    public TariffTreeSet getRealtimeTariffTreeSet(final int cid, final Calendar time, final String module, final int mid, final boolean useChache)
    {
        // The Calendar is reduced to its instant with getTime; a null Calendar fails here with a
        // NullPointerException.
        return getRealtimeTariffTreeSet(cid, time.getTime(), module, mid, 0, 0, useChache);
    }

    /**
     * Prepared on the first realtime call and reused by later calls on this manager; close()
     * closes it and sets it back to null.
     */
    private PreparedStatement getRealtimeTariffTreeSetPS = null;

    /**
     * Получает реальный набор тарифных деревьев для договора и модуля.
     */
    @Deprecated
    public TariffTreeSet getRealtimeTariffTreeSet(final int cid, final Calendar time, final String module, final int mid, final int emid, final int eid, final boolean useChache)
    {
        return getRealtimeTariffTreeSet(cid, time.getTime(), module, mid, emid, eid, useChache);
    }

    /**
     * Получает реальный набор тарифных деревьев для договора и модуля.
     */
    public TariffTreeSet getRealtimeTariffTreeSet(final int cid, final Date time, final String module, final int mid, final int emid, final int eid, final boolean useChache)
    {
        // Only date2 is compared with the given time, so trees that ended earlier are dropped
        // while trees that start later are still returned. Any failure, whether creating the tree
        // set or running the query, is rethrown as an unchecked exception.
        TariffTreeSet result = null;
        try {
            final TariffTreeBuilder ttb = new TariffTreeBuilder(con);
            result = new TariffTreeSet(module, mid, ttb, cid, useChache);

            PreparedStatement ps = getRealtimeTariffTreeSetPS;
            // All eight parameters are bound again on each call, so no value from a previous call
            // carries over to the reused statement.
            if (ps == null) {
                // The constant column is 1 for rows reached through a tariff plan and 0 for direct
                // tree links. The ordering puts rows for a specific entity before contract-wide
                // 0/0 rows, direct links before plan trees, then sorts by pos. Example: a row with
                // emid 5, eid 2, flag 1 comes before one with emid 0, eid 0, flag 0, because 5 is
                // greater than 0.
                final String query = "SELECT tree_id, date1, date2, emid, eid, 1, pos FROM contract_tariff"
                        + " INNER JOIN tariff_plan ON contract_tariff.tpid=tariff_plan.id"
                        + " WHERE cid=? AND ((emid=0 AND eid=0) OR (emid=? AND eid=?))"
                        + " AND ( isNull(date2) OR date2='0000-00-00' OR date2>=? )"
                        + " UNION SELECT tree_id, date1, date2, emid, eid, 0, pos FROM contract_tree_link"
                        + " WHERE cid=? AND ((emid=0 AND eid=0) OR (emid=? AND eid=?))"
                        + " AND (date2 IS NULL OR date2>=?)"
                        + " ORDER BY 4 DESC, 5 DESC, 6 ASC, 7 ASC";
                ps = getRealtimeTariffTreeSetPS = con.prepareStatement(query);
            }

            // cid, emid, eid and the date are bound twice because each half of the UNION has its
            // own placeholders: positions 1 to 4 and 5 to 8.
            final java.sql.Date dt = TimeUtils.convertDateToSqlDate(time);
            ps.setInt(1, cid);
            ps.setInt(2, emid);
            ps.setInt(3, eid);
            ps.setDate(4, dt);
            ps.setInt(5, cid);
            ps.setInt(6, emid);
            ps.setInt(7, eid);
            ps.setDate(8, dt);

            final ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                final int treeId = rs.getInt(1);
                final Date dateFrom = rs.getDate(2);
                final Date dateTo = rs.getDate(3);
                final int _emid = rs.getInt(4);
                final int _eid = rs.getInt(5);
                // Trees are added in query order; the flag and pos columns only affect sorting and
                // are not passed on.
                result.addTariffTree(treeId, _emid, _eid, dateFrom, dateTo);
            }

            // Only the result set is closed here; the statement stays open for reuse.
            rs.close();
        } catch (final Exception ex) {
            throw new RuntimeException(ex);
        }
        return result;
    }

    /**
     * Получает реальный набор тарифных деревьев для договора и модуля.
     */
    @Deprecated
    public TariffTreeSet getTariffTreeSetForDay(final int contractId, final Calendar time, final String module, final int moduleId, final boolean useChache)
    {
        // The instant is read in the Calendar's own time zone, so the day is the one that Calendar
        // shows, not the JVM default zone's day.
        final LocalDate localDate = LocalDateTime.ofInstant(time.toInstant(), time.getTimeZone().toZoneId()).toLocalDate();
        return getTariffTreeSetForDay(contractId, localDate, module, moduleId, useChache);
    }

    /**
     * Получает реальный набор тарифных деревьев для договора и модуля.
     */
    public TariffTreeSet getTariffTreeSetForDay(final int contractId, final LocalDate time, final String module, final int moduleId, final boolean useChache)
    {
        // Both ends of the period are checked, so only trees active on the given day are returned.
        // There is no emid/eid filter, so rows for every entity are included. A new statement is
        // prepared on each call. Failures are rethrown as unchecked exceptions, as in the realtime
        // variant.
        TariffTreeSet result = null;
        try {
            final TariffTreeBuilder ttb = new TariffTreeBuilder(con);
            result = new TariffTreeSet(module, moduleId, ttb, contractId, useChache);

            // This one day value fills five placeholders: the date1 and date2 bounds in both
            // halves of the UNION. The UNION can only drop rows that are identical in every
            // selected column.
            final java.sql.Date day = TimeUtils.convertLocalDateToSqlDate(time);

            final String query = "SELECT tree_id, date1, date2, emid, eid, 1, pos FROM contract_tariff"
                    + " INNER JOIN tariff_plan ON contract_tariff.tpid=tariff_plan.id"
                    + " WHERE cid=? AND ( isNull(date1) OR date1='0000-00-00' OR date1<=? )"
                    + " AND ( isNull(date2) OR date2='0000-00-00' OR date2>=? )"
                    + " UNION SELECT tree_id, date1, date2, emid, eid, 0, pos FROM contract_tree_link"
                    + " WHERE cid=? AND (date1 IS NULL OR date1<=?) AND (date2 IS NULL OR date2>=?)"
                    + " ORDER BY 4 DESC, 5 DESC, 6 ASC, 7 ASC";
            final PreparedStatement ps = con.prepareStatement(query);
            ps.setInt(1, contractId);
            ps.setDate(2, day);
            ps.setDate(3, day);
            ps.setInt(4, contractId);
            ps.setDate(5, day);
            ps.setDate(6, day);

            final ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                final int treeId = rs.getInt(1);
                final Date dateFrom = rs.getDate(2);
                final Date dateTo = rs.getDate(3);
                final int emid = rs.getInt(4);
                final int eid = rs.getInt(5);
                result.addTariffTree(treeId, emid, eid, dateFrom, dateTo);
            }
            rs.close();
            ps.close();
        } catch (final Exception ex) {
            throw new RuntimeException(ex);
        }

        return result;
    }

    /**
     * Получает список субдоговоров
     */
    public List<Contract> getSubContracts(final int contractId)
        throws BGException
    {
        // Empty when the contract has no subcontracts.
        final List<Contract> result = new ArrayList<Contract>();

        final String query = "SELECT * FROM contract WHERE scid=? ORDER BY title";
        try (final PreparedStatement ps = con.prepareStatement(query)) {
            ps.setInt(1, contractId);
            try (final ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    result.add(getContractFromRS(rs));
                }
            }
        } catch (final Exception ex) {
            // Any failure, including one while mapping a row, is wrapped in BGException.
            throw new BGException(ex);
        }

        return result;
    }

    /**
     * Проверяет, является ли договор подчиненным
     */
    public boolean isSubContract(final int cid, final int subcid)
        throws BGException
    {
        boolean result = false;
        try {
            // subcid is bound to id and cid to scid, so the result is true only when subcid's row
            // names cid as its super contract. Example: isSubContract(10, 25) looks for a row with
            // id 25 and scid 10.
            final String query = "SELECT * FROM contract WHERE id=? AND scid=?";
            final PreparedStatement ps = con.prepareStatement(query);
            ps.setInt(1, subcid);
            ps.setInt(2, cid);
            final ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                result = true;
            }
            rs.close();
            ps.close();
        } catch (final Exception e) {
            throw new BGException(e);
        }
        return result;
    }

    /**
     * Возвращает список подчиненных договоров.
     *
     * @param cid - id договора, для которого искать подчиненные ему договоры
     * @return List<Contract>
     */
    public List<Contract> getSubContracts(final int cid, final int subMode)
    {
        final List<Contract> result = new ArrayList<>();
        try {
            // Unlike the one-argument overload, this also filters on sub_mode.
            final String query = "SELECT * FROM contract WHERE scid=? AND sub_mode=? ORDER BY title";
            final PreparedStatement ps = con.prepareStatement(query);
            ps.setInt(1, cid);
            ps.setInt(2, subMode);

            final ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                result.add(getContractFromRS(rs));
            }
            rs.close();
            ps.close();
        } catch (final Exception e) {
            // Errors are only printed, and the rows collected before the failure are returned,
            // which may be none.
            e.printStackTrace();
        }

        return result;
    }

    @Deprecated
    public void updateLastTariffChange(final int cid)
    {
        try {
            // NOW() takes the time from the database clock, not the JVM.
            final PreparedStatement ps = con.prepareStatement("UPDATE contract SET last_tariff_change=NOW() WHERE id=?");
            ps.setInt(1, cid);
            ps.executeUpdate();
            ps.close();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites every listed column from the bean, so fields left unset on it are written as
     * well. A null contract is ignored, and SQL errors are logged and rethrown unchecked.
     */
    public void updateContract(final Contract contract)
    {
        if (contract != null) {
            try {
                // Counts the 19 placeholders: the order of the set calls below must match the SET
                // list, with id last for the WHERE clause.
                int index = 1;
                PreparedStatement ps = null;
                final StringBuilder query = new StringBuilder();
                query.append("UPDATE ");
                query.append("contract");
                query.append(" SET gr=?, title=?, title_pattern_id=?, pswd=?, date1=?, date2=?,");
                query.append(" mode=?, closesumma=?, pgid=?, fc=?, comment=?, del=?,");
                query.append(" scid=?, sub_list=?, sub_mode=?, status=?, status_date=?, domainId=?");
                query.append(" WHERE id=?");

                ps = con.prepareStatement(query.toString());

                ps.setLong(index++, contract.getGroups());
                ps.setString(index++, contract.getTitle());
                ps.setInt(index++, contract.getTitlePatternId());
                ps.setString(index++, contract.getPswd());
                ps.setDate(index++, TimeUtils.convertDateToSqlDate(contract.getDateFrom()));
                ps.setDate(index++, TimeUtils.convertDateToSqlDate(contract.getDateTo()));
                ps.setInt(index++, contract.getBalanceMode());
                ps.setBigDecimal(index++, contract.getBalanceLimit());
                ps.setInt(index++, contract.getParamGroup());
                ps.setInt(index++, contract.getFc());
                ps.setString(index++, contract.getComment());
                ps.setInt(index++, contract.getDel());
                ps.setInt(index++, contract.getSuperId());
                ps.setString(index++, contract.getDependSubList());
                ps.setInt(index++, contract.getSubMode());
                ps.setInt(index++, contract.getStatus());
                ps.setDate(index++, TimeUtils.convertCalendarToSqlDate(contract.getStatusDate()));
                ps.setInt(index++, contract.getDomainId());
                ps.setInt(index++, contract.getId());

                ps.executeUpdate();
                ps.close();

            } catch (final Exception e) {
                // The error is logged and then rethrown unchecked, so callers see it even if they
                // do not read the log.
                logger.error(e.getMessage(), e);
                throw new RuntimeException(e);
            }
        }
    }

    public void addContractGroup(final int cid, final int groupID)
        throws BGException
    {
        try {
            // Sets bit groupID and leaves the other bits unchanged. Example: groupID 3 ORs gr with
            // 8, and a repeated call changes nothing.
            final PreparedStatement ps = con.prepareStatement("UPDATE contract SET gr=gr|(1<<?) WHERE id=?");
            ps.setInt(1, groupID);
            ps.setInt(2, cid);
            ps.executeUpdate();
            ps.close();
        } catch (final SQLException ex) {
            throw new BGException("error add contract group", ex);
        }
    }

    public void deleteContractGroup(final int cid, final long groupId)
        throws BGException
    {
        try {
            // Clears bit groupId. Example: groupId 3 ANDs gr with the complement of 8; a bit that
            // is already clear stays clear.
            final PreparedStatement ps = con.prepareStatement("UPDATE contract SET gr=gr&~(1<<?) WHERE id=?");
            ps.setLong(1, groupId);
            ps.setInt(2, cid);
            ps.executeUpdate();
            ps.close();
        } catch (final SQLException ex) {
            throw new BGException("error delete contract group", ex);
        }
    }

    @Override
    public void close()
    {
        try {
            // Only the cached realtime statement is released. Setting it to null makes a later
            // realtime call prepare a fresh statement on the still-open connection.
            if (getRealtimeTariffTreeSetPS != null) {
                getRealtimeTariffTreeSetPS.close();
                getRealtimeTariffTreeSetPS = null;
            }
        } catch (final SQLException ex) {
            logger.error("error close ContractManager", ex);
        }
    }

    /**
     * @return mapa pgid->count
     */
    public Map<Integer, Integer> getContractParameterGroupCountMap()
        throws BGException
    {
        // One entry per distinct pgid; a NULL pgid is read by getInt as key 0.
        final Map<Integer, Integer> map = new HashMap<Integer, Integer>();
        try {
            final Statement st = con.createStatement();
            final ResultSet rs = st.executeQuery("SELECT pgid, COUNT(*) FROM contract GROUP BY pgid");
            while (rs.next()) {
                map.put(rs.getInt(1), rs.getInt(2));
            }
            rs.close();
            st.close();
        } catch (final SQLException ex) {
            throw new BGException(ex);
        }
        return map;
    }

    public boolean checkContractService(final int contractId, final int serviceId, final Date date)
        throws BGException
    {
        boolean result = false;
        try {
            final java.sql.Date sqlDate = TimeUtils.convertDateToSqlDate(date);
            // Matches service periods that started on or before the date and either have no end or
            // end on or after it, so both bounds are inclusive. Example: a period that started
            // last month with no date2 counts for today.
            final String query = "SELECT count(*) FROM contract_service WHERE cid=? AND sid=? AND date1<=?"
                    + " AND ( isNull( date2 ) || date2 >=? )";
            final PreparedStatement ps = con.prepareStatement(query);
            ps.setInt(1, contractId);
            ps.setInt(2, serviceId);
            ps.setDate(3, sqlDate);
            ps.setDate(4, sqlDate);
            final ResultSet rs = ps.executeQuery();
            // COUNT(*) yields a single row, so the result is true when at least one matching
            // period exists.
            while (rs.next()) {
                result = rs.getInt(1) > 0;
            }
            rs.close();
            ps.close();
        } catch (final SQLException ex) {
            throw new BGException(ex);
        }
        return result;
    }
}
