package ru.seltevo.bgbilling.kernel.tariff.option.server.bean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Statement;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.ContractTariffOption;
import ru.seltevo.test.TestDatabase;

/**
 * T3: options activated on a contract (contract_tariff_option) as TariffOptionService lists them,
 * deactivation and history.
 */
public class ContractTariffOptionDaoTest
{
    private Connection con;
    private ContractTariffOptionDao dao;

    @BeforeEach
    public void setUp()
        throws Exception
    {
        con = TestDatabase.connection();
        try( Statement st = con.createStatement() )
        {
            st.executeUpdate( "DELETE FROM contract_tariff_option" );
            st.executeUpdate( "DELETE FROM tariff_option" );
            st.executeUpdate( "INSERT INTO tariff_option (id, title) VALUES (3, 'Турбо')" );
        }
        dao = new ContractTariffOptionDao( con );
    }

    @AfterEach
    public void tearDown()
        throws Exception
    {
        dao.close();
        con.close();
    }

    @Test
    public void activatedOptionIsListedUntilDeactivatedThenInHistory()
        throws Exception
    {
        ContractTariffOption option = ContractTariffOption.builder().setContractId( 5 ).setOptionId( 3 ).setActivatedMode( 1 )
                                                          .setTimeFrom( new GregorianCalendar( 2026, 0, 1 ).getTime() )
                                                          .setActivatedTime( new GregorianCalendar( 2026, 0, 1 ).getTime() )
                                                          .setSum( new BigDecimal( "10.00000" ) ).setUserId( 1 ).setOptionComment( "" ).build();
        dao.update( option );

        List<ContractTariffOption> active = dao.list( 5, new GregorianCalendar( 2026, 1, 1 ).getTime() );
        assertEquals( 1, active.size() );
        assertEquals( "Турбо", active.get( 0 ).getOptionTitle() );
        assertEquals( new BigDecimal( "10.00000" ), active.get( 0 ).getSum() );

        option.setTimeTo( new GregorianCalendar( 2026, 1, 15 ).getTime() );
        dao.update( option, true );
        assertThrows( BGMessageException.class, () -> dao.update( option, true ), "an option is deactivated only once" );

        assertEquals( 0, dao.list( 5, new GregorianCalendar( 2026, 2, 1 ).getTime() ).size() );
        assertEquals( 1, dao.list( 5, new GregorianCalendar( 2026, 2, 1 ).getTime(), true, true ).size() );
        assertEquals( 0, dao.list( 6, null ).size() );
    }
}
