/*
 * Drives the billing server's money features end to end. Each test inserts its own contract rows
 * over JDBC, calls the SOAP services as admin or the older XML actions, and then checks sums
 * through balance queries, reports, the cabinet informer and received mail. types() creates one
 * payment type and one charge type before all tests and captures the kernel config text.
 * settings() rewrites the active config as that captured text plus extra lines, so each test that
 * changes settings resets them in a finally block, and restore() resets them once more at the end.
 * eventually() polls work the server finishes later, such as recounts, reserve closing and
 * scheduler runs.
 */
package ru.seltevo.bgbilling.kernel.contract.balance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import jakarta.mail.internet.MimeMessage;

import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.config.common.bean.ConfigData;
import ru.seltevo.bgbilling.kernel.config.common.service.ConfigService;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.ContractAutopayment;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.service.ContractAutopaymentService;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Charge;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ChargeType;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ContractBalance;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Payment;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentInfo;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentType;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentTypeItem;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Reserve;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ReserveType;
import ru.seltevo.bgbilling.kernel.contract.balance.common.service.BalanceService;
import ru.seltevo.bgbilling.kernel.contract.balance.common.service.ChargeService;
import ru.seltevo.bgbilling.kernel.contract.balance.common.service.PaymentAndChargeService;
import ru.seltevo.bgbilling.kernel.contract.balance.common.service.PaymentService;
import ru.seltevo.bgbilling.kernel.contract.balance.common.service.ReserveService;
import ru.seltevo.bgbilling.kernel.contract.limit.common.bean.ContractLimitAvto;
import ru.seltevo.bgbilling.kernel.contract.limit.common.service.ContractLimitService;
import ru.seltevo.bgbilling.kernel.script.ScriptsTestSetup;
import ru.seltevo.bgbilling.kernel.task.common.bean.LightweightTaskData;
import ru.seltevo.bgbilling.kernel.task.common.bean.TaskStatus;
import ru.seltevo.bgbilling.kernel.task.common.service.SchedulerService;
import ru.seltevo.bgbilling.kernel.contract.balance.server.task.DebtMailSender;
import ru.seltevo.bgbilling.kernel.contract.balance.server.task.LimitRestorer;
import ru.seltevo.bgbilling.kernel.contract.balance.server.task.Validator;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;
import ru.seltevo.test.AdminClient;
import ru.seltevo.test.Mail;
import ru.seltevo.test.TestServer;

/**
 * Payments, charges, balance, reserves, limits and autopayment through the started server, called as the client calls
 * them: the services over SOAP as admin, the old actions of the balance transfer panel over /executer. Each test makes
 * its own contracts.
 */
public class MoneyJobsTest
{
    /**
     * Both dates are the 10th, of the month two months back and of the month one month back, so
     * they always lie in two distinct past months. The 10th also leaves room for MONTH1.plusDays(
     * 5 ) to stay in the same month.
     */
    private static final LocalDate MONTH1 = LocalDate.now().minusMonths( 2 ).withDayOfMonth( 10 );
    private static final LocalDate MONTH2 = LocalDate.now().minusMonths( 1 ).withDayOfMonth( 10 );

    /**
     * kernelConfig is the active config bean of module 0, read once. kernelText keeps its original
     * text, so each settings() call appends to that original and not to lines an earlier call
     * added.
     */
    private static ConfigData kernelConfig;
    private static String kernelText;
    /**
     * These are the ids returned when types() creates the two types. payment() uses paymentType,
     * and several tests use chargeType directly.
     */
    private static int paymentType;
    private static int chargeType;

    @BeforeAll
    public static void types()
        throws Exception
    {
        // The bean is built with id 0, and the int the call returns is then used as the type's id
        // everywhere else.
        paymentType = AdminClient.port( PaymentService.class ).paymentTypeUpdate( new PaymentType( 0, "Касса", 0, true, 0 ) );
        chargeType = AdminClient.port( ChargeService.class ).chargeTypeUpdate( new ChargeType( 0, "Разовая услуга", 0, true, 0, false ) );
        ConfigService config = AdminClient.port( ConfigService.class );
        kernelConfig = config.moduleConfigActiveGet( 0 );
        kernelText = kernelConfig.getConfig();
    }

    @AfterAll
    public static void restore()
        throws Exception
    {
        // Empty lines put back the captured text plus a trailing newline, which undoes any line a
        // failed test left behind.
        settings( "" );
    }

    /** The kernel settings of the test server with these lines added (none: as they were). */
    private static void settings( String lines )
        throws Exception
    {
        // The newline keeps added lines from joining the last original line. For example,
        // settings( "closed.date.enabled=1" ) saves the original text, a newline, then that key.
        kernelConfig.setConfig( kernelText + "\n" + lines );
        AdminClient.port( ConfigService.class ).moduleConfigUpdate( 0, kernelConfig );
    }

    /**
     * Calls call until it returns, and retries on any Exception or failed assertion every 300 ms.
     * After 15 seconds the last failure is rethrown unchanged, so the test reports the real
     * assertion message. It returns the call's result, so a test can poll and then use the value,
     * as closedPeriodRefusesPaymentsInIt does with the refused exception.
     */
    private static <T> T eventually( Callable<T> call )
        throws Exception
    {
        long until = System.currentTimeMillis() + 15000;
        while( true )
        {
            try
            {
                return call.call();
            }
            catch( Exception | AssertionError e )
            {
                // The deadline is checked only after a failure, so one last attempt may start just
                // before it runs out.
                if( System.currentTimeMillis() > until )
                {
                    throw e;
                }
                Thread.sleep( 300 );
            }
        }
    }

    /**
     * Inserts a contract row straight into the database and returns its generated id. superId goes
     * to scid and subMode to sub_mode. transferFromSuperToSubContract passes -1 for the super
     * contract, and the super's id with mode 1 for the sub contract; all other tests pass 0 and 0.
     * The fixed password lets cabinetBalance log in by title.
     */
    private static int contract( String title, int superId, int subMode )
        throws Exception
    {
        try( Connection con = AdminClient.db();
             PreparedStatement ps = con.prepareStatement( "INSERT INTO contract (title, pswd, date1, scid, sub_mode) VALUES (?, 'secret', ?, ?, ?)", Statement.RETURN_GENERATED_KEYS ) )
        {
            ps.setString( 1, title );
            // date1 is one month before MONTH1, as an ISO yyyy-MM-dd string, so every row the
            // tests date from MONTH1 on falls after the contract starts.
            ps.setString( 2, MONTH1.minusMonths( 1 ).toString() );
            ps.setInt( 3, superId );
            ps.setInt( 4, subMode );
            ps.executeUpdate();
            // Only one row is inserted, so the first generated key is the new contract's id.
            ResultSet rs = ps.getGeneratedKeys();
            rs.next();
            return rs.getInt( 1 );
        }
    }

    private static Date date( LocalDate date )
    {
        // Converts to the start of that day in the JVM's default zone, the Date form the service
        // beans take.
        return Date.from( date.atStartOfDay( ZoneId.systemDefault() ).toInstant() );
    }

    /**
     * An id of -1 makes a new payment, and an existing id edits that payment, as the edit of
     * second shows. The sum is parsed from a string, so it stays an exact decimal.
     */
    private static Payment payment( int id, int contractId, LocalDate date, String sum )
    {
        return Payment.builder().setId( id ).setContractId( contractId ).setTypeId( paymentType ).setDate( date( date ) ).setSum( new BigDecimal( sum ) ).setComment( "" ).build();
    }

    private static Charge charge( int contractId, int typeId, LocalDate date, String sum, boolean payback )
    {
        // The id is always -1, so this only builds new charges. chargeUpdate returns the new
        // charge's id, which the test at the deletion uses.
        return Charge.builder().setId( -1 ).setContractId( contractId ).setTypeId( typeId ).setDate( date( date ) ).setSum( new BigDecimal( sum ) ).setComment( "" ).setPayback( payback ).build();
    }

    private static ContractBalance balance( int contractId, LocalDate month )
        throws Exception
    {
        // Only the year and month of the date are sent, so any day of a month gives that month's
        // balance.
        return AdminClient.port( BalanceService.class ).contractBalanceGet( contractId, month.getYear(), month.getMonthValue() );
    }

    private static void assertSum( String expected, BigDecimal actual )
    {
        // compareTo ignores scale, so "70" matches a returned 70.00. BigDecimal.equals would not,
        // because it also compares scale.
        assertEquals( 0, new BigDecimal( expected ).compareTo( actual ), expected + " != " + actual );
    }

    private static Element ok( Element answer )
    {
        // Fails with the answer's text only when its status attribute is "error"; an absent
        // attribute reads as "" and passes.
        assertNotEquals( "error", answer.getAttribute( "status" ), answer.getTextContent() );
        return answer;
    }

    /** The balance the subscriber's cabinet shows (ConvergenceBalanceManager), as the informer asks for it. */
    private static String cabinetBalance( String title )
        throws Exception
    {
        // Logs in with the contract title and the fixed password from contract(). The tests
        // compare the JSON sum field as text, such as "100" and "125".
        String query = "/webexecuter?ct=json&user=" + title + "&pswd=secret&module=contract&action=GetBalanceInformerData";
        String body = HttpClient.newHttpClient().send( HttpRequest.newBuilder( URI.create( TestServer.url() + query ) ).header( "Accept-Language", "en" ).build(),
            HttpResponse.BodyHandlers.ofString() ).body();
        return new org.json.JSONObject( body ).getString( "sum" );
    }

    @Test
    public void paymentsOverTwoMonthsKeepTheBalance()
        throws Exception
    {
        int cid = contract( "payments", 0, 0 );
        PaymentService service = AdminClient.port( PaymentService.class );
        // With null share text, one payment yields a one-element id list, so get( 0 ) is its id.
        int first = service.paymentUpdate( payment( -1, cid, MONTH1, "100" ), null ).get( 0 );
        int second = service.paymentUpdate( payment( -1, cid, MONTH1.plusDays( 5 ), "50" ), null ).get( 0 );
        int third = service.paymentUpdate( payment( -1, cid, MONTH2, "30" ), null ).get( 0 );
        // The period runs from the 1st of MONTH1 to a month after MONTH2, so it covers all three
        // payments.
        assertEquals( 3, service.paymentList( cid, new Period( date( MONTH1.withDayOfMonth( 1 ) ), date( MONTH2.plusMonths( 1 ) ) ), 0 ).getList().size() );

        // edited: the sum and the month of the second one, then the first one deleted
        service.paymentUpdate( payment( second, cid, MONTH2.plusDays( 1 ), "70" ), null );
        // After the edit, second holds 70 in MONTH2 and first's 100 is gone. MONTH1 is then empty,
        // and MONTH2 holds 70 + 30 = 100, as the balance checks below expect.
        service.paymentDelete( cid, first );
        // The ids are sorted because the list order is not what is checked, and second was created
        // before third.
        assertEquals( List.of( second, third ), service.paymentList( cid, new Period( date( MONTH1.withDayOfMonth( 1 ) ), date( MONTH2.plusMonths( 1 ) ) ), 0 ).getList().stream().map( Payment::getId ).sorted().toList() );
        assertSum( "70", service.paymentGet( second ).getSum() );

        ContractBalance one = balance( cid, MONTH1 );
        ContractBalance two = balance( cid, MONTH2 );
        assertSum( "0", one.getPayments() );
        assertSum( "100", two.getPayments() );
        // The current month's balance carries the 100 of payments forward, with no charges against
        // it.
        assertSum( "100", balance( cid, LocalDate.now() ).toBalance() );
        assertEquals( "100", cabinetBalance( "payments" ) );
        service.paymentUpdate( payment( -1, cid, LocalDate.now(), "25" ), null );
        // The new 25 reaches the cabinet only later, so this polls until it reads 100 + 25 = 125.
        assertEquals( "125", eventually( () -> {
            assertEquals( "125", cabinetBalance( "payments" ) );
            return "125";
        } ) );

        // extra data of a payment
        PaymentInfo info = new PaymentInfo( 0, third );
        // The info record is built with id 0 for the third payment and holds one key.
        info.setInfo( Map.of( "terminal", "17" ) );
        service.updatePaymentInfo( info );
        PaymentInfo saved = service.paymentInfoByPaymentId( third );
        assertEquals( Map.of( "terminal", "17" ), saved.getInfo() );
        service.deletePaymentInfo( saved.getId() );
        assertNull( service.paymentInfoByPaymentId( third ) );
        // saved again with two keys, both are kept
        service.updatePaymentInfo( info );
        // The bean saved again still had id 0, so a fresh record was made. It is reread here to
        // get its id, then edited to two keys.
        saved = service.paymentInfoByPaymentId( third );
        saved.setInfo( Map.of( "terminal", "18", "cashier", "2" ) );
        service.updatePaymentInfo( saved );
        assertEquals( Map.of( "terminal", "18", "cashier", "2" ), service.paymentInfoByPaymentId( third ).getInfo() );
        assertEquals( "Касса", service.paymentTypeGet( paymentType ).getTitle() );

        // the monthly report lists a payment of a user who is no more, too
        try( Connection con = AdminClient.db(); Statement st = con.createStatement() )
        {
            // The row goes straight into the table with uid 999 and sum 5 in MONTH2. The report
            // must still list it, even though no service call made it.
            st.executeUpdate( "INSERT INTO contract_payment (cid, dt, pt, uid, summa) VALUES (" + cid + ", '" + MONTH2 + "', " + paymentType + ", 999, 5)" );
        }
        // The XML actions take dates as dd.MM.yyyy.
        String month = MONTH2.format( DateTimeFormatter.ofPattern( "dd.MM.yyyy" ) );
        // Both dates are MONTH2, yet three rows are expected, including the 70 dated the next day.
        // So the report spans that whole month: 70 + 30 + 5 = 105.00.
        Element report = ok( AdminClient.action( "contract", "ContractBalanceAll", "cid", String.valueOf( cid ), "date1", month, "date2", month ) );
        // The first payment element's first table holds one row per payment and the total in its
        // summa attribute.
        Element payments = (Element)((Element)report.getElementsByTagName( "payment" ).item( 0 )).getElementsByTagName( "table" ).item( 0 );
        assertEquals( 3, payments.getElementsByTagName( "row" ).getLength() );
        assertEquals( "105.00", payments.getAttribute( "summa" ) );
    }

    @Test
    public void accrualsOfEveryMonthThePeriodTouches()
        throws Exception
    {
        int cid = contract( "accruals", 0, 0 );
        try( Connection con = AdminClient.db();
             PreparedStatement ps = con.prepareStatement( "INSERT INTO contract_account (yy, mm, cid, sid, summa) VALUES (?, ?, ?, 1, ?)" ) )
        {
            // Writes accruals of 30 for MONTH1 and 40 for MONTH2, both with sid 1.
            for( LocalDate month : List.of( MONTH1, MONTH2 ) )
            {
                ps.setInt( 1, month.getYear() );
                ps.setInt( 2, month.getMonthValue() );
                ps.setInt( 3, cid );
                // The == compares references, which works because the loop walks the same two
                // constants.
                ps.setInt( 4, month == MONTH1 ? 30 : 40 );
                ps.executeUpdate();
            }
        }
        // from the 10th of one month to the 5th of the next
        Period period = new Period( date( MONTH1 ), date( MONTH2.withDayOfMonth( 5 ) ) );
        // The period covers only part of each month, yet the sum is 30 + 40 = 70, so every month
        // it touches counts in full.
        assertSum( "70", AdminClient.port( BalanceService.class ).contractAccountList( cid, period, 0 ).getSum() );
    }

    @Test
    public void chargesPaybacksAndTheTypeTree()
        throws Exception
    {
        int cid = contract( "charges", 0, 0 );
        ChargeService service = AdminClient.port( ChargeService.class );
        // This type has 1 as its third argument, and the child below names it as its parent in the
        // fifth argument. The tree check that follows relies on that nesting.
        int folder = service.chargeTypeUpdate( new ChargeType( 0, "Возвраты", 1, true, 0, true ) );
        int payback = service.chargeTypeUpdate( new ChargeType( 0, "Возврат", 0, true, folder, true ) );

        // The tree is read from root 0, and the folder node is found among the root's children;
        // its only child must be the payback type.
        PaymentTypeItem tree = service.chargeTypeTree( 0, true, false );
        PaymentTypeItem node = tree.getChildren().stream().filter( c -> c.getId() == folder ).findFirst().orElseThrow();
        assertEquals( List.of( "Возврат" ), node.getChildren().stream().map( PaymentTypeItem::getTitle ).toList() );
        // The combined tree of PaymentAndChargeService must also hold the charge type made in
        // types().
        assertTrue( AdminClient.port( PaymentAndChargeService.class ).getChargeTree( 0 ).getChildren().stream().anyMatch( c -> c.getId() == chargeType ) );

        service.chargeUpdate( charge( cid, chargeType, MONTH1, "40", false ) );
        int deleted = service.chargeUpdate( charge( cid, chargeType, MONTH2, "15", false ) );
        // Only this charge has the payback flag set, and it uses the child type created above.
        service.chargeUpdate( charge( cid, payback, MONTH2, "5", true ) );
        service.chargeDelete( cid, deleted );

        Period period = new Period( date( MONTH1.withDayOfMonth( 1 ) ), date( MONTH2.plusMonths( 1 ) ) );
        // chargeList returns only the plain 40 and paybackList only the 5, so the flag splits the
        // two lists.
        assertEquals( List.of( chargeType ), service.chargeList( cid, 0, period, 0 ).getList().stream().map( Charge::getTypeId ).toList() );
        assertEquals( List.of( payback ), service.paybackList( cid, 0, period, 0 ).getList().stream().map( Charge::getTypeId ).toList() );
        assertSum( "40", balance( cid, MONTH1 ).getCharges() );
        // Once the 15 is deleted, MONTH2 holds only the payback of 5. With no payments, the
        // current balance is -(40 + 5) = -45.
        assertSum( "5", balance( cid, MONTH2 ).getCharges() );
        assertSum( "-45", balance( cid, LocalDate.now() ).toBalance() );
    }

    @Test
    public void transferFromSuperToSubContract()
        throws Exception
    {
        int superId = contract( "transfer-super", -1, 0 );
        int subId = contract( "transfer-sub", superId, 1 );
        // The 500 paid into the super contract in MONTH2 is the money available to transfer.
        AdminClient.port( PaymentService.class ).paymentUpdate( payment( -1, superId, MONTH2, "500" ), null );
        // The transfer action takes its payment and charge types from these two keys, set to the
        // types from types().
        settings( "transfer.payment.type=" + paymentType + "\ntransfer.charge.type=" + chargeType );

        // The free amount may contain commas and spaces as number separators, so they are
        // normalised before parsing. All 500 is free.
        Element free = (Element)ok( AdminClient.action( "contract", "GetContractFreeSumma", "cid", String.valueOf( superId ) ) ).getElementsByTagName( "free" ).item( 0 );
        assertSum( "500", new BigDecimal( free.getAttribute( "amount" ).replace( ",", "." ).replace( " ", "" ) ) );

        String today = LocalDate.now().format( DateTimeFormatter.ofPattern( "dd.MM.yyyy" ) );
        // Retried until the action returns a non-error status. distribution lists sub contract and
        // sum as id:sum, here 200 to the sub contract.
        eventually( () -> ok( AdminClient.action( "contract", "ContractBalanceTransfer", "cid", String.valueOf( superId ), "date", today, "distribution", subId + ":200" ) ) );

        // The transfer appears as a 200 charge on the super contract and a 200 payment on the sub
        // contract, both in the current month.
        assertSum( "200", balance( superId, LocalDate.now() ).getCharges() );
        assertSum( "200", balance( subId, LocalDate.now() ).getPayments() );
        // From the 1st of MONTH2 to today spans two months, so two balances come back. The second
        // one is the current month, closing at 500 - 200 = 300.
        List<ContractBalance> months = AdminClient.port( BalanceService.class ).contractBalanceList( superId, new Period( date( MONTH2.withDayOfMonth( 1 ) ), date( LocalDate.now() ) ) );
        assertEquals( 2, months.size() );
        assertSum( "300", months.get( 1 ).toBalance() );

        // the month report as the operator saves it
        jakarta.xml.ws.Holder<jakarta.activation.DataHandler> report = new jakarta.xml.ws.Holder<>();
        // The file comes back through the Holder. It is read as UTF-8 and split into lines.
        AdminClient.port( BalanceService.class ).getDataSource( "csv", 3, superId, new Period( date( MONTH2.withDayOfMonth( 1 ) ), date( LocalDate.now() ) ), report );
        String[] lines = new String( report.value.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8 ).split( "\n" );
        assertEquals( 3, lines.length );
        // The last line must end with the sums 500, 0, 0, 200 and 300, and the pattern accepts
        // either a dot or a comma as decimal separator.
        assertTrue( lines[2].matches( ".*;500[.,]00;0[.,]00;0[.,]00;200[.,]00;300[.,]00" ), lines[2] );
    }

    @Test
    public void reserveHeldAndClosed()
        throws Exception
    {
        int cid = contract( "reserve", 0, 0 );
        ReserveService service = AdminClient.port( ReserveService.class );
        int type = service.reserveTypeUpdate( new ReserveType( 0, "Под заказ", true ) );
        assertEquals( "Под заказ", service.reserveTypeGet( type ).getTitle() );
        // It ends in ten days, so it stays open until it is closed by hand below.
        int id = service.updateReserve( new Reserve( cid, type, date( LocalDate.now().plusDays( 10 ) ), new BigDecimal( "70" ), "" ) );
        assertSum( "70", service.reserveSum( cid ) );
        assertEquals( 1, service.reserveList( cid, null, 0 ).size() );

        service.closeReserve( id );
        assertSum( "0", service.reserveSum( cid ) );
        // a reserve closes itself at its end (ReserveJob)
        service.updateReserve( new Reserve( cid, type, new Date( System.currentTimeMillis() + 2000 ), new BigDecimal( "30" ), "" ) );
        assertSum( "30", service.reserveSum( cid ) );
        eventually( () -> {
            assertSum( "0", service.reserveSum( cid ) );
            return null;
        } );
        // Both reserves, the one closed by hand and the one that expired, now carry a close date.
        assertTrue( service.reserveList( cid, null, 0 ).stream().allMatch( r -> r.getDateClose() != null ) );
        // The type is still used by the two reserves, and deleting it must be refused.
        assertThrows( BGMessageException.class, () -> service.reserveTypeDelete( type ) );
    }

    @Test
    public void limitChangeWithScheduledReturn()
        throws Exception
    {
        int cid = contract( "limit", 0, 0 );
        ContractLimitService service = AdminClient.port( ContractLimitService.class );
        // The permanent -100 plus the temporary -50 give -150.
        service.updateContractLimit( cid, new BigDecimal( "-100" ), "постоянный" );
        service.updateContractLimitPeriod( cid, new BigDecimal( "-50" ), 3, "на три дня" );
        assertSum( "-150", service.contractLimitGet( cid ) );

        // Only the temporary change made a scheduled return task. It is "on" and dated three days
        // from today.
        List<ContractLimitAvto> tasks = service.searchContractLimitAvtoList( cid, "", null, new Page( 1, 10 ) ).getList();
        assertEquals( 1, tasks.size() );
        assertEquals( "on", tasks.get( 0 ).getStatus() );
        assertEquals( date( LocalDate.now().plusDays( 3 ) ), tasks.get( 0 ).getDate() );
        // Each of the two changes wrote one log row.
        assertEquals( 2, service.searchContractLimitLogList( cid, null, null, new Page( 1, 10 ) ).getList().size() );

        // A cancelled task stays in the list with status "cancel".
        service.cancelLimitChangeTask( cid, List.of( tasks.get( 0 ).getId() ) );
        assertEquals( "cancel", service.searchContractLimitAvtoList( cid, "", null, new Page( 1, 10 ) ).getList().get( 0 ).getStatus() );
    }

    @Test
    public void temporaryLoweringPaidBackByAPayment()
        throws Exception
    {
        int cid = contract( "limit-lowering", 0, 0 );
        try( Connection con = AdminClient.db(); Statement st = con.createStatement() )
        {
            // mode=1 and label 77 are set directly, and the settings line below ties label 77 to
            // limit rule 1.
            st.executeUpdate( "UPDATE contract SET mode=1 WHERE id=" + cid );
            st.executeUpdate( "INSERT INTO contract_label_link (contract_id, label_id) VALUES (" + cid + ", 77)" );
        }
        settings( "contract.limit.1.label.ids=77" );
        ContractLimitService service = AdminClient.port( ContractLimitService.class );
        // The finally block resets the settings even when an assertion fails.
        try
        {
            // no mode set yet: lowering is blocked until the manage mode is set to "on"
            eventually( () -> {
                BGMessageException blocked = assertThrows( BGMessageException.class, () -> service.contractLimitMove( cid, new BigDecimal( "50" ), 3 ) );
                assertEquals( "Возможность понижения лимита заблокирована в договоре", blocked.getMessage() );
                return null;
            } );
            // Switching the manage mode on and then off leaves two history entries, and after this
            // the lowering of 50 succeeds.
            service.setContractLimitMode( cid, 1 );
            service.setContractLimitMode( cid, 0 );
            assertEquals( 2, service.searchContractLimitManage( cid, new Page( 1, 10 ), null ).getList().size() );

            // The maximum is 100, so 500 is refused with a range message while 50 is accepted.
            assertSum( "100", service.contractLimitParametersGet( cid ).getMaxSumm() );
            BGMessageException tooMuch = assertThrows( BGMessageException.class, () -> service.contractLimitMove( cid, new BigDecimal( "500" ), 3 ) );
            assertTrue( tooMuch.getMessage().startsWith( "Сумма должна быть в пределах" ), tooMuch.getMessage() );
            service.contractLimitMove( cid, new BigDecimal( "50" ), 3 );
            // Lowering a limit of 0 by 50 gives -50, and the newest log row is marked not paid
            // back.
            assertSum( "-50", service.contractLimitGet( cid ) );
            assertEquals( "не погашено", service.searchContractLimitLog( cid, new Page( 1, 10 ), null, null ).getList().get( 0 ).getStatus() );
            // one lowering not paid back: no second one
            assertThrows( BGMessageException.class, () -> service.contractLimitMove( cid, new BigDecimal( "20" ), 3 ) );

            // A payment of 70 covers the 50 lowered. The server marks the log row paid back and
            // returns the limit to 0, which is polled.
            AdminClient.port( PaymentService.class ).paymentUpdate( payment( -1, cid, LocalDate.now(), "70" ), null );
            eventually( () -> {
                assertEquals( "погашено", service.searchContractLimitLog( cid, new Page( 1, 10 ), null, null ).getList().get( 0 ).getStatus() );
                return null;
            } );
            assertSum( "0", service.contractLimitGet( cid ) );
        }
        finally
        {
            settings( "" );
        }
    }

    @Test
    public void autopaymentSwitchedOnAndOff()
        throws Exception
    {
        int cid = contract( "autopayment", 0, 0 );
        ContractAutopaymentService service = AdminClient.port( ContractAutopaymentService.class );
        assertFalse( service.isEnabled( cid ) );
        // Switching on returns true. The on and off switches then leave one log record, made by
        // the admin user, whose period is closed.
        assertTrue( service.setEnabled( cid, true ) );
        assertTrue( service.isEnabled( cid ) );
        service.setEnabled( cid, false );
        assertFalse( service.isEnabled( cid ) );

        List<ContractAutopayment> log = service.searchContractAutopayment( cid, null, null, new Page( 1, 10 ) ).getList();
        assertEquals( 1, log.size() );
        assertEquals( "Администратор", log.get( 0 ).getUserFromName() );
        assertTrue( log.get( 0 ).getPeriod().getDateTo() != null );
    }

    @Test
    public void closedPeriodRefusesPaymentsInIt()
        throws Exception
    {
        int cid = contract( "closed-period", 0, 0 );
        PaymentService service = AdminClient.port( PaymentService.class );
        // This payment is saved in MONTH1 before the period is closed.
        int old = service.paymentUpdate( payment( -1, cid, MONTH1, "10" ), null ).get( 0 );
        String closed = MONTH2.withDayOfMonth( 1 ).format( DateTimeFormatter.ofPattern( "dd.MM.yyyy" ) );
        // The closed date for type 1 is set to the 1st of MONTH2, and the next setting turns the
        // check on.
        ok( AdminClient.action( "admin", "SetClosedDate", "typeId", "1", "date", closed ) );
        settings( "closed.date.enabled=1" );
        try
        {
            // Polled until a new payment in MONTH1 is refused. eventually() returns the thrown
            // exception, so its message can be checked.
            BGMessageException refused = eventually( () -> assertThrows( BGMessageException.class, () -> service.paymentUpdate( payment( -1, cid, MONTH1, "20" ), null ) ) );
            assertTrue( refused.getMessage().contains( "закрытом периоде" ), refused.getMessage() );
            // Moving the old payment to MONTH2 and deleting it are both refused, since it lies in
            // the closed month. A new payment in MONTH2 is still accepted, giving 10 and 20.
            assertThrows( BGMessageException.class, () -> service.paymentUpdate( payment( old, cid, MONTH2, "10" ), null ) );
            assertThrows( BGMessageException.class, () -> service.paymentDelete( cid, old ) );
            service.paymentUpdate( payment( -1, cid, MONTH2, "20" ), null );
            assertSum( "10", balance( cid, MONTH1 ).getPayments() );
            assertSum( "20", balance( cid, MONTH2 ).getPayments() );
        }
        finally
        {
            settings( "" );
            try( Connection con = AdminClient.db(); Statement st = con.createStatement() )
            {
                // Removes the stored closed date, so other tests can post into MONTH1 again.
                st.executeUpdate( "DELETE FROM setup WHERE id='closed_date_1'" );
            }
        }
    }

    @Test
    public void paymentSharesThatAreNoNumberAreSkipped()
        throws Exception
    {
        int first = contract( "share-1", 0, 0 );
        int second = contract( "share-2", 0, 0 );
        PaymentService service = AdminClient.port( PaymentService.class );
        // The share text is id:sum pairs separated by commas. The first share's sum is no number,
        // so it is skipped; only 90 for second is saved, giving one id.
        List<Integer> ids = service.paymentUpdate( payment( -1, first, MONTH2, "90" ), first + ":сто," + second + ":90" );
        assertEquals( 1, ids.size() );
        assertEquals( second, service.paymentGet( ids.get( 0 ) ).getContractId() );
        assertSum( "0", balance( first, MONTH2 ).getPayments() );
        assertSum( "90", balance( second, MONTH2 ).getPayments() );
        // a share on a contract that is not there refuses the whole payment
        assertThrows( BGMessageException.class, () -> service.paymentUpdate( payment( -1, first, MONTH2, "5" ), first + ":5,999999:5" ) );
        assertSum( "0", balance( first, MONTH2 ).getPayments() );
    }

    private static String to( MimeMessage message )
    {
        try
        {
            // The recipients are rendered as text so the tests can match them with contains.
            return Arrays.toString( message.getAllRecipients() );
        }
        catch( Exception e )
        {
            // The checked exception is wrapped so to() can be called inside lambdas.
            throw new IllegalStateException( e );
        }
    }

    @Test
    public void balanceTasksRunFromTheScheduler()
        throws Exception
    {
        int cid = contract( "debtor", 0, 0 );
        try( Connection con = AdminClient.db(); Statement st = con.createStatement() )
        {
            // Parameter 901 is a text parameter holding the contract's debt e-mail, and
            // DebtMailSender reads it through email.pid=901.
            st.executeUpdate( "INSERT INTO contract_parameters_pref (id, pt, title) VALUES (901, 1, 'E-mail для долгов')" );
            st.executeUpdate( "INSERT INTO contract_parameter_type_1 (cid, pid, val) VALUES (" + cid + ", 901, 'debtor@tools.example')" );
        }
        // The 20 paid and the 50 charged today leave the contract 30 in debt.
        AdminClient.port( PaymentService.class ).paymentUpdate( payment( -1, cid, MONTH2, "20" ), null );
        AdminClient.port( ChargeService.class ).chargeUpdate( charge( cid, chargeType, LocalDate.now(), "50", false ) );
        ContractLimitService limit = AdminClient.port( ContractLimitService.class );
        // lowered by 50 until today: the return is due
        limit.updateContractLimitPeriod( cid, new BigDecimal( "-50" ), 0, "" );
        assertSum( "-50", limit.contractLimitGet( cid ) );

        SchedulerService scheduler = AdminClient.port( SchedulerService.class );
        List<Integer> tasks = new java.util.ArrayList<>();
        // Each task is saved disabled, then found by class name in module 0's list to get its id,
        // then queued for an immediate run. The ids are kept for the log check and for deletion.
        for( Object[] task : new Object[][] { { LimitRestorer.class, "" }, { Validator.class, "email=admin@tools.example" }, { DebtMailSender.class, "email.pid=901" } } )
        {
            LightweightTaskData data = new LightweightTaskData();
            data.setModuleId( 0 );
            data.setClassName( ((Class<?>)task[0]).getName() );
            data.setParams( (String)task[1] );
            data.setTaskStatus( TaskStatus.DISABLE );
            scheduler.updateTask( data );
            data = scheduler.getSchedulerTasks( "0" ).stream().filter( t -> ((Class<?>)task[0]).getName().equals( t.getClassName() ) ).findFirst().orElseThrow();
            scheduler.immediateRun( data );
            tasks.add( data.getId() );
        }

        try( Mail mail = new Mail() )
        {
            // The mail settings are appended so the server sends to the test mailbox.
            settings( String.join( "\n", mail.settings() ) );
            // The scheduler runs as a separate process, and it is destroyed in finally whether or
            // not all tasks logged.
            Process process = ScriptsTestSetup.startScheduler();
            try
            {
                eventually( () -> {
                    for( int id : tasks )
                    {
                        // Each task must show exactly one log entry for today.
                        assertEquals( 1, scheduler.getTaskLog( id, new Period( new Date(), new Date() ), new Page( 1, 10 ) ).getList().size(), "task " + id );
                    }
                    return null;
                } );
            }
            finally
            {
                process.destroy();
            }
            // the lowering returned, and the limit task is done
            assertSum( "0", limit.contractLimitGet( cid ) );
            // The return task turned "off" once the lowering was restored.
            assertEquals( "off", limit.searchContractLimitAvtoList( cid, "", null, new Page( 1, 10 ) ).getList().get( 0 ).getStatus() );

            MimeMessage report = Arrays.stream( mail.received() ).filter( m -> to( m ).contains( "admin@" ) ).findFirst().orElseThrow();
            assertTrue( report.getSubject().startsWith( "Валидация" ) );
            // The validation report goes to the admin recipient, and this contract's id must not
            // appear on any line of it.
            assertFalse( Arrays.asList( Mail.text( report ).split( "\n" ) ).contains( String.valueOf( cid ) ), Mail.text( report ) );
            assertTrue( Arrays.stream( mail.received() ).anyMatch( m -> to( m ).contains( "debtor@" ) ) );
        }
        finally
        {
            settings( "" );
            // The tasks are deleted so they don't run again when a later test starts the
            // scheduler.
            for( int id : tasks )
            {
                scheduler.deleteTask( id );
            }
        }
    }
}
