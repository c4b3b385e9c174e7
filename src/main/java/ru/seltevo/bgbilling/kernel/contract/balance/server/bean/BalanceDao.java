/*
 * Keeps per-contract money records by month in three tables: accrual rows per service in
 * contract_account, one balance row per contract and month in contract_balance (summa1 to summa4
 * are incoming saldo, payments, accruals and charges), and itemised accrual detail rows. Accrual
 * writes try an UPDATE first and INSERT when no row matched. Balance writes recompute the month's
 * accrual total from contract_account, store it in summa3, then carry each closing amount forward
 * as the summa1 of every later stored month. Balance reads fall back to the latest earlier month
 * when the requested one has no row. For the current calendar month with reserves enabled, they
 * also apply the reserve from a lazily created ReserveDao. Frequently used statements are prepared
 * once on the shared connection, cached in fields and reused until close() releases them.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.server.bean;

import seltevo.billing.server.contract.bean.ContractUtils;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ContractAccount;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ContractAccountDetail;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ContractBalance;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.dao.AbstarctDaoConstant;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.SearchResult;

public class BalanceDao
    extends AbstarctDaoConstant
    implements AutoCloseable
{
    private static final String TABLE_CONTRACT_ACCOUNT = "contract_account";
    private static final String TABLE_CONTRACT_ACCOUNT_DETAIL = "contract_account_detail";

    /**
     * Supplied by the caller; close() releases only the cached statements and leaves this
     * connection open.
     */
    private final Connection con;

    /**
     * Created on first need by getReservDao on this DAO's connection; only the balance reads use
     * it, for the current month when reserves are enabled.
     */
    private ReserveDao reserveDao;

    public BalanceDao(Connection con)
    {
        this.con = con;
    }

    private ReserveDao getReservDao()
    {
        if (reserveDao == null)
            reserveDao = new ReserveDao(this.con);

        return reserveDao;
    }

    /**
     * Each statement starts null, is prepared on first use by the method that needs it and is then
     * reused with freshly bound parameters. close() closes the ones that exist and resets them to
     * null, so a later call prepares them again.
     */
    private PreparedStatement addAccountPS, setAccountPS, insertAccountPS, addBalanceAccountPS, insertBalanceAccountPS, updateBalanceAccountPS;

    private PreparedStatement getBalanceAccountPS, getIncomingSaldoPS, selectTransitBalanceToLastExistPS, updateTransitBalanceToLastExistPS;

    /**
     * Adds an amount to the accrual of one contract, service and month; when the UPDATE matches no
     * row, a new row holding the amount is inserted. The IllegalArgumentException for a
     * too-precise amount is raised before any database work and is not wrapped in BGException.
     */
    public void addContractAccount(int contractId, int yy, int mm, int serviceId, BigDecimal account) throws BGException
    {
        try
        {
            // Example: 1.123456 has scale 6 and is rejected, while 1.12345 passes.
            if (account.scale() > 5)
                throw new IllegalArgumentException("Only 5 scaled values!");

            PreparedStatement ps = addAccountPS;
            if (ps == null)
                ps = addAccountPS = con.prepareStatement("UPDATE contract_account SET summa=summa+? WHERE cid=? AND sid=? AND yy=? AND mm=?");

            ps.setBigDecimal(1, account);
            ps.setInt(2, contractId);
            ps.setInt(3, serviceId);
            ps.setInt(4, yy);
            ps.setInt(5, mm);
            // executeUpdate returns the matched row count, so zero means no accrual row exists yet
            // for this contract, service and month.
            if (ps.executeUpdate() == 0)
                insertContractAccount(contractId, yy, mm, serviceId, account);
        }
        catch (SQLException e)
        {
            throw new BGException(e);
        }
    }

    /**
     * Behaves like addContractAccount but survives a concurrent insert of the same key. When the
     * insert fails with an integrity constraint violation (SQLState class 23), the loop runs the
     * UPDATE again, which now finds the row, adds the amount and ends the loop.
     */
    protected void addContractAccount2(int contractId, int yy, int mm, int serviceId, BigDecimal account) throws BGException
    {
        try
        {
            if (account.scale() > 5)
                throw new IllegalArgumentException("Only 5 scaled values!");

            PreparedStatement ps = addAccountPS;
            if (ps == null)
                ps = addAccountPS = con.prepareStatement("UPDATE contract_account SET summa=summa+? WHERE cid=? AND sid=? AND yy=? AND mm=?");

            ps.setBigDecimal(1, account);
            ps.setInt(2, contractId);
            ps.setInt(3, serviceId);
            ps.setInt(4, yy);
            ps.setInt(5, mm);

            int i = 0;
            while (ps.executeUpdate() == 0)
            {
                try
                {
                    insertContractAccount(contractId, yy, mm, serviceId, account);
                    break;
                }
                catch (SQLException e)
                {
                    // Any other error, or a null SQLState, is rethrown at once. The counter allows
                    // inserts for i from 0 to 11, so the twelfth failed insert is rethrown and
                    // then wrapped in BGException.
                    if (e.getSQLState() == null || !e.getSQLState().startsWith("23") || i > 10)
                        throw e;
                    i++;
                }
            }
        }
        catch (SQLException e)
        {
            throw new BGException(e);
        }
    }

    /**
     * Throws the raw SQLException rather than wrapping it, so addContractAccount2 can read its
     * SQLState.
     */
    private void insertContractAccount(int contractId, int yy, int mm, int serviceId, BigDecimal account) throws BGException, SQLException
    {
        PreparedStatement ps = insertAccountPS;
        if (ps == null)
            ps = insertAccountPS = con.prepareStatement("INSERT INTO contract_account (cid, sid, yy, mm, summa) VALUES (?,?,?,?,?)");

        ps.setInt(1, contractId);
        ps.setInt(2, serviceId);
        ps.setInt(3, yy);
        ps.setInt(4, mm);
        ps.setBigDecimal(5, account);
        ps.executeUpdate();
    }

    /**
     * Adds an amount to summa3 of the contract's balance row for the month and, when
     * superContractId is positive, also to the super-contract's row, in one UPDATE. Amounts with
     * more than 2 decimal places are rejected.
     */
    public void addBalanceAccount(final int contractId, final int superContractId, final int yy, final int mm, final BigDecimal account) throws BGException
    {
        try
        {
            if (account.scale() > 2)
                throw new IllegalArgumentException("Scale must be <=2!");

            int needUpdateCount;
            PreparedStatement ps = addBalanceAccountPS;
            if (ps == null)
                ps = addBalanceAccountPS = con.prepareStatement("UPDATE contract_balance SET summa3=summa3+? WHERE (cid=? OR cid=?) AND yy=? AND mm=?");

            ps.setBigDecimal(1, account);
            ps.setInt(2, contractId);
            // Without a super-contract, both cid placeholders get contractId, so only that
            // contract's row can match and one updated row is expected.
            if (superContractId > 0)
            {
                ps.setInt(3, superContractId);
                needUpdateCount = 2;
            }
            else
            {
                ps.setInt(3, contractId);
                needUpdateCount = 1;
            }
            ps.setInt(4, yy);
            ps.setInt(5, mm);

            // A count other than the expected one, for example when a month row is missing, sends
            // control to setBalanceAccount. That method recomputes summa3 from contract_account
            // and overwrites it, so any increment already applied to one of the rows is replaced.
            // Otherwise the changed closing amount is carried into later months, starting from the
            // super-contract when there is one.
            if (ps.executeUpdate() != needUpdateCount)
                setBalanceAccount(contractId, superContractId, yy, mm);
            else if (superContractId > 0)
                transitBalanceToLastExist(superContractId, yy, mm);
            else
                transitBalanceToLastExist(contractId, yy, mm);
        }
        catch (SQLException e)
        {
            throw new BGException(e);
        }
    }

    /**
     * Recomputes summa3 for the contract and month from the accruals, stores it and returns it.
     * When no balance row exists, one is inserted whose summa1 is the previous month's closing
     * balance, or zero for a contract that has a super-contract.
     */
    public BigDecimal setBalanceAccount(int contractId, int superContractId, int yy, int mm) throws BGException
    {
        try
        {
            BigDecimal account = getBalanceAccount(contractId, yy, mm);
            PreparedStatement ps = updateBalanceAccountPS;
            if (ps == null)
                ps = updateBalanceAccountPS = con.prepareStatement("UPDATE contract_balance SET summa3=? WHERE yy=? AND mm=? AND cid=?");

            ps.setBigDecimal(1, account);
            ps.setInt(2, yy);
            ps.setInt(3, mm);
            ps.setInt(4, contractId);
            if (ps.executeUpdate() == 0)
            {
                BigDecimal incomingSaldo;
                // A sub-contract's new row starts from zero, while a standalone or top-level
                // contract inherits the closing amount of its latest earlier month.
                if (superContractId > 0)
                    incomingSaldo = BigDecimal.ZERO;
                else
                    incomingSaldo = getIncomingSaldo(contractId, yy, mm);
                ps = insertBalanceAccountPS;
                if (ps == null)
                    ps = insertBalanceAccountPS = con.prepareStatement("INSERT INTO contract_balance (yy, mm, cid, summa1, summa3) VALUES (?, ?, ?, ?, ?)");

                ps.setInt(1, yy);
                ps.setInt(2, mm);
                ps.setInt(3, contractId);
                ps.setBigDecimal(4, incomingSaldo);
                ps.setBigDecimal(5, account);
                ps.executeUpdate();
            }

            // Recursion goes one level only: setBalanceAccount(7, 3, y, m) writes contract 7, then
            // calls setBalanceAccount(3, -1, y, m), which writes contract 3 and carries its
            // balance forward.
            if (superContractId > 0)
                setBalanceAccount(superContractId, -1, yy, mm);
            else
                transitBalanceToLastExist(contractId, yy, mm);
            return account;
        }
        catch (SQLException e)
        {
            throw new BGException(e);
        }
    }

    /**
     * Sums the month's accruals, each rounded to 2 decimal places, for the contract itself and for
     * every contract whose scid is this one and whose sub_mode is 0. The LEFT JOIN keeps contracts
     * without accruals, whose NULL summa SUM ignores. Example: 10.123 and 5.456 become 10.12 and
     * 5.46, giving 15.58.
     */
    private BigDecimal getBalanceAccount(int contractId, int yy, int mm) throws BGException, SQLException
    {
        PreparedStatement ps = getBalanceAccountPS;
        if (ps == null)
            ps = getBalanceAccountPS = con.prepareStatement("SELECT SUM(ROUND(contract_account.summa, 2)) FROM contract LEFT JOIN contract_account ON contract_account.cid=contract.id AND contract_account.yy=? AND contract_account.mm=? WHERE contract.id=? OR (contract.scid=? AND contract.sub_mode=0)");

        ps.setInt(1, yy);
        ps.setInt(2, mm);
        ps.setInt(3, contractId);
        ps.setInt(4, contractId);
        ResultSet rs = ps.executeQuery();
        BigDecimal result;
        if (rs.next())
        {
            result = rs.getBigDecimal(1);
            // SUM over no accrual rows yields NULL, which is turned into zero here.
            if (result == null)
                result = BigDecimal.ZERO;
        }
        else
            result = BigDecimal.ZERO;
        rs.close();
        return result;
    }

    /**
     * Returns the closing balance (summa1 + summa2 - summa3 - summa4) of the latest balance row at
     * or before the month preceding yy/mm, or zero when there is none. Months are compared through
     * the key yy*12+mm.
     */
    private BigDecimal getIncomingSaldo(int contractId, int yy, int mm) throws BGException, SQLException
    {
        // Input is rejected only when the year and the month are both non-positive.
        if (yy <= 0 && mm <= 0)
            throw new IllegalArgumentException();

        // Steps back one month and wraps January to December of the previous year: mm=1 becomes
        // mm=12 with yy reduced by one, so the key is (yy-1)*12+12.
        mm--;
        if (mm <= 0)
        {
            yy--;
            mm = 12;
        }

        PreparedStatement ps = getIncomingSaldoPS;
        if (ps == null)
            ps = getIncomingSaldoPS = con.prepareStatement("SELECT summa1 + summa2 - summa3 - summa4 FROM contract_balance WHERE cid=? AND (yy*12 + mm)<=? ORDER BY (yy*12 + mm) DESC LIMIT 1");

        ps.setInt(1, contractId);
        ps.setInt(2, yy * 12 + mm);
        ResultSet rs = ps.executeQuery();
        BigDecimal result;
        if (rs.next())
            result = rs.getBigDecimal(1);
        else
            result = BigDecimal.ZERO;
        rs.close();
        return result;
    }

    /**
     * Reads the contract's rows from yy/mm onward in date order and takes the first row's closing
     * amount (summa1 plus the delta summa2-summa3-summa4). It writes that amount as the next row's
     * summa1, adds that row's delta and continues. The first row's own summa1 is left unchanged.
     * Example: a first row with summa1 100 and delta -30, then a row with delta 20, gives the
     * second row summa1 70 and the third 90. Months without a row are skipped.
     */
    private void transitBalanceToLastExist(int contractId, int yy, int mm) throws SQLException
    {
        PreparedStatement ps = selectTransitBalanceToLastExistPS;
        if (ps == null)
            ps = selectTransitBalanceToLastExistPS = con
                    .prepareStatement("SELECT yy, mm, summa1, (summa2 - summa3 - summa4) FROM contract_balance WHERE cid=? AND ( (yy=? AND mm>=?) OR yy>? ) ORDER BY yy, mm");
        ps.setInt(1, contractId);
        ps.setInt(2, yy);
        ps.setInt(3, mm);
        ps.setInt(4, yy);
        ResultSet rs = ps.executeQuery();
        BigDecimal incomingSaldo = null;
        PreparedStatement updatePS = updateTransitBalanceToLastExistPS;
        if (updatePS == null)
            updatePS = updateTransitBalanceToLastExistPS = con.prepareStatement("UPDATE contract_balance SET summa1=? WHERE cid=? AND yy=? AND mm=?");

        // The contract id is the same for every row, so it is bound once before the loop; only the
        // amount, year and month change per row.
        updatePS.setInt(2, contractId);
        while (rs.next())
        {
            if (incomingSaldo != null)
            {
                updatePS.setBigDecimal(1, incomingSaldo);
                updatePS.setInt(3, rs.getInt(1));
                updatePS.setInt(4, rs.getInt(2));
                updatePS.executeUpdate();

                incomingSaldo = incomingSaldo.add(rs.getBigDecimal(4));
            }
            else
                incomingSaldo = rs.getBigDecimal(3).add(rs.getBigDecimal(4));
        }
        rs.close();

    }

    private PreparedStatement getContractBalancePS1 = null, getContractBalancePS2 = null;

    /**
     * Returns the month's balance row. When it is missing, the latest earlier row is returned
     * carrying its own year and month, so the caller can see it came from an older period. With no
     * row at all, zero amounts are returned for the requested month.
     */
    public ContractBalance getContractBalance(int contractId, int yy, int mm) throws BGException
    {
        try
        {
            ContractBalance result = new ContractBalance();
            PreparedStatement ps = getContractBalancePS1;
            ResultSet rs;
            if (ps == null)
            {
                ps = getContractBalancePS1 = con.prepareStatement("SELECT summa1, summa2, summa3, summa4 FROM contract_balance WHERE cid=? AND yy=? AND mm=?");
            }
            ps.setInt(1, contractId);
            ps.setInt(2, yy);
            ps.setInt(3, mm);
            rs = ps.executeQuery();
            if (rs.next())
            {
                result.setIncomingSaldo(rs.getBigDecimal(1));
                result.setPayments(rs.getBigDecimal(2));
                result.setAccounts(rs.getBigDecimal(3));
                result.setCharges(rs.getBigDecimal(4));
                result.setYear(yy);
                result.setMonth(mm);
                rs.close();
            }
            else
            {
                rs.close();
                // The fallback compares yy*12+mm keys, so for month 1 it also finds December of
                // the previous year.
                ps = getContractBalancePS2;
                if (ps == null)
                {
                    ps = getContractBalancePS2 = con.prepareStatement(
                            "SELECT summa1, summa2, summa3, summa4, yy, mm FROM contract_balance WHERE cid=? AND ((yy*12) + mm)<=((?*12) + ?) ORDER BY yy DESC, mm DESC LIMIT 1");
                }
                ps.setInt(1, contractId);
                ps.setInt(2, yy);
                ps.setInt(3, mm);
                rs = ps.executeQuery();
                if (rs.next())
                {
                    result.setIncomingSaldo(rs.getBigDecimal(1));
                    result.setPayments(rs.getBigDecimal(2));
                    result.setAccounts(rs.getBigDecimal(3));
                    result.setCharges(rs.getBigDecimal(4));
                    result.setYear(rs.getInt(5));
                    result.setMonth(rs.getInt(6));
                }
                else
                {
                    result.setIncomingSaldo(BigDecimal.ZERO);
                    result.setPayments(BigDecimal.ZERO);
                    result.setAccounts(BigDecimal.ZERO);
                    result.setCharges(BigDecimal.ZERO);
                    result.setYear(yy);
                    result.setMonth(mm);
                }
                rs.close();
            }

            // The reserve is attached only when reserves are enabled and the requested month is
            // the current calendar month; Calendar months are 0-based, hence the +1.
            if (ReserveDao.flagReserve)
            {
                Calendar cal = Calendar.getInstance();
                if (cal.get(Calendar.YEAR) == yy && (cal.get(Calendar.MONTH) + 1) == mm)
                    result.setReserve(getReservDao().getReserveSum(contractId));
            }

            return result;
        }
        catch (SQLException ex)
        {
            throw new BGException(ex);
        }
    }

    /**
     * Returns the contract's balance rows from the period's start month to its end month, in date
     * order. A non-positive contract id gives an empty list. Database errors are printed rather
     * than thrown, and whatever was collected up to that point is returned.
     */
    public List<ContractBalance> getContractBalanceList(int contractId, Period period)
    {
        List<ContractBalance> list = new ArrayList<ContractBalance>();
        if (contractId < 1)
            return list;

        Calendar d0 = new GregorianCalendar();
        Calendar d1, d2;
        d1 = null;
        d2 = null;
        if (period != null)
        {
            d1 = period.getDateFromCalendar();
            d2 = period.getDateToCalendar();
        }
        // A missing period or missing bound defaults to the current date, so with no period only
        // the current month is read.
        if (d1 == null)
            d1 = (Calendar) d0.clone();
        if (d2 == null)
            d2 = (Calendar) d0.clone();

        int i = 1, y1, y2, m1, m2;
        y1 = d1.get(Calendar.YEAR);
        y2 = d2.get(Calendar.YEAR);
        m1 = d1.get(Calendar.MONTH) + 1;
        m2 = d2.get(Calendar.MONTH) + 1;

        // @formatter:off
        String query =
                "SELECT mm, yy, summa1, summa2, summa3, summa4 FROM contract_balance WHERE cid=? "
                + " AND ( ( yy>? AND yy<? ) OR ( yy=? AND yy<>? AND mm>=? ) OR ( yy<>? AND yy=? AND mm<=? ) OR ( yy=? AND yy=? AND mm>=? AND mm<=? ) ) "
                + " ORDER BY yy, mm";
        // @formatter:on
        try (PreparedStatement ps = con.prepareStatement(query))
        {
            // Binding follows the placeholder order of the four OR cases: years strictly between
            // the bounds; the start year, when it differs from the end year, from month m1; the
            // end year, when it differs, up to month m2; a single year from m1 to m2. Example:
            // month 11 of year Y to month 2 of year Y+1 selects Y/11, Y/12, (Y+1)/1 and (Y+1)/2.
            ps.setInt(i++, contractId);
            ps.setInt(i++, y1);
            ps.setInt(i++, y2);
            ps.setInt(i++, y1);
            ps.setInt(i++, y2);
            ps.setInt(i++, m1);
            ps.setInt(i++, y1);
            ps.setInt(i++, y2);
            ps.setInt(i++, m2);
            ps.setInt(i++, y1);
            ps.setInt(i++, y2);
            ps.setInt(i++, m1);
            ps.setInt(i++, m2);

            try (ResultSet rs = ps.executeQuery())
            {
                while (rs.next())
                {
                    ContractBalance balance = new ContractBalance();
                    balance.setIncomingSaldo(rs.getBigDecimal("summa1"));
                    balance.setPayments(rs.getBigDecimal("summa2"));
                    balance.setAccounts(rs.getBigDecimal("summa3"));
                    balance.setCharges(rs.getBigDecimal("summa4"));
                    balance.setYear(rs.getInt("yy"));
                    balance.setMonth(rs.getInt("mm"));
                    list.add(balance);
                }
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }

        return list;
    }

    private PreparedStatement getBalancePS1 = null, getBalancePS2 = null;

    /**
     * Returns the closing balance summa1+summa2-summa3-summa4 for the month. When the month has no
     * row, it uses the latest earlier month, and zero when there is none. Example: 100 incoming,
     * 50 payments, 30 accruals and 20 charges give 100.
     */
    public BigDecimal getBalance(int contractId, int yy, int mm) throws BGException
    {
        try
        {
            BigDecimal result = null;
            PreparedStatement ps = getBalancePS1;
            ResultSet rs;
            if (ps == null)
            {
                ps = getBalancePS1 = con.prepareStatement("SELECT summa1 + summa2 - summa3 - summa4 FROM contract_balance WHERE cid=? AND yy=? AND mm=?");
            }
            ps.setInt(1, contractId);
            ps.setInt(2, yy);
            ps.setInt(3, mm);
            rs = ps.executeQuery();
            if (rs.next())
            {
                result = rs.getBigDecimal(1);
                rs.close();
            }
            else
            {
                rs.close();
                ps = getBalancePS2;
                if (ps == null)
                {
                    ps = getBalancePS2 = con
                            .prepareStatement("SELECT summa1 + summa2 - summa3 - summa4 FROM contract_balance WHERE cid=? AND ((yy*12) + mm)<=((?*12) + ?) ORDER BY yy DESC, mm DESC LIMIT 1");
                }
                ps.setInt(1, contractId);
                ps.setInt(2, yy);
                ps.setInt(3, mm);
                rs = ps.executeQuery();
                if (rs.next())
                    result = rs.getBigDecimal(1);
                else
                    result = BigDecimal.ZERO;
                rs.close();
            }

            if (!ReserveDao.flagReserve)
                return result;

            Calendar cal = Calendar.getInstance();
            if (cal.get(Calendar.YEAR) != yy || (cal.get(Calendar.MONTH) + 1) != mm)
                return result;

            // For the current month with reserves on, the contract's reserved sum is subtracted,
            // so a balance of 100 with 15 reserved gives 85.
            return result.subtract(getReservDao().getReserveSum(contractId));
        }
        catch (SQLException ex)
        {
            throw new BGException(ex);
        }
    }

    /**
     * Overwrites the accrual for a service and month, inserting if the row is absent. Database
     * errors are passed on to the caller as SQLException.
     */
    public void setContractAccount(int cid, int yy, int mm, int serviceId, BigDecimal summa) throws SQLException
    {
        if (summa.scale() > 5)
        {
            throw new IllegalArgumentException("Only 5 scaled values!");
        }
        try
        {
            PreparedStatement ps = setAccountPS;
            if (ps == null)
            {
                ps = setAccountPS = con.prepareStatement("UPDATE contract_account SET summa=? WHERE cid=? AND sid=? AND yy=? AND mm=?");
            }
            ps.setBigDecimal(1, summa);
            ps.setInt(2, cid);
            ps.setInt(3, serviceId);
            ps.setInt(4, yy);
            ps.setInt(5, mm);
            if (ps.executeUpdate() == 0)
            {
                insertContractAccount(cid, yy, mm, serviceId, summa);
            }
        }
        catch (BGException ex)
        {
            // The BGException declared by insertContractAccount is rewrapped so this method throws
            // only SQLException.
            throw new SQLException(ex);
        }
    }

    /**
     * Closes each cached statement that was prepared and nulls its field, so the instance can
     * still be used afterwards and re-prepares statements on demand. Neither the connection nor
     * the ReserveDao is closed here, and a SQLException is logged instead of thrown.
     */
    @Override
    public void close()
    {
        try 
        {
            if (addAccountPS != null)
            {
                addAccountPS.close();
                addAccountPS = null;
            }
            if (setAccountPS != null)
            {
                setAccountPS.close();
                setAccountPS = null;
            }
            if (insertAccountPS != null)
            {
                insertAccountPS.close();
                insertAccountPS = null;
            }
            if (addBalanceAccountPS != null)
            {
                addBalanceAccountPS.close();
                addBalanceAccountPS = null;
            }
            if (getBalanceAccountPS != null)
            {
                getBalanceAccountPS.close();
                getBalanceAccountPS = null;
            }
            if (getBalancePS1 != null)
            {
                getBalancePS1.close();
                getBalancePS1 = null;
            }
            if (getBalancePS2 != null)
            {
                getBalancePS2.close();
                getBalancePS2 = null;
            }
            if (getContractBalancePS1 != null)
            {
                getContractBalancePS1.close();
                getContractBalancePS1 = null;
            }
            if (getContractBalancePS2 != null)
            {
                getContractBalancePS2.close();
                getContractBalancePS2 = null;
            }
            if (getIncomingSaldoPS != null)
            {
                getIncomingSaldoPS.close();
                getIncomingSaldoPS = null;
            }
            if (insertBalanceAccountPS != null)
            {
                insertBalanceAccountPS.close();
                insertBalanceAccountPS = null;
            }
            if (selectTransitBalanceToLastExistPS != null)
            {
                selectTransitBalanceToLastExistPS.close();
                selectTransitBalanceToLastExistPS = null;
            }
            if (updateBalanceAccountPS != null)
            {
                updateBalanceAccountPS.close();
                updateBalanceAccountPS = null;
            }
            if (updateTransitBalanceToLastExistPS != null)
            {
                updateTransitBalanceToLastExistPS.close();
                updateTransitBalanceToLastExistPS = null;
            }
        } 
        catch (SQLException ex)
        {
            getLogger().error(ex);
        }
    }

    /**
     * Lists the accrual rows of the contract, and of the related contracts that ContractUtils
     * selects from the members argument, for every month the period touches, and puts their total
     * in the result's sum. A null id string from ContractUtils gives an empty list with zero sum,
     * and a null period applies no month filter.
     */
    public SearchResult<ContractAccount> getContractAccountList(int contractId, Period period, int members) throws BGException
    {
        SearchResult<ContractAccount> searchResult = new SearchResult<>();
        List<ContractAccount> list = searchResult.getList();
        String cids = ContractUtils.getCidsStringForQuery(contractId, members, con);
        String whereBalanceAccount = "";
        // Each row's date is built from a copy of this calendar, fixed to day 1 of the current
        // month, so setting any month and year cannot roll over into the following month the way
        // day 31 would for February.
        Calendar baseDate = Calendar.getInstance();
        baseDate.set(Calendar.DAY_OF_MONTH, 1);
        TimeUtils.clear_HOUR_MIN_MIL_SEC(baseDate);

        if (cids == null)
        {
            searchResult.setSum(BigDecimal.ZERO);
            return searchResult;
        }

        // определение даты периода и наличие его слагаемой части в запросе
        if (period != null)
        {
            // Missing bounds default to the current moment. When the start equals or follows the
            // end, only the start's month is selected.
            Calendar date1 = period.getDateFromCalendar() != null ? period.getDateFromCalendar() : Calendar.getInstance();
            Calendar date2 = period.getDateToCalendar() != null ? period.getDateToCalendar() : Calendar.getInstance();
            String mmyy = "";
            if (date1.equals(date2) || date1.after(date2))
            {
                mmyy += (mmyy.equals("") ? "" : " OR ");
                mmyy += " ( yy=" + date1.get(Calendar.YEAR) + " AND mm=" + (date1.get(Calendar.MONTH) + 1) + " ) ";
            }
            else
            {
                // Walks month by month from the first day of the start month while it is not after
                // the end, so every month touched by the period is included. For example, from the
                // 15th of January to the 10th of March gives January, February and March.
                date1.set(Calendar.DAY_OF_MONTH, 1);
                TimeUtils.clear_HOUR_MIN_MIL_SEC(date1);
                while (!date1.after(date2))
                {
                    mmyy += (mmyy.equals("") ? "" : " OR ");
                    mmyy += " ( yy=" + date1.get(Calendar.YEAR) + " AND mm=" + (date1.get(Calendar.MONTH) + 1) + " ) ";
                    date1.add(Calendar.MONTH, 1);
                }
            }

            if (Utils.notEmptyString(mmyy))
                whereBalanceAccount = " AND ( " + mmyy + " )";
        }

        // @formatter:off
        String query = 
                "SELECT * FROM " + TABLE_CONTRACT_ACCOUNT + " AS ac"
                + " WHERE cid IN (" + cids + ")" + whereBalanceAccount
                + " ORDER BY yy, mm";
        // @formatter:on
        try (PreparedStatement ps = con.prepareStatement(query); ResultSet rs = ps.executeQuery())
        {
            BigDecimal all = BigDecimal.ZERO;
            while (rs.next())
            {
                BigDecimal sum = rs.getBigDecimal("summa");
                
                Calendar date = (Calendar) baseDate.clone();
                date.set(Calendar.MONTH, rs.getInt("mm") - 1);
                date.set(Calendar.YEAR, rs.getInt("yy"));

                list.add(new ContractAccount(rs.getInt("cid"), date.getTime(), sum, rs.getInt("sid")));

                all = all.add(sum);
            }
            searchResult.setSum(all);
        }
        catch (SQLException e)
        {
            throw new BGException(e);
        }
        
        return searchResult;
    }
    
    /**
     * Fills the caller's SearchResult with the detail rows of one contract and service whose
     * validity overlaps the result's period. A row matches when it starts on or before the period
     * end and ends strictly after the period start; a NULL date on either side is treated as open.
     * Rows are appended to the existing list, and the sum is set to their total.
     */
    public void getContractAccountDetailList(SearchResult<ContractAccountDetail> searchResult, int contractId, int serviceId) throws BGException
    {
        Period period = searchResult.getPeriod();
        List<ContractAccountDetail> list = searchResult.getList();

        // @formatter:off
        String query =
                "SELECT * FROM " + TABLE_CONTRACT_ACCOUNT_DETAIL + " AS ac"
                + " WHERE contract_id=? AND service_id=? AND ( date_from IS NULL OR date_from<=? ) AND ( date_to IS NULL OR date_to>? )"
                + " ORDER BY date_from, date_to";
        // @formatter:on
        try (PreparedStatement ps = con.prepareStatement(query))
        {
            ps.setInt(1, contractId);
            ps.setInt(2, serviceId);
            // The period end is bound to the date_from test and the period start to the date_to
            // test, which is what makes this an overlap check: a row whose date_to equals the
            // period start does not match.
            ps.setTimestamp(3, TimeUtils.convertLocalDateToTimestamp(period != null ? period.getLocalDateTo() : null));
            ps.setTimestamp(4, TimeUtils.convertLocalDateToTimestamp(period != null ? period.getLocalDateFrom() : null));

            try (ResultSet rs = ps.executeQuery())
            {
                BigDecimal sum = BigDecimal.ZERO;
                while (rs.next())
                {
                    ContractAccountDetail contractAccountDetail = ContractAccountDetail.builder()
                            .setContractId(contractId)
                            .setObjectId(rs.getInt("object_id"))
                            .setServiceId(serviceId)
                            .setEntityModuleId(rs.getInt("entity_module_id"))
                            .setEntityId(rs.getInt("entity_id"))
                            .setEntityTitle(rs.getString("entity_title"))
                            .setPeriod(new Period(rs.getTimestamp("date_from"), rs.getTimestamp("date_to")))
                            .setComment(rs.getString("comment"))
                            .setCost(rs.getBigDecimal("cost"))
                            .setAmount(rs.getBigDecimal("amount"))
                            .setSum(rs.getBigDecimal("sum"))
                            .build();

                    list.add(contractAccountDetail);

                    sum = sum.add(contractAccountDetail.getSum());
                }
                searchResult.setSum(sum);
            }
        }
        catch (SQLException e)
        {
            throw new BGException(e);
        }
    }
    
    /**
     * Inserts each detail row with the MySQL INSERT ... SET form, reusing one statement for all
     * rows. A null comment is stored as an empty string, a null cost as zero and a null amount as
     * one. Any exception is logged and wrapped, and rows inserted before it are not undone here.
     */
    public void addContractAccountDetail(List<ContractAccountDetail> accountDetails) throws BGException
    {
        String sql = "INSERT INTO " + TABLE_CONTRACT_ACCOUNT_DETAIL
                + " SET contract_id=?, object_id=?, service_id=?, entity_module_id=?, entity_id=?, entity_title=?, date_from=?, date_to=?, comment=?, cost=?, amount=?, sum=?";
        try (PreparedStatement psInsert = con.prepareStatement(sql))
        {
            for (ContractAccountDetail contractAccountDetail : accountDetails)
            {
                // Rows with no sum or a zero sum are not stored at all.
                if (contractAccountDetail.getSum() == null || contractAccountDetail.getSum().compareTo(BigDecimal.ZERO) == 0)
                    continue;

                if (getLogger().isTraceEnabled())
                    getLogger().trace("Save accountDetail: {}", contractAccountDetail);

                Period period = contractAccountDetail.getPeriod();

                int parameterIndex = 1;
                psInsert.setInt(parameterIndex++, contractAccountDetail.getContractId());
                psInsert.setInt(parameterIndex++, contractAccountDetail.getObjectId());
                psInsert.setInt(parameterIndex++, contractAccountDetail.getServiceId());
                psInsert.setInt(parameterIndex++, contractAccountDetail.getEntityModuleId());
                psInsert.setInt(parameterIndex++, contractAccountDetail.getEntityId());
                psInsert.setString(parameterIndex++, contractAccountDetail.getEntityTitle());
                psInsert.setTimestamp(parameterIndex++, TimeUtils.convertDateToTimestamp(period.getDateFrom()));
                psInsert.setTimestamp(parameterIndex++, TimeUtils.convertDateToTimestamp(period.getDateTo()));
                psInsert.setString(parameterIndex++, contractAccountDetail.getComment() != null ? contractAccountDetail.getComment() : "");
                psInsert.setBigDecimal(parameterIndex++, contractAccountDetail.getCost() != null ? contractAccountDetail.getCost() : BigDecimal.ZERO);
                psInsert.setBigDecimal(parameterIndex++, contractAccountDetail.getAmount() != null ? contractAccountDetail.getAmount() : BigDecimal.ONE);
                psInsert.setBigDecimal(parameterIndex++, contractAccountDetail.getSum() != null ? contractAccountDetail.getSum() : BigDecimal.ZERO);
                psInsert.executeUpdate();
            }
        }
        catch (Exception ex)
        {
            getLogger().error(ex);
            throw new BGException(ex);
        }
    }
    
    /**
     * Deletes the contract's detail rows for the listed services whose date_from falls in the
     * month, whatever their date_to. The window runs from day 1 up to, but not including, day 1 of
     * the next month, so for month 12 it ends at day 1 of January of the following year.
     */
    public void removeContractAccountDetail(int contractId, int year, int month, Set<Integer> serviceIds) throws SQLException
    {
        LocalDate dateFrom = LocalDate.of(year, month, 1);
        LocalDate dateTo = dateFrom.plusMonths(1);
        
        // @formatter:off
        String queryDelete = 
                "DELETE FROM " + TABLE_CONTRACT_ACCOUNT_DETAIL
                + " WHERE contract_id=? AND date_from>=? AND date_from<? AND service_id IN ( " + Utils.toString(serviceIds) + " )";
        // @formatter:on
        
        try (PreparedStatement psDelete = con.prepareStatement(queryDelete))
        {
            psDelete.setInt(1, contractId);
            psDelete.setTimestamp(2, TimeUtils.convertLocalDateToTimestamp(dateFrom));
            psDelete.setTimestamp(3, TimeUtils.convertLocalDateToTimestamp(dateTo));
            psDelete.executeUpdate();
        }
    }

    /*
     * Удаляем записи, срок которых истёк (по умолчанию старше 365 дней)
     */
    public void cleanContractAccountDetail() throws BGException
    {
        // Rows whose date_from lies more than this many days before the database's current date
        // are deleted, with 365 days when the setup key is absent; DATE_SUB and CURDATE are
        // evaluated by MySQL.
        int days = Setup.getSetup().getInt("contract.account.detail.remove.day", 365);
        
        // @formatter:off
        String queryDelete = "DELETE FROM " + TABLE_CONTRACT_ACCOUNT_DETAIL
                + " WHERE date_from<DATE_SUB( CURDATE(), INTERVAL ? DAY)";
        // @formatter:on
        try (PreparedStatement psDelete = con.prepareStatement(queryDelete))
        {
            psDelete.setInt(1, days);
            psDelete.executeUpdate();
        }
        catch (Exception ex)
        {
            throw new BGException(ex);
        }
    }
    
    /**
     * Deletes the contract's accruals for one month and the services in the comma-separated sids.
     * toIdList turns sids into integers, so a non-numeric entry fails with NumberFormatException
     * before the statement is prepared.
     */
    public void removeContractAccount(int cid, int yy, int mm, String sids) throws SQLException
    {
        String query = "DELETE FROM " + TABLE_CONTRACT_ACCOUNT + " WHERE cid=? AND yy=? AND mm=? AND sid IN (" + toIdList(sids) + ") ";

        try (PreparedStatement delAccountPS = con.prepareStatement(query))
        {
            delAccountPS.setInt(1, cid);
            delAccountPS.setInt(2, yy);
            delAccountPS.setInt(3, mm);
            delAccountPS.executeUpdate();
        }
    }

    
    /**
     * Очистка начислений за определённый период
     * @param yy Год
     * @param mm Месяц
     * @param cids Список договоров для очистки. Если список пуст, то очистка выполняется по всем договорам.
     * @param sids Список услуг для очистки
     * @param groupMask Маска группы договора. Если не больше 0, маска не применяется
     * @throws BGException
     */
    public void removeContractAccount(int yy, int mm, Set<Integer> cids, String sids, long groupMask) throws BGException
    {
        // A blank service list is rejected, so this delete always carries a service filter.
        if (Utils.isBlankString(sids))
            throw new BGException(" sids is empty ");
        
        String sql = "DELETE FROM " + TABLE_CONTRACT_ACCOUNT;
        
        // With a positive mask, the MySQL multi-table form DELETE FROM t USING t LEFT JOIN
        // contract is used so the contract's gr column can be tested; only contract_account rows
        // are deleted.
        if (groupMask > 0)
            sql += " USING " + TABLE_CONTRACT_ACCOUNT + " LEFT JOIN contract ON contract.id" + " = " + TABLE_CONTRACT_ACCOUNT + ".cid";
        
        sql += " WHERE yy=? AND mm=? AND sid IN (" + toIdList(sids) + ") ";
        
        if (Utils.notEmptyCollection(cids))
            sql += " AND cid IN (" + Utils.toString(cids) + ")";
        
        // A row stays in the delete when its contract's gr shares at least one bit with the mask:
        // mask 6 matches gr 2, 4 or 7 but not 1 or 8. Accruals without a matching contract have a
        // NULL gr and are kept.
        if (groupMask > 0)
            sql += " AND contract.gr & " + groupMask + " > 0  ";

        try (PreparedStatement delAccountPS = con.prepareStatement(sql))
        {
            delAccountPS.setInt(1, yy);
            delAccountPS.setInt(2, mm);
            delAccountPS.executeUpdate();
        }
        catch (SQLException e)
        {
            throw new BGException(e);
        }
    }

    /**
     * Очистка сумм начислений по услугам - удаляем записи из contract_account.
     * 
     * @param yy год
     * @param mm месяц
     * @param contractIds список договоров для которых выполняется очистка
     * @param contractLabelIds список меток оговоров 
     * @param sidList список услуг для которых надо убрать начисления
     * @throws BGException
     */
    public void accountClear(int yy, int mm, List<Integer> contractIds, List<Integer> contractLabelIds, String sidList) throws BGException
    {
        // сумы начислений от услуг
        String queryDelete = "DELETE FROM " + TABLE_CONTRACT_ACCOUNT + " WHERE sid IN ( " + toIdList(sidList) + " ) AND yy=? AND mm=?";

        //если список договоров указан, то удаляем начисления только у этих договоров.
        if (!contractIds.isEmpty())
        {
            queryDelete += " AND cid IN ( " + Utils.toString(contractIds) + " )";
        }

        // An empty list adds no condition. When both lists are given, the conditions are joined
        // with AND, so only listed contracts that also carry one of the labels are cleared.
        if (!contractLabelIds.isEmpty())
        {
            queryDelete += " AND cid IN (SELECT cll.contract_id FROM contract_label_link AS cll WHERE label_id IN ( "
                    + Utils.toString(contractLabelIds) + " ))";
        }

        try (PreparedStatement psDelete = con.prepareStatement(queryDelete))
        {
            psDelete.setInt(1, yy);
            psDelete.setInt(2, mm);
            psDelete.executeUpdate();
        }
        catch (Exception ex)
        {
            throw new BGException(ex);
        }
    }
    
    /**
     * Удаляем записи детализации начислений.
     * 
     * @param yy год
     * @param mm месяц. 
     * @param contractIds список договоров для которых выполняется очистка
     * @param contractLabelIds список меток оговоров 
     * @param sidList список услуг для очистки
     * @throws BGException
     */
    public void accountDetailClear(int yy, int mm, List<Integer> contractIds, List<Integer> contractLabelIds, String sidList) throws BGException
    {
        // детализация начислений от услуг
        String queryDelete = "DELETE FROM `" + TABLE_CONTRACT_ACCOUNT_DETAIL + "` WHERE service_id IN ( " + toIdList(sidList) + " ) AND date_from>=? AND date_to<=? ";

        //если список договоров указан, то удаляем детализацию только у этих договоров.
        if (!contractIds.isEmpty())
        {
            queryDelete += " AND contract_id IN ( " + Utils.toString(contractIds) + " )";
        }

        // The contract and label conditions combine exactly as in accountClear.
        if (!contractLabelIds.isEmpty())
        {
            queryDelete += " AND contract_id IN (SELECT cll.contract_id FROM contract_label_link AS cll WHERE label_id IN ( "
                    + Utils.toString(contractLabelIds) + " ))";
        }

        try (PreparedStatement psDelete = con.prepareStatement(queryDelete))
        {
            // The window runs from day 1 to the last day of the month, for example day 30 of a
            // 30-day month. A row is deleted only when both date_from and date_to fall inside it,
            // so rows ending after the last day's timestamp, or with a NULL date_to, remain.
            LocalDate localDate = LocalDate.of(yy, mm, 1);
            psDelete.setTimestamp(1, TimeUtils.convertLocalDateToTimestamp(localDate));
            localDate = localDate.withDayOfMonth(localDate.lengthOfMonth());
            psDelete.setTimestamp(2, TimeUtils.convertLocalDateToTimestamp(localDate));
            psDelete.executeUpdate();
        }
        catch (Exception ex)
        {
            throw new BGException(ex);
        }
    }

    /**
     * Turns a comma-separated id string into integer literals for an SQL IN clause. Entries are
     * trimmed, empty ones skipped and each is parsed with Integer.parseInt, so "3, 5,,7" becomes
     * "3,5,7" and a non-numeric entry throws NumberFormatException. A null input becomes the
     * literal NULL, and IN (NULL) matches no row.
     */
    private static String toIdList(String ids)
    {
        if (ids == null)
            return "NULL";

        StringBuilder result = new StringBuilder();
        for (String id : ids.split(","))
        {
            String value = id.trim();
            if (value.isEmpty())
                continue;
            if (result.length() > 0)
                result.append(',');
            result.append(Integer.parseInt(value));
        }
        return result.toString();
    }
}
