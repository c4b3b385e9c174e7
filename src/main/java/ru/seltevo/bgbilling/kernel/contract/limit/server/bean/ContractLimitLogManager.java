/*
 * Reads and writes rows of the log_contract_limit table, each recording a contract limit change
 * with its date, user, value, comment and days. The search method fills a caller-supplied
 * SearchResult in two passes. A COUNT query with the built WHERE clause sets the page's record
 * count, and then a SELECT with the same clause, plus ordering and the page's limit, loads the
 * rows through getFromRS. Inserts take their timestamp from the database. Deletes remove rows by
 * contract and user.
 */
package ru.seltevo.bgbilling.kernel.contract.limit.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.limit.common.bean.ContractLimitLog;
import ru.seltevo.bgbilling.server.util.UserMap;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.dao.AbstractIdDao;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.SearchResult;

public class ContractLimitLogManager extends AbstractIdDao<ContractLimitLog>
{
    /**
     * Mapping used for sorting, handed to getSQLOrder together with the caller's sort keys; the
     * constructor registers the key "date" for the dt column.
     */
    public Map<String, String> fields = new HashMap<>();

    /**
     * Создание DAO.
     *
     * @param con соединение с БД.
     */
    public ContractLimitLogManager(Connection con)
    {
        super(con, 0, "log_contract_limit");
        fields.put("date", "dt");
    }

    /**
     * Does nothing when searchResult is null. The contract filter is added only for a positive
     * contractId, so zero or a negative id searches every contract.
     */
    public void searchContractLimitLog(SearchResult<ContractLimitLog> searchResult, int contractId) throws BGException
    {
        if (searchResult != null)
        {
            Page page = searchResult.getPage();
            if (page == null)
            {
                // Without a page, a default Page is created and stored back into searchResult, so
                // the caller can read the record count set below.
                page = new Page(1, Integer.MAX_VALUE);
                searchResult.setPage(page);
            }
            String[] sort = searchResult.getSort();
            Period period = searchResult.getPeriod();
            List<ContractLimitLog> list = searchResult.getList();

            StringBuilder query = new StringBuilder(" FROM ").append(tableName)
                    .append(" WHERE true");

            if (period != null)
            {
                if (period.getDateFrom() != null)
                {
                    query.append(" AND dt>=?");
                }
                if (period.getDateTo() != null)
                {
                    // The upper bound is exclusive, and the value bound to it is
                    // TimeUtils.getNextDay(dateTo) rather than dateTo itself.
                    query.append(" AND dt<?");
                }
            }

            if (contractId > 0)
            {
                // The contract id is an int written into the SQL text, not a placeholder, so the
                // placeholders are only the period bounds.
                query.append(" AND cid=").append(contractId);
            }

            // подсчет общего количества
            try (PreparedStatement ps = con.prepareStatement("SELECT COUNT(*)" + query.toString()))
            {
                // Placeholders are bound in the order they were appended: dateFrom first, then
                // dateTo. Index 1 goes to whichever bound is present when only one is set.
                int parameterIndex = 1;
                if (period != null)
                {
                    if (period.getDateFrom() != null)
                    {
                        ps.setTimestamp(parameterIndex++, TimeUtils.convertDateToTimestamp(period.getDateFrom()));
                    }
                    if (period.getDateTo() != null)
                    {
                        ps.setTimestamp(parameterIndex++, TimeUtils.convertDateToTimestamp(TimeUtils.getNextDay(period.getDateTo())));
                    }
                }

                try (ResultSet rs = ps.executeQuery())
                {
                    // COUNT(*) returns a single row, so this loop sets the record count once.
                    while (rs.next())
                    {
                        page.setRecordCount(rs.getInt(1));
                    }
                }
            }
            catch (Exception ex)
            {
                // This query wraps any Exception, while the row query below wraps only
                // SQLException.
                throw new BGException(ex);
            }

            // After the record count is set, a requested page index beyond the page count is moved
            // to the last page before the row query runs. For example, a request for page 5 when
            // there are 3 pages becomes page 3.
            if (page.getPageIndex() > page.getPageCount())
            {
                page.setPageIndex(page.getPageCount());
            }

            // выборка записей
            try (PreparedStatement ps = con.prepareStatement("SELECT *" + query.toString()
                    + getSQLOrder(sort, fields)
                    + (page != null ?
                            page.sqlLimit() : "")))
            {
                // The row query has the same WHERE clause, so the same bindings are repeated in
                // the same order.
                int parameterIndex = 1;
                if (period != null)
                {
                    if (period.getDateFrom() != null)
                    {
                        ps.setTimestamp(parameterIndex++, TimeUtils.convertDateToTimestamp(period.getDateFrom()));
                    }
                    if (period.getDateTo() != null)
                    {
                        ps.setTimestamp(parameterIndex++, TimeUtils.convertDateToTimestamp(TimeUtils.getNextDay(period.getDateTo())));
                    }
                }

                try (ResultSet rs = ps.executeQuery())
                {
                    while (rs.next())
                    {
                        // Rows are appended to the list already held by searchResult, and any
                        // entries already in it stay.
                        list.add(getFromRS(rs));
                    }
                }
            }
            catch (SQLException e)
            {
                throw new BGException(e);
            }
        }
    }

    public void addContractLimitLog(ContractLimitLog contractLimitLog) throws BGException
    {
        // The row's dt comes from NOW() in the database, so any date set on the bean is not
        // written.
        String query = "INSERT INTO " + tableName + " SET dt=NOW(), uid=?, nvalue=?, cid=?, comment=?, days=?";

        try (PreparedStatement ps = con.prepareStatement(query))
        {
            ps.setInt(1, contractLimitLog.getUserId());
            ps.setBigDecimal(2, contractLimitLog.getLimitValue());
            ps.setInt(3, contractLimitLog.getContractId());
            // A null comment is stored as an empty string.
            ps.setString(4, contractLimitLog.getComment() != null ? contractLimitLog.getComment() : "");
            ps.setInt(5, contractLimitLog.getDays());
            ps.executeUpdate();
        }
        catch (SQLException e)
        {
            throw new BGException(e);
        }
    }

    /**
     * Removes every log row that matches both the contract and the user, not a single entry.
     */
    public void deleteContractLimitLog(int contractId, int userId) throws BGException
    {
        try (PreparedStatement ps = con.prepareStatement("DELETE FROM " + tableName + " WHERE cid=? AND uid=?"))
        {
            ps.setInt(1, contractId);
            ps.setInt(2, userId);
            ps.executeUpdate();
        }
        catch (SQLException e)
        {
            throw new BGException(e);
        }

    }

    @Override
    protected void updateImpl(ContractLimitLog contractLimitLog) throws BGException, SQLException
    {
    }

    @Override
    protected ContractLimitLog getFromRS(ResultSet rs) throws SQLException, BGException
    {
        // The uid is read once because it is both stored on the bean and looked up in UserMap.
        int userId = rs.getInt("uid");
        // When UserMap has no user for the id, the name falls back to a marker with the id: uid 42
        // gives "??? [#42]". The days column is read as a string and parsed with Utils.parseInt.
        return ContractLimitLog.builder()
                .setContractId(rs.getInt("cid"))
                .setDate(rs.getTimestamp("dt"))
                .setUserId(userId)
                .setUserName(Optional.ofNullable(UserMap.getUser(userId))
                        .map(user -> user.getName())
                        .orElse("??? [#" + userId + "]"))
                .setLimitValue(rs.getBigDecimal("nvalue"))
                .setComment(rs.getString("comment"))
                .setDays(Utils.parseInt(rs.getString("days")))
                .build();
    }
}
