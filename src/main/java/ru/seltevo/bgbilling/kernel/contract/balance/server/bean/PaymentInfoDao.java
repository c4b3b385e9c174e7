/*
 * Stores extra key/value information for payments in payment_info, where each row holds one key
 * and value for one payment_id. getFromRS builds a PaymentInfo holding that single pair. The
 * readers merge all rows of a payment into the info map of its first row. updateImpl writes a
 * PaymentInfo back as one inserted row per map entry, after first clearing the payment's existing
 * rows when the id is positive.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentInfo;
import ru.seltevo.common.Utils;
import ru.seltevo.common.dao.AbstractIdDao;

/**
 * Payment info DAO
 */
public class PaymentInfoDao
    extends AbstractIdDao<PaymentInfo>
{
    public PaymentInfoDao( Connection con )
    {
        super( con, -1, "payment_info" );
    }

    @Override
    protected PaymentInfo getFromRS( ResultSet rs )
        throws SQLException, BGException
    {
        // The row id and payment_id go to the constructor. The info map is a new mutable HashMap,
        // so the readers can merge other rows into it.
        PaymentInfo result = new PaymentInfo( rs.getInt( "id" ), rs.getInt( "payment_id" ) );

        Map<String,String> info = new HashMap<>();
        info.put( rs.getString( "key" ), rs.getString( "value" ) );
        result.setInfo( info );

        return result;
    }

    @Override
    protected void updateImpl( PaymentInfo value )
        throws BGException, SQLException
    {
        // id > 0 first removes the rows of that id and payment; new rows are then inserted.
        String operator = "INSERT INTO ";

        String set = " SET payment_id=?, `key`=?, value=?";

        String update = operator + tableName + set;

        if( value.getId() > 0 )
        {
            // Matching on payment_id as well clears every key row of the payment, so the inserts
            // below replace the whole set rather than adding to it.
            try (PreparedStatement del = con.prepareStatement( "DELETE FROM " + tableName + " WHERE id=? OR payment_id=?" ))
            {
                del.setInt( 1, value.getId() );
                del.setInt( 2, value.getPaymentId() );
                del.executeUpdate();
            }
        }

        try (PreparedStatement ps = con.prepareStatement( update ))
        {
            int paymentId = value.getPaymentId();
            Map<String,String> info = value.getInfo();
            // Each map entry becomes one batched INSERT of payment_id, key and value. Every row
            // gets the same payment id and a new row id.
            for( String key: info.keySet() )
            {
                ps.setInt( 1, paymentId );
                ps.setString( 2, key );
                ps.setString( 3, info.get( key ) );

                ps.addBatch();
            }

            ps.executeBatch();
        }
    }

    /**
     * Возвращает доп. информацию к платежу
     * @param paymentId идентификатор платежа
     * @return доп. информация
     * @throws BGException
     */
    public PaymentInfo getInfoByPaymentId( int paymentId )
        throws BGException
    {
        // result stays null when the payment has no rows, so callers get null rather than an empty
        // PaymentInfo.
        PaymentInfo result = null;

        String sql = "SELECT * FROM " + tableName + " WHERE payment_id=?";

        try (PreparedStatement ps = con.prepareStatement( sql ))
        {
            ps.setInt( 1, paymentId );
            ResultSet rs = ps.executeQuery();
            // one row a key: the rows of the payment are gathered into the first one's info
            while( rs.next() )
            {
                PaymentInfo row = getFromRS( rs );
                if( result == null )
                    result = row;
                else
                    result.getInfo().putAll( row.getInfo() );
            }
        }
        catch( SQLException ex )
        {
            throw new BGException( ex );
        }

        return result;
    }

    public List<PaymentInfo> getInfoByPaymentIds( int... paymentIds )
        throws BGException
    {
        // The varargs form boxes the ids into a list and delegates to the list overload.
        return getInfoByPaymentIds( Arrays.stream( paymentIds ).boxed().collect( Collectors.toList() ) );
    }

    public List<PaymentInfo> getInfoByPaymentIds( List<Integer> paymentIds )
        throws BGException
    {
        List<PaymentInfo> result = new ArrayList<>();
        // A null or empty id list returns an empty list without querying.
        if( Utils.isEmptyCollection( paymentIds ) )
        {
            return result;
        }

        String idList = Utils.toString( paymentIds );

        String sql = "SELECT * FROM " + tableName + " WHERE payment_id IN (" + idList + ")";

        try (Statement st = con.createStatement())
        {
            ResultSet rs = st.executeQuery( sql );
            // LinkedHashMap keeps the payments in the order their first row arrives, and each
            // payment keeps the id of that first row.
            Map<Integer,PaymentInfo> byPayment = new LinkedHashMap<>();
            while( rs.next() )
            {
                PaymentInfo row = getFromRS( rs );
                // putIfAbsent returns the PaymentInfo already stored for this payment, and the
                // current row's pair is merged into it. For a first row it returns null, and the
                // row itself becomes the entry.
                PaymentInfo first = byPayment.putIfAbsent( row.getPaymentId(), row );
                if( first != null )
                    first.getInfo().putAll( row.getInfo() );
            }
            // Payments with no rows in the table are absent from the result, so the list can be
            // shorter than the id list.
            result.addAll( byPayment.values() );
        }
        catch( SQLException ex )
        {
            throw new BGException( ex );
        }

        return result;
    }
}
