/*
 * Maintains the monthly balance rows of contracts in the contract_balance table and reads balances
 * back from them. A row for a contract, year and month holds an incoming carry (summa1), the
 * month's payment total (summa2), account total (summa3) and charge total (summa4), and the
 * outgoing balance is summa1 + summa2 - summa3 - summa4. Writers recompute one or more of these
 * totals from contract_payment, contract_charge or contract_account, create a missing row with the
 * previous month's outgoing balance as its carry, then rewrite the carry of every later existing
 * row in month order. Reads of a contract that depends on a super contract go through the super's
 * rows, and updateBalance and setBalanceFromAccount refresh the super after such a contract. Apart
 * from the queries of setAccount, which use the connection passed to it, work runs on the
 * constructor's connection and on two DAOs created lazily over it.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.server.util;

import seltevo.billing.server.contract.bean.ContractManager;
import seltevo.billing.server.contract.bean.ContractUtils;
import seltevo.billing.server.contract.bean.CostSum;
import seltevo.billing.server.contract.bean.ServiceCostCache;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.bean.ReserveDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.event.ContractBalanceChangedEvent;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.event.PoolEventPublisher;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

/**
 * Keeps no state besides the connection and the lazily created DAOs, so one instance can serve
 * many contracts; close releases those DAOs but leaves the connection open for its owner.
 */
public class BalanceUtils implements AutoCloseable
{
    /**
     * Used only for event publish failures and close failures; the other failures in this class
     * are printed with printStackTrace instead.
     */
    private static final Logger log = LogManager.getLogger();

    /**
     * Spliced into most queries, but the SQL in updateBalance and the public setBalanceFromAccount
     * spells the table name out literally, so a rename must touch both.
     */
    private static final String TABLE_CONTRACT_BALANCE = "contract_balance";

    /**
     * Shared by every query here and by both DAOs; close does not close it.
     */
    private Connection con = null;

    /**
     * Created on first use by getContractDao and closed in close; stays null if no contract lookup
     * ever happens.
     */
    private ContractDao contractDao;
    private ReserveDao reserveDao;

    public BalanceUtils( Connection con )
    {
        this.con = con;
    }

    /**
     * Builds the contract DAO once on the shared connection and hands back the same instance on
     * later calls.
     */
    private ContractDao getContractDao()
    {
        if( contractDao == null )
        {
            contractDao = new ContractDao( con, 0 );
        }
        return contractDao;
    }

    /**
     * Builds the reserve DAO once on the shared connection; only balance reads with reserves reach
     * it.
     */
    private ReserveDao getReserveDao()
    {
        if( reserveDao == null )
        {
            reserveDao = new ReserveDao( con );
        }
        return reserveDao;
    }

    /**
     * Returns the month's carry plus its payments, without accounts, charges or reserves; when the
     * month has no row, the fallback is the full outgoing balance of the latest earlier row. A
     * failed contract lookup prints the trace and yields zero.
     */
    public BigDecimal getSaldo( Date time, int contractId )
    {
        try
        {
            return getBalance( TimeUtils.convertDateToLocalDate( time ), contractId, "summa1 + summa2", "summa1 + summa2 - summa3 - summa4", false );
        }
        catch( BGException e )
        {
            e.printStackTrace();
            return BigDecimal.ZERO;
        }
    }

    /**
     * Подсчет баланса договора на указанную дату с учетом зарезервированных сумм.
     * В случае отсутствия данных на указанную дату, данные берутся из ближайшего месяца до неё
     */
    public BigDecimal getBalance( Date time, int cid )
    {
        // Only the year and month of the date select the row; the day and time of day play no
        // part.
        return getBalance( TimeUtils.convertDateToLocalDate( time ), cid );
    }

    /**
     * Подсчет баланса договора на указанную дату с учетом зарезервированных сумм.
     * В случае отсутствия данных на указанную дату, данные берутся из ближайшего месяца до неё
     */
    public BigDecimal getBalance( LocalDate localDate, int cid )
    {
        try
        {
            // Both expressions are the full outgoing balance, so a month without a row gets the
            // outgoing balance of the latest earlier month, and the reserve step is then applied
            // to that figure.
            return getBalance( localDate, cid, "summa1 + summa2 - summa3 - summa4", "summa1 + summa2 - summa3 - summa4", true );
        }
        catch( BGException e )
        {
            e.printStackTrace();
            return BigDecimal.ZERO;
        }
    }

    /**
     * Подсчет выходящего баланса договора за период с учетом зарезервированных сумм.
     */
    public BigDecimal getBalanceOut( Date time, int cid )
    {
        try
        {
            // Gives the same figure as getBalance(LocalDate, int), but the contract is fetched
            // here and handed straight to the row lookup instead of going through the int
            // overload.
            return getBalance( TimeUtils.convertDateToLocalDate( time ),
                getContractDao().get( cid ),
                "summa1 + summa2 - summa3 - summa4",
                "summa1 + summa2 - summa3 - summa4",
                true );
        }
        catch( BGException e )
        {
            e.printStackTrace();
            return BigDecimal.ZERO;
        }
    }

    /**
     * Подсчет выходящего баланса договора за период с учетом зарезервированных сумм.
     */
    public BigDecimal getBalance( Date time, Contract contract )
    {
        // Takes an already loaded contract, so no DAO lookup happens; no BGException is declared
        // because the row lookup catches its own failures.
        return getBalance( TimeUtils.convertDateToLocalDate( time ), contract, "summa1 + summa2 - summa3 - summa4", "summa1 + summa2 - summa3 - summa4", true );
    }

    /**
     * Подсчет входящего баланса договора на выбранный период.
     * Зарезервированные средства не учитываются.
     */
    public BigDecimal getBalanceSumma1( Date time, int cid )
    {
        try
        {
            // Reads only summa1, the carry into the month, so that month's payments, accounts and
            // charges are left out; the fallback still uses the earlier month's outgoing balance,
            // which is exactly what would be carried forward.
            return getBalance( TimeUtils.convertDateToLocalDate( time ), cid, "summa1", "summa1 + summa2 - summa3 - summa4", false );
        }
        catch( BGException e )
        {
            e.printStackTrace();
            return BigDecimal.ZERO;
        }
    }

    /**
     * Подсчет баланса договора на определенный период.
     * При withReserve=false резервы не учитываются
     */
    private BigDecimal getBalance( LocalDate localDate, int cid, String selectEquation, String selectFromPrevMonth, boolean withReserve )
        throws BGException
    {
        // An unknown contract id gives zero rather than an exception.
        Contract contract = getContractDao().get( cid );
        if( contract == null )
        {
            return BigDecimal.ZERO;
        }
        return getBalance( localDate, contract, selectEquation, selectFromPrevMonth, withReserve );
    }

    private BigDecimal getBalance( LocalDate localDate, Contract contract, String selectEquation, String selectFromPrevMonth, boolean withReserve )
    {
        // Zero is returned when neither the month nor any earlier month has a row, and also when a
        // query fails before any value is read.
        BigDecimal summa = BigDecimal.ZERO;
        // если договор подсеть
        int cid = contract.isDependSub() ? contract.getSuperCid() : contract.getId();
        // A dependent sub contract is read through its super contract's id, while the reserve step
        // below still receives the original contract.
        try
        {
            // пытаемся получить данные из месяца запроса
            String query =  "SELECT " + selectEquation + " FROM " + TABLE_CONTRACT_BALANCE + " WHERE cid=? AND yy=? AND mm=?";

            // The select expression is spliced into the SQL text, so callers pass only the fixed
            // column expressions written in this class.
            PreparedStatement ps = con.prepareStatement( query );
            ps.setInt( 1, cid );
            ps.setInt( 2, localDate.getYear() );
            ps.setInt( 3, localDate.getMonthValue() );

            ResultSet rs = ps.executeQuery();
            // Only the first matching row is read; (cid, yy, mm) is treated as identifying one
            // row.
            if( rs.next() )
            {
                // есть запись за месяц запроса
                summa = rs.getBigDecimal( 1 );
            }
            else
            {
                // пытаемся получить данные из ближайшего месяца не позднее месяца запроса
                ps.close();

                // yy*12 + mm maps a year and month onto one increasing number, so December of year
                // Y is Y*12+12 and January of Y+1 is Y*12+13. The exact month already missed
                // above, so this picks the latest earlier row, or nothing when the contract has no
                // rows up to that month.
                query = "SELECT " + selectFromPrevMonth + " FROM " + TABLE_CONTRACT_BALANCE +
                        " WHERE cid=? AND ((yy*12) + mm)<=((?*12) + ?)" +
                        " ORDER BY yy DESC, mm DESC LIMIT 1";
                ps = con.prepareStatement( query );

                ps.setInt( 1, cid );
                ps.setInt( 2, localDate.getYear() );
                ps.setInt( 3, localDate.getMonthValue() );

                rs = ps.executeQuery();
                if( rs.next() )
                {
                    // есть баланс за прошлый месяц, возьмем из него выходящий баланс
                    summa = rs.getBigDecimal( 1 );
                }
            }

            rs.close();
            ps.close();

            // Without reserves the stored figure goes back as is; with them, ReserveDao adjusts it
            // for the original contract and the requested date.
            if( !withReserve )
            {
                return summa;
            }

            return getReserveDao().getBalanceWithReserve(
                contract,
                summa,
                localDate );
        }
        catch( Exception ex )
        {
            // Any failure, including one in the reserve step, is printed and the last value read
            // is returned without the reserve adjustment.
            ex.printStackTrace();
        }
        return summa;
    }

    /**
     * Stores a service's account amount for a contract and month, overwriting the amount when the
     * key already exists. The positional VALUES list relies on the table's columns being yy, mm,
     * cid, sid, summa in that order. contract_balance is left alone; summa3 has to be refreshed
     * separately.
     */
    public void setContractAccount( int cid, LocalDate time, int sid, BigDecimal summa )
        throws BGException
    {
        String query = "INSERT INTO contract_account VALUES ( ?, ?, ?, ?, ? )" +
                       " ON DUPLICATE KEY UPDATE summa=?";

        try(PreparedStatement ps = con.prepareStatement( query ))
        {
            ps.setInt( 1, time.getYear() );
            ps.setInt( 2, time.getMonthValue() );
            ps.setInt( 3, cid );
            ps.setInt( 4, sid );
            ps.setBigDecimal( 5, summa );
            ps.setBigDecimal( 6, summa );
            ps.executeUpdate();
        }
        catch( Exception ex )
        {
            throw new BGException( ex );
        }
    }

    /**
     * Increments a stored amount; when no row matched, the addend becomes the new amount through
     * setContractAccount, so adding 10 to a missing row stores 10. Any failure, from either
     * statement, is wrapped in BGException.
     */
    public void addContractAccount( int cid, LocalDate time, int sid, BigDecimal addSum )
        throws BGException
    {
        String query = "UPDATE contract_account SET summa=summa+? WHERE cid=? AND sid=? AND yy=? AND mm=?";

        try (PreparedStatement ps = con.prepareStatement( query ))
        {
            ps.setBigDecimal( 1, addSum );
            ps.setInt( 2, cid );
            ps.setInt( 3, sid );
            ps.setInt( 4, time.getYear() );
            ps.setInt( 5, time.getMonthValue() );
            if( ps.executeUpdate() == 0 )
            {
                setContractAccount( cid, time, sid, addSum );
            }
        }
        catch( Exception ex )
        {
            throw new BGException( ex );
        }
    }

    /**
     * add summa to contract_balance.summa3 for the month of time
     *
     * @param contract
     * @param time
     * @param summa
     */
    public void addBalanceAccount( seltevo.billing.server.contract.bean.Contract contract, Calendar time, BigDecimal summa )
        throws BGException
    {
        // For a sub contract the same amount goes onto both its own row and its super contract's
        // row, so the IN list must hit exactly two rows; any other contract must hit one.
        String query = "UPDATE " + TABLE_CONTRACT_BALANCE + " SET summa3=summa3+? WHERE yy=? AND mm=? AND cid" +
            ( contract.isSub() ?
                " IN (?, ?)"
                :
                "=?" );

        try (PreparedStatement ps = con.prepareStatement( query ))
        {
            int mustUpdateCount = 1;
            int index = 1;

            ps.setBigDecimal( index++, summa );
            ps.setInt( index++, time.get( Calendar.YEAR ) );
            // Calendar.MONTH counts from zero, hence the +1 to match the 1-based mm column; the
            // same conversion recurs wherever a Calendar is bound.
            ps.setInt( index++, time.get( Calendar.MONTH ) + 1 );
            ps.setInt( index++, contract.getId() );
            if( contract.isSub() )
            {
                mustUpdateCount = 2;
                ps.setInt( index++, contract.getSuperId() );
            }

            // A row count below the expected one means a balance row is missing, so summa3 of the
            // contract is rebuilt from its contract_account amounts, which also creates the row
            // and reruns the carry. For example, a sub whose super has no row for the month
            // updates 1 of 2 rows and takes this path.
            int updateCount = ps.executeUpdate();
            if( updateCount != mustUpdateCount )
            {
                setBalanceFromAccount( contract, time );
            }
        }
        catch( Exception ex )
        {
            throw new BGException( ex );
        }
    }

    /**
     * Дополняет до актуальной даты базу по переносу данных по указанному лиц. счету
     * @param cid лицевой счет
     * @param time дата вычисления текущего месяца
     */
    @Deprecated
    public void transitBalanceToCurdate1( int cid, Calendar time )
    {
        // Walks month by month from the month of time while it lies before the first day of the
        // current month, carrying each month's outgoing balance into the following month; time is
        // cloned first so the caller's calendar does not move.
        Calendar earlyPeriod = new GregorianCalendar();
        earlyPeriod.set( Calendar.DAY_OF_MONTH, 1 );

        time = (Calendar)time.clone();
        time.set( Calendar.DAY_OF_MONTH, 1 );
        while( TimeUtils.dateBefore( time, earlyPeriod ) )
        {
            transitBalance( cid, time );
            time.add( Calendar.MONTH, 1 );
        }
    }

    /**
     * Пересчитывает входящий остаток (summa1) всех существующих записей после указанного месяца
     * @param cid лицевой счет
     * @param time дата вычисления текущего периода
     */
    private void transitBalanceToLastExist( int cid, Calendar time )
    {
        // Collects every existing month strictly after the given one in ascending order; (yy=Y AND
        // mm>M) OR yy>Y is the same test as yy*12+mm > Y*12+M.
        List<Calendar> list = new ArrayList<>();
        String query = "SELECT yy, mm FROM " + TABLE_CONTRACT_BALANCE + " WHERE cid=? AND ( (yy=? AND mm>?) OR yy>? ) ORDER BY yy, mm";
        try( PreparedStatement ps = con.prepareStatement( query ) )
        {
            int index = 1;

            ps.setInt( index++, cid );

            ps.setInt( index++, time.get( Calendar.YEAR ) );
            ps.setInt( index++, time.get( Calendar.MONTH ) + 1 );

            ps.setInt( index++, time.get( Calendar.YEAR ) );

            try( ResultSet rs = ps.executeQuery() )
            {
                while( rs.next() )
                {
                    // Each month is kept as its first day, with the 1-based mm turned back into
                    // the zero-based Calendar month.
                    list.add( new GregorianCalendar( rs.getInt( 1 ), rs.getInt( 2 ) - 1, 1 ) );
                }
            }
        }
        catch( Exception ex )
        {
            // A failure here leaves the list short or empty, so the loop below rewrites fewer
            // months or none.
            ex.printStackTrace();
        }

        // Outgoing balance of the nearest row strictly before a given month, used as that month's
        // new carry.
        String querySelect = "SELECT summa1 + summa2 - summa3 - summa4" +
            " FROM " + TABLE_CONTRACT_BALANCE + " WHERE cid=? AND ( yy<? OR ( yy=? AND mm<? ) ) ORDER BY yy DESC, mm DESC LIMIT 1";

        String queryUpdate = "UPDATE " + TABLE_CONTRACT_BALANCE + " SET summa1=?" +
            " WHERE cid=? AND yy=? AND mm=?";

        try( PreparedStatement psSelect = con.prepareStatement( querySelect ) )
        {
            try( PreparedStatement psUpdate = con.prepareStatement( queryUpdate ) )
            {
                BigDecimal summa = BigDecimal.ZERO;

                // Ascending order is required: each update changes a row's carry and thus its
                // outgoing balance, which the next iteration reads as the nearest earlier row.
                // With rows for months 3, 5 and 6 after month 2, month 3 gets month 2's outgoing
                // balance, month 5 gets month 3's new one, month 6 gets month 5's.
                for( Calendar cal : list )
                {
                    int index = 1;

                    int yy = cal.get( Calendar.YEAR );
                    int mm = cal.get( Calendar.MONTH ) + 1;

                    psSelect.setInt( index++, cid );
                    psSelect.setInt( index++, yy );
                    psSelect.setInt( index++, yy );
                    psSelect.setInt( index++, mm );

                    try( ResultSet rs = psSelect.executeQuery() )
                    {
                        // If no earlier row exists, the value from the previous iteration, zero at
                        // first, is written.
                        if( rs.next() )
                        {
                            summa = rs.getBigDecimal( 1 );
                        }
                    }

                    index = 1;
                    psUpdate.setBigDecimal( index++, summa );
                    psUpdate.setInt( index++, cid );
                    psUpdate.setInt( index++, yy );
                    psUpdate.setInt( index++, mm );
                    psUpdate.executeUpdate();
                }
            }
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
        }
    }

    /**
     * Carries the outgoing balance out of the month of t into summa1 of the following month: reads
     * the latest row at or before t's month, then updates or creates the next month's row. For t
     * in month 12 of year Y the read bound is Y*12+12 and the written row is month 1 of Y+1,
     * because Calendar.add rolls the year.
     */
    private void transitBalance( int cid, Calendar t )
    {
        // Преобразуем полученную на входе дату в месяца и года для дальнейших вычислений
        Calendar time = (Calendar)t.clone();
        // Stays zero when the contract has no row up to t's month, so the next month then starts
        // with a zero carry.
        BigDecimal summa = BigDecimal.ZERO;;

        int yy = time.get( Calendar.YEAR );
        int mm = time.get( Calendar.MONTH ) + 1;

        // получаем входящий перенос из базы
        String query = "SELECT summa1 + summa2 - summa3 - summa4" +
                            " FROM " + TABLE_CONTRACT_BALANCE + " WHERE cid=? AND yy*12 + mm<=?" +
                            " ORDER BY yy*12 + mm DESC LIMIT 1";
        try( PreparedStatement ps = con.prepareStatement( query ) )
        {
            ps.setInt( 1, cid );
            ps.setInt( 2, yy * 12 + mm );
            try( ResultSet rs = ps.executeQuery() )
            {
                if( rs.next() )
                {
                    // если за предыдущие месяцы были изменения в счете,
                    // то их баланс будет включен в переносимый
                    summa = summa.add( rs.getBigDecimal( 1 ) );
                }
            }
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
        }

        time.add( Calendar.MONTH, 1 );
        // Remains false if the update throws, so a failed update never leads to an insert.
        boolean insert = false;

        yy = time.get( Calendar.YEAR );
        mm = time.get( Calendar.MONTH ) + 1;

        //Запрос, обновляющий состояние счета
        query = "UPDATE " + TABLE_CONTRACT_BALANCE + " SET summa1=? WHERE cid=? AND yy=? AND mm=?";
        try( PreparedStatement ps = con.prepareStatement( query ) )
        {
            ps.setBigDecimal( 1, summa );
            ps.setInt( 2, cid );
            ps.setInt( 3, yy );
            ps.setInt( 4, mm );

            // если обновлений в этом счете не было, то необходимо его создать
            insert = ps.executeUpdate() == 0;
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
        }

        if( insert )
        {
            //Запрос на вставку записи баланса
            query = "INSERT INTO " + TABLE_CONTRACT_BALANCE + " SET yy=?, mm=?, cid=?, summa1=?, summa2=0, summa3=0, summa4=0";
            // A new row starts with the carried summa1 and zero totals; its own totals are filled
            // by whichever caller runs afterwards.
            try( PreparedStatement ps = con.prepareStatement( query ) )
            {
                ps.setInt( 1, yy );
                ps.setInt( 2, mm );
                ps.setInt( 3, cid );
                ps.setBigDecimal( 4, summa );

                ps.executeUpdate();
            }
            catch( Exception ex )
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * True when the month's row has a positive payment, account or charge total; a carry alone
     * does not count, and neither do totals below zero. A failed query yields false.
     */
    public boolean wasMoveByAccount( Calendar time, int cid )
    {
        boolean result = false;
        String query = "SELECT * FROM " + TABLE_CONTRACT_BALANCE + " WHERE cid=? AND yy=? AND mm=? AND ( summa2>0 OR summa3>0 OR summa4>0 )";
        try( PreparedStatement ps = con.prepareStatement( query ) )
        {
            ps.setInt( 1, cid );
            ps.setInt( 2, time.get( Calendar.YEAR ) );
            ps.setInt( 3, time.get( Calendar.MONTH ) + 1 );
            result = ps.executeQuery().next();
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Обновление состояния счета договора: сбор поступлений, начислений и
     * платежного состояния за месяц указанной даты.
     */
    public void updateBalance( Date date, int contractId )
        throws BGException
    {
        // An unknown contract id is ignored without any error.
        Contract contract = getContractDao().get( contractId );
        if( contract != null )
        {
            updateBalance( date, contract );
        }
    }

    public void updateBalance( Date date, seltevo.billing.server.contract.bean.Contract contract )
        throws BGException
    {
        // Reloads the contract by id as the other contract type, so the dependency fields used
        // below come from ContractDao.
        updateBalance( date, getContractDao().get( contract.getId() ) );
    }

    public void updateBalance( Date date, Contract contract )
        throws BGException
    {
        int cid = contract.getId();

        // A super contract (superCid -1) totals its own rows together with those of its dependent
        // subs; the list is spliced as text into the IN clauses below.
        String cids = String.valueOf( cid );
        if( contract.getSuperCid() == -1 && Utils.notBlankString( contract.getDependSubList() ) )
        {
            cids += "," + contract.getDependSubList();
        }

        String query = null;
        ResultSet rs = null;

        try
        {
            // необходимо вычислить сумму поступлений, списаний и платежного состояния счета.
            BigDecimal summa2 = BigDecimal.ZERO;
            BigDecimal summa4 = BigDecimal.ZERO;
            BigDecimal summa3 = BigDecimal.ZERO;

            // The period is the month containing date, as a half-open range from its first day up
            // to the first day of the next month, so an entry dated on the next month's first day
            // is excluded.
            Calendar cal = new GregorianCalendar();
            cal.setTime( date );
            cal.set( Calendar.DAY_OF_MONTH, 1 );

            java.sql.Date dateFrom = TimeUtils.convertDateToSqlDate( cal.getTime() );
            int yy = cal.get( Calendar.YEAR );
            int mm = cal.get( Calendar.MONTH ) + 1;

            cal.add( Calendar.MONTH, 1 ); // увеличим на один месяц
            java.sql.Date dateTo = TimeUtils.convertDateToSqlDate( cal.getTime() );

            //Сумма поступлений
            query = "SELECT sum(summa) FROM contract_payment WHERE cid IN ( " + cids + " ) AND dt>=? AND dt<?";
            PreparedStatement psSelectSumma2 = con.prepareStatement( query );
            psSelectSumma2.setDate( 1, dateFrom );
            psSelectSumma2.setDate( 2, dateTo );
            rs = psSelectSumma2.executeQuery();
            if( rs.next() )
            {
                // SUM over no rows gives null, and maskNull turns it into zero, so a month without
                // payments stores 0 rather than null; the same holds for the charge and account
                // sums.
                summa2 = Utils.maskNull( rs.getBigDecimal( 1 ) );
            }
            psSelectSumma2.close();

            //Сумма начислений
            query = "SELECT sum(summa) FROM contract_charge WHERE cid IN ( " + cids + " ) AND dt>=? AND dt<?";
            PreparedStatement psSelectSumma4 = con.prepareStatement( query );
            psSelectSumma4.setDate( 1, dateFrom );
            psSelectSumma4.setDate( 2, dateTo );
            rs = psSelectSumma4.executeQuery();
            if( rs.next() )
            {
                summa4 = Utils.maskNull( rs.getBigDecimal( 1 ) );
            }
            psSelectSumma4.close();

            //Платежное состояние
            query = "SELECT sum( ROUND(summa,2) ) FROM contract_account WHERE cid IN ( " + cids + " ) AND yy=? AND mm=?";
            // Account amounts are rounded to two decimals per row before summing, as in the other
            // account sums of this class.
            PreparedStatement psSelectSumma3 = con.prepareStatement( query );
            psSelectSumma3.setInt( 1, yy );
            psSelectSumma3.setInt( 2, mm );
            rs = psSelectSumma3.executeQuery();
            if( rs.next() )
            {
                summa3 = Utils.maskNull( rs.getBigDecimal( 1 ) );
            }
            psSelectSumma3.close();

            //Запрос, обновляющий состояние счета
            query = "UPDATE contract_balance SET summa2=?, summa4=?, summa3=? WHERE cid=? AND yy=? AND mm=?";
            // Only the three totals are written; summa1 is left to the carry logic.
            PreparedStatement psUpdateBalance = con.prepareStatement( query );
            psUpdateBalance.setBigDecimal( 1, summa2 );
            psUpdateBalance.setBigDecimal( 2, summa4 );
            psUpdateBalance.setBigDecimal( 3, summa3 );
            psUpdateBalance.setInt( 4, cid );
            psUpdateBalance.setInt( 5, yy );
            psUpdateBalance.setInt( 6, mm );

            // если обновлений в этом счете не было, то необходимо его создать
            if( psUpdateBalance.executeUpdate() == 0 )
            {
                //Запрос на вставку записи баланса
                query = "INSERT INTO contract_balance SET yy=?, mm=?, cid=?, summa2=?, summa4=?, summa3=?";
                PreparedStatement psInsertBalance = con.prepareStatement( query );
                psInsertBalance.setInt( 1, yy );
                psInsertBalance.setInt( 2, mm );
                psInsertBalance.setInt( 3, cid );
                psInsertBalance.setBigDecimal( 4, summa2 );
                psInsertBalance.setBigDecimal( 5, summa4 );
                psInsertBalance.setBigDecimal( 6, summa3 );
                // Once the row exists, transitBalance on the month before date writes that month's
                // outgoing balance into summa1 of the new row; dependent subs skip this step, and
                // their super is refreshed below instead.
                psInsertBalance.executeUpdate();

                Calendar lastMonth = TimeUtils.convertDateToCalendar( date );
                lastMonth.add( Calendar.MONTH, -1 );
                if( !contract.isDependSub() )
                {
                    transitBalance( cid, lastMonth );
                }
                psInsertBalance.close();
            }
            psUpdateBalance.close();

            // Independent and super contracts push the new outgoing balance into every later
            // existing month; a dependent sub instead recomputes its super's row for the same
            // month.
            if( !contract.isDependSub() )
            {
                // переносим баланс на требуемую дату
                cal = new GregorianCalendar();
                cal.setTime( date );
                transitBalanceToLastExist( cid, cal );
            }
            else
            {
                updateBalance( date, contract.getSuperCid() );
            }
        }
        catch( SQLException ex )
        {
            // Only SQLException is wrapped; runtime failures reach the caller unchanged.
            throw new BGException( ex );
        }
    }

    /**
     * Recomputes every existing month from the month of dateFrom onward, in ascending order,
     * through updateBalance. Each call reruns the forward carry, so later months get carried again
     * once per earlier month processed. An unknown id makes each call do nothing, and the first
     * failure stops the loop and is printed.
     */
    public void recalculateBalance( int id, Date dateFrom )
    {
        Calendar cal = new GregorianCalendar();
        cal.setTime( dateFrom );
        int yy = cal.get( Calendar.YEAR );
        int mm = cal.get( Calendar.MONTH ) + 1;

        String query = "SELECT yy, mm" +
            " FROM " + TABLE_CONTRACT_BALANCE +
            " WHERE cid=?" +
            " AND (yy>? OR ( yy=? AND mm >=? ))" +
            " ORDER BY yy, mm";
        try( PreparedStatement ps = con.prepareStatement( query ) )
        {
            int index = 1;
            ps.setInt( index++, id );
            ps.setInt( index++, yy );
            ps.setInt( index++, yy );
            ps.setInt( index++, mm );
            try( ResultSet rs = ps.executeQuery() )
            {
                while( rs.next() )
                {
                    updateBalance( new GregorianCalendar( rs.getInt( 1 ), rs.getInt( 2 ) - 1, 1 ).getTime(), id );
                }
            }
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Loads the contract as the other contract type through a ContractManager on the same
     * connection, closed when done; an unknown id does nothing.
     */
    public void setBalanceFromAccount( int cid, Calendar time )
    {
        try(ContractManager contractManager = new ContractManager( con ))
        {
            seltevo.billing.server.contract.bean.Contract contract = contractManager.getContractById( cid );
            if( contract == null )
            {
                return;
            }
            setBalanceFromAccount( contract, time );
        }
    }

    @Deprecated
    public void setBalanceFromAccount( int cid, Calendar time, boolean lowPrior )
    {
        // lowPrior is ignored; the call behaves exactly like the two-argument form.
        setBalanceFromAccount( cid, time );
    }

    /**
     * Rebuilds summa3 of one month from the contract's account amounts, where a super contract
     * (superId -1) also includes its dependent subs, then creates a missing row with the previous
     * month's carry.
     */
    public void setBalanceFromAccount( seltevo.billing.server.contract.bean.Contract contract, Calendar time )
    {
        int cid = contract.getId();

        String cids = String.valueOf( contract.getId() );
        if( contract.getSuperId() == -1 && Utils.notBlankString( contract.getDependSubList() ) )
        {
            cids += "," + contract.getDependSubList();
        }

        String query = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            query = "SELECT SUM( ROUND(summa,2) ) FROM contract_account WHERE yy=? AND mm=? AND cid IN (" + cids + ")";
            ps = con.prepareStatement( query );
            ps.setInt( 1, time.get( Calendar.YEAR ) );
            ps.setInt( 2, time.get( Calendar.MONTH ) + 1 );
            rs = ps.executeQuery();
            BigDecimal sum = BigDecimal.ZERO;
            if( rs.next() )
            {
                sum = Utils.maskNull( rs.getBigDecimal( 1 ) );
            }
            ps.close();

            //Запрос, обновляющий состояние счета
            query = "UPDATE contract_balance SET summa3=? WHERE yy=? AND mm=? AND cid=?";
            ps = con.prepareStatement( query );
            ps.setBigDecimal( 1, sum );
            ps.setInt( 2, time.get( Calendar.YEAR ) );
            ps.setInt( 3, time.get( Calendar.MONTH ) + 1 );
            ps.setInt( 4, cid );

            // если обновлений в этом счете не было, то необходимо его создать
            if( ps.executeUpdate() == 0 )
            {
                //Запрос на вставку записи баланса
                query = "INSERT INTO contract_balance SET yy=?, mm=?, cid=?, summa3=?";
                PreparedStatement psInsertBalance = con.prepareStatement( query );
                psInsertBalance.setInt( 1, time.get( Calendar.YEAR ) );
                psInsertBalance.setInt( 2, time.get( Calendar.MONTH ) + 1 );
                psInsertBalance.setInt( 3, cid );
                psInsertBalance.setBigDecimal( 4, sum );
                psInsertBalance.executeUpdate();

                // Cloned so the caller's calendar stays on the target month, which the forward
                // carry below still needs.
                Calendar lastMonth = (Calendar)time.clone();
                lastMonth.add( Calendar.MONTH, -1 );
                if( !contract.isDependSub() )
                {
                    transitBalance( cid, lastMonth );
                }
                psInsertBalance.close();

            }
            ps.close();
        }
        catch( Exception ex )
        {
            // Failures are printed, not thrown, and the carry steps below still run.
            ex.printStackTrace();
        }

        // A dependent sub re-enters through the int overload for its super, which reloads the
        // super and reruns this whole rebuild for it.
        if( !contract.isDependSub() )
        {
            // переносим баланс на требуемую дату
            transitBalanceToLastExist( cid, time );
        }
        else
        {
            setBalanceFromAccount( contract.getSuperId(), time );
        }
    }

    /**
     * Static, so calls to setAccount are serialized across every instance in the JVM, not only
     * within one object.
     */
    private static final Object setAccountMutex = new Object();

    /**
     * Replaces one month's account amounts for the given services with those in costCache, then
     * rebuilds summa3 for each contract touched. sids is required and spliced as an id list; a
     * non-blank cids limits the contracts, otherwise contractLabelIds does, otherwise all
     * contracts are affected. One balance event is published per contract written.
     */
    public void setAccount( Connection con, Logger logger, Calendar month,
                            ServiceCostCache costCache,
                            String sids, String cids, List<Integer> contractLabelIds )
        throws SQLException
    {
        PoolEventPublisher<ContractBalanceChangedEvent> balanceEP = EventProcessor.getInstance()
            .newPoolEventPublisher( ContractBalanceChangedEvent.class, 0 );

        try
        {
            // в этом методе происходят моменты,
            // когда после DELETE не добавляется новых записей
            // и сохраняется подозрительное состояние
            // работы с БД - необходимо избежать параллельного
            // выполнения этого метода.
            synchronized( setAccountMutex )
            {
                String andCidPart = "";
                if( Utils.notBlankString( cids ) )
                {
                    andCidPart = " AND cid IN (" + cids + ")";
                }
                else
                {
                    if( contractLabelIds != null && !contractLabelIds.isEmpty() )
                    {
                        andCidPart = " AND cid IN (SELECT cll.contract_id FROM " +
                                     " contract_label_link AS cll WHERE label_id IN ( " + Utils.toString( contractLabelIds ) + " ))";
                    }
                }

                int yy = month.get( Calendar.YEAR );
                int mm = month.get( Calendar.MONTH ) + 1;

                // очистим счета за месяц через SELECT-DELETE

                // сначала - получим все договора, по которым будет пересчет
                Set<Integer> contractForSetBalance = new HashSet<>();

                // Contracts holding amounts for these services are recorded before the DELETE, so
                // a contract missing from the new amounts still gets its summa3 recomputed, down
                // to zero if nothing is left.
                String query = "SELECT cid FROM contract_account WHERE sid IN ( " + sids + ")" +
                               " AND yy=? AND mm=?" + andCidPart;

                try( PreparedStatement psSelect = con.prepareStatement( query ) )
                {
                    psSelect.setInt( 1, yy );
                    psSelect.setInt( 2, mm );
                    try( ResultSet rsSelect = psSelect.executeQuery() )
                    {
                        while( rsSelect.next() )
                        {
                            contractForSetBalance.add( rsSelect.getInt( 1 ) );
                        }
                    }
                }

                query = "DELETE FROM contract_account WHERE yy=? AND mm=? AND sid IN (" + sids + ")" + andCidPart;
                try( PreparedStatement psDelete = con.prepareStatement( query ) )
                {
                    psDelete.setInt( 1, yy );
                    psDelete.setInt( 2, mm );
                    psDelete.executeUpdate();
                }

                //Запрос для вставки сумм счета
                query = "REPLACE INTO contract_account SET yy=?, mm=?, cid=?, sid=?, summa=?";

                // Each cost entry is written one row at a time and its contract added to the set;
                // cnt only advances with debug enabled and logs every 1000th row.
                try( PreparedStatement psReplace = con.prepareStatement( query ) )
                {
                    psReplace.setInt( 1, yy );
                    psReplace.setInt( 2, mm );

                    int cnt = 0;
                    for( CostSum costSum : costCache.getAmounts() )
                    {
                        psReplace.setInt( 3, costSum.contractId );
                        psReplace.setInt( 4, costSum.serviceId );
                        psReplace.setBigDecimal( 5, costSum.cost );
                        psReplace.executeUpdate();

                        contractForSetBalance.add( costSum.contractId );

                        if( logger != null && logger.isDebugEnabled() )
                        {
                            cnt++;
                            if( cnt % 1000 == 0 )
                            {
                                logger.debug( cnt );
                            }

                        }
                    }
                }
                if( logger != null )
                {
                    logger.debug( "Setting balances for independ and subs..." );
                }

                // установить платежное состояние для договоров:
                // независимых договоров и подсетей
                String contracts = Utils.toString( contractForSetBalance );
                // Three passes follow: contracts with scid 0 or above get their own sum; sub
                // contracts with sub_mode 0 are summed per super; contracts with scid -1 get their
                // own sum plus that sub sum.
                if( contractForSetBalance.size() > 0 )
                {
                    // The RIGHT JOIN keeps selected contracts that have no account row in the
                    // month; their null SUM becomes zero, so a cleared contract gets summa3 of 0.
                    // The sum covers every service of the month, not only sids.
                    query = "SELECT contract.id, SUM(ROUND(account.summa,2)), contract.scid, contract.sub_mode FROM contract_account AS account RIGHT JOIN contract ON (account.cid=contract.id AND account.yy=? AND account.mm=?) WHERE contract.scid>=0 " + " AND contract.id IN (" + contracts + ") " + " GROUP BY contract.id";
                    try( PreparedStatement ps = con.prepareStatement( query ) )
                    {
                        ps.setInt( 1, yy );
                        ps.setInt( 2, mm );
                        if( logger != null )
                        {
                            logger.info( "Selected." );
                        }
                        int cnt = 0;

                        try( ResultSet rs = ps.executeQuery() )
                        {
                            while( rs.next() )
                            {
                                int cid = rs.getInt( 1 );
                                BigDecimal sum = Utils.maskNull( rs.getBigDecimal( 2 ) );

                                int superId = rs.getInt( 3 );
                                int subMode = rs.getInt( 4 );
                                // The carry runs for scid 0 contracts and for subs with sub_mode
                                // 1; other subs only store summa3 and move no carry.
                                boolean transitBalance = superId == 0 || subMode == 1;
                                setBalanceFromAccount( cid, month, yy, mm, transitBalance, sum, balanceEP );

                                if( logger != null && logger.isDebugEnabled() )
                                {
                                    cnt++;
                                    if( cnt % 1000 == 0 )
                                    {
                                        logger.debug( cnt );
                                    }
                                }
                            }
                        }
                    }

                    if( logger != null )
                    {
                        logger.debug( "Selecting sub account" );
                    }

                    // Totals of sub_mode 0 subs per super; they are added to the super's own sum
                    // below instead of being carried on the subs.
                    Map<Integer, BigDecimal> accountSuper = new HashMap<>();
                    query = "SELECT contract.scid, SUM(ROUND(account.summa,2)) " +
                            " FROM contract_account AS account RIGHT JOIN contract ON ( account.cid=contract.id AND account.yy=? AND account.mm=? )" +
                            " WHERE contract.scid>0 " +
                            // супер из выбранных
                            " AND ( contract.scid IN (" + contracts + ")" +
                            // суперы выбранных договоров
                            " OR contract.scid IN (SELECT DISTINCT scid FROM contract WHERE scid>0 AND id IN (" + contracts + ")) " +
                            " ) " +
                            " AND contract.sub_mode=? GROUP BY contract.scid ";

                    // A super is included when it is itself selected or when a selected contract
                    // points to it by scid; the third parameter selects sub_mode 0.
                    PreparedStatement ps = con.prepareStatement( query );
                    ps.setInt( 1, yy );
                    ps.setInt( 2, mm );
                    ps.setInt( 3, 0 );
                    try( ResultSet rs = ps.executeQuery() )
                    {
                        while( rs.next() )
                        {
                            accountSuper.put( rs.getInt( 1 ), Utils.maskNull( rs.getBigDecimal( 2 ) ) );
                        }
                    }
                    ps.close();

                    // Adds supers found only through their subs, so a super whose own accounts did
                    // not change is still refreshed; the query below keeps only scid -1 contracts
                    // from this set.
                    Set<Integer> fullSuperSet = new HashSet<>( contractForSetBalance );
                    fullSuperSet.addAll( accountSuper.keySet() );

                    if( logger != null )
                    {
                        logger.debug( "Setting balance for super..." );
                    }

                    query = "SELECT contract.id, SUM(ROUND(account.summa,2)) FROM contract_account AS account RIGHT JOIN contract ON (account.cid=contract.id AND account.yy=? AND account.mm=?) WHERE contract.scid=-1 AND contract.id IN (" + Utils.toString( fullSuperSet ) + ") GROUP BY contract.id ";

                    ps = con.prepareStatement( query );
                    ps.setInt( 1, yy );
                    ps.setInt( 2, mm );
                    try( ResultSet rs = ps.executeQuery() )
                    {
                        int cnt = 0;
                        while( rs.next() )
                        {
                            int cid = rs.getInt( 1 );
                            BigDecimal sum = Utils.maskNull( rs.getBigDecimal( 2 ) );

                            // если была подсумма от сабов - добавим к текущей
                            BigDecimal subSum = accountSuper.remove( cid );
                            if( subSum != null )
                            {
                                // For example, a super with 100 of its own and 40 from its
                                // sub_mode 0 subs gets summa3 of 140.
                                sum = sum.add( subSum );
                            }

                            // по супер-договорам - перенос обязательно делаем.
                            setBalanceFromAccount( cid, month, yy, mm, true, sum, balanceEP );

                            // отладочное
                            if( logger != null && logger.isDebugEnabled() )
                            {
                                cnt++;
                                if( cnt % 1000 == 0 )
                                {
                                    logger.debug( cnt );
                                }

                            }
                        }
                    }
                    ps.close();
                }
            }
        }
        finally
        {
            // Closed even when a query throws.
            balanceEP.close();
        }
    }

    /**
     * Writes a precomputed summa3 for one contract and month, creating the row if missing; with
     * transitBalance true, the new row's carry comes from the previous month and the new outgoing
     * balance is pushed into later months. Runs on the instance connection, not the one given to
     * setAccount.
     */
    private void setBalanceFromAccount( int contractId, Calendar time,
                                        int yy, int mm, boolean transitBalance, BigDecimal summa,
                                        final PoolEventPublisher<ContractBalanceChangedEvent> balanceEP )
        throws SQLException
    {
        //Запрос, обновляющий состояние счета
        String query = "UPDATE " + TABLE_CONTRACT_BALANCE + " SET summa3=? WHERE yy=? AND mm=? AND cid=?";
        PreparedStatement psUpdateBalance = con.prepareStatement( query );
        psUpdateBalance.setBigDecimal( 1, summa );
        psUpdateBalance.setInt( 2, yy );
        psUpdateBalance.setInt( 3, mm );
        psUpdateBalance.setInt( 4, contractId );

        // если обновлений в этом счете не было, то необходимо его создать
        if( psUpdateBalance.executeUpdate() == 0 )
        {
            //Запрос на вставку записи баланса
            query = "INSERT INTO " + TABLE_CONTRACT_BALANCE + " SET yy=?, mm=?, cid=?, summa3=?";
            PreparedStatement psInsertBalance = con.prepareStatement( query );
            psInsertBalance.setInt( 1, yy );
            psInsertBalance.setInt( 2, mm );
            psInsertBalance.setInt( 3, contractId );
            psInsertBalance.setBigDecimal( 4, summa );
            psInsertBalance.executeUpdate();

            if( transitBalance )
            {
                Calendar lastMonth = (Calendar)time.clone();
                lastMonth.add( Calendar.MONTH, -1 );
                transitBalance( contractId, lastMonth );
            }
            psInsertBalance.close();
        }
        psUpdateBalance.close();

        if( transitBalance )
        {
            transitBalanceToLastExist( contractId, time );
        }

        try
        {
            // A publish failure is logged and swallowed, so the balance already written stays in
            // place.
            balanceEP.publish( new ContractBalanceChangedEvent( contractId, ContractBalanceChangedEvent.TYPE_ACCOUNT_SET, yy, mm, summa ) );
        }
        catch( Exception e )
        {
            log.error( e.getMessage(), e );
        }
    }

    /**
     * Returns the first day of the latest month that has a balance row, for a dependent sub the
     * super's, or null when there is no row or the query fails.
     */
    public Date getLastBalanceMonth( Contract contract )
    {
        Date result = null;
        int cid = contract.getId();

        if( contract.isDependSub() )
        {
            // если с выделенной подсетью, то вернем даты для супер-договора
            cid = contract.getSuperCid();
        }

        // сведения из фин-карточки
        String query = "SELECT yy, mm" +
            " FROM " + TABLE_CONTRACT_BALANCE + " WHERE cid=" + cid +
            " ORDER BY yy DESC, mm DESC LIMIT 1";
        try( PreparedStatement ps = con.prepareStatement( query ) )
        {
            ResultSet rs = ps.executeQuery();
            if( rs.next() )
            {
                result = new GregorianCalendar( rs.getInt( 1 ), rs.getInt( 2 ) - 1, 1 ).getTime();
            }
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Sums the account amounts of the given services in the month over the contract ids returned
     * by ContractUtils.getCidsStringForQuery; a null id list gives zero, and SQL errors are
     * wrapped in BGException.
     */
    public BigDecimal getAccountSumma( int contractId, Calendar month, String sids )
        throws BGException
    {
        BigDecimal result = BigDecimal.ZERO;
        int yy = month.get( Calendar.YEAR );
        int mm = month.get( Calendar.MONTH ) + 1;

        // идентификаторы договоров, счета которых учитываются
        String cids = ContractUtils.getCidsStringForQuery( contractId, 2, con );
        if( cids == null )
        {
            return result;
        }

        String query = "SELECT SUM(ROUND(summa,2)) FROM contract_account WHERE yy=? AND mm=? AND sid IN (" + sids + ") AND cid IN (" + cids + ")";
        try( PreparedStatement ps = con.prepareStatement( query ) )
        {
            ps.setInt( 1, yy );
            ps.setInt( 2, mm );
            ResultSet rs = ps.executeQuery();
            if( rs.next() )
            {
                result = Utils.maskNull( rs.getBigDecimal( 1 ) );
            }
            return result;
        }
        catch( SQLException e )
        {
            throw new BGException( e );
        }
    }

    /**
     * Recomputes summa4 of the month from contract_charge for this one contract.
     */
    public void updateBalanceFromCharges( int cid, LocalDate month )
        throws NullPointerException, SQLException
    {
        updateBalanceFromX( cid, month, "contract_charge", "summa4", ContractBalanceChangedEvent.TYPE_CHARGE_CHANGE );
    }

    /**
     * Recomputes summa2 of the month from contract_payment for this one contract.
     */
    public void updateBalanceFromPayments( int cid, LocalDate month )
        throws NullPointerException, SQLException
    {
        updateBalanceFromX( cid, month, "contract_payment", "summa2", ContractBalanceChangedEvent.TYPE_PAYMENT_CHANGE );
    }

    /**
     * Recomputes one total column for a single contract, with no sub or super aggregation, then
     * carries forward and publishes an event of the given type. tableName and columnName are
     * spliced into the SQL, so only the fixed pairs from the two callers belong here.
     */
    private void updateBalanceFromX( int cid, LocalDate month, String tableName, String columnName, int eventType )
        throws NullPointerException, SQLException
    {
        // A null month fails here with NullPointerException, before any query runs.
        Objects.requireNonNull( month );

        // Any day selects its whole month: day 17 of month 3 gives the range from day 1 of month 3
        // up to, but not including, day 1 of month 4.
        LocalDate fromDate = month.withDayOfMonth( 1 );
        LocalDate toDate = fromDate.plusMonths( 1 );

        BigDecimal sum = BigDecimal.ZERO;
        String query = "SELECT sum(summa) FROM " + tableName + " WHERE cid=? AND dt>=? AND dt<?";
        try( PreparedStatement ps = con.prepareStatement( query ) )
        {
            ps.setInt( 1, cid );
            ps.setDate( 2, TimeUtils.convertLocalDateToSqlDate( fromDate ) );
            ps.setDate( 3, TimeUtils.convertLocalDateToSqlDate( toDate ) );
            try( ResultSet rs = ps.executeQuery() )
            {
                if( rs.next() )
                {
                    sum = Utils.maskNull( rs.getBigDecimal( 1 ) );
                }
            }
        }

        int rowUpdate = 0;

        //Запрос, обновляющий состояние счета
        query = "UPDATE " + TABLE_CONTRACT_BALANCE + " SET " + columnName + "=? WHERE yy=? AND mm=? AND cid=?";

        try( PreparedStatement ps = con.prepareStatement( query ) )
        {
            ps.setBigDecimal( 1, sum );
            ps.setInt( 2, fromDate.getYear() );
            ps.setInt( 3, fromDate.getMonthValue() );
            ps.setInt( 4, cid );
            rowUpdate = ps.executeUpdate();
        }

        // если обновлений в этом счете не было, то необходимо его создать
        if( rowUpdate == 0 )
        {
            //Запрос на вставку записи баланса
            query = "INSERT INTO " + TABLE_CONTRACT_BALANCE + " SET yy=?, mm=?, cid=?, " + columnName + "=?";
            try( PreparedStatement ps = con.prepareStatement( query ) )
            {
                ps.setInt( 1, fromDate.getYear() );
                ps.setInt( 2, fromDate.getMonthValue() );
                ps.setInt( 3, cid );
                ps.setBigDecimal( 4, sum );
                ps.executeUpdate();
            }

            // The new row's carry comes from the month before, written into summa1 of this month.
            transitBalance( cid, TimeUtils.convertLocalDateTimeToCalendar( fromDate.minusMonths( 1 ).atStartOfDay() ) );
        }

        // Runs whether or not the row was new, because the changed total alters this month's
        // outgoing balance and every later carry.
        transitBalanceToLastExist( cid, TimeUtils.convertLocalDateTimeToCalendar( fromDate.atStartOfDay() ) );

        // A publisher is opened for each call and closed in finally; a publish failure is only
        // logged.
        PoolEventPublisher<ContractBalanceChangedEvent> balanceEP = EventProcessor.getInstance()
            .newPoolEventPublisher( ContractBalanceChangedEvent.class, 0 );

        try
        {
            balanceEP.publish( new ContractBalanceChangedEvent( cid, eventType, fromDate.getYear(), fromDate.getMonthValue(), sum ) );
        }
        catch( Exception e )
        {
            log.error( e.getMessage(), e );
        }
        finally
        {
            balanceEP.close();
        }
    }

    @Override
    public void close()
    {
        // Closes only the DAOs that were created; a BGException from the first close skips the
        // second and is logged rather than thrown.
        try
        {
            if( contractDao != null ) contractDao.close();
            if( reserveDao != null ) reserveDao.close();
        }
        catch( BGException e )
        {
            log.error( "error close BalanceUtils", e );
        }
    }
}
