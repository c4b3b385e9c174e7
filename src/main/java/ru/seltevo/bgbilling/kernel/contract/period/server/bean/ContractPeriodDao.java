/*
 * Reads and writes rows of the contract_period table as ContractPeriod objects, on a connection
 * supplied by the caller. Besides its base class's mapping and insert-or-update hooks, it offers a
 * paged search by contract, a lookup of periods whose close event is pending, a bulk delete per
 * contract and the pending-to-sent switch used by the close-event job. The generate_event column
 * holds the close-event state as 0, 1 or 2. One statement is cached between calls and released in
 * close, so callers close instances with try-with-resources.
 */
package ru.seltevo.bgbilling.kernel.contract.period.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.period.common.bean.ContractPeriod;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.dao.AbstractIdDao;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.PeriodWithTime;
import ru.seltevo.common.model.SearchResult;

public class ContractPeriodDao
    extends AbstractIdDao<ContractPeriod>
{
    /**
     * Prepared on the first call to setSentCloseEventFlag and reused by later calls on the same
     * instance.
     */
    private PreparedStatement psUpdateSet = null;

    public ContractPeriodDao(Connection con) {
        super(con, 0, "contract_period");
    }

    /**
     * Fills the result's list with the periods of one contract, or of all contracts when
     * contractId is zero or negative. A null page is replaced by a local Page(1, -1).
     */
    public void searchContractPeriod(SearchResult<ContractPeriod> searchResult, int contractId)
            throws BGException
    {
        Page page = searchResult.getPage();
        if(page == null) {
            page = new Page(1, -1);
        }

        List<ContractPeriod> list = searchResult.getList();
        try {
            // The always-true condition lets the optional filter be appended with AND.
            // SQL_CALC_FOUND_ROWS makes MySQL keep the match count without the LIMIT, and that
            // count is read afterwards into the page's record count.
            String query = "SELECT SQL_CALC_FOUND_ROWS * FROM " + tableName + " WHERE true";
            if(contractId > 0) {
                query += " AND contract_id=?";
            }
            query += page.sqlLimit();
            int parameterIndex = 1;
            PreparedStatement ps = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS);
            if(contractId > 0) {
                ps.setInt(parameterIndex++, contractId);
            }
            ResultSet resultSet = ps.executeQuery();
            while (resultSet.next()) {
                list.add(getFromRS(resultSet));
            }
            resultSet.close();
            ps.close();
            page.setRecordCount(ServerUtils.foundRows(con));
        } catch (Exception e) {
            throw new BGException(e);
        }
    }

    /**
     * Moves a period from pending (1) to sent (2). It returns true only when a row changed, so a
     * missing period, a period that is not pending or one that is already switched returns false.
     * Repeated calls for one id succeed at most once.
     */
    public boolean setSentCloseEventFlag(int id) throws BGException {
        try {
            if(psUpdateSet == null) {
                String query = "UPDATE " + tableName
                    + " SET generate_event=2"
                    + " WHERE  id=? AND generate_event=1"
                ;
                psUpdateSet = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS);
            }
            psUpdateSet.setInt(1, id);
            return psUpdateSet.executeUpdate() > 0;
        } catch (Exception e) {
            throw new BGException(e);
        }
    }

    @Override
    protected ContractPeriod getFromRS(ResultSet rs) throws SQLException, BGException {
        ContractPeriod contractPeriod = new ContractPeriod();
        contractPeriod.setId(rs.getInt("id"));
        contractPeriod.setContractId(rs.getInt("contract_id"));
        contractPeriod.setUserId(rs.getInt("user_id"));
        contractPeriod.setPeriod(new PeriodWithTime(rs.getTimestamp("date_from"), rs.getTimestamp("date_to")));
        contractPeriod.setLastUpdate(TimeUtils.convertTimestampToLocalDateTime(rs.getTimestamp("lm")));
        int generateEvent = rs.getInt("generate_event");
        contractPeriod.setGenerateCloseEvent(generateEvent > 0);
        contractPeriod.setSentCloseEvent(generateEvent > 1);
        contractPeriod.setJobId(rs.getLong("job_id"));
        return contractPeriod;
    }

    @Override
    protected void updateImpl(ContractPeriod contractPeriod) throws BGException, SQLException {
        Objects.requireNonNull(contractPeriod);
        try {
            int parameterIndex = 1;

            boolean isInsert = contractPeriod.getId() < 1;

            String query = (isInsert ? "INSERT INTO " : "UPDATE ") + tableName
                    + " SET contract_id =?, date_from=?, date_to=?, generate_event=?, user_id=?, job_id=?"
                    + (isInsert ? "" : " WHERE id=?");
            PreparedStatement ps = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS);

            ps.setInt(parameterIndex++, contractPeriod.getContractId());
            ps.setTimestamp(parameterIndex++, TimeUtils.convertDateToTimestamp(contractPeriod.getPeriod().getDateFrom()));
            ps.setTimestamp(parameterIndex++, TimeUtils.convertDateToTimestamp(contractPeriod.getPeriod().getDateTo()));
            // 0 - no close event, 1 - close event pending, 2 - close event sent
            ps.setInt(parameterIndex++, contractPeriod.isGenerateCloseEvent() ?
                    contractPeriod.isSentCloseEvent() ? 2 : 1
                    : 0);
            ps.setInt(parameterIndex++, contractPeriod.getUserId());
            ps.setLong(parameterIndex++, contractPeriod.getJobId());
            // This is bound only for an update, the only case where the query ends with the WHERE
            // id placeholder.
            if (contractPeriod.getId() > 0) {
                ps.setInt(parameterIndex++, contractPeriod.getId());
            }
            ps.executeUpdate();
            ps.close();

            // The id is taken from the last insert id only after an insert; an update keeps the
            // existing id.
            if (isInsert) {
                contractPeriod.setId(ServerUtils.lastInsertId(con));
            }
        } catch(Exception e) {
            throw new BGException(e);
        }
    }

    /**
     * Returns pending periods that end before now plus the given seconds. A value of 3600 picks
     * those that end within the next hour or have already ended.
     */
    public List<ContractPeriod> getContractPeriodList(long period) throws BGException {
        List<ContractPeriod> list = new ArrayList<>();
        try {
            LocalDateTime date = LocalDateTime.now().plusSeconds(period);
            String query = "SELECT * FROM " + tableName + " WHERE date_to < ? AND generate_event=1";
            PreparedStatement ps = con.prepareStatement(query);
            ps.setTimestamp(1, TimeUtils.convertLocalDateTimeToTimestamp(date));
            ResultSet resultSet = ps.executeQuery();
            while (resultSet.next()) {
                list.add(getFromRS(resultSet));
            }
            resultSet.close();
            ps.close();
        } catch(Exception e) {
            throw new BGException(e);
        }
        return list;
    }

    /**
     * Removes every period of the contract without publishing events or cancelling scheduled jobs.
     */
    public void deleteForContract(int contractId) throws BGException {
        try {
            String query = "DELETE  FROM " + tableName + " WHERE contract_id=?";
            PreparedStatement ps = con.prepareStatement(query);
            ps.setInt(1, contractId);
            ps.executeUpdate();
            ps.close();
        } catch (SQLException ex) {
            throw new BGException(ex.getMessage(), ex);
        }
    }

    @Override
    public void close()
            throws BGException
    {
        // Nulling the field makes a second close skip this step. The base class is closed last.
        if(psUpdateSet != null) {
            try {
                psUpdateSet.close();
                psUpdateSet = null;
            } catch (SQLException e) {
                throw new BGException(e);
            }
        }
        super.close();
    }
}
