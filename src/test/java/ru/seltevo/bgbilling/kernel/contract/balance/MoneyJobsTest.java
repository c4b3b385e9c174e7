package ru.seltevo.bgbilling.kernel.contract.balance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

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
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;
import ru.seltevo.test.AdminClient;

/**
 * M1-M6 through the started server, called as the client calls them: the services over SOAP as admin, the old
 * actions of the balance transfer panel over /executer. Each test makes its own contracts.
 */
public class MoneyJobsTest
{
    private static final LocalDate MONTH1 = LocalDate.now().minusMonths( 2 ).withDayOfMonth( 10 );
    private static final LocalDate MONTH2 = LocalDate.now().minusMonths( 1 ).withDayOfMonth( 10 );

    private static ConfigData kernelConfig;
    private static String kernelText;
    private static int paymentType;
    private static int chargeType;

    @BeforeAll
    public static void types()
        throws Exception
    {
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
        settings( "" );
    }

    /** The kernel settings of the test server with these lines added (none: as they were). */
    private static void settings( String lines )
        throws Exception
    {
        kernelConfig.setConfig( kernelText + "\n" + lines );
        AdminClient.port( ConfigService.class ).moduleConfigUpdate( 0, kernelConfig );
    }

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
                if( System.currentTimeMillis() > until )
                {
                    throw e;
                }
                Thread.sleep( 300 );
            }
        }
    }

    private static int contract( String title, int superId, int subMode )
        throws Exception
    {
        try( Connection con = AdminClient.db();
             PreparedStatement ps = con.prepareStatement( "INSERT INTO contract (title, pswd, date1, scid, sub_mode) VALUES (?, 'secret', ?, ?, ?)", Statement.RETURN_GENERATED_KEYS ) )
        {
            ps.setString( 1, title );
            ps.setString( 2, MONTH1.minusMonths( 1 ).toString() );
            ps.setInt( 3, superId );
            ps.setInt( 4, subMode );
            ps.executeUpdate();
            ResultSet rs = ps.getGeneratedKeys();
            rs.next();
            return rs.getInt( 1 );
        }
    }

    private static Date date( LocalDate date )
    {
        return Date.from( date.atStartOfDay( ZoneId.systemDefault() ).toInstant() );
    }

    private static Payment payment( int id, int contractId, LocalDate date, String sum )
    {
        return Payment.builder().setId( id ).setContractId( contractId ).setTypeId( paymentType ).setDate( date( date ) ).setSum( new BigDecimal( sum ) ).setComment( "" ).build();
    }

    private static Charge charge( int contractId, int typeId, LocalDate date, String sum, boolean payback )
    {
        return Charge.builder().setId( -1 ).setContractId( contractId ).setTypeId( typeId ).setDate( date( date ) ).setSum( new BigDecimal( sum ) ).setComment( "" ).setPayback( payback ).build();
    }

    private static ContractBalance balance( int contractId, LocalDate month )
        throws Exception
    {
        return AdminClient.port( BalanceService.class ).contractBalanceGet( contractId, month.getYear(), month.getMonthValue() );
    }

    private static void assertSum( String expected, BigDecimal actual )
    {
        assertEquals( 0, new BigDecimal( expected ).compareTo( actual ), expected + " != " + actual );
    }

    private static Element ok( Element answer )
    {
        assertNotEquals( "error", answer.getAttribute( "status" ), answer.getTextContent() );
        return answer;
    }

    @Test
    public void paymentsOverTwoMonthsKeepTheBalance()
        throws Exception
    {
        int cid = contract( "M1", 0, 0 );
        PaymentService service = AdminClient.port( PaymentService.class );
        int first = service.paymentUpdate( payment( -1, cid, MONTH1, "100" ), null ).get( 0 );
        int second = service.paymentUpdate( payment( -1, cid, MONTH1.plusDays( 5 ), "50" ), null ).get( 0 );
        int third = service.paymentUpdate( payment( -1, cid, MONTH2, "30" ), null ).get( 0 );
        assertEquals( 3, service.paymentList( cid, new Period( date( MONTH1.withDayOfMonth( 1 ) ), date( MONTH2.plusMonths( 1 ) ) ), 0 ).getList().size() );

        // edited: the sum and the month of the second one, then the first one deleted
        service.paymentUpdate( payment( second, cid, MONTH2.plusDays( 1 ), "70" ), null );
        service.paymentDelete( cid, first );
        assertEquals( List.of( second, third ), service.paymentList( cid, new Period( date( MONTH1.withDayOfMonth( 1 ) ), date( MONTH2.plusMonths( 1 ) ) ), 0 ).getList().stream().map( Payment::getId ).sorted().toList() );
        assertSum( "70", service.paymentGet( second ).getSum() );

        ContractBalance one = balance( cid, MONTH1 );
        ContractBalance two = balance( cid, MONTH2 );
        assertSum( "0", one.getPayments() );
        assertSum( "100", two.getPayments() );
        assertSum( "100", balance( cid, LocalDate.now() ).toBalance() );

        // extra data of a payment
        PaymentInfo info = new PaymentInfo( 0, third );
        info.setInfo( Map.of( "terminal", "17" ) );
        service.updatePaymentInfo( info );
        PaymentInfo saved = service.paymentInfoByPaymentId( third );
        assertEquals( Map.of( "terminal", "17" ), saved.getInfo() );
        service.deletePaymentInfo( saved.getId() );
        assertNull( service.paymentInfoByPaymentId( third ) );
        assertEquals( "Касса", service.paymentTypeGet( paymentType ).getTitle() );
    }

    @Test
    public void chargesPaybacksAndTheTypeTree()
        throws Exception
    {
        int cid = contract( "M2", 0, 0 );
        ChargeService service = AdminClient.port( ChargeService.class );
        int folder = service.chargeTypeUpdate( new ChargeType( 0, "Возвраты", 1, true, 0, true ) );
        int payback = service.chargeTypeUpdate( new ChargeType( 0, "Возврат", 0, true, folder, true ) );

        PaymentTypeItem tree = service.chargeTypeTree( 0, true, false );
        PaymentTypeItem node = tree.getChildren().stream().filter( c -> c.getId() == folder ).findFirst().orElseThrow();
        assertEquals( List.of( "Возврат" ), node.getChildren().stream().map( PaymentTypeItem::getTitle ).toList() );
        assertTrue( AdminClient.port( PaymentAndChargeService.class ).getChargeTree( 0 ).getChildren().stream().anyMatch( c -> c.getId() == chargeType ) );

        service.chargeUpdate( charge( cid, chargeType, MONTH1, "40", false ) );
        int deleted = service.chargeUpdate( charge( cid, chargeType, MONTH2, "15", false ) );
        service.chargeUpdate( charge( cid, payback, MONTH2, "5", true ) );
        service.chargeDelete( cid, deleted );

        Period period = new Period( date( MONTH1.withDayOfMonth( 1 ) ), date( MONTH2.plusMonths( 1 ) ) );
        assertEquals( List.of( chargeType ), service.chargeList( cid, 0, period, 0 ).getList().stream().map( Charge::getTypeId ).toList() );
        assertEquals( List.of( payback ), service.paybackList( cid, 0, period, 0 ).getList().stream().map( Charge::getTypeId ).toList() );
        assertSum( "40", balance( cid, MONTH1 ).getCharges() );
        assertSum( "5", balance( cid, MONTH2 ).getCharges() );
        assertSum( "-45", balance( cid, LocalDate.now() ).toBalance() );
    }

    @Test
    public void transferFromSuperToSubContract()
        throws Exception
    {
        int superId = contract( "M3", -1, 0 );
        int subId = contract( "M3/1", superId, 1 );
        AdminClient.port( PaymentService.class ).paymentUpdate( payment( -1, superId, MONTH2, "500" ), null );
        settings( "transfer.payment.type=" + paymentType + "\ntransfer.charge.type=" + chargeType );

        Element free = (Element)ok( AdminClient.action( "contract", "GetContractFreeSumma", "cid", String.valueOf( superId ) ) ).getElementsByTagName( "free" ).item( 0 );
        assertSum( "500", new BigDecimal( free.getAttribute( "amount" ).replace( ",", "." ).replace( " ", "" ) ) );

        String today = LocalDate.now().format( DateTimeFormatter.ofPattern( "dd.MM.yyyy" ) );
        eventually( () -> ok( AdminClient.action( "contract", "ContractBalanceTransfer", "cid", String.valueOf( superId ), "date", today, "distribution", subId + ":200" ) ) );

        assertSum( "200", balance( superId, LocalDate.now() ).getCharges() );
        assertSum( "200", balance( subId, LocalDate.now() ).getPayments() );
        List<ContractBalance> months = AdminClient.port( BalanceService.class ).contractBalanceList( superId, new Period( date( MONTH2.withDayOfMonth( 1 ) ), date( LocalDate.now() ) ) );
        assertEquals( 2, months.size() );
        assertSum( "300", months.get( 1 ).toBalance() );
    }

    @Test
    public void reserveHeldAndClosed()
        throws Exception
    {
        int cid = contract( "M4", 0, 0 );
        ReserveService service = AdminClient.port( ReserveService.class );
        int type = service.reserveTypeUpdate( new ReserveType( 0, "Под заказ", true ) );
        int id = service.updateReserve( new Reserve( cid, type, date( LocalDate.now().plusDays( 10 ) ), new BigDecimal( "70" ), "" ) );
        assertSum( "70", service.reserveSum( cid ) );
        assertEquals( 1, service.reserveList( cid, null, 0 ).size() );

        service.closeReserve( id );
        assertSum( "0", service.reserveSum( cid ) );
        assertThrows( BGMessageException.class, () -> service.reserveTypeDelete( type ) );
    }

    @Test
    public void limitChangeWithScheduledReturn()
        throws Exception
    {
        int cid = contract( "M5", 0, 0 );
        ContractLimitService service = AdminClient.port( ContractLimitService.class );
        service.updateContractLimit( cid, new BigDecimal( "-100" ), "постоянный" );
        service.updateContractLimitPeriod( cid, new BigDecimal( "-50" ), 3, "на три дня" );
        assertSum( "-150", service.contractLimitGet( cid ) );

        List<ContractLimitAvto> tasks = service.searchContractLimitAvtoList( cid, "", null, new Page( 1, 10 ) ).getList();
        assertEquals( 1, tasks.size() );
        assertEquals( "on", tasks.get( 0 ).getStatus() );
        assertEquals( date( LocalDate.now().plusDays( 3 ) ), tasks.get( 0 ).getDate() );
        assertEquals( 2, service.searchContractLimitLogList( cid, null, null, new Page( 1, 10 ) ).getList().size() );

        service.cancelLimitChangeTask( cid, List.of( tasks.get( 0 ).getId() ) );
        assertEquals( "cancel", service.searchContractLimitAvtoList( cid, "", null, new Page( 1, 10 ) ).getList().get( 0 ).getStatus() );
    }

    @Test
    public void autopaymentSwitchedOnAndOff()
        throws Exception
    {
        int cid = contract( "M6", 0, 0 );
        ContractAutopaymentService service = AdminClient.port( ContractAutopaymentService.class );
        assertFalse( service.isEnabled( cid ) );
        assertTrue( service.setEnabled( cid, true ) );
        assertTrue( service.isEnabled( cid ) );
        service.setEnabled( cid, false );
        assertFalse( service.isEnabled( cid ) );

        List<ContractAutopayment> log = service.searchContractAutopayment( cid, null, null, new Page( 1, 10 ) ).getList();
        assertEquals( 1, log.size() );
        assertEquals( "Администратор", log.get( 0 ).getUserFromName() );
        assertTrue( log.get( 0 ).getPeriod().getDateTo() != null );
    }
}
