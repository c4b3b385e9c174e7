/*
 * Builds the balance pages for the current contract: a summary, lists of payments, charges,
 * reserves and monthly service accounts, and a form that moves free funds from this contract to
 * its subcontracts. Each operation reads through DAOs or SQL on the shared connection, stores its
 * results as result params and forwards to a named view. The list pages share one period rule
 * driven by periodMonth. The account rows for the summary and accounts pages come from
 * addAccountData. Transfers write charges on this contract, commit, then write payments on the
 * subcontracts, and all events are published only after commit.
 */
package ru.seltevo.bgbilling.kernel.contract.basic.server.action.web;

import seltevo.billing.server.contract.bean.Contract;
import seltevo.billing.server.contract.bean.ContractBalanceUtils;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.admin.web.server.bean.WebAction;
import ru.seltevo.bgbilling.kernel.admin.web.server.bean.WebOperation;
import ru.seltevo.bgbilling.kernel.container.web.action.AbstractAction;
import ru.seltevo.bgbilling.kernel.container.web.action.ActionMessage;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Charge;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Payment;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Reserve;
import ru.seltevo.bgbilling.kernel.contract.balance.server.ConvergenceBalance;
import ru.seltevo.bgbilling.kernel.contract.balance.server.ConvergenceBalanceManager;
import ru.seltevo.bgbilling.kernel.contract.balance.server.bean.ChargeDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.bean.ChargeTypeDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.bean.PaymentDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.bean.PaymentTypeDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.bean.ReserveDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.bean.ReserveTypeDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.event.ChargeEvent;
import ru.seltevo.bgbilling.kernel.contract.balance.server.event.ContractBalanceChangedEvent;
import ru.seltevo.bgbilling.kernel.contract.balance.server.event.PaymentEvent;
import ru.seltevo.bgbilling.kernel.contract.balance.server.util.BalanceUtils;
import ru.seltevo.bgbilling.kernel.contract.runtime.ContractRuntime;
import ru.seltevo.bgbilling.kernel.contract.runtime.ContractRuntimeMap;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.SearchResult;

@WebAction(title = "Баланс")
public class ActionBalance
    extends AbstractAction
{
    public ActionBalance()
    {
        super( "contract" );
    }

    @Override
    @WebOperation(title = "Основная страница")
    public void execute() throws BGException
    {
        setResultParam( "pageTitle", getPageTitle( 3, moduleName ) );
        setResultParam( "jspPage", "contract/balance_body.jsp" );
    }

    @WebOperation(title = "Сводная информация")
    public void balanceInfo() throws BGException
    {
        LocalDate now = LocalDate.now();

        List<Integer> contractIds = Arrays.asList( contractId );

        ConvergenceBalanceManager convergenceBalanceManager = ConvergenceBalanceManager.getInstance();

        ContractRuntime contractRuntime = ContractRuntimeMap.getInstance().getContractRuntime( con, Integer.valueOf( contractId ) );

        ConvergenceBalance convergenceBalance = convergenceBalanceManager.getBalance( context.getConnectionSet(), contractId, System.currentTimeMillis() );

        Map<Integer, String> statusMap = new HashMap<Integer, String>();

        // The contract.status.list setting is parsed as semicolon-separated "code:title" pairs
        // into a map for the view; the shown default is used when the setting is absent.
        Utils.stringToPairs( Setup.getSetup().get( "contract.status.list",
                                                   "0:Активен;1:В отключении;2:Отключен;3:Закрыт;4:Приостановлен;5:В подключении" ),
                             ";",
                             ":" ).forEach( pair -> statusMap.put( Utils.parseInt( pair[0] ), pair[1] ) );

        setResultParam( "balanceDatetime", new Date() );
        setResultParam( "balanceSum", convergenceBalance.getBalance() );
        setResultParam( "contractRuntime", contractRuntime );
        setResultParam( "contractStatusMap", statusMap );

        // The period runs from the first day of the previous month to today, so the balance data
        // covers at most two calendar months.
        Period period = new Period( now.withDayOfMonth( 1 ).minusMonths( 1 ), now );

        ContractBalanceUtils.WebBalanceData webBalanceData = ContractBalanceUtils.getWebBalanceData( con, contractId, period, 3 );
        List<Object[]> accounts = new ArrayList<Object[]>();

        // Account rows are gathered for the current month first and then the previous one,
        // matching the period above.
        addAccountData( now, contractIds, accounts );
        addAccountData( now.minusMonths( 1 ), contractIds, accounts );

        setResultParam( "balanceAccounts", accounts );
        setResultParam( "webBalanceData", webBalanceData );

        // The flag is only ever set, never written as "0", so the view must treat its absence as
        // false.
        if( webBalanceData.getContractManager().getSubContracts( contractId, 1 ).size() > 0 )
        {
            setResultParam( "has_independent_subs", "1" );
        }

        // Messages are passed only when the list is non-empty, so the view can test for the
        // parameter's presence.
        final List<String> messages = webBalanceData.getEvent().getMessages();
        if( messages.size() > 0 )
        {
            setResultParam( "messages", messages );
        }

        requestDispatcher( moduleName, "balance_data" );
    }

    @WebOperation(title = "Платежи")
    public void payments() throws BGException
    {
        // periodMonth defaults to 6; zero or a negative value switches the period start to the
        // contract's start date.
        int periodMonth = req.getInt( "periodMonth", 6 );

        try( PaymentDao paymentDao = new PaymentDao( con );
             PaymentTypeDao paymentTypeDao = new PaymentTypeDao( con );)
        {
            LocalDate now = LocalDate.now();

            // The current contract comes from the session attribute contract_current, which must
            // hold a Contract here or the cast or getDateFrom call throws.
            Date contractFromDate = ((Contract)context.getRequest().getSession().getAttribute( "contract_current" )).getDateFrom();

            // Example: periodMonth 6 starts the period six months before today, and periodMonth 0
            // starts it at the contract's start date; the end is today either way.
            Period period = new Period( periodMonth > 0 ? now.minusMonths( periodMonth ) : TimeUtils.convertDateToLocalDate( contractFromDate ), now );

            SearchResult<Payment> searchResult = new SearchResult<>( period, null );

            paymentDao.searchPaymentList( searchResult, Arrays.asList( contractId ) );

            List<Payment> payments = searchResult.getList();

            // выбираем все нужные типы платежей
            List<Integer> typeIds = new ArrayList<Integer>();
            // Distinct type ids are collected in first-seen order so that only the types used by
            // these payments are loaded for the view.
            for( Payment payment : payments )
            {
                int typeId = payment.getTypeId();
                if( !typeIds.contains( typeId ) )
                {
                    typeIds.add( typeId );
                }
            }

            setResultParam( "balancePeriod", period );
            setResultParam( "balancePayments", payments );
            setResultParam( "balancePaymentTypes", paymentTypeDao.getTypeMapByIds( typeIds ) );
        }

        requestDispatcher( moduleName, "balance_payments" );
    }

    @WebOperation(title = "Списания")
    public void charges() throws BGException
    {
        int periodMonth = req.getInt( "periodMonth", 6 );

        try( ChargeDao chargeDao = new ChargeDao( con );
             ChargeTypeDao chargeTypeDao = new ChargeTypeDao( con );)
        {
            LocalDate now = LocalDate.now();

            Date contractFromDate = ((Contract)context.getRequest().getSession().getAttribute( "contract_current" )).getDateFrom();

            Period period = new Period( periodMonth > 0 ? now.minusMonths( periodMonth ) : TimeUtils.convertDateToLocalDate( contractFromDate ), now );

            SearchResult<Charge> searchResult = new SearchResult<>( period, null );
            chargeDao.searchChargeList( searchResult, Arrays.asList( contractId ) );

            List<Charge> charges = searchResult.getList();

            // выбираем все нужные типы начислений
            List<Integer> typeIds = new ArrayList<Integer>();
            // As in payments, each charge type id is kept once so the type map covers only the
            // charges shown.
            for( Charge charge : charges )
            {
                int typeId = charge.getTypeId();
                if( !typeIds.contains( typeId ) )
                {
                    typeIds.add( typeId );
                }
            }

            setResultParam( "balancePeriod", period );
            setResultParam( "balanceCharges", charges );
            setResultParam( "balanceChargeTypes", chargeTypeDao.getTypeMapByIds( typeIds ) );
        }

        requestDispatcher( moduleName, "balance_charges" );
    }

    @WebOperation(title = "Наработка")
    public void accounts() throws BGException
    {
        List<Object[]> accounts = new ArrayList<Object[]>();
        List<Integer> contractIds = Arrays.asList( contractId );

        int periodMonth = req.getInt( "periodMonth", 6 );
        LocalDate now = LocalDate.now();

        Date contractFromDate = ((Contract)context.getRequest().getSession().getAttribute( "contract_current" )).getDateFrom();

        Period period = new Period( periodMonth > 0 ? now.minusMonths( periodMonth ) : TimeUtils.convertDateToLocalDate( contractFromDate ), now );

        // With periodMonth 0 the start moves to the last day of the month before the contract's
        // start month, so the loop below still includes that month even when the contract began
        // mid-month.
        LocalDate periodFrom = periodMonth == 0
            ? period.getLocalDateFrom().withDayOfMonth( 1 ).minusDays( 1 )
            : period.getLocalDateFrom();

        // Adds one month of rows per step, newest first, stepping back from today until the date
        // is no longer after periodFrom. Example: with periodMonth 6, the loop adds today's month
        // and the five before it, because the date six months back equals periodFrom and ends the
        // loop. For a contract started on day 20 two months ago, with today on day 10 and
        // periodMonth 0, it adds three months.
        while( now.isAfter( periodFrom ) )
        {
            addAccountData( now, contractIds, accounts );
            now = now.minusMonths( 1 );
        }

        setResultParam( "balancePeriod", period );
        setResultParam( "balanceAccounts", accounts );

        requestDispatcher( moduleName, "balance_accounts" );
    }

    @WebOperation(title = "Резервы")
    public void reserves() throws BGException
    {
        int periodMonth = req.getInt( "periodMonth", 6 );

        try( ReserveDao reserveDao = new ReserveDao( con );
             ReserveTypeDao reserveTypeDao = new ReserveTypeDao( con );)
        {
            LocalDate now = LocalDate.now();

            Date contractFromDate = ( (Contract) context.getRequest().getSession().getAttribute( "contract_current" ) ).getDateFrom();

            Period period = new Period( periodMonth > 0 ? now.minusMonths( periodMonth ) : TimeUtils.convertDateToLocalDate( contractFromDate ), now );

            List<Reserve> reserves = reserveDao.getReserveList( contractId, period, 2 );

            // выбираем все нужные типы резервов
            List<Integer> typeIds = new ArrayList<Integer>();
            // Reserve type ids are deduplicated the same way, so only the types in use are loaded.
            for( Reserve item : reserves )
            {
                int typeId = item.getTypeId();
                if( !typeIds.contains( typeId ) )
                {
                    typeIds.add( typeId );
                }
            }

            setResultParam( "balancePeriod", period );
            setResultParam( "balanceReserves", reserves );
            setResultParam( "balanceReserveTypes", reserveTypeDao.getTypeMapByIds( typeIds ) );
        }

        requestDispatcher( moduleName, "balance_reserves" );
    }

    @WebOperation(title = "Перенос средств")
    public void distributeBalance() throws BGException
    {
        try( ContractDao contractDao = new ContractDao( con, userId ); final BalanceUtils balanceUtils = new BalanceUtils( con ); )
        {
            ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract contract = contractDao.get( contractId );
            // A missing contract ends the operation with an error popup before any balance is
            // read.
            if( contract == null )
            {
                setWebErrorMessage(
                    new ActionMessage( "balanceRoot", "close",
                                       "balanceQuery", "ОШИБКА: Договор с кодом " + contractId + " не найден!" ) );
                return;
            }
            // A balance mode of 0 takes the saldo as the free amount; any other mode takes today's
            // balance.
            boolean creditMode = contract.getBalanceMode() == 0;

            BigDecimal debt = creditMode ? balanceUtils.getSaldo( new Date(), contractId ) : balanceUtils.getBalance( LocalDate.now(), contractId );
            setResultParam( "freeAmount", debt );

            // Without a positive commit parameter the method only shows the free amount and the
            // subcontract list, and writes nothing.
            int commit = req.getInt( "commit", 0 );

            if( commit > 0 )
            {
                Date date = new Date();

                BigDecimal summa = BigDecimal.ZERO;

                List<Payment> payments = new ArrayList<Payment>();
                List<Charge> charges = new ArrayList<Charge>();

                // Both transfer types come from setup and default to 0, and a 0 in either stops
                // the transfer with an error before any input is read.
                int paymentTransferType = setup.getInt( "transfer.payment.type", 0 );
                int chargeTransferType = setup.getInt( "transfer.charge.type", 0 );

                if( paymentTransferType == 0 || chargeTransferType == 0 )
                {
                    setWebErrorMessage(
                        new ActionMessage( "balanceRoot", "close",
                                           "balanceQuery", "ОШИБКА: Не заданы настройки переноса средств. Обратитесь к администрации." ) );
                    return;
                }

                // разбираем ввод
                for( ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract subContract : contractDao.getSubContracts( contractId, 1 ) )
                {
                    // Each subcontract's amount is read from the request parameter named by its
                    // id, defaulting to zero when absent.
                    BigDecimal amount = req.getBigDecimal( String.valueOf( subContract.getId() ), BigDecimal.ZERO );
                    summa = summa.add( amount );
                    // The running total is checked before the sign, and all writes happen only
                    // after the loop, so any rejected input leaves the database untouched.
                    // Example: with 100 free and inputs of 60 and 50, the total reaches 110 at the
                    // second subcontract and the error returns with no charge or payment written.
                    if( summa.compareTo( debt ) > 0 )
                    {
                        setWebErrorMessage(
                            new ActionMessage( "balanceRoot", "close",
                                               "balanceQuery", "ОШИБКА: Введенные суммы превышают свободные средства супердоговора!" ) );
                        return;
                    }

                    // A zero amount is accepted but creates no records. Each positive amount
                    // creates a payment on the subcontract and a matching charge on this contract,
                    // with the same date and sum.
                    if( amount.compareTo( BigDecimal.ZERO ) >= 0 )
                    {
                        if( amount.compareTo( BigDecimal.ZERO ) > 0 )
                        {
                            payments.add( Payment.builder()
                                                .setTypeId( paymentTransferType )
                                                .setContractId( subContract.getId() )
                                                .setDate( date )
                                                .setSum( amount )
                                                .setComment( "Перенос средств с супердоговора" )
                                                .build() );
                            charges.add( Charge.builder()
                                              .setTypeId( chargeTransferType )
                                              .setContractId( contractId )
                                              .setDate( date )
                                              .setSum( amount )
                                              .setComment( "Перенос средств на субдоговор " + subContract.getTitle() + " ( " + subContract.getComment() + " )" )
                                              .build() );
                        }
                    }
                    else
                    {
                        setWebErrorMessage(
                            new ActionMessage( "balanceRoot", "close",
                                               "balanceQuery", "ОШИБКА: Введенная сумма меньше нуля!" ) );
                        return;
                    }
                }

                // вносим списания на супердоговор и публикуем связанные события
                try( ChargeDao chargeManager = new ChargeDao( con ); )
                {
                    // This contract's balance is recalculated after every charge, and the events
                    // are queued to fire only once the transaction commits.
                    for( Charge charge : charges )
                    {
                        chargeManager.update( charge );
                        balanceUtils.updateBalance( date, contractId );

                        context.publishAfterCommit( new ChargeEvent( 0, charge ) );
                        context.publishAfterCommit( new ContractBalanceChangedEvent( charge.getContractId(), ContractBalanceChangedEvent.TYPE_CHARGE_CHANGE, charge.getSum() ) );
                    }
                }

                /* фиксируем списания до внесения платежей */
                ServerUtils.commitConnection( con );

                // вносим платежи по субдоговорам и публикуем связанные события
                try( PaymentDao paymentManager = new PaymentDao( con ) )
                {
                    // Each payment recalculates its own subcontract's balance, and its events wait
                    // for the final commit like the charge events.
                    for( Payment payment : payments )
                    {
                        paymentManager.update( payment );
                        balanceUtils.updateBalance( date, payment.getContractId() );

                        context.publishAfterCommit( new PaymentEvent( 0, payment ) );
                        context.publishAfterCommit( new ContractBalanceChangedEvent( payment.getContractId(), ContractBalanceChangedEvent.TYPE_PAYMENT_CHANGE, payment.getSum() ) );
                    }
                }

                // A final recalculation of this contract's balance follows the payments.
                balanceUtils.updateBalance( date, contractId );

                // The shown free amount is reduced locally rather than reread; for example, 100
                // free and 70 transferred leaves 30.
                debt = debt.subtract( summa );
            }
            setResultParam( "freeAmount", debt );

            List<Object[]> list = new ArrayList<Object[]>();
            // The subcontract list is read again after any transfer, so the balances shown include
            // the new payments. Each row holds the id, title, comment, and the saldo or balance
            // chosen by the same mode rule as above.
            for( ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract subContract : contractDao.getSubContracts( contractId, 1 ) )
            {
                final boolean subCreditMode = subContract.getBalanceMode() == 0;
                list.add(
                    new Object[] {
                        subContract.getId(), subContract.getTitle(), subContract.getComment(), subCreditMode ? balanceUtils.getSaldo( new Date(), subContract.getId() )
                            : balanceUtils.getBalance( new Date(), subContract.getId() ) } );
            }
            setResultParam( "subContracts", list );
        }
        requestDispatcher( moduleName, "balance_distribute" );
    }

    /**
     * Puts the message in the result and forwards to the shared popup view; callers return right
     * after, so the page's normal view is not dispatched.
     */
    private void setWebErrorMessage( ActionMessage message )
        throws BGException
    {
        setResultParam( "message", message );

        requestDispatcher( "include", "popup_message" );
    }

    /**
     * Appends one row per account entry of the given contracts for the month and year of
     * localDate, whatever its day.
     */
    private void addAccountData( LocalDate localDate, List<Integer> contractIds, List<Object[]> accounts )
    {
        // The LEFT JOIN keeps entries whose service is missing, and their title becomes "?" below.
        String query = "SELECT t2.title, t1.summa "
            + "FROM contract_account AS t1 "
            + "LEFT JOIN service AS t2 ON t1.sid=t2.id "
            + "WHERE cid IN ( " + Utils.toString( contractIds ) + " ) AND mm=? AND yy=?";
        try( PreparedStatement ps = con.prepareStatement( query ) )
        {
            ps.setInt( 1, localDate.getMonthValue() );
            ps.setInt( 2, localDate.getYear() );

            try( ResultSet rs = ps.executeQuery(); )
            {
                while( rs.next() )
                {
                    Object[] row = new Object[3];
                    BigDecimal value = rs.getBigDecimal( 2 );
                    String title = rs.getString( 1 );

                    // Each row holds the date, the service title and the sum as text; the date is
                    // the passed localDate itself, not the first day of its month.
                    row[0] = TimeUtils.convertLocalDateToDate( localDate );
                    row[1] = title == null ? "?" : title;
                    row[2] = String.valueOf( value );

                    accounts.add( row );
                }
            }
        }
        catch( Exception e )
        {
            // Any failure in preparing or reading the query is printed and not rethrown, so rows
            // added before it stay in the list and the caller carries on.
            e.printStackTrace();
        }
    }

}
