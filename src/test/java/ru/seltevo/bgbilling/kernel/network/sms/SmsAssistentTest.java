/*
 * Runs the JDK's HTTP server on a free loopback port as the SMS gateway. Its handler records each
 * request's method and decoded form body, and answers "4711\n" only for recipient 79000000001,
 * with text otherwise. After the server stops, the same URL has no listener, which gives the error
 * case.
 */
package ru.seltevo.bgbilling.kernel.network.sms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.network.sms.smsassistent.SmsAssistent;

/**
 * An SMS goes to the gateway of the url setting (here an HTTP stand-in on loopback) as a form POST; the gateway's
 * answer is the message code, an answer that is no number gives -12, an unreachable gateway an error.
 */
public class SmsAssistentTest
{
	@Test
	public void smsIsPostedAndTheGatewayCodeReturned()
		throws Exception
	{
		List<String> forms = new ArrayList<>();
		HttpServer gateway = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
		gateway.createContext( "/sendsms.php", exchange -> {
			// The body is URL-decoded as UTF-8, so the Cyrillic message can be matched in the
			// regex as plain text.
			String form = URLDecoder.decode( new String( exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8 ), StandardCharsets.UTF_8 );
			forms.add( exchange.getRequestMethod() + " " + form );
			// The trailing newline after 4711 must be tolerated by SmsAssistent's parsing for the
			// first assert to pass.
			byte[] answer = (form.contains( "recipient=79000000001" ) ? "4711\n" : "ERROR: balance").getBytes();
			exchange.sendResponseHeaders( 200, answer.length );
			exchange.getResponseBody().write( answer );
			exchange.close();
		} );
		gateway.start();
		String url = "http://127.0.0.1:" + gateway.getAddress().getPort() + "/sendsms.php";
		try
		{
			SmsAssistent sms = new SmsAssistent( url, "isp", "secret", "ISP" );
			assertEquals( 4711, sms.send( "79000000001", "Баланс: 10 руб." ) );
			// Checks the field order SmsAssistent posts, including validity_period=48, which the
			// constructor arguments do not supply.
			assertTrue( forms.get( 0 ).matches( "POST .*user=isp&password=secret&recipient=79000000001&message=Баланс: 10 руб.&sender=ISP&validity_period=48" ), forms.get( 0 ) );
			// Any recipient but 79000000001 gets "ERROR: balance", which is no number, hence -12.
			assertEquals( -12, sms.send( "79000000002", "text" ) );
		}
		finally
		{
			gateway.stop( 0 );
		}
		// After stop(0) the port is closed, so sending fails to connect and SmsAssistent throws
		// BGException.
		assertThrows( BGException.class, () -> new SmsAssistent( url, "isp", "secret", "ISP" ).send( "79000000001", "text" ) );
	}
}
