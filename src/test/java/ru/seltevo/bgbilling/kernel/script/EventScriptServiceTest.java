package ru.seltevo.bgbilling.kernel.script;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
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
 * Event scripts written as dynamic classes (EventScriptService): a script linked to the change of a contract
 * parameter runs when a contract parameter is changed.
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
		DynamicCodeService code = ScriptsTestSetup.port( DynamicCodeService.class );
		code.updateSource( "test.scripts.OnParam", SOURCE );
		CompilationResult result = code.compile( "test.scripts.OnParam" );
		assertTrue( result.getErrors().isEmpty(), () -> result.getErrors().get( 0 ).getMessage() );

		EventScriptService service = ScriptsTestSetup.port( EventScriptService.class );
		EventType type = service.getEventTypeList( EventScriptService.Mode.MODE_CONTRACT, true ).stream()
			.filter( t -> t.getEventId().equals( ContractParamChangedEvent.class.getName() ) ).findFirst().get();
		assertEquals( "Изменен параметр договора", type.getTitle() );

		EventScriptLink link = new EventScriptLink();
		link.setTitle( "На параметр" );
		link.setClassName( "test.scripts.OnParam" );
		link.setEventKey( type.toKey() );
		link.setScriptId( -1 );
		service.updateEventScriptLink( link );
		link = service.getEventLinksByScript( -1 ).get( 0 );
		assertEquals( "test.scripts.OnParam", link.getClassName() );

		int paramId;
		try( Connection con = ScriptsTestSetup.serverDatabase(); Statement st = con.createStatement() )
		{
			st.executeUpdate( "INSERT INTO contract_parameters_pref (pt, title) VALUES (1, 'Примечание')", Statement.RETURN_GENERATED_KEYS );
			var keys = st.getGeneratedKeys();
			keys.next();
			paramId = keys.getInt( 1 );
		}
		ContractService contracts = ScriptsTestSetup.port( ContractService.class );
		for( int i = 0; i < 50 && service.getScriptList().stream().noneMatch( s -> s.getTitle().equals( "changed contract 1" ) ); i++ )
		{
			contracts.contractParameterUpdate( 1, new EntityAttrText( 1, paramId, "value " + i ) );
			Thread.sleep( 300 );
		}
		assertTrue( service.getScriptList().stream().anyMatch( s -> s.getTitle().equals( "changed contract 1" ) ) );

		service.deleteEventScriptLink( link.getId() );
		assertTrue( service.getEventLinksByScript( -1 ).isEmpty() );
	}

	@Test
	public void linkNeedsClassEventAndTitle()
		throws Exception
	{
		EventScriptService service = ScriptsTestSetup.port( EventScriptService.class );
		EventScriptLink link = new EventScriptLink();
		link.setClassName( " --- " );
		link.setEventKey( "0_" + ContractParamChangedEvent.class.getName() );
		link.setTitle( "x" );
		assertTrue( assertThrows( Exception.class, () -> service.updateEventScriptLink( link ) ).getMessage().contains( "Не указано имя класса." ) );
		link.setClassName( "test.scripts.OnParam" );
		link.setEventKey( "" );
		assertTrue( assertThrows( Exception.class, () -> service.updateEventScriptLink( link ) ).getMessage().contains( "Не указано событие." ) );
	}
}
