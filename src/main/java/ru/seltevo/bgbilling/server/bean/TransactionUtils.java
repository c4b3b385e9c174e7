/*
 * Records an incoming payment for a contract, optionally with a commission charge, then
 * recalculates the contract balance and announces the changes. Each public method first stores a
 * Payment through PaymentDao, may derive and store a Charge through ChargeDao, and then hands both
 * to updateContractBalance, which commits, reruns the balance from the transaction date and
 * publishes events. The BGAbstractTransaction is read for contract, sum and date and is also
 * written back: it receives the new payment id and, when it had none, the date used.
 */
package ru.seltevo.bgbilling.server.bean;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.util.Date;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.bean.BGAbstractTransaction;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Charge;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Payment;
import ru.seltevo.bgbilling.kernel.contract.balance.server.bean.ChargeDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.bean.PaymentDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.event.ChargeEvent;
import ru.seltevo.bgbilling.kernel.contract.balance.server.event.ContractBalanceChangedEvent;
import ru.seltevo.bgbilling.kernel.contract.balance.server.event.PaymentEvent;
import ru.seltevo.bgbilling.kernel.contract.balance.server.util.BalanceUtils;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.server.util.ServerUtils;

public class TransactionUtils
{
    /**
     * The payment is stored first because the charge is dated with the payment's date; with
     * commissionType 0 no charge is made and this behaves like the method without commission.
     */
    public static void addPaymentWithCommissionInContract( Connection con, BGAbstractTransaction transaction, int paymentTypeId,
                                                           String paymentComment, int commissionType, int commissionTypeId,
                                                           BigDecimal commissionPercent, String commissionComment )
        throws BGException
    {
        Payment payment = addPaymentInContract( con, transaction, paymentTypeId, paymentComment );
        Charge charge = addCommissionInContract( con, transaction, commissionType, commissionTypeId, commissionPercent, payment.getDate(), commissionComment );
        updateContractBalance( con, transaction, payment, charge );
    }

    public static void addPaymentWithoutCommissionInContract( Connection con, BGAbstractTransaction transaction, int paymentTypeId, String paymentComment )
        throws BGException
    {
        Payment payment = addPaymentInContract( con, transaction, paymentTypeId, paymentComment );
        updateContractBalance( con, transaction, payment, null );
    }

    /** Создание платежа */
    private static Payment addPaymentInContract( Connection con, BGAbstractTransaction transaction, int paymentTypeId, String paymentComment )
        throws BGException
    {
        Payment payment = new Payment();
        payment.setContractId( transaction.getContractId() );
        payment.setSum( transaction.getSum() );
        // A missing date is replaced with the current time and written back to the transaction,
        // because updateContractBalance later reads the date from the transaction rather than from
        // the payment.
        Date paymentDate = transaction.getTransactionDate();
        if( paymentDate == null )
        {
            paymentDate = new Date();
            transaction.setTransactionDate( paymentDate );
        }
        payment.setDate( paymentDate );
        payment.setTypeId( paymentTypeId );
        payment.setComment( paymentComment );
        PaymentDao paymentDao = new PaymentDao( con );
        try
        {
            paymentDao.update( payment );
        }
        finally
        {
            paymentDao.close();
        }
        // The id is read only after update, so the DAO is relied on to fill it in, and it is
        // copied onto the transaction for the caller.
        transaction.setPaymentId( payment.getId() );
        return payment;
    }

    /** Расчёт комиссии и создание начисления на суму комиссии */
    private static Charge addCommissionInContract( Connection con, BGAbstractTransaction transaction, int commissionType, int commissionTypeId,
                                                   BigDecimal commissionPercent, Date paymentDate, String commissionComment )
        throws BGException
    {
        Charge charge = null;

        BigDecimal percent = null;
        BigDecimal summa = null;

        // Type 3 takes the percent out of the paid sum: with sum 100.00 and percent 3 the factor
        // is 0.97, so 97.0000 is kept and the charge computed below is 3.0000.
        if( commissionType == 3 )
        {
            percent = new BigDecimal( 100 ).subtract( commissionPercent ).divide( new BigDecimal( 100 ) );
            summa = transaction.getSum().multiply( percent );
        }
        else if( commissionType > 0 )
        {
            // Any other positive type treats the sum as already including the commission: percent
            // 3 gives divisor 1.03, and 100.00 / 1.03 rounded HALF_UP at the sum's scale is 97.09,
            // leaving a charge of 2.91.
            percent = commissionPercent.divide( new BigDecimal( 100 ) ).add( new BigDecimal( 1 ) );
            summa = transaction.getSum().divide( percent, RoundingMode.HALF_UP );
        }

        // A zero type makes no charge and returns null; otherwise the charge is the paid sum minus
        // the kept amount computed above.
        if( commissionType != 0 )
        {
            charge = new Charge();
            charge.setContractId( transaction.getContractId() );
            charge.setComment( commissionComment );
            charge.setTypeId( commissionTypeId );
            summa = transaction.getSum().subtract( summa );
            charge.setSum( summa );
            charge.setDate( paymentDate );
            ChargeDao chargeDao = new ChargeDao( con );
            try
            {
                chargeDao.update( charge );
            }
            finally
            {
                chargeDao.close();
            }
        }
        return charge;
    }

    /** Обновление баланса контракта */
    private static void updateContractBalance( Connection con, BGAbstractTransaction transaction, Payment payment, Charge charge )
        throws BGException
    {
        // The payment and charge are committed before the balance is rerun, and the recalculation
        // is committed again before any event is published, so listeners only hear of changes
        // already committed.
        ServerUtils.commitConnection( con );
        try( BalanceUtils balanceUtils = new BalanceUtils( con ) )
        {
            balanceUtils.updateBalance( transaction.getTransactionDate(), transaction.getContractId() );
        }
        ServerUtils.commitConnection( con );
        EventProcessor.getInstance().publish( new PaymentEvent( 0, payment ) );
        EventProcessor.getInstance().publish(
                new ContractBalanceChangedEvent( transaction.getContractId(), ContractBalanceChangedEvent.TYPE_PAYMENT_CHANGE, payment.getSum() ) );
        // Charge events are skipped when no commission charge was made.
        if( charge != null )
        {
            EventProcessor.getInstance().publish( new ChargeEvent( 0, charge ) );
            EventProcessor.getInstance().publish(
                    new ContractBalanceChangedEvent( transaction.getContractId(), ContractBalanceChangedEvent.TYPE_CHARGE_CHANGE, charge.getSum() ) );
        }
    }
}
