/*
 * Drives the integration service of a running test server. A register pattern is added to the
 * kernel config and a payment file is loaded with it, processed into payments, rolled back and
 * deleted, with the payment table read directly at each step. A second test runs the payment
 * loader task in a scheduler process on a file that cannot be moved, and a third lists search
 * modules. Payment rows are matched by the comment each line carries, so each test uses its own
 * comment.
 */
package ru.seltevo.bgbilling.kernel.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Base64;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.bgbilling.kernel.config.common.bean.ConfigData;
import ru.seltevo.bgbilling.kernel.config.common.service.ConfigService;
import ru.seltevo.bgbilling.kernel.integration.common.bean.Register;
import ru.seltevo.bgbilling.kernel.integration.common.bean.RegisterItem;
import ru.seltevo.bgbilling.kernel.integration.common.service.IntegrationService;
import ru.seltevo.bgbilling.kernel.search.common.bean.SearchModule;
import ru.seltevo.bgbilling.kernel.script.ScriptsTestSetup;
import ru.seltevo.bgbilling.kernel.search.common.service.SearchService;
import ru.seltevo.bgbilling.kernel.task.common.bean.LightweightTaskData;
import ru.seltevo.bgbilling.kernel.task.common.bean.TaskStatus;
import ru.seltevo.bgbilling.kernel.task.common.service.SchedulerService;
import ru.seltevo.bgbilling.kernel.task.server.task.PaymentLoader;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.Result;
import ru.seltevo.test.AdminClient;
import ru.seltevo.test.Mail;

/**
 * Payment registers over SOAP on the test server: a register loaded by a pattern of the server's config (lines found by
 * contract title, the rest logged), processed into payments and rolled back; the search modules the service lists.
 */
public class IntegrationServiceTest
{
	/**
	 * Counts stored payments by comment straight from the database, so processing and rollback are
	 * checked on the rows themselves.
	 */
	private static int payments( String comment )
		throws Exception
	{
		try( Connection con = AdminClient.db(); Statement st = con.createStatement();
			 ResultSet rs = st.executeQuery( "SELECT COUNT(*) FROM contract_payment WHERE comment='" + comment + "'" ) )
		{
			rs.next();
			return rs.getInt( 1 );
		}
	}

	@Test
	public void registerIsLoadedProcessedAndRolledBack()
		throws Exception
	{
		ConfigService config = AdminClient.port( ConfigService.class );
		ConfigData kernel = config.moduleConfigActiveGet( 0 );
		// The regex splits a line into contract title, sum and comment; summa_pos and comment_pos
		// pick groups 2 and 3, and search rule 1 finds the contract by group 1.
		kernel.setConfig( kernel.getConfig() + "\nregister.pattern.bank.title=Банк\nregister.pattern.bank.balance_types=1"
			+ "\nregister.pattern.bank.pattern=^(\\S+);([\\d.]+);(.*)$\nregister.pattern.bank.summa_pos=2\nregister.pattern.bank.comment_pos=3"
			+ "\nregister.pattern.bank.search.1.type=contract\nregister.pattern.bank.search.1.pos=1" );
		config.moduleConfigUpdate( 0, kernel );

		IntegrationService integration = AdminClient.port( IntegrationService.class );
		long until = System.currentTimeMillis() + 10000;
		List<KeyValue> patterns;
		// The server takes the changed config after a delay, so the list is polled every 200 ms
		// for up to 10 s before the test fails.
		while( (patterns = integration.getLoadPatternList( 0 )).isEmpty() )
		{
			assertTrue( System.currentTimeMillis() < until, "the server did not take the register pattern" );
			Thread.sleep( 200 );
		}
		assertEquals( "Банк", patterns.get( 0 ).getValue() );
		// The pattern is listed for module 0 only.
		assertTrue( integration.getLoadPatternList( 1 ).isEmpty() );

		// The register later counts 2 lines and 1 error, so the comment line counts as neither and
		// the line with 999 is the error.
		String file = "100;150.50;bank-1\n# a comment\n999;10;bank-1\n101;20.00;bank-1\n";
		// The file travels Base64-encoded, and the key of the pattern found above chooses how its
		// lines are parsed.
		int id = integration.loadRegister( patterns.get( 0 ).getKey(), 0, Base64.getEncoder().encodeToString( file.getBytes( StandardCharsets.UTF_8 ) ),
			new GregorianCalendar( 2024, 2, 5 ).getTime(), "bank-0305.txt" );
		Result<RegisterItem> items = integration.registerItems( id );
		assertEquals( 2, items.getList().size() );
		// compareTo ignores scale, so a stored sum of 150.5 still matches 150.50.
		assertEquals( 0, new BigDecimal( "150.50" ).compareTo( items.getList().get( 0 ).getSumma() ) );
		assertTrue( String.valueOf( items.getAttribute( "load_log" ) ).contains( "999;10;bank-1  => договор не найден" ) );
		List<Register> registers = integration.searchRegistersRowList( 0, new Period( new GregorianCalendar( 2024, 2, 1 ).getTime(),
			new GregorianCalendar( 2024, 2, 31 ).getTime() ) ).getList();
		assertTrue( registers.stream().anyMatch( r -> r.getId() == id && r.getStringsCount() == 2 && r.getErrorCount() == 1 ) );

		integration.processRegister( 0, id );
		assertEquals( 2, payments( "bank-1" ) );
		// A processed register can be neither processed again nor deleted; both calls raise
		// BGMessageException.
		assertThrows( BGMessageException.class, () -> integration.processRegister( 0, id ) );
		assertThrows( BGMessageException.class, () -> integration.deleteRegister( 0, id ) );

		// Rollback removes both payments, after which the register can be deleted and its items no
		// longer load.
		integration.rollbackRegister( 0, id );
		assertEquals( 0, payments( "bank-1" ) );
		integration.deleteRegister( 0, id );
		assertThrows( BGMessageException.class, () -> integration.registerItems( id ) );
	}

	@Test
	public void loaderKeepsNoPaymentsOfAFileThatItCannotMove( @TempDir Path dir )
		throws Exception
	{
		Path from = Files.createDirectories( dir.resolve( "load" ) );
		Path to = Files.createDirectories( dir.resolve( "processed" ) );
		Files.writeString( from.resolve( "bank-0306.txt" ), "100;30.00;file-1\n" );
		// the processed folder already has a folder of that name: the file cannot be moved there
		Files.createDirectories( to.resolve( "bank-0306.txt" ) );

		SchedulerService scheduler = AdminClient.port( SchedulerService.class );
		try( Mail mail = new Mail() )
		{
			// kernelSettings returns the config from before the change, which the finally block
			// restores; the mail settings let the loader's report be received.
			String before = AdminClient.kernelSettings( c -> c + "\n" + String.join( "\n", mail.settings() ) + "\nregister.pattern.bank.title=Банк"
				+ "\nregister.pattern.bank.balance_types=1\nregister.pattern.bank.pattern=^(\\S+);([\\d.]+);(.*)$\nregister.pattern.bank.summa_pos=2"
				+ "\nregister.pattern.bank.comment_pos=3\nregister.pattern.bank.search.1.type=contract\nregister.pattern.bank.search.1.pos=1" );
			LightweightTaskData task = new LightweightTaskData();
			task.setModuleId( 0 );
			task.setClassName( PaymentLoader.class.getName() );
			// Files whose names match ^bank are read from load.from.dir with the bank pattern and
			// are to be moved to processed.to.dir; params are separated by CRLF.
			task.setParams( "report.mail=admin@tools.example\r\nload.from.dir=" + from + "\r\nprocessed.to.dir=" + to
				+ "\r\nfiletype.1.name_pattern=^bank\r\nfiletype.1.load_pattern=bank" );
			task.setTaskStatus( TaskStatus.DISABLE );
			scheduler.updateTask( task );
			// The saved task is fetched again from the module's task list to get its id.
			task = scheduler.getSchedulerTasks( "0" ).stream().filter( t -> PaymentLoader.class.getName().equals( t.getClassName() ) ).findFirst().orElseThrow();
			scheduler.immediateRun( task );
			Process process = ScriptsTestSetup.startScheduler();
			try
			{
				long until = System.currentTimeMillis() + 30000;
				// A log entry for the task within today shows the loader has run; it is polled
				// every 300 ms for up to 30 s.
				while( scheduler.getTaskLog( task.getId(), new Period( new Date(), new Date() ), new Page( 1, 10 ) ).getList().isEmpty() )
				{
					assertTrue( System.currentTimeMillis() < until, "the scheduler did not run the loader" );
					Thread.sleep( 300 );
				}
			}
			finally
			{
				// The process, the task and the config are cleaned up even if the wait fails,
				// before the results are checked.
				process.destroy();
				scheduler.deleteTask( task.getId() );
				AdminClient.kernelSettings( c -> before );
			}
			// the file stays to be loaded again, so its payments are not kept
			assertTrue( Files.exists( from.resolve( "bank-0306.txt" ) ) );
			assertEquals( 0, payments( "file-1" ) );
			assertTrue( Mail.text( mail.received()[0] ).contains( "bank-0306.txt" ) );
		}
	}

	@Test
	public void searchModulesOfAnEntity()
		throws Exception
	{
		// Asks for the search modules of contract entities with a null second argument; the test
		// server offers exactly one.
		List<SearchModule> modules = AdminClient.port( SearchService.class ).searchModules( "contract", null ).getList();
		assertEquals( 1, modules.size() );
		assertEquals( "Тест contract", modules.get( 0 ).getTitle() );
	}
}
