/*
 * Reads, writes, searches and prunes per-contract logon records over one JDBC connection, using
 * three tables: successful logons, failed logons and a single last-logon row per contract. Callers
 * record an attempt with saveLogonOk or saveLogonError, keep the last-logon counter current with
 * updateContractLogonLast, and read history through the searchLogon overloads. Those overloads
 * fill a caller-supplied SearchResult list and set the page's total record count. Failures are
 * handled unevenly: saveLogonOk and the single-contract search throw, some methods log, and others
 * print the stack trace and return quietly.
 */
package seltevo.billing.server.contract.logon;

import jakarta.servlet.http.HttpServletRequest;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.SearchResult;

public class LogonManager {

    private static final Logger         logger = LogManager.getLogger();

    /**
     * The connection is shared by every method and is never closed by this class, so its lifetime
     * belongs to whoever built the manager.
     */
    protected Connection                con;

    public  LogonManager(Connection con) {
        this.con            = con;
    }

    /**
     * Looks up the last-logon row for one contract and returns it as a value object, or null when
     * no row exists or the query fails.
     */
    public ContractLogonLast getContractLogonLast(int contractId) {

        ContractLogonLast           contractLogonLast   = null;

        try {

            int                     index   = 1;
            String                  query   = "SELECT * FROM contract_logon_last WHERE cid=?";
            PreparedStatement       ps      = con.prepareStatement(query.toString());
            ps.setInt(index++, contractId);

            ResultSet               resultSet   = ps.executeQuery();
            // Each row overwrites the previous object, so if several rows shared the cid, the last
            // one read would win.
            while(resultSet.next()) {
                contractLogonLast   = new ContractLogonLast();
                contractLogonLast.setContractId(resultSet.getInt("cid"));
                contractLogonLast.setRemoteIP(resultSet.getString("ip"));
                contractLogonLast.setCounter(resultSet.getInt("n"));
                contractLogonLast.setDateTime(resultSet.getTimestamp("dt"));
            }

            resultSet.close();
            ps.close();

        } catch (Exception ex) {

            ex.printStackTrace();
        }

        return  contractLogonLast;
    }

    /**
     * The public search and clear methods are thin wrappers that pick the table: true selects
     * contract_logon_ok and false selects contract_logon_error.
     */
    public void searchLogonOk(String contractIds, SearchResult<ContractLogonBase> searchResult) {

        searchLogon(true, contractIds, searchResult);
    }

    public void searchLogonOk(int contractId, SearchResult<ContractLogonBase> searchResult) throws Exception {

        searchLogon(true, contractId, searchResult);
    }

    public void searchLogonError(String contractIds, SearchResult<ContractLogonBase> searchResult) {

        searchLogon(false, contractIds, searchResult);
    }

    public void searchLogonError(int contractId, SearchResult<ContractLogonBase> searchResult) throws Exception {

        searchLogon(false, contractId, searchResult);
    }

    public void clearLogonOkLog(int contractId, int logonLogRecord, int logonLogPeriod) {

        clearLogonLog(true, contractId, logonLogRecord, logonLogPeriod);
    }

    public void clearLogonErrorLog(int contractId, int logonLogRecord, int logonLogPeriod) {

        clearLogonLog(false, contractId, logonLogRecord, logonLogPeriod);
    }

    /**
     * Exceptions go to the caller, and try-with-resources closes the statement either way; the
     * statements use MySQL-style INSERT ... SET syntax.
     */
    public void saveLogonOk(int contractId, String remoteAddr, String sessionId, String user) throws Exception {

        String          query = "INSERT contract_logon_ok SET cid=?, dt=now(), ip=?, session_id=?, user=?";

        try (PreparedStatement ps = con.prepareStatement(query)) {
            int         index   = 1;
            ps.setInt(index++, contractId);
            ps.setString(index++, remoteAddr);
            ps.setString(index++, sessionId);
            ps.setString(index++, user);

            ps.executeUpdate();
        }
    }

    /**
     * Takes the login from the request's "user" parameter and stores an empty string as the
     * request data.
     */
    public void saveLogonError(int contractId, String remoteAddr, HttpServletRequest request) {
        saveLogonError(contractId, remoteAddr, request.getParameter("user"), "");
    }

    /**
     * Exceptions are logged and swallowed, so a failed insert never interrupts the caller's logon
     * handling.
     */
    public void saveLogonError(int contractId, String remoteAddr, String user, String data) {

        try {

            int                     index       = 1;
            String                  query       = "INSERT contract_logon_error SET cid=?, login=?, dt=now(), ip=?, error_code=?, request_data=?";
            PreparedStatement       ps          = con.prepareStatement(query);
            ps.setInt(index++, contractId);
            ps.setString(index++, user);
            ps.setString(index++, remoteAddr);
            // The error code is written as the constant 1 for every failed logon stored here.
            ps.setInt(index++, 1);
            ps.setString(index++, data);

            ps.executeUpdate();
            ps.close();

        } catch (Exception ex) {

            logger.error(ex.getMessage(), ex);
        }
    }

    /**
     * Prunes one contract's logon table only when its row count exceeds logonLogRecord; it then
     * deletes every row older than logonLogPeriod days.
     */
    protected void clearLogonLog(boolean okTable, int contractId, int logonLogRecord, int logonLogPeriod) {

        String                  tableName   = okTable ? "contract_logon_ok" : "contract_logon_error";

        try {

            int                     index       = 1;
            int                     count       = 0;
            StringBuilder           query       = new StringBuilder();
            query.append("SELECT COUNT(*) FROM ");
            query.append(tableName);
            query.append(" WHERE cid=?");

            PreparedStatement       ps          = con.prepareStatement(query.toString());
            ps.setInt(index++, contractId);

            ResultSet               rs          = ps.executeQuery();
            // COUNT(*) returns exactly one row, so the loop runs once and leaves the total in
            // count.
            while(rs.next()) {
                count                           = rs.getInt(1);
            }
            rs.close();
            ps.close();

            // The record limit only decides whether pruning happens; the delete ignores it and may
            // leave fewer than logonLogRecord rows, or more if they are all recent.
            if(count > logonLogRecord) {

                index               = 1;
                query               = new StringBuilder();
                query.append("DELETE FROM ");
                query.append(tableName);
                query.append(" WHERE cid=? AND dt<?");

                ps                  = con.prepareStatement(query.toString());
                ps.setInt(index++, contractId);
                // The cast to long is needed before multiplying: 30 days gives 2,592,000,000 ms,
                // which is above the int maximum of 2,147,483,647 and would overflow as int
                // arithmetic.
                ps.setTimestamp(index++, new Timestamp(System.currentTimeMillis() - ((long) logonLogPeriod * 86400000L)));

                ps.executeUpdate();
                ps.close();
            }

        } catch (Exception ex) {

            logger.error(ex.getMessage(), ex);
        }
    }

    /**
     * Runs two queries for one contract: a page of rows appended to the result list, then a COUNT
     * over the same filter so the page knows the total.
     */
    protected void searchLogon(boolean okTable, int contractId, SearchResult<ContractLogonBase> searchResult) throws Exception {

        String                      tableName       = okTable ? "contract_logon_ok" : "contract_logon_error";
        if(searchResult != null) {
            Page                    page            = searchResult.getPage();
            Period                  period          = searchResult.getPeriod();
            List<ContractLogonBase> list            = searchResult.getList();
            StringBuilder           queryWhere      = new StringBuilder();
            // The date conditions are kept in a separate builder so the count query can reuse them
            // without the LIMIT clause.
            StringBuilder           query           = new StringBuilder().append("SELECT * FROM ").append(tableName).append(" WHERE cid=?");

            if(period != null) {
                if(period.getDateFrom() != null) {
                    queryWhere.append(" AND dt>?");
                }
                if(period.getDateTo() != null) {
                    queryWhere.append(" AND dt<?");
                }
            }
            query.append(queryWhere);
            // A page size of zero or less means no LIMIT, so every matching row is loaded.
            if(page.getPageSize() > 0) {
                query.append(page.sqlLimit());
            }

            try (PreparedStatement  ps          = con.prepareStatement(query.toString())) {
                int                 index       = 1;
                ps.setInt(index++, contractId);

                if(period != null) {
                    if(period.getDateFrom() != null) {
                        ps.setTimestamp(index++, TimeUtils.convertDateToTimestamp(period.getDateFrom()));
                    }
                    if(period.getDateTo() != null) {
                        // The end date is moved to the next day and compared with a strict
                        // less-than, so the whole end day is included: a period ending on day D
                        // matches rows stamped before the start of day D+1. The start uses a
                        // strict greater-than, so a row stamped exactly at the start instant is
                        // left out.
                        ps.setTimestamp(index++, TimeUtils.convertDateToTimestamp(TimeUtils.getNextDay(period.getDateTo())));
                    }
                }

                try (ResultSet      resultSet   = ps.executeQuery()) {
                    while(resultSet.next()) {
                        // The table flag decides which subclass is built, because the two tables
                        // have different columns.
                        if(okTable) {
                            ContractLogonOk     contractLogonOk = new ContractLogonOk();
                            contractLogonOk.setContractId(resultSet.getInt("cid"));
                            contractLogonOk.setRemoteIP(resultSet.getString("ip"));
                            contractLogonOk.setSessionId(resultSet.getString("session_id"));
                            contractLogonOk.setDateTime(resultSet.getTimestamp("dt"));
                            // The user column, which saveLogonOk fills with its user argument, is
                            // copied into the passwordType field.
                            contractLogonOk.setPasswordType(resultSet.getString("user"));
                            list.add(contractLogonOk);
                        } else {
                            ContractLogonError  contractLogonError  = new ContractLogonError();
                            contractLogonError.setContractId(resultSet.getInt("cid"));
                            contractLogonError.setRemoteIP(resultSet.getString("ip"));
                            contractLogonError.setLogin(resultSet.getString("login"));
                            contractLogonError.setDateTime(resultSet.getTimestamp("dt"));
                            contractLogonError.setErrorCode(resultSet.getInt("error_code"));
                            contractLogonError.setRequestData(resultSet.getString("request_data"));
                            list.add(contractLogonError);
                        }
                    }
                }
            }

            // Parameters must be bound in the same order as the placeholders were appended: cid
            // first, then the start date, then the end date, each only when it is present.
            query = new StringBuilder().append("SELECT COUNT(*) FROM ").append(tableName).append(" WHERE cid=?").append(queryWhere);
            try (PreparedStatement  ps          = con.prepareStatement(query.toString())) {
                int                 index       = 1;
                ps.setInt(index++, contractId);

                if(period != null) {
                    if(period.getDateFrom() != null) {
                        ps.setTimestamp(index++, TimeUtils.convertDateToTimestamp(period.getDateFrom()));
                    }
                    if(period.getDateTo() != null) {
                        ps.setTimestamp(index++, TimeUtils.convertDateToTimestamp(TimeUtils.getNextDay(period.getDateTo())));
                    }
                }

                try (ResultSet      resultSet   = ps.executeQuery()) {
                    while(resultSet.next()) {
                        // The result list is appended to and not cleared, while the record count
                        // is overwritten with the total for this filter.
                        page.setRecordCount(resultSet.getInt(1));
                    }
                }
            }
        }
    }

    /**
     * Searches across several contracts at once and joins the contract table to add each row's
     * title. Errors are printed and swallowed, so on failure the list may be partly filled and the
     * count left unchanged.
     */
    protected void searchLogon(boolean okTable, String contractIds, SearchResult<ContractLogonBase> searchResult) {

        String                      tableName       = okTable ? "contract_logon_ok" : "contract_logon_error";
        if(searchResult != null) {
            Page                    page            = searchResult.getPage();
            Period                  period          = searchResult.getPeriod();
            List<ContractLogonBase> list            = searchResult.getList();

            try {

                int                 index       = 1;
                StringBuilder       query       = new StringBuilder();
                StringBuilder       queryWhere  = new StringBuilder();
                query.append("SELECT t1.*, t2.title FROM ");
                query.append(tableName);
                // WHERE 1=1 lets every later condition begin with AND, whichever of them are
                // present.
                query.append(" AS t1 LEFT JOIN contract AS t2 ON t1.cid=t2.id WHERE 1=1");
                // ids are inlined only when they form a plain comma-separated list of numbers
                if(contractIds != null && contractIds.matches("^\\d+(,\\s*\\d+)*$")) {
                    queryWhere.append(" AND t1.cid IN ( ");
                    queryWhere.append(contractIds);
                    queryWhere.append(" )");
                }
                // When contractIds is null or fails the pattern, no cid condition is added and the
                // search covers rows for every contract.
                if(period.getDateFrom() != null) {
                    queryWhere.append(" AND t1.dt>?");
                }
                if(period.getDateTo() != null) {
                    queryWhere.append(" AND t1.dt<?");
                }
                query.append(queryWhere);
                if(page.getPageSize() > 0) {
                    query.append(page.sqlLimit());
                }

                // No cid placeholder exists here, since the ids are inlined, so binding starts
                // with the dates at index 1.
                PreparedStatement   ps          = con.prepareStatement(query.toString());
                if(period.getDateFrom() != null) {
                    ps.setTimestamp(index++, TimeUtils.convertDateToTimestamp(period.getDateFrom()));
                }
                if(period.getDateTo() != null) {
                    ps.setTimestamp(index++, TimeUtils.convertDateToTimestamp(TimeUtils.getNextDay(period.getDateTo())));
                }

                ResultSet           resultSet   = ps.executeQuery();
                while(resultSet.next()) {
                    if(okTable) {
                        ContractLogonOk     contractLogonOk = new ContractLogonOk();
                        contractLogonOk.setContractId(resultSet.getInt("t1.cid"));
                        contractLogonOk.setContractTitle(resultSet.getString("t2.title"));
                        contractLogonOk.setRemoteIP(resultSet.getString("t1.ip"));
                        contractLogonOk.setSessionId(resultSet.getString("t1.session_id"));
                        contractLogonOk.setDateTime(resultSet.getTimestamp("t1.dt"));
                        contractLogonOk.setPasswordType(resultSet.getString("t1.user"));
                        list.add(contractLogonOk);
                    } else {
                        ContractLogonError  contractLogonError  = new ContractLogonError();
                        contractLogonError.setContractId(resultSet.getInt("t1.cid"));
                        contractLogonError.setContractTitle(resultSet.getString("t2.title"));
                        contractLogonError.setRemoteIP(resultSet.getString("t1.ip"));
                        contractLogonError.setLogin(resultSet.getString("t1.login"));
                        contractLogonError.setDateTime(resultSet.getTimestamp("t1.dt"));
                        contractLogonError.setErrorCode(resultSet.getInt("t1.error_code"));
                        contractLogonError.setRequestData(resultSet.getString("t1.request_data"));
                        list.add(contractLogonError);
                    }
                }
                resultSet.close();
                ps.close();

                index       = 1;
                // The count query keeps the t1 alias and skips the join, so the shared
                // t1-qualified conditions still apply while the title lookup is left out.
                query       = new StringBuilder().append("SELECT COUNT(*) FROM ").append(tableName).append(" AS t1 WHERE 1=1").append(queryWhere);
                ps          = con.prepareStatement(query.toString());
                if(period.getDateFrom() != null) {
                    ps.setTimestamp(index++, TimeUtils.convertDateToTimestamp(period.getDateFrom()));
                }
                if(period.getDateTo() != null) {
                    ps.setTimestamp(index++, TimeUtils.convertDateToTimestamp(TimeUtils.getNextDay(period.getDateTo())));
                }
                resultSet   = ps.executeQuery();
                while(resultSet.next()) {
                    page.setRecordCount(resultSet.getInt(1));
                }
                resultSet.close();
                ps.close();

            } catch (Exception ex) {

                ex.printStackTrace();
            }
        }
    }

    /**
     * Keeps one last-logon row per contract with an update-then-insert pattern. A non-negative n
     * is added to the counter, and a negative n resets it to zero.
     */
    public void updateContractLogonLast(int contractId, int n, String remoteAddr) {

        try {

            int                     index   = 1;
            String                  query   = null;
            PreparedStatement       ps      = null;

            // For example, a stored counter of 3 becomes 4 when n is 1 and becomes 0 when n is -1;
            // a contract that has no row yet starts with n or 0.
            if(n > -1) {

                query               = "UPDATE contract_logon_last SET dt=now(), n=n+?, ip=? WHERE cid=?";
                ps                  = con.prepareStatement(query);
                ps.setInt(index++, n);
                ps.setString(index++, remoteAddr);
                ps.setInt(index++, contractId);

                // Zero affected rows means the contract has no row yet, so the statement is closed
                // and replaced by an insert before the shared close below.
                if(ps.executeUpdate() == 0) {
                    ps.close();
                    index           = 1;
                    query           = "INSERT INTO contract_logon_last SET cid=?, dt=now(), n=?, ip=?";
                    ps              = con.prepareStatement(query);
                    ps.setInt(index++, contractId);
                    ps.setInt(index++, n);
                    ps.setString(index++, remoteAddr);
                    ps.executeUpdate();
                }

                ps.close();

            } else {

                // The reset branch sets the counter to the literal 0 and binds only the address
                // and the cid.
                index               = 1;
                query               = "UPDATE contract_logon_last SET dt=now(), n=0, ip=? WHERE cid=?";
                ps                  = con.prepareStatement(query);
                ps.setString(index++, remoteAddr);
                ps.setInt(index++, contractId);

                if(ps.executeUpdate() == 0) {
                    ps.close();
                    index           = 1;
                    query           = "INSERT INTO contract_logon_last SET cid=?, dt=now(), n=0, ip=?";
                    ps              = con.prepareStatement(query);
                    ps.setInt(index++, contractId);
                    ps.setString(index++, remoteAddr);
                    ps.executeUpdate();
                }

                ps.close();
            }

        } catch (Exception ex) {

            logger.error(ex.getMessage(), ex);
        }
    }

    /**
     * Removes the contract's last-logon row and leaves both history tables untouched; errors are
     * printed and swallowed.
     */
    public void deleteContractLogonLast(int contractId) {

        try {

            PreparedStatement       ps      = null;
            ps                              = con.prepareStatement("DELETE FROM contract_logon_last WHERE cid=?");
            ps.setInt(1, contractId);

            ps.executeUpdate();
            ps.close();

        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }
}
