/*
 * Drives the running test server through ScriptsTestSetup's service ports and direct SQL. A
 * compiled class, or a BeanShell function of a contract script, is attached to the contract
 * parameter change event. A text parameter of a contract is then changed. The scripts report by
 * inserting a row into the script table, which the test reads back by title through getScriptList.
 * The event is handled asynchronously, so every check polls or waits.
 */
package ru.seltevo.bgbilling.kernel.script;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractService;
import ru.seltevo.bgbilling.kernel.dynamic.common.bean.CompilationResult;
import ru.seltevo.bgbilling.kernel.dynamic.common.service.DynamicCodeService;
import ru.seltevo.bgbilling.kernel.event.events.ContractParamChangedEvent;
import ru.seltevo.bgbilling.kernel.script.common.bean.EventScriptLink;
import ru.seltevo.bgbilling.kernel.script.common.bean.EventType;
import ru.seltevo.bgbilling.kernel.script.common.service.EventScriptService;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrText;

/**
 * Event scripts: a dynamic class linked to the change of a contract parameter (EventScriptService), or a BeanShell
 * function of a contract script, runs when a contract parameter is changed.
 */
public class EventScriptServiceTest
{
	/** On a parameter change the script adds a contract script named after the contract. */
	private static final String SOURCE = "package test.scripts;\n"
		+ "import ru.seltevo.bgbilling.kernel.event.events.ContractParamChangedEvent;\n"
		+ "public class OnParam extends ru.seltevo.bgbilling.kernel.script.server.dev.EventScriptBase<ContractParamChangedEvent> {\n"
		+ "  public void onEvent( ContractParamChangedEvent e, ru.seltevo.bgbilling.server.util.Setup setup, ru.seltevo.common.sql.ConnectionSet set ) throws Exception {\n"
		+ "    try( java.sql.PreparedStatement ps = set.getConnection().prepareStatement( \"INSERT INTO script (title) VALUES (?)\" ) ) {\n"
		+ "      ps.setString( 1, \"changed contract \" + e.getContractId() );\n"
		+ "      ps.executeUpdate();\n"
		+ "    }\n"
		+ "  }\n"
		+ "}\n";

	@Test
	public void scriptRunsWhenAContractParameterChanges()
		throws Exception
	{
		// The source is stored under its full class name before compile, which reads it back by
		// that name.
		DynamicCodeService code = ScriptsTestSetup.port( DynamicCodeService.class );
		code.updateSource( "test.scripts.OnParam", SOURCE );
		CompilationResult result = code.compile( "test.scripts.OnParam" );
		// The message supplier is only evaluated on failure, so get(0) is never called on an empty
		// list.
		assertTrue( result.getErrors().isEmpty(), () -> result.getErrors().get( 0 ).getMessage() );

		EventScriptService service = ScriptsTestSetup.port( EventScriptService.class );
		// The event type is found by its id, which equals the event class name; its toKey() is
		// what the link stores as event key.
		EventType type = service.getEventTypeList( EventScriptService.Mode.MODE_CONTRACT, true ).stream()
			.filter( t -> t.getEventId().equals( ContractParamChangedEvent.class.getName() ) ).findFirst().get();
		assertEquals( "Изменен параметр договора", type.getTitle() );

		EventScriptLink link = new EventScriptLink();
		link.setTitle( "На параметр" );
		link.setClassName( "test.scripts.OnParam" );
		link.setEventKey( type.toKey() );
		// Script id -1 is also what getEventLinksByScript is queried with below to find this link.
		link.setScriptId( -1 );
		service.updateEventScriptLink( link );
		// Read back to get the id the service assigned, which the delete below needs.
		link = service.getEventLinksByScript( -1 ).get( 0 );
		assertEquals( "test.scripts.OnParam", link.getClassName() );

		// OnParam inserts "changed contract " plus the contract id, so contract 1 yields this
		// title.
		changeParameterUntil( service, 1, "changed contract 1" );

		service.deleteEventScriptLink( link.getId() );
		// After the delete no link remains under script id -1, so later parameter changes no
		// longer run OnParam.
		assertTrue( service.getEventLinksByScript( -1 ).isEmpty() );
	}

	/**
	 * Changes a text parameter of the contract (ContractService) until the script that the change triggers writes
	 * the script of this title, or gives up.
	 */
	private static void changeParameterUntil( EventScriptService service, int contractId, String title )
		throws Exception
	{
		// Each call inserts a new parameter type with pt 1, so calls from different tests change
		// different parameters.
		int paramId = insert( "INSERT INTO contract_parameters_pref (pt, title) VALUES (1, 'Примечание')" );
		ContractService contracts = ScriptsTestSetup.port( ContractService.class );
		// Up to 50 changes 300 ms apart, about 15 s, stopping as soon as the title appears. Each
		// change writes a new value "value i", so every pass is a real change.
		for( int i = 0; i < 50 && service.getScriptList().stream().noneMatch( s -> s.getTitle().equals( title ) ); i++ )
		{
			contracts.contractParameterUpdate( contractId, new EntityAttrText( contractId, paramId, "value " + i ) );
			Thread.sleep( 300 );
		}
		// The loop only gives up silently, so this assert reports the failure.
		assertTrue( service.getScriptList().stream().anyMatch( s -> s.getTitle().equals( title ) ) );
	}

	/**
	 * @return the id of the row inserted into the test server's database
	 */
	private static int insert( String sql )
		throws Exception
	{
		try( Connection con = ScriptsTestSetup.serverDatabase(); Statement st = con.createStatement() )
		{
			// Returns the first generated key, or 0 when the insert produced none.
			st.executeUpdate( sql, Statement.RETURN_GENERATED_KEYS );
			ResultSet keys = st.getGeneratedKeys();
			return keys.next() ? keys.getInt( 1 ) : 0;
		}
	}

	/**
	 * A BeanShell function of a contract script (old function actions) runs on the events of the contracts that
	 * have that script.
	 */
	@Test
	public void beanShellFunctionRunsForContractsWithItsScript()
		throws Exception
	{
		// Only contract 2 is given the contract script, so the function must run for contract 2
		// and not for contract 1.
		int scriptId = insert( "INSERT INTO script (title) VALUES ('Скрипт договоров')" );
		insert( "INSERT INTO contract_script (cid, script_id) VALUES (2, " + scriptId + ")" );
		String code = "void onEvent( e, setup, con, conSlave ) {\n"
			+ "  ps = con.prepareStatement( \"INSERT INTO script (title) VALUES (?)\" );\n"
			+ "  ps.setString( 1, \"bsh contract \" + e.getContractId() );\n"
			+ "  ps.executeUpdate();\n"
			+ "}\n";
		// event_types uses the same "0_" plus event class name key form as
		// linkNeedsClassEventAndTitle; the code is URL-encoded because it travels in the form
		// string.
		String answer = ScriptsTestSetup.action( "script", "UpdateFunction", "id=new&title=f&script_id=" + scriptId + "&event_types=0_"
			+ ContractParamChangedEvent.class.getName() + "&code=" + URLEncoder.encode( code, StandardCharsets.UTF_8 ) );
		assertTrue( answer.contains( "<revision" ), answer );
		// An id that names no stored function must be answered with an error status, not saved as
		// new.
		answer = ScriptsTestSetup.action( "script", "UpdateFunction", "id=999999&title=f&script_id=" + scriptId );
		assertTrue( answer.contains( "status=\"error\"" ), "a function that is not stored is not saved: " + answer );

		EventScriptService service = ScriptsTestSetup.port( EventScriptService.class );
		changeParameterUntil( service, 2, "bsh contract 2" );
		// Contract 1 has no contract_script row here, so after a 1 s wait no "bsh contract 1" row
		// may exist.
		ScriptsTestSetup.port( ContractService.class ).contractParameterUpdate( 1, new EntityAttrText( 1, insert( "INSERT INTO contract_parameters_pref (pt, title) VALUES (1, 'x')" ), "v" ) );
		Thread.sleep( 1000 );
		assertTrue( service.getScriptList().stream().noneMatch( s -> s.getTitle().equals( "bsh contract 1" ) ) );
	}

	@Test
	public void linkNeedsClassEventAndTitle()
		throws Exception
	{
		EventScriptService service = ScriptsTestSetup.port( EventScriptService.class );
		EventScriptLink link = new EventScriptLink();
		// The class name " --- " is refused with the missing-class message.
		link.setClassName( " --- " );
		link.setEventKey( "0_" + ContractParamChangedEvent.class.getName() );
		link.setTitle( "x" );
		assertTrue( assertThrows( Exception.class, () -> service.updateEventScriptLink( link ) ).getMessage().contains( "Не указано имя класса." ) );
		link.setClassName( "test.scripts.OnParam" );
		// With a valid class name but an empty event key, the event check is the one that fails.
		link.setEventKey( "" );
		assertTrue( assertThrows( Exception.class, () -> service.updateEventScriptLink( link ) ).getMessage().contains( "Не указано событие." ) );
	}
}
