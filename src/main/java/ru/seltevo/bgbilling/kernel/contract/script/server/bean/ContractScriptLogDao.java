/*
 * Reads the script execution log rows of one contract from a table whose name the caller supplies.
 * Both query methods check that the table exists and return an empty list if it does not. They
 * filter by contract id and by calendar-day bounds taken from a Period. Rows are turned into beans
 * by getFromRS. The paged query also writes the total match count back into the caller's Page.
 */
package ru.seltevo.bgbilling.kernel.contract.script.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.script.common.bean.ContractScriptLog;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.dao.AbstractDao;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;

public class ContractScriptLogDao
    extends AbstractDao<ContractScriptLog>
{
    public ContractScriptLogDao(Connection con, String tableName)
    {
        super(con, -1, tableName);
    }

    public List<String> getScriptLogTitleList(int contractId, Period period)
            throws BGException
    {
        List<String> result = new ArrayList<String>();
        if (ServerUtils.tableExists(con, tableName))
        {
            String query =
                "SELECT DISTINCT title FROM " + tableName + " WHERE cid=" + contractId +
                " AND TO_DAYS(time)>=TO_DAYS('" + TimeUtils.formatSQLDate(period.getDateFrom());
            // With no dateTo only the lower bound is applied. Either way the last opened TO_DAYS('
            // literal stays unterminated until the suffix below closes it.
            query += (period.getDateTo() != null ?
                "') AND TO_DAYS(time)<=TO_DAYS('" + TimeUtils.formatSQLDate(period.getDateTo()) : "");
            query += "') ORDER BY time ";

            try(PreparedStatement ps = con.prepareStatement(query);
                ResultSet rs = ps.executeQuery();)
            {
                while (rs.next())
                {
                    result.add(rs.getString(1));
                }
            }
            catch (SQLException e)
            {
                throw new BGException(e.getMessage(), e);
            }
        }
        return result;
    }

    public List<ContractScriptLog> getScriptLogList(int contractId, Period period)
        throws BGException
    {
        return getScriptLogList(contractId, period, null, null);
    }

    public List<ContractScriptLog> getScriptLogList(int contractId, Period period, String title, Page page)
        throws BGException
    {
        List<ContractScriptLog> result = new ArrayList<ContractScriptLog>();
        // A null period or a missing start date yields an empty list rather than an error.
        if (period != null && period.getDateFrom() != null)
        {
            if (ServerUtils.tableExists(con, tableName))
            {
                // SQL_CALC_FOUND_ROWS makes the server remember how many rows matched before any
                // LIMIT. That count is read back after the result set has been consumed.
                String query =
                    "SELECT SQL_CALC_FOUND_ROWS * FROM " + tableName + " WHERE cid=" + contractId +
                    " AND TO_DAYS(time)>=TO_DAYS('" + TimeUtils.formatSQLDate(period.getDateFrom()) + "')";
                if (period.getDateTo() != null)
                {
                    query += " AND TO_DAYS(time)<=TO_DAYS('" + TimeUtils.formatSQLDate(period.getDateTo()) + "')";
                }
                if ( title != null )
                {
                    // This is the only placeholder in the statement, which is why the title is
                    // bound at index 1 below.
                    query += " AND title=?";
                }
                query += " ORDER BY time DESC ";
                // The LIMIT clause is added only for a positive page size, so a null page or a
                // zero size returns every matching row.
                if (page != null && page.getPageSize() > 0)
                {
                    query += page.sqlLimit();
                }
                try (PreparedStatement ps = con.prepareStatement(query.toString(),
                        Statement.RETURN_GENERATED_KEYS))
                {
                    if ( title != null )
                    {
                        ps.setString(1, title);
                    }

                    ResultSet rs = ps.executeQuery();
                    while (rs.next())
                    {
                        result.add(getFromRS(rs));
                    }
                    if (page != null && page.getPageSize() > 0)
                    {
                        // The found-rows count has to be fetched on the same connection right
                        // after this query. The caller sees it through the Page object it passed
                        // in.
                        page.setRecordCount(ServerUtils.foundRows(con));
                    }
                }
                catch (SQLException e)
                {
                    throw new BGException(e.getMessage(), e);
                }
            }
        }
        return result;
    }

    @Override
    protected void updateImpl(ContractScriptLog b)
        throws BGException, SQLException
    {
    }

    @Override
    protected ContractScriptLog getFromRS(ResultSet rs)
        throws SQLException, BGException
    {
        // Maps only the cid, time, title and data columns, with time stored as the log date.
        ContractScriptLog result = new ContractScriptLog();
        result.setCid(rs.getInt("cid"));
        result.setDate(rs.getTimestamp("time"));
        result.setTitle(rs.getString("title"));
        result.setData(rs.getString("data"));
        return result;
    }
}
