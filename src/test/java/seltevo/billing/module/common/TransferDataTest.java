/*
 * Before each test, starts a JDK HttpServer on a free loopback port and points a DBInfo with a
 * login and password at its /bgbilling/executer path. The handler records the method, the
 * Authorization header, the decoded form body and the bgbilling-handler header in seen. It answers
 * according to the action in the form: Fail gets a plain-text 500, Error gets the XML body plus a
 * bgbilling-error header, and anything else gets the XML body alone. The test sends three requests
 * through one TransferData to check the answer, the error header and the failure.
 */
package seltevo.billing.module.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import seltevo.billing.module.admin.DBInfo;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.bean.Request;

/**
 * The old action protocol of the client: a form POST with Basic auth, the answer and its error and message headers.
 */
public class TransferDataTest
{
	private HttpServer http;
	/**
	 * A concurrent map, because the handler runs on the server's threads while the test reads it;
	 * each request overwrites the values of the one before.
	 */
	private final Map<String, String> seen = new ConcurrentHashMap<>();
	private DBInfo dbInfo;

	@BeforeEach
	void start()
		throws Exception
	{
		http = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
		http.createContext( "/bgbilling/executer", exchange -> {
			seen.put( "method", exchange.getRequestMethod() );
			seen.put( "auth", exchange.getRequestHeaders().getFirst( "Authorization" ) );
			// The whole body is URL-decoded at once, so a value such as a&b=c appears unescaped
			// and the contains checks can match it directly.
			seen.put( "form", URLDecoder.decode( new String( exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8 ), "UTF-8" ) );
			// String.valueOf turns an absent header into the text null instead of a null value,
			// which a ConcurrentHashMap would refuse.
			seen.put( "handler", String.valueOf( exchange.getRequestHeaders().getFirst( "bgbilling-handler" ) ) );
			String form = seen.get( "form" );
			byte[] body;
			int code = 200;
			if( form.contains( "action=Fail" ) )
			{
				code = 500;
				body = "internal".getBytes();
				exchange.getResponseHeaders().add( "Content-Type", "text/plain" );
			}
			else
			{
				if( form.contains( "action=Error" ) )
					exchange.getResponseHeaders().add( "bgbilling-error", "RXJyb3I=" );
				// Encoded as UTF-8 to match the charset named in Content-Type, so that the
				// attribute x reads back as Тест.
				body = "<data status=\"ok\" x=\"Тест\"/>".getBytes( StandardCharsets.UTF_8 );
				exchange.getResponseHeaders().add( "Content-Type", "text/xml; charset=UTF-8" );
			}
			// The length given is the byte count of the body, not its character count.
			exchange.sendResponseHeaders( code, body.length );
			try( OutputStream os = exchange.getResponseBody() )
			{
				os.write( body );
			}
		} );
		http.start();
		dbInfo = new DBInfo();
		dbInfo.setDbServerURL( "http://127.0.0.1:" + http.getAddress().getPort() + "/bgbilling/executer" );
		dbInfo.setDbServerLogin( "admin" );
		// The password holds non-ASCII letters; the test expects them as UTF-8 bytes in the Basic
		// credentials.
		dbInfo.setDbServerPassword( "пароль" );
	}

	@AfterEach
	void stop()
	{
		http.stop( 0 );
	}

	@Test
	void postsTheFormWithTheAccountAndReadsTheAnswer()
		throws Exception
	{
		TransferData data = dbInfo.getTransferData();
		data.postData( new Request().setModule( "admin" ).setAction( "Test" ).setAttribute( "title", "a&b=c" ) );
		assertEquals( "POST", seen.get( "method" ) );
		assertEquals( "Basic " + Base64.getEncoder().encodeToString( "admin:пароль".getBytes( StandardCharsets.UTF_8 ) ), seen.get( "auth" ) );
		assertTrue( seen.get( "form" ).contains( "module=admin" ) && seen.get( "form" ).contains( "title=a&b=c" ), seen.get( "form" ) );
		assertEquals( "Тест", data.getDocument().getDocumentElement().getAttribute( "x" ) );
		assertNull( data.getError() );

		data.postData( new Request().setModule( "admin" ).setAction( "Error" ) );
		// The header value is handed back as sent, without being decoded from Base64.
		assertEquals( "RXJyb3I=", data.getError(), "the error header as sent (Base64)" );

		assertThrows( BGException.class, () -> data.postData( new Request().setModule( "admin" ).setAction( "Fail" ) ) );
		// After the 500, the document of the earlier answer is gone as well.
		assertNull( data.getDocument(), "a failed request leaves no answer" );
	}
}
