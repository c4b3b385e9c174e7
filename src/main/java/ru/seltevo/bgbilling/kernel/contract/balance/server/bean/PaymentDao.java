/*
 * Reads, writes and deletes contract payment rows over one JDBC connection, and getFromRS turns
 * each row into a Payment. The search methods turn a contract and a grouping into a list of
 * contract ids, then query by those ids and append the rows and their total to a SearchResult that
 * the caller passes in. Inserts and updates go through updateImpl. Deletes copy rows into the
 * payment table's name plus a _deleted suffix before removing them. zeroBalancePayment combines
 * these with BalanceUtils: it stores an offsetting payment, then recomputes the balance.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.server.bean;

import seltevo.billing.server.contract.bean.ContractUtils;

import jakarta.xml.ws.Holder;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Payment;
import ru.seltevo.bgbilling.kernel.contract.balance.server.util.BalanceUtils;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.dao.AbstractIdDao;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.SearchResult;

/**
 * Payments DAO
 */
public class PaymentDao
    extends AbstractIdDao<Payment>
{
    /**
     * Every query here is built from tableName, so this table name also sets the archive table
     * used by the deletes, contract_payment_deleted.
     */
    public PaymentDao( Connection con )
    {
        super( con, -1, "contract_payment" );
    }

    /**
     * Получение списка платежей по договорам.
     *
     * @param contractId идентификатор договора
     * @param period     period
     * @param members    тип группировки
     * @return список платежей
     * @throws BGException
     */
    public SearchResult<Payment> getPaymentList( int contractId, Period period, int members )
        throws BGException
    {
        SearchResult<Payment> result = new SearchResult<Payment>( period, null );
        // The SearchResult already carries the period, so the list-based search reads its date
        // bounds from it.
        searchPaymentList( result, contractId, members );
        return result;
    }

    public void searchPaymentList( SearchResult<Payment> result, int contractId, int members )
        throws BGException
    {
        // ContractUtils turns contractId and the members grouping into a string of contract ids,
        // which is then parsed into an integer list for the IN clause.
        searchPaymentList( result, Utils.toIntegerList( ContractUtils.getCidsStringForQuery( contractId, members, con ) ) );
    }
    /**
     * Получение списка платежей по договорам.
     *
     * @param contractIds список идентификаторов договоров
     * @param period      period
     * @param totalSum    сумма платежей
     * @return список платежей
     * @throws BGException
     */
    public List<Payment> getPaymentList( List<Integer> contractIds, Period period, Holder<BigDecimal> totalSum )
        throws BGException
    {
        // A bare SearchResult is used here so that this overload can return a plain list and pass
        // the total out through the optional Holder.
        SearchResult<Payment> result = new SearchResult<Payment>( );
        result.setPeriod(period);
        searchPaymentList( result, contractIds );
        // totalSum is optional; when it is null, only the list is returned.
        if( totalSum != null )
        {
            totalSum.value = result.getSum();
        }

        return result.getList();
    }
    public void searchPaymentList( SearchResult<Payment> result, List<Integer> contractIds )
        throws BGException
    {
        // A null result or a null or empty id list returns without querying, leaving the result's
        // list and sum untouched.
        if( result == null || contractIds == null || contractIds.isEmpty() )
        {
            return;
        }

        int index = 1;

        Period period = result.getPeriod( );
        List<Payment> list = result.getList( );

        // The ids are written into the SQL text; only the date bounds are bound as parameters.
        StringBuilder sqlStr = new StringBuilder( "SELECT p.id, p.cid, p.comment, p.dt, p.pt, p.summa, p.uid, p.lm FROM " + tableName + " AS p " +
                "WHERE p.cid IN (" + Utils.toString( contractIds ) + ")" );
        // Each bound that is present adds one placeholder, and the binding below checks the same
        // conditions in the same order. For example, if only dateTo is set, one placeholder " AND
        // dt<=?" is added and bound at index 1.
        if( period != null )
        {
            if( period.getDateFrom() != null )
            {
                sqlStr.append( " AND dt>=?" );
            }
            if( period.getDateTo() != null )
            {
                sqlStr.append( " AND dt<=?" );
            }
        }
        sqlStr.append( " ORDER BY dt" );

        try (PreparedStatement ps = con.prepareStatement(sqlStr.toString()))
        {
            if( period != null && period.getDateFrom() != null )
            {
                ps.setDate( index++, TimeUtils.convertDateToSqlDate( period.getDateFrom() ) );
            }
            if( period != null && period.getDateTo() != null )
            {
                ps.setDate( index++, TimeUtils.convertDateToSqlDate( period.getDateTo() ) );
            }

            ResultSet rs = ps.executeQuery();

            // Rows are appended to the existing list, while the sum is replaced by the total of
            // this query's rows only.
            BigDecimal sumL = BigDecimal.ZERO;

            while( rs.next() )
            {
                sumL = sumL.add( rs.getBigDecimal( "summa" ) );
                list.add( getFromRS( rs ) );
            }

            // The sum is written only after every row is read, so an SQLException part way through
            // leaves the old sum in place.
            result.setSum( sumL );
        }
        catch( SQLException e )
        {
            throw new BGException( e );
        }
    }

    public void searchLastPaymentList( SearchResult<Payment> result, int contractId, int members, int lastPayments )
        throws BGException
    {
        searchLastPaymentList( result, Utils.toIntegerList( ContractUtils.getCidsStringForQuery( contractId, members, con ) ), lastPayments );
    }

    public void searchLastPaymentList( SearchResult<Payment> result, List<Integer> contractIds, int lastPayments  )
        throws BGException
    {
        if( result == null || contractIds == null || contractIds.isEmpty() )
        {
            return;
        }

        List<Payment> list = result.getList( );

        StringBuilder sqlStr = new StringBuilder( "SELECT p.id, p.cid, p.comment, p.dt, p.pt, p.summa, p.uid, p.lm FROM " + tableName + " AS p " +
                "WHERE p.cid IN (" + Utils.toString( contractIds ) + ")" );

        // Rows are ordered newest first so that the LIMIT below keeps the most recent payments.
        sqlStr.append( " ORDER BY dt DESC" );

        // A positive lastPayments caps the row count, so 5 gives " LIMIT 5". Zero or a negative
        // value returns every payment of the contracts, and the sum covers only the rows returned.
        if( lastPayments > 0 )
        {
            sqlStr.append( " LIMIT " ).append( lastPayments );
        }

        try (PreparedStatement ps = con.prepareStatement(sqlStr.toString()))
        {

            ResultSet rs = ps.executeQuery();

            BigDecimal sumL = BigDecimal.ZERO;

            while( rs.next() )
            {
                sumL = sumL.add( rs.getBigDecimal( "summa" ) );
                list.add( getFromRS( rs ) );
            }

            result.setSum( sumL );
        }
        catch( SQLException e )
        {
            throw new BGException( e );
        }
    }

    @Override
    protected void updateImpl( Payment p )
        throws BGException
    {
        if( p == null )
        {
            return;
        }

        // isNew is true when the id is positive, and that case builds an UPDATE with a WHERE id
        // clause. Any other id builds an INSERT.
        boolean isNew = p.getId() > 0;
        // MySQL's INSERT ... SET form lets both statements share one column list and the same six
        // bound values in the same order.
        String query = (isNew ? "UPDATE " : "INSERT INTO ") + tableName +
            " SET dt=?, cid=?, pt=?, uid=?, summa=?, comment=?" +
            (isNew ? " WHERE id=?" : "");

        try (PreparedStatement ps = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS))
        {
            int index = 1;
            ps.setDate( index++, TimeUtils.convertDateToSqlDate( p.getDate() ) );
            ps.setInt( index++, p.getContractId() );
            ps.setInt( index++, p.getTypeId() );
            ps.setInt( index++, p.getUserId() );
            ps.setBigDecimal( index++, p.getSum() );
            ps.setString( index++, p.getComment() );

            if( isNew )
            {
                ps.setInt( index++, p.getId() );
            }

            ps.executeUpdate();

            // Only the INSERT branch reads the generated key back into the payment, so the
            // caller's object holds its new id after the call.
            if( !isNew )
            {
                p.setId( ServerUtils.lastInsertId( ps ) );
            }
        }
        catch (Exception ex)
        {
            throw new BGException(ex);
        }
    }

    /**
     * Создание виртуального платежа, если текущий баланс договора отрицательный. Если текущий баланс нулевой
     * или положительный, ничего не происходит.
     *
     * @param date   дата, которая попадает в расчётный период.
     * @param cid    номер договора
     * @param typeId тип виртуального платежа
     * @throws BGException
     */
    public void zeroBalancePayment( Date date, int cid, int typeId )
        throws BGException
    {
        zeroBalancePayment( date, cid, typeId, "Виртуальный платеж для обнуления баланса" );
    }

    /**
     * Создание виртуального платежа, если текущий баланс договора отрицательный, если нулевой или положительный -
     * нет.
     *
     * @param date           дата, которая попадает в расчётный период.
     * @param cid            номер договора
     * @param typeId         тип виртуального платежа
     * @param paymentComment текст комментария к платежу
     * @throws BGException
     */
    public void zeroBalancePayment( Date date, int cid, int typeId, String paymentComment )
        throws BGException
    {
        // A null date returns without touching the balance or adding a payment.
        if( date == null )
        {
            return;
        }

        try (BalanceUtils bu = new BalanceUtils( con ))
        {
            BigDecimal currentBalance = bu.getBalance( date, cid );

            // A zero or positive balance needs no offset, so the method returns without writing
            // anything.
            if( currentBalance.compareTo( BigDecimal.ZERO ) >= 0 )
            {
                return;
            }

            // The offset is the balance's absolute value, so a balance of -150.00 produces a
            // payment of 150.00 that brings it to zero.
            BigDecimal delta = currentBalance.abs();

            Payment p = Payment.builder()
                .setTypeId( typeId )
                .setContractId( cid )
                .setDate( date )
                .setSum( delta )
                .setComment( paymentComment )
                .setUserId( 0 )
                .build();

            // The payment is stored before updateBalance runs so that the recomputed balance for
            // that date includes it. Both steps run before BalanceUtils is closed by
            // try-with-resources.
            update( p );
            bu.updateBalance( date, cid );
        }
    }

    /**
     * Получение массива платежей из таблицы contract_payment по id
     * @param ids список id
     * @return платежи
     * @throws BGException
     */
    public List<Payment> getPaymentsById( String ids )
        throws BGException
    {
        // A blank id string gives an empty list without a query.
        if( Utils.isBlankString( ids ) )
        {
            return new ArrayList<>();
        }

        // If the string parses to no integers, an empty list is returned as well.
        List<Integer> idList = Utils.toIntegerList( ids );
        if( Utils.isEmptyCollection( idList ) )
        {
            return new ArrayList<>();
        }

        // SELECT * is used, so getFromRS reads its columns by name.
        String query = "SELECT * FROM " + tableName + " WHERE id IN (" + Utils.toString( idList ) + ")";

        try (PreparedStatement ps = con.prepareStatement(query);
            ResultSet rs = ps.executeQuery())
        {
            return getListFromRS(rs);
        }
        catch( SQLException ex )
        {
            throw new BGException( ex );
        }
    }

    @Override
    protected int deleteImpl( int id )
        throws BGException, SQLException
    {
        // перенос платежа в архивную таблицу
        String query0 = "INSERT INTO " + tableName + "_deleted SELECT * FROM " + tableName +
            " WHERE id=" + id;

        // The archive copy must run before super.deleteImpl, because the row can no longer be
        // selected once it is deleted. An SQLException here propagates, and the delete does not
        // run.
        try (PreparedStatement ps = con.prepareStatement(query0))
        {
            ps.executeUpdate();
        }

        return super.deleteImpl( id );
    }

    public void deletePaymentsById( String ids )
        throws BGException
    {
        // An empty id string, or one that parses to no integers, returns without running either
        // statement.
        if( Utils.isEmptyString( ids ) )
        {
            return;
        }

        List<Integer> idList = Utils.toIntegerList( ids );
        if( Utils.isEmptyCollection( idList ) )
        {
            return;
        }

        String idString = Utils.toString( idList );

        // All matching rows are copied into the _deleted table first. If the copy throws, the
        // method exits before the DELETE, so rows are only removed after they have been archived.
        String query0 = "INSERT INTO " + tableName + "_deleted SELECT * FROM " + tableName +
            " WHERE id IN (" + idString + ")";

        try (PreparedStatement ps = con.prepareStatement(query0))
        {
            ps.executeUpdate();
        }
        catch( SQLException e )
        {
            throw new BGException( "error delete payments by id", e );
        }

        // The same id string is reused, so the DELETE removes exactly the set that was archived.
        String query = "DELETE FROM " + tableName + " WHERE id IN (" + idString + ")";

        try (PreparedStatement ps = con.prepareStatement(query))
        {
            ps.executeUpdate();
        }
        catch( SQLException ex )
        {
            throw new BGException( "error delete payments by id", ex );
        }
    }

    @Override
    protected Payment getFromRS( ResultSet rs )
        throws SQLException, BGException
    {
        // Maps the stored column names onto the builder: pt becomes the type id, uid the user id,
        // summa the sum, and lm the change timestamp.
        return Payment.builder()
            .setId( rs.getInt( "id" ) )
            .setTypeId( rs.getInt( "pt" ) )
            .setContractId( rs.getInt( "cid" ) )
            .setDate( rs.getDate( "dt" ) )
            .setSum( rs.getBigDecimal( "summa" ) )
            .setComment(rs.getString("comment"))
            .setUserId( rs.getInt( "uid" ) )
            .setTimeChange(rs.getTimestamp("lm"))
            .build();
    }
}
