package ru.seltevo.bgbilling.kernel.integration.server.bean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.jupiter.api.Test;

import ru.seltevo.bgbilling.kernel.integration.common.bean.Register;
import ru.seltevo.common.model.Period;
import ru.seltevo.test.TestDatabase;

/**
 * Payment registers in the table payment_register: saved, found by type and period, processed,
 * deleted.
 */
public class RegisterManagerTest
{
	private static Register register( int type, int day, String title )
	{
		Register register = new Register();
		register.setRegisterType( type );
		register.setDate( new GregorianCalendar( 2024, 2, day ).getTime() );
		register.setTitle( title );
		register.setSumm( new BigDecimal( "150.50" ) );
		return register;
	}

	@Test
	public void registersAreListedByTypeAndPeriodAndProcessed()
		throws Exception
	{
		try( Connection con = TestDatabase.connection() )
		{
			RegisterManager manager = new RegisterManager( con );
			Register march5 = register( 0, 5, "bank-0305.txt" );
			manager.updateRegister( march5 );
			manager.updateRegister( register( 0, 20, "bank-0320.txt" ) );
			manager.updateRegister( register( 1, 6, "charges-0306.txt" ) );

			Period firstHalf = new Period( new GregorianCalendar( 2024, 2, 1 ).getTime(), new GregorianCalendar( 2024, 2, 15 ).getTime() );
			List<Register> payments = manager.getRegisterList( firstHalf, 100, 0 );
			assertEquals( 1, payments.size() );
			assertEquals( "bank-0305.txt", payments.get( 0 ).getTitle() );
			assertEquals( 0, new BigDecimal( "150.50" ).compareTo( payments.get( 0 ).getSumm() ) );
			assertEquals( 2, manager.getRegisterList( null, 100, 0 ).size() );

			manager.processRegister( 1, march5 );
			Register processed = manager.getRegisterById( march5.getId() );
			assertTrue( processed.isProcessed() );

			manager.deleteRegister( march5.getId() );
			assertNull( manager.getRegisterById( march5.getId() ) );
		}
	}
}
