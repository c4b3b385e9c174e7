/*
 * Web service endpoint for contract payments, payment types and payment info records. It lazily
 * creates three DAOs on the service connection and mostly hands calls straight to them or to the
 * PaymentType directory. The real logic is in creating, editing and deleting payments. Each of
 * these checks dates, writes the row and commits. It then recalculates the contract balance and
 * queues a payment event and a ContractBalanceChangedEvent through publishAfterCommit.
 * paymentUpdate can also split one new payment into several payments on other contracts, using a
 * distribution string.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.server.service;

import seltevo.billing.server.contract.bean.Contract;
import seltevo.billing.server.contract.bean.ContractManager;

import jakarta.jws.WebService;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Payment;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentInfo;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentType;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentTypeItem;
import ru.seltevo.bgbilling.kernel.contract.balance.common.service.PaymentService;
import ru.seltevo.bgbilling.kernel.contract.balance.server.bean.PaymentDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.bean.PaymentInfoDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.bean.PaymentTypeDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.event.ContractBalanceChangedEvent;
import ru.seltevo.bgbilling.kernel.contract.balance.server.event.PaymentDeletedEvent;
import ru.seltevo.bgbilling.kernel.contract.balance.server.event.PaymentEvent;
import ru.seltevo.bgbilling.kernel.contract.balance.server.util.BalanceUtils;
import ru.seltevo.bgbilling.server.util.ClosedDateChecker;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.SearchResult;

@WebService( endpointInterface = "ru.seltevo.bgbilling.kernel.contract.balance.common.service.PaymentService" )
public class PaymentServiceImpl
    extends AbstractService
    implements PaymentService
{
    /**
     * Created on first use by the getters below and then reused, so every call on this instance
     * shares one DAO per kind over the same connection.
     */
    private PaymentDao paymentDao = null;
    private PaymentTypeDao paymentTypeDao = null;
    private PaymentInfoDao paymentInfoDao = null;

    private PaymentDao getPaymentDao()
    {
        if( paymentDao == null )
        {
            paymentDao = new PaymentDao( getConnection() );
        }
        return paymentDao;
    }

    private PaymentTypeDao getPaymentTypeDao()
    {
        if( paymentTypeDao == null )
        {
            paymentTypeDao = new PaymentTypeDao( getConnection() );
        }
        return paymentTypeDao;
    }

    private PaymentInfoDao getPaymentInfoDao()
    {
        if( paymentInfoDao == null )
        {
            paymentInfoDao = new PaymentInfoDao( getConnection() );
        }
        return paymentInfoDao;
    }

    @Override
    public Payment paymentGet( int paymentId )
        throws BGException, BGMessageException
    {
        return getPaymentDao().get( paymentId );
    }

    @Override
    public SearchResult<Payment> paymentList( int contractId, Period period, int members )
        throws BGException, BGMessageException
    {
        return getPaymentDao().getPaymentList( contractId, period, members );
    }

    /**
     * Returns the DAO's delete result, or 0 when no payment has this id; contractId is not used,
     * the contract comes from the stored payment.
     */
    @Override
    public int paymentDelete( int contractId, int paymentId )
        throws BGException, BGMessageException
    {
        int result = 0;

        try (BalanceUtils bu = new BalanceUtils( getConnection() ))
        {
            final PaymentDao paymentDao = getPaymentDao();
            // The payment is read before deletion because its date, contract and sum are needed
            // afterwards for the balance update and the events.
            Payment payment = paymentDao.get( paymentId );
            if( payment != null )
            {
                Calendar closedDate = null;
                // A closed-period date is returned only when this action is subject to checking;
                // the deleted payment's date is then checked against it.
                if( (closedDate = ClosedDateChecker.getClosePeriodDateIfChecking("ActionDeleteContractPayment", moduleId, userId)) != null )
                    ClosedDateChecker.checkDatesForDelete(closedDate, payment.getDate());

                result = paymentDao.delete( paymentId );

                // The delete is committed before the balance is recalculated from the payment's
                // date for its contract.
                getConnection().commit();
                bu.updateBalance( payment.getDate(), payment.getContractId() );

                context.publishAfterCommit( new PaymentDeletedEvent( userId, payment ) );
                // The balance change is the negated sum, e.g. deleting a payment of 100 reports
                // -100.
                context.publishAfterCommit( new ContractBalanceChangedEvent( payment.getContractId(), ContractBalanceChangedEvent.TYPE_PAYMENT_CHANGE,
                                                                                        payment.getSum().negate() ) );
            }
        }
        catch( SQLException e )
        {
            throw new BGException( e );
        }

        return result;
    }

    /**
     * Saves one payment, or several when a new payment is distributed, and returns the ids read
     * back from each saved payment. An id of -1 or 0 means a new payment and a positive id means
     * an edit; ids below -1 are rejected.
     */
    @Override
    public List<Integer> paymentUpdate( Payment payment, String distribution )
        throws BGException, BGMessageException
    {
        final ArrayList<Integer> list = new ArrayList<>();

        // The caller's user id always overwrites whatever user the payment carried.
        payment.setUserId( userId );

        try
        {
            if( payment.getId() < -1 || payment.getDate() == null  || payment.getContractId() <= 0 || payment.getTypeId() <= 0 )
            {
                throw new BGIllegalArgumentException();
            }

            // Unless allow.future.payment is set to a non-zero value, a payment dated after the
            // current moment is rejected.
            if( getSetup().getInt( "allow.future.payment", 0 ) == 0 && TimeUtils.dateBefore( new Date(), payment.getDate() ) )
            {
                throw new BGMessageException( "Запрещены приходы с датой позднее текущей" );
            }

            Contract contract = null;
            Date oldDate = null;
            Payment oldPayment = null;
            final PaymentDao paymentDao = getPaymentDao();
            // When editing, the stored payment supplies the old date and old sum. An edit may not
            // move the payment to another contract. If no stored payment is found, oldDate and
            // oldPayment stay null and the edit is handled like a fresh save.
            if( payment.getId() > 0 )
            {
                oldPayment = paymentDao.get( payment.getId() );
                if( oldPayment != null )
                {
                    if( payment.getContractId() != oldPayment.getContractId() )
                    {
                        throw new BGMessageException( "Изменение договора запрещено!" );
                    }
                    oldDate = oldPayment.getDate();
                }
            }

            List<DistributeData> paymentDistribution = new ArrayList<>();

            try (ContractManager contractManager = new ContractManager( getConnection() ))
            {
                // The payment's own contract must exist even when the sum is distributed to other
                // contracts.
                contract = contractManager.getContractById( payment.getContractId() );
                if( contract == null )
                {
                    throw new BGMessageException(
                            String.format( "Не найден договор по ID=%s для добавления платежа!", payment.getContractId() ) );
                }

                // When allow.closed.payment is 1, contracts whose date range does not cover the
                // payment date may still take payments.
                final boolean allowClosedPayment = getSetup().getInt( "allow.closed.payment", 0 ) == 1;

                // Distribution applies only to new payments. Each entry has the form
                // contractId:sum, e.g. "12:100.50" gives 100.50 to contract 12. Entries without
                // exactly two tokens and entries whose sum parses to zero are skipped. An unknown
                // contract, or an inactive one when closed payments are not allowed, aborts the
                // whole call before anything is written.
                if( payment.getId() <= 0 && Utils.notBlankString( distribution ) )
                {
                    // распределение нового платежа по договорам
                    for( String pair : Utils.toList( distribution ) )
                    {
                        final String[] tokens = pair.split( "\\:" );
                        if( tokens.length == 2 )
                        {
                            final int contractId = Utils.parseInt( tokens[0] );

                            DistributeData data = new DistributeData();

                            data.summa = Utils.parseBigDecimal( tokens[1], BigDecimal.ZERO );
                            if( BigDecimal.ZERO.compareTo( data.summa ) == 0 )
                            {
                                // non empty payment only
                                continue;
                            }

                            paymentDistribution.add( data );

                            data.contract = contractManager.getContractById( contractId );

                            if( data.contract == null )
                            {
                                throw new BGMessageException( "Не найден договор с кодом " + contractId );
                            }

                            // еще активен ?
                            if( !allowClosedPayment && !TimeUtils.dateInRange( payment.getDate(), data.contract.getDateFrom(),
                                                                               data.contract.getDateTo() ) )
                            {
                                throw new BGMessageException( "Договор " + data.contract.getTitle()
                                        + " неактивен в момент платежа!" );
                            }
                        }
                    }
                }
                else
                {
                    // еще активен ?
                    if( !allowClosedPayment && !TimeUtils.dateInRange( payment.getDate(), contract.getDateFrom(),
                                                                       contract.getDateTo() ) )
                    {
                        throw new BGMessageException( "Договор " + contract.getTitle() + " неактивен в момент платежа!" );
                    }
                }
            }

            Calendar closedDate = null;
            // On update the closed-period check receives both the old date, which is null for new
            // payments, and the new date.
            if( (closedDate = ClosedDateChecker.getClosePeriodDateIfChecking("ActionUpdateContractPayment", moduleId, userId)) != null )
                ClosedDateChecker.checkDatesForUpdate(closedDate, oldDate, payment.getDate());

            try (BalanceUtils bu = new BalanceUtils( getConnection() ))
            {
                // Each distributed part is a clone of the incoming payment with id -1 (new), the
                // target contract and its own sum. Each part is committed, its balance is
                // recalculated and its events are queued before the next part is processed.
                if( payment.getId() <= 0 && paymentDistribution.size() > 0 )
                {
                    // новый платеж и распределение не пустое
                    for( DistributeData data : paymentDistribution )
                    {
                        final Payment paymentD = payment.clone();
                        paymentD.setId( -1 );
                        paymentD.setContractId( data.contract.getId() );
                        paymentD.setSum( data.summa );
                        paymentDao.update( paymentD );
                        list.add( paymentD.getId() );

                        getConnection().commit();
                        bu.updateBalance( paymentD.getDate(), data.contract );

                        context.publishAfterCommit( new PaymentEvent( userId, paymentD, false ) );
                        context.publishAfterCommit( new ContractBalanceChangedEvent( data.contract.getId(), ContractBalanceChangedEvent.TYPE_PAYMENT_CHANGE,
                                                                                        paymentD.getSum() ) );
                    }
                }
                else
                {
                    // платеж обновляется или создается без распределения
                    boolean editMode = payment.getId() > 0;
                    payment.setUserId( userId );
                    paymentDao.update( payment );
                    list.add( payment.getId() );

                    getConnection().commit();
                    bu.updateBalance( payment.getDate(), contract );
                    // If an edit moves the payment to another month, both months are recalculated,
                    // e.g. old date in March and new date in May updates May and then March.
                    if( oldDate != null && TimeUtils.monthsDelta( oldDate, payment.getDate() ) != 0 )
                    {
                        bu.updateBalance( oldDate, contract );
                    }

                    // For an edit the reported change is the difference, e.g. old sum 100 and new
                    // sum 150 gives 50; for a new payment it is the full sum.
                    BigDecimal balanceChange = payment.getSum();
                    if( oldPayment != null )
                    {
                        balanceChange = balanceChange.subtract( oldPayment.getSum() );
                    }

                    context.publishAfterCommit( new PaymentEvent( userId, payment, editMode ) );
                    context.publishAfterCommit( new ContractBalanceChangedEvent( contract.getId(), ContractBalanceChangedEvent.TYPE_PAYMENT_CHANGE,
                                                                                        balanceChange ) );
                }
            }
        }
        catch( SQLException | CloneNotSupportedException e )
        {
            throw new BGException( e );
        }

        return list;
    }

    /**
     * Holds one parsed distribution entry: the amount and the contract it goes to.
     */
    private static class DistributeData
    {
        public BigDecimal summa;
        public Contract contract;
    }

    @Override
    public PaymentType paymentTypeGet( int paymentTypeId )
        throws BGException, BGMessageException
    {
        return context.getDirectory( PaymentType.class, 0 ).get( paymentTypeId );
    }

    /**
     * With no filters the full PaymentType directory list is returned; if either filter is given,
     * the DAO query is used instead.
     */
    @Override
    public List<PaymentType> paymentTypeList( Integer editable, Integer type )
        throws BGException, BGMessageException
    {
        if( editable == null && type == null )
        {
            return context.getDirectory( PaymentType.class, 0 ).list();
        }
        return getPaymentTypeDao().list( editable, type );
    }

    @Override
    public PaymentTypeItem paymentTypeTree( int editable, boolean showEmptyRoot )
        throws BGException, BGMessageException
    {
        return getPaymentTypeDao().getTree( editable, showEmptyRoot );
    }

    /**
     * Returns the id read from the passed object after the directory update.
     */
    @Override
    public int paymentTypeUpdate( PaymentType paymentType )
        throws BGException, BGMessageException
    {
        context.getDirectory( PaymentType.class, 0 ).update( paymentType );
        return paymentType.getId();
    }

    @Override
    public int paymentTypeDelete( int paymentTypeId )
        throws BGException, BGMessageException
    {
        return context.getDirectory( PaymentType.class, 0 ).delete( paymentTypeId );
    }

    @Override
    public void paymentTypeMove( int paymentTypeId, List<Integer> idList )
        throws BGException, BGMessageException
    {
        getPaymentTypeDao().move( paymentTypeId, idList );
    }

    @Override
    public PaymentInfo paymentInfoByPaymentId( int paymentId )
        throws BGException
    {
        return getPaymentInfoDao().getInfoByPaymentId( paymentId );
    }

    @Override
    public List<PaymentInfo> paymentInfoByPaymentIds( List<Integer> paymentIds )
        throws BGException
    {
        return getPaymentInfoDao().getInfoByPaymentIds( paymentIds );
    }

    @Override
    public void updatePaymentInfo( PaymentInfo paymentInfo )
        throws BGException
    {
        getPaymentInfoDao().update( paymentInfo );
    }

    @Override
    public void deletePaymentInfo( int paymentInfoId )
        throws BGException
    {
        getPaymentInfoDao().delete( paymentInfoId );
    }
}
