/*
 * Stores contract reserves, which are sums held against a contract, and keeps a per-contract
 * reserve total in a separate table. Creating a reserve with an end date schedules a ReserveJob
 * for that date, which later closes the reserve. Reserve sums are recalculated into the total
 * table, including subordinate contracts and the superior contract. When the reserve setup flag is
 * on, that stored total is subtracted from balances that fall in the current month.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.server.bean;

import seltevo.billing.server.contract.bean.ContractUtils;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Reserve;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.dao.AbstractIdDao;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.PeriodWithTime;
import ru.seltevo.oss.kernel.job.server.JobScheduler;

public class ReserveDao extends AbstractIdDao<Reserve> {

    private static final String TABLE_RESERVE_TOTAL = " contract_reserve_total ";
    private static final Logger logger = LogManager.getLogger();

    /**
     * Read once when the class loads, from the "contract.balance.reserve.influenceToBalance" setup
     * key. Any failure while reading it is logged and leaves the flag false, so reserves then
     * never reduce a balance.
     */
    public final static boolean flagReserve;
    static {
        boolean _flagReserve = false;
        try {
            _flagReserve = Setup.getSetup().getBoolean("contract.balance.reserve.influenceToBalance", false);
        } catch (Throwable e) {
            logger.error(e.getMessage(), e);
        }

        flagReserve = _flagReserve;
    }

    public ReserveDao(Connection con) {
        super(con, -1, " contract_reserve ");
    }

    /**
     * Returns true when at least one reserve row uses the given type. The initial true is replaced
     * by false before the rows are read, and an SQL error is rethrown rather than returned.
     */
    public boolean isUseReserveType(int reserveTypeId) throws BGException {
        boolean result = true;
        try (PreparedStatement ps = con.prepareStatement("SELECT * FROM " + tableName + " WHERE typeId=" + reserveTypeId)) {
            ResultSet rs = ps.executeQuery();
            result = false;
            if (rs.next()) {
                result = true;//тип используется
            }
        } catch (SQLException e) {
            throw new BGException(e);
        }
        return result;
    }

    @Override
    protected void updateImpl(Reserve reserve) throws BGException, SQLException {

        PreparedStatement ps;
        if (reserve.getId() < 1) {
            // Placeholders follow the table's column order after id: contract, type and sum, then
            // NOW() for the creation time, the end date, a null close date and the comment.
            ps = con.prepareStatement(
                    "INSERT INTO " + tableName
                            + " VALUES(0,?,?,?,NOW(),?,?,?)", Statement.RETURN_GENERATED_KEYS);
            ps.setInt(1, reserve.getContractId());
            ps.setInt(2, reserve.getTypeId());
            ps.setBigDecimal(3, reserve.getSum());
            ps.setTimestamp(4, reserve.getPeriod() != null ? TimeUtils.convertDateToTimestamp(reserve.getPeriod().getDateTo()) : null);
            ps.setTimestamp(5, null);
            ps.setString(6, reserve.getComment());
            ps.executeUpdate();
            // The insert is committed before the job is scheduled, so the job gets the id of a row
            // that is already stored.
            con.commit();

            // Only reserves with an end date get a closing job; reserves without one stay open
            // until closed explicitly.
            if (reserve.getPeriod() != null && reserve.getPeriod().getDateTo() != null) {
                addReservJob(reserve.getPeriod().getDateTo(), ServerUtils.lastInsertId(ps));
            }

            reserve.setId(ServerUtils.lastInsertId(ps));
        } else {
            ps = con.prepareStatement(
                    "UPDATE" + tableName + "SET typeId=?, comment=?, sum=? WHERE id=" + reserve.getId());
            ps.setInt(1, reserve.getTypeId());
            ps.setString(2, reserve.getComment());
            ps.setBigDecimal(3, reserve.getSum());
            ps.executeUpdate();
        }
        ps.close();
    }

    /**
     *
     * @param cid идентификатор договора
     * @param period период (фильтрация резервов по периоду [создан <= period.dateTo]
     *               [период не пустой и они или закрыт и дата закрытия >= period.dateFrom]
     *               [или работает из переода]),
     *               если null, то берутся все.
     * @param reserveMembers признак отношения договоров
     * @throws BGException
     */
    public List<Reserve> getReserveList(int cid, Period period, int reserveMembers) throws BGException {
        // The contract id is expanded into a list of related contract ids according to
        // reserveMembers. A null result means there is nothing to search, so an empty list is
        // returned.
        String cids = ContractUtils.getCidsStringForQuery(cid, reserveMembers, con);
        if (cids == null) {
            return new ArrayList<>();
        }
        StringBuilder query = new StringBuilder();
        query.append(
                "SELECT cr.id,cr.cid,cr.typeId,cr.sum,cr.dateCreate,cr.dateTo,cr.dateClose,cr.comment FROM "
                        + " " + tableName + " cr "
                        + "WHERE cid IN(" + cids + ")");

        if (period != null) {
            // The first three placeholders take period.dateFrom and the last two take dateTo, so
            // binding order must match. A null dateFrom drops the lower bound and a null dateTo
            // drops the creation limit.
            query.append(" AND ("
                    + "? IS NULL OR"
                    + "(cr.dateClose IS NOT NULL AND cr.dateClose>=?) OR"
                    + "(cr.dateTo IS NOT NULL AND cr.dateTo>=?) OR"
                    + "(cr.dateClose IS NULL AND cr.dateTo IS NULL)"
                    + ") AND (? IS NULL OR cr.dateCreate<=?)");
        }

        query.append(" ORDER BY cr.dateCreate");
        try (PreparedStatement ps = con.prepareStatement(query.toString())) {
            if (period != null) {
                ps.setTimestamp(1, TimeUtils.convertDateToTimestamp(period.getDateFrom()));
                ps.setTimestamp(2, TimeUtils.convertDateToTimestamp(period.getDateFrom()));
                ps.setTimestamp(3, TimeUtils.convertDateToTimestamp(period.getDateFrom()));

                ps.setTimestamp(4, TimeUtils.convertDateToTimestamp(period.getDateTo()));
                ps.setTimestamp(5, TimeUtils.convertDateToTimestamp(period.getDateTo()));
            }
            return getListFromRS(ps.executeQuery());
        } catch (SQLException e) {
            throw new BGException(e);
        }
    }

    /**
     * Закрывает резерв только при наличии одной зависимости
     *
     * @param reserveId id резервы
     * @return true - если удалось закрыть, false - если много зависимостей или уже закрыто
     * @throws BGException
     */
    public boolean closeReserve(int reserveId) throws BGException {
        boolean result = false;
        try {
            PreparedStatement ps = con.prepareStatement("SELECT IF(cr.dateClose IS NULL AND COUNT(*)=1, TRUE, FALSE )"
                    + " as result FROM " + tableName + " cr WHERE id=" + reserveId);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                result = rs.getBoolean("result");
            }
            rs.close();
            ps.close();

            if (result) {
                // The close time is NOW() and is committed at once. Later sum queries then treat
                // the reserve as ended from this moment.
                ps = con.prepareStatement("UPDATE " + tableName + " SET dateClose=NOW() WHERE id=" + reserveId);
                ps.executeUpdate();
                ps.close();
                con.commit();
            }
            return result;
        } catch (SQLException e) {
            throw new BGException(e);
        }
    }

    /**
     * Reads the precomputed total written by recalculationSumReserve instead of summing reserves.
     * Zero is returned when the contract has no total row; if several rows match, the last one
     * read wins.
     */
    public BigDecimal getReserveSum(int contractId) throws BGException {
        BigDecimal sum = new BigDecimal(0);
        try (PreparedStatement ps = con.prepareStatement("SELECT sum FROM " + TABLE_RESERVE_TOTAL + " WHERE cid="
                + contractId)) {
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                sum = rs.getBigDecimal("sum");
            }
            rs.close();
        } catch (SQLException e) {
            throw new BGException(e);
        }
        return sum;
    }

    /**
     * Получение суммы резервов относительно даты
     * @param cid - идентификатор договора
     * @param date - дата, для которой необходимо получить сумму резерва
     * @throws BGException
     */
    public BigDecimal getReserveSumByDate(int cid, Date date) throws BGException {
        BigDecimal sum = new BigDecimal(0);
        String cids = ContractUtils.getCidsStringForQuery(cid, 2, con);

        if (cids == null) {
            return sum;
        }
        try (PreparedStatement ps = con.prepareStatement("SELECT SUM(sum) as sum FROM " + tableName
                + " WHERE cid IN (" + cids + ") AND dateCreate<=? AND (dateClose IS NULL OR dateClose>=?)")) {
            ps.setTimestamp(1, TimeUtils.convertDateToTimestamp(date));
            ps.setTimestamp(2, TimeUtils.convertDateToTimestamp(date));
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                sum = rs.getBigDecimal("sum");
            }
        } catch (SQLException e) {
            throw new BGException(e);
        }
        return sum == null ? BigDecimal.ZERO : sum;
    }

    /**
     * Пересчет суммы резервов
     *
     * @param contractId
     * @throws BGException
     */
    public void recalculationSumReserve(int contractId) throws BGException {
        try (ContractDao dao = new ContractDao(con, 0)) {
            Contract contract = dao.get(contractId);
            BigDecimal sum = BigDecimal.ZERO;
            //получение суммы резерва своего договора
            PreparedStatement ps = con.prepareStatement("SELECT SUM(sum) as sum FROM"
                    + tableName + "WHERE cid=" + contractId + " AND dateCreate<=NOW() AND (dateClose IS NULL OR dateClose>NOW() )");
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                sum = rs.getBigDecimal("sum") == null ? BigDecimal.ZERO : rs.getBigDecimal("sum");
            }
            rs.close();
            ps.close();

            //получение суммы резервов подчиненной позиции
            if(contract.isSuper()){
                ps = con.prepareStatement("SELECT SUM(cr.sum) as subSum FROM"
                        +tableName
                        + "cr LEFT JOIN contract c ON c.id=cr.cid WHERE c.scid=" + contractId
                        + " AND c.sub_mode=? AND dateCreate<=NOW() AND (dateClose IS NULL OR dateClose>NOW())");
                ps.setInt(1,0);
                rs = ps.executeQuery();
                if(rs.next()){
                    sum = sum.add(rs.getBigDecimal("subSum") == null ? BigDecimal.ZERO : rs.getBigDecimal("subSum"));
                }
                ps.close();
                rs.close();
            }

            //обновление поля в таблице
            ps = con.prepareStatement("INSERT INTO " + TABLE_RESERVE_TOTAL + " SET cid=" + contractId
                        +", sum=? ON DUPLICATE KEY UPDATE sum=?");
            ps.setBigDecimal(1, sum);
            ps.setBigDecimal(2, sum);
            ps.executeUpdate();
            ps.close();

            if(contract.isDependSub()){
                recalculationSumReserve(contract.getSuperCid());
            }
        } catch (Exception e) {
            throw new BGException(e);
        }
    }

    @Deprecated
    public BigDecimal getBalanceWithReserve(Contract contract, BigDecimal balance, Calendar calendar) throws BGException {
        return getBalanceWithReserve(contract, balance, TimeUtils.convertDateToLocalDate(calendar.getTime()));
    }

    /**
     * Only dates in the current year and month are adjusted, and only when flagReserve is on;
     * other dates return the balance unchanged. A dependent subordinate uses its superior's total.
     * For example, balance 500 with a stored total of 150 gives 350.
     */
    public BigDecimal getBalanceWithReserve(Contract contract, BigDecimal balance, LocalDate localDate) throws BGException {
        if (flagReserve) {
            LocalDate now = LocalDate.now();
            if (now.getYear() == localDate.getYear() && now.getMonthValue() == localDate.getMonthValue()) {
                if(contract.isDependSub()){
                    return balance.subtract(getReserveSum(contract.getSuperCid()));
                }
                return balance.subtract(getReserveSum(contract.getId()));
            }
        }
        return balance;
    }

    @Override
    protected Reserve getFromRS(ResultSet rs) throws SQLException, BGException {
        // Creation time and end date are combined into the reserve's period, and the close time is
        // kept separately.
        return new Reserve(
                rs.getInt("id"),
                rs.getInt("cid"),
                rs.getInt("typeId"),
                new PeriodWithTime(rs.getTimestamp("dateCreate"), rs.getTimestamp("dateTo")),
                rs.getTimestamp("dateClose"),
                rs.getBigDecimal("sum"),
                rs.getString("comment"));
    }
    //============================================================= джоба

    private void addReservJob(Date date, int reserveId) throws BGException {
        JobScheduler jobExecutor = JobScheduler.getInstance("reserve", 0);
        HashMap<String, String> map = new HashMap<>();
        map.put("reserveId", Integer.toString(reserveId));
        jobExecutor.schedule(ReserveJob.class, new ParameterMap.DefaultParameterMap(map), date);
    }
}
