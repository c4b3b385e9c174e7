/*
 * Reads, totals and writes rows of the contract_charge table, where a row with payback true is a
 * payback and any other row is a charge. The list and sum queries share getPS, which turns a
 * contract id and member setting into a cid set via ContractUtils and appends optional type, date
 * and payback filters. The list methods then map each row with getFromRS while adding its summa
 * into the SearchResult sum. updateImpl inserts or updates a single row depending on whether its
 * id is positive.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.server.bean;

import seltevo.billing.server.contract.bean.ContractUtils;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Charge;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.dao.AbstractIdDao;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.SearchResult;

public class ChargeDao extends AbstractIdDao<Charge> {

    public ChargeDao(Connection con) {
        super(con, -1, "contract_charge");
        // Maps the sort key "date" to the dt column for getSQLOrder in searchChargeList, which
        // uses that key when no sort is given.
        fields = new HashMap<String, String>();
        fields.put("date", "dt");
    }

    public SearchResult<Charge> getChargeList(int contractId, int chargeTypeId, Period period, int members) throws BGException{
        return getList(contractId, chargeTypeId, period, members, false);
    }

    public SearchResult<Charge> getPaybackList(int contractId, int paybackTypeId, Period period, int members) throws BGException{
        return getList(contractId, paybackTypeId, period, members, true);
    }

    /**
     * isPayback selects rows by the payback column: getChargeList passes false and getPaybackList
     * passes true. A type of zero or less and a null period drop those filters. When getPS yields
     * no statement, the result stays empty with sum zero. Otherwise the sum is the running total
     * of summa over the returned rows, e.g. rows of 10.00 and 2.50 give 12.50. Any failure is
     * wrapped in BGException.
     */
    private SearchResult<Charge> getList(int contractId, int type, Period period, int members, Boolean isPayback) throws BGException{
        var searchResult = new SearchResult<Charge>();
        var result = searchResult.getList();

        Date dateFrom = null;
        Date dateTo = null;
        if (period != null) {
            dateFrom = period.getDateFrom();
            dateTo = period.getDateTo();
        }

        try(PreparedStatement ps = getPS(contractId, dateFrom, dateTo, type, members, isPayback, true)){
            if (ps == null){
                searchResult.setSum(BigDecimal.ZERO);
                return searchResult;
            }

            BigDecimal totalSum = BigDecimal.ZERO;
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    totalSum = totalSum.add(rs.getBigDecimal("summa"));
                    result.add(getFromRS(rs));
                }

                searchResult.setSum(totalSum);
            }

            return searchResult;
        } catch (Exception e) {
            throw new BGException(e);
        }
    }

    /**
     * Поиск списка с сумой по спозициям
     * @param contractIds идинтификаторы контрактов
     * @param period интервал поиска (от - до)
     * @return список с сумой по спозициям всего
     * @throws BGException
     */
    public SearchResult<Charge> getChargeList(List<Integer> contractIds, Period period) throws BGException {
        SearchResult<Charge> searchResult = new SearchResult<Charge>();
        searchResult.setPeriod(period);
        searchChargeList(searchResult, contractIds);

        return searchResult;
    }

    /**
     * Rows are appended to searchResult's existing list, and the sum is replaced with the total of
     * summa for this query alone. A null result or a null or empty id list returns without
     * touching anything. The ids are written into the IN clause as text by Utils.toString, and
     * both date bounds are inclusive.
     */
    public void searchChargeList(SearchResult<Charge> searchResult, List<Integer> contractIds) throws BGException{
        if (searchResult == null || contractIds == null || contractIds.isEmpty())
            return;

        // The bind index advances only for bounds that were appended, so with only dateTo set it
        // is bound at position 1.
        int index = 1;
        Period period = searchResult.getPeriod();

        //dt
        String[] sort = (searchResult.getSort() == null)?new String[] {"date"}:searchResult.getSort();
        List<Charge> result = searchResult.getList();
        //select
        StringBuilder query = new StringBuilder("SELECT * FROM "+ tableName +" WHERE cid IN ("+ Utils.toString(contractIds) +")");
        if(period != null){
            if(period.getDateFrom() != null)
                query.append(" AND dt>=?");
            if(period.getDateTo() != null)
                query.append(" AND dt<=?");
        }
        query.append(getSQLOrder(sort, fields));

        try(PreparedStatement ps = con.prepareStatement(query.toString())){
            // These checks must mirror the query-building conditions above so that each ? receives
            // the matching date.
            if (period != null && period.getDateFrom() != null)
                ps.setDate(index++, TimeUtils.convertDateToSqlDate(period.getDateFrom()));
            if(period != null && period.getDateTo() != null)
                ps.setDate(index++, TimeUtils.convertDateToSqlDate(period.getDateTo()));

            //result sum
            ResultSet rs = ps.executeQuery();
            BigDecimal sumL = BigDecimal.ZERO;
            while (rs.next()) {
                sumL = sumL.add(rs.getBigDecimal("summa"));
                result.add(getFromRS(rs));
            }

            searchResult.setSum(sumL);
        }
        catch(SQLException e){
            throw new BGException(e);
        }
    }

    /**
     * Picks the most recent rows of the given contracts by dt, newest first. A lastCharges of zero
     * or less adds no LIMIT, so all rows come back. The sum covers only the returned rows; with
     * lastCharges 3 it is the total of the three newest. The column list matches what getFromRS
     * reads.
     */
    public void searchLastChargeList(SearchResult<Charge> searchResult, List<Integer> contractIds, int lastCharges) throws BGException {
        if (searchResult == null || contractIds == null || contractIds.isEmpty())
            return;

        List<Charge> result = searchResult.getList();
        //select
        StringBuilder query = new StringBuilder("SELECT id, cid, comment, dt, pt, summa, uid, lm, payback FROM "
                +tableName+" WHERE cid IN ("+ Utils.toString(contractIds) +") ORDER BY dt DESC");
        if(lastCharges > 0)
            query.append(" LIMIT ").append(lastCharges);

        try(PreparedStatement ps = con.prepareStatement(query.toString())){
            //result sum
            ResultSet rs = ps.executeQuery();
            BigDecimal sumL = BigDecimal.ZERO;
            while (rs.next()) {
                sumL = sumL.add(rs.getBigDecimal("summa"));
                result.add(getFromRS(rs));
            }

            searchResult.setSum(sumL);
        }
        catch(SQLException e){
            throw new BGException(e);
        }
    }

    /**
     * Removes every charge and payback row of one contract through the base delete with a cid
     * condition.
     */
    public int deleteCharges(int contractId) throws BGException {
        return delete("cid=?", contractId);
    }

    /**
     * Totals summa for the same filters as the list methods, and a null isPayback counts charges
     * and paybacks together. Returns zero when getPS yields no statement. The query's IF turns an
     * empty match into 0 instead of NULL.
     */
    public BigDecimal getSum(int contractId, Date dateFrom, Date dateTo, int typeId, int members, Boolean isPayback) throws BGException {
        BigDecimal result = BigDecimal.ZERO;

        try (PreparedStatement ps = getPS(contractId, dateFrom, dateTo, typeId, members, isPayback, false)) {
            if (ps ==null){
                return result;
            }

            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                result = rs.getBigDecimal("sum");
            }
        }catch (Exception e){
            throw new BGException(e);
        }

        return result;
    }

    /**
     * Returns null when ContractUtils gives no contract ids, and both callers treat that as an
     * empty result. isList selects either all columns or a single column named sum. A typeId of
     * zero or less means any type. Each filter is appended and then bound in the same order. For
     * example, typeId 3 with only dateFrom set and isPayback true binds pt, dt and payback at
     * positions 1, 2 and 3. The caller closes the statement.
     */
    private PreparedStatement getPS(int contractId, Date dateFrom, Date dateTo, int typeId, int members, Boolean isPayback, boolean isList) throws Exception {
        String cids = ContractUtils.getCidsStringForQuery(contractId, members, con);
        if (cids == null){
            return null;
        }

        StringBuilder query = new StringBuilder(
                "SELECT "+(isList?"*":("IF( SUM(summa) IS NOT NULL, SUM(summa), 0 ) as sum"))+" FROM " + tableName + " c WHERE c.cid IN("+cids+")");
        if (typeId > 0) {
            query.append(" AND c.pt=?");
        }

        if (dateFrom != null) {
            query.append(" AND c.dt >= ?");
        }

        if (dateTo != null) {
            query.append(" AND c.dt <= ?");
        }

        if(isPayback != null){
            query.append(" AND payback = ?");
        }

        PreparedStatement ps = con.prepareStatement(query.toString());
        int index = 1;
        if (typeId > 0) {
            ps.setInt(index++, typeId);
        }

        if (dateFrom != null) {
            ps.setDate(index++, TimeUtils.convertDateToSqlDate(dateFrom));
        }

        if (dateTo != null) {
            ps.setDate(index++, TimeUtils.convertDateToSqlDate(dateTo));
        }

        if (isPayback != null) {
            // Payback is always the last parameter, so the index needs no further increment.
            ps.setBoolean(index, isPayback);
        }

        return ps;
    }

    /**
     * A positive id updates that row, and any other id inserts a new row and writes the generated
     * key back into b. Both statements share the first six parameters. The seventh is payback for
     * an insert and the row id for an update, so an update leaves the stored payback as it was. A
     * null charge is rejected with BGException.
     */
    @Override
    protected void updateImpl(Charge b) throws BGException, SQLException {
        if (b == null) {
            throw new BGException("Charge is null!");
        }

        int index = 1;
        PreparedStatement ps = null;

        if (b.getId() <= 0) {
            ps = con.prepareStatement("INSERT INTO contract_charge SET dt=?, cid=?, pt=?, uid=?, summa=?, comment=?, payback=?", Statement.RETURN_GENERATED_KEYS);
        } else {
            ps = con.prepareStatement("UPDATE contract_charge SET dt=?, cid=?, pt=?, uid=?, summa=?, comment=? WHERE id=?");
        }

        ps.setDate(index++, TimeUtils.convertDateToSqlDate(b.getDate()));
        ps.setInt(index++, b.getContractId());
        ps.setInt(index++, b.getTypeId());
        ps.setInt(index++, b.getUserId());
        ps.setBigDecimal(index++, b.getSum());
        ps.setString(index++, b.getComment());
        if (b.getId() > 0) {
            ps.setInt(index++, b.getId());
        } else {
            ps.setBoolean(index, b.isPayback());
        }
        ps.executeUpdate();

        if (b.getId() <= 0) {
            b.setId(ServerUtils.lastInsertId(ps));
        }
        ps.close();
    }

    @Override
    protected Charge getFromRS(ResultSet rs) throws SQLException, BGException {
        Charge result = new Charge();
        result.setId(rs.getInt("id"));
        result.setContractId(rs.getInt("cid"));
        result.setComment(rs.getString("comment"));
        result.setDate(rs.getDate("dt"));
        result.setTypeId(rs.getInt("pt"));
        result.setSum(rs.getBigDecimal("summa"));
        result.setUserId(rs.getInt("uid"));
        result.setTimeChange(rs.getTimestamp("lm"));
        result.setPayback(rs.getBoolean("payback"));

        return result;
    }
}
