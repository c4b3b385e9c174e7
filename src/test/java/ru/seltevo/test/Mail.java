package ru.seltevo.test;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

/**
 * An SMTP server on this machine's loopback (GreenMail) that keeps the mail that the program sends.
 */
public class Mail
	implements AutoCloseable
{
	private final GreenMail server;
	public final int port;

	public Mail()
		throws Exception
	{
		// Port 0 makes the system pick a free port. The socket is closed before GreenMail binds
		// that port on the loopback.
		try( ServerSocket socket = new ServerSocket( 0 ) )
		{
			port = socket.getLocalPort();
		}
		server = new GreenMail( new ServerSetup( port, "127.0.0.1", "smtp" ) );
		server.start();
	}

	/**
	 * The settings of a server home that mails here, and those given.
	 */
	public String[] settings( String... more )
	{
		// The test's own settings come after these. In data.properties the later line of a key
		// wins, so a test can override the host, port or sender by giving the same key.
		List<String> settings = new ArrayList<>( List.of( "mail.smtp.host=127.0.0.1", "mail.smtp.port=" + port, "mail.from.email=billing@tools.example" ) );
		settings.addAll( List.of( more ) );
		return settings.toArray( new String[0] );
	}

	public MimeMessage[] received()
	{
		return server.getReceivedMessages();
	}

	/**
	 * The first part of a message, as text with \n line ends.
	 */
	public static String text( MimeMessage message )
		throws Exception
	{
		// Expects a multipart message whose first part is text. The CRLF line ends of SMTP become
		// \n, so tests can compare with plain strings.
		return ((String)((MimeMultipart)message.getContent()).getBodyPart( 0 ).getContent()).replace( "\r\n", "\n" );
	}

	@Override
	public void close()
	{
		server.stop();
	}
}
