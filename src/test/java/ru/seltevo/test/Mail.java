package ru.seltevo.test;

import java.net.ServerSocket;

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
		try( ServerSocket socket = new ServerSocket( 0 ) )
		{
			port = socket.getLocalPort();
		}
		server = new GreenMail( new ServerSetup( port, "127.0.0.1", "smtp" ) );
		server.start();
	}

	/**
	 * The settings of a server home that mails here.
	 */
	public String[] settings()
	{
		return new String[] { "mail.smtp.host=127.0.0.1", "mail.smtp.port=" + port, "mail.from.email=billing@tools.example" };
	}

	public MimeMessage[] received()
	{
		return server.getReceivedMessages();
	}

	/**
	 * The first part of a message, as text.
	 */
	public static String text( MimeMessage message )
		throws Exception
	{
		return (String)((MimeMultipart)message.getContent()).getBodyPart( 0 ).getContent();
	}

	@Override
	public void close()
	{
		server.stop();
	}
}
