/*
 * Saves an MQ server and an event bound to it through their services, reads both back and deletes
 * them. The event refers to the server by its generated id, so the server is saved first and
 * deleted last.
 */
package ru.seltevo.bgbilling.kernel.event.publish;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import ru.seltevo.bgbilling.kernel.event.events.ContractParamChangedEvent;
import ru.seltevo.bgbilling.kernel.event.publish.common.bean.MQDestination;
import ru.seltevo.bgbilling.kernel.event.publish.common.bean.MQEvent;
import ru.seltevo.bgbilling.kernel.event.publish.common.bean.MQServer;
import ru.seltevo.bgbilling.kernel.event.publish.common.service.MQEventService;
import ru.seltevo.bgbilling.kernel.event.publish.common.service.MQServerService;
import ru.seltevo.bgbilling.kernel.script.ScriptsTestSetup;
import ru.seltevo.common.model.Page;

/**
 * The MQ servers that events are published to and the events sent to each (MQServerService, MQEventService).
 */
public class MQPublishServiceTest
{
	@Test
	public void serverAndItsEventAreSavedAndDeleted()
		throws Exception
	{
		MQServerService servers = ScriptsTestSetup.port( MQServerService.class );
		MQServer server = new MQServer();
		server.setTitle( "broker" );
		server.setUrl( "amqp://127.0.0.1:5672" );
		server.setUserName( "guest" );
		// The returned server carries the id the service assigned; the local variable is replaced
		// so later calls use that id.
		server = servers.updateMQServer( server );
		assertTrue( server.getId() > 0 );
		assertEquals( "amqp://127.0.0.1:5672", servers.getMQServer( server.getId() ).getUrl() );

		MQEventService events = ScriptsTestSetup.port( MQEventService.class );
		MQEvent event = new MQEvent();
		event.setTitle( "params" );
		event.setEvent( ContractParamChangedEvent.class.getName() );
		event.setMqServer( server.getId() );
		event.setDestination( new MQDestination( "queue://params" ) );
		MQEvent created = events.updateMQEvent( event );

		// The saved event is looked up by its id among the first page of up to ten listed events.
		MQEvent saved = events.searchMQEventList( new Page( 1, 10 ) ).getList().stream().filter( e -> e.getId() == created.getId() ).findFirst().get();
		assertEquals( server.getId(), saved.getMqServer() );
		assertEquals( "queue://params", saved.getDestination().toString() );
		assertEquals( ContractParamChangedEvent.class.getName(), saved.getEvent() );

		assertTrue( events.deleteMQEvent( created.getId() ) );
		assertTrue( servers.deleteMQServer( server.getId() ) );
		// A second delete of the same server reports false instead of failing, which shows the
		// first delete removed it.
		assertFalse( servers.deleteMQServer( server.getId() ) );
	}
}
