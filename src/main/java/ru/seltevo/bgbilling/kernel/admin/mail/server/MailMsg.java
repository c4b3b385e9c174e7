/*
 * Builds one MIME message bound to an SMTP session from Preferences and sends it to recipient
 * lists with a separate send per address. The constructor reads the mail.* settings, adds an
 * authenticator only when both user and password are non-blank, and prepares a single MimeMessage
 * with sender and date. Every sendMessage overload ends in the Multipart variant, which reuses
 * that one message and resets its subject, content and recipients for each address. The MailData
 * variant first resolves a stored MailConfig and applies the default handler and possibly a
 * dynamically loaded one. The result is one text line per address.
 */
package ru.seltevo.bgbilling.kernel.admin.mail.server;

import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Multipart;
import jakarta.mail.PasswordAuthentication;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGRuntimeException;
import ru.seltevo.bgbilling.kernel.admin.mail.common.bean.MailConfig;
import ru.seltevo.bgbilling.kernel.admin.mail.common.handler.MailConfigAbstractHandler;
import ru.seltevo.bgbilling.kernel.admin.mail.server.bean.MailConfigCache;
import ru.seltevo.bgbilling.kernel.admin.mail.server.bean.MailData;
import ru.seltevo.bgbilling.kernel.admin.mail.server.handler.MailConfigDefaultHandler;
import ru.seltevo.bgbilling.kernel.dynamic.server.DynamicClassManager;
import ru.seltevo.common.Preferences;
import ru.seltevo.common.Utils;

public class MailMsg
{
  protected static final Logger log = LogManager.getLogger();
  
	/**
	 * Charset for the sender name, the subject and the deprecated plain-text body, UTF-8 by
	 * default; recipient personal names are re-encoded in utf-8 separately by encodingPersonal.
	 */
	private String encoding;
	/**
	 * One message object per instance, shared by every send; a failure in setFrom is only logged,
	 * so the message can remain without a sender.
	 */
	private MimeMessage msg;

	/**
	 * Инициализация адреса отправки и подключение к SMTP серверу.
	 * @param setup параметры подключения
	 */
	public MailMsg( Preferences setup ) throws BGException
	{
		// Required: without it the constructor throws BGException before any session is built.
		String fromAddress = setup.get("mail.from.email", null);
		String fromName = setup.get( "mail.from.name", "BGBilling server" );

		encoding = setup.get( "mail.encoding", "UTF-8" );

		String user = setup.get( "mail.smtp.user", null );
		String pswd = setup.get( "mail.smtp.pswd", null );

		if (fromAddress != null)
		{
			// получение параметров почтового сервера
			Properties props = new Properties();
			// mail.smtp.host has no default and must be set, because Properties is a Hashtable and
			// throws NullPointerException on a null value.
			props.setProperty( "mail.smtp.host", setup.get( "mail.smtp.host", null) );
			props.setProperty( "mail.smtp.port", setup.get( "mail.smtp.port", "25" ) );
			props.setProperty( "mail.smtp.localhost", setup.get( "mail.smtp.localhost", "" ) );
			props.setProperty( "mail.debug", String.valueOf( setup.getBoolean( "mail.debug", false ) ) );
			// Entries returned by setup.sub for this prefix are put after the fixed keys, so an
			// entry with the same key replaces them.
			for( Map.Entry<String, String> entry : setup.sub("mail.properties.").entrySet())
			{
				props.put( entry.getKey(), entry.getValue() );
			}
			Authenticator authenticator = null;
			// Authentication is enabled only when both values are non-blank; otherwise the session
			// gets a null authenticator and mail.smtp.auth is left unset.
			if (Utils.notBlankString( user ) && Utils.notBlankString( pswd ) )
			{
				authenticator = new Authenticator( user, pswd );
				// включаем аутентификацию
				props.setProperty( "mail.smtp.auth", "true" );
				props.setProperty( "mail.smtp.submitter", authenticator.getPasswordAuthentication().getUserName() );
			}
			// устанавливаем сессию
			Session session = Session.getInstance( props, authenticator );
			msg = new MimeMessage( session );
			// Errors in setting the sender or date are logged but not rethrown, so the constructor
			// still completes.
			try
			{
				msg.setFrom( new InternetAddress( fromAddress, fromName, encoding ) );
				// The date is set only here, so every later send from this instance carries the
				// construction time.
				msg.setSentDate( new Date() );
			}
			catch(Exception ex)
			{
				log.error("error init MimeMessage", ex);
			}
		}
		else
		{
			log.error( "Not set parameter: mail.from.email" );
			throw new BGException( "Not set parameter: mail.from.email" );
		}
	}

	// Клас для аутентификации на сервере
	private static class Authenticator extends jakarta.mail.Authenticator
	{
		/**
		 * The same credentials are returned for every authentication request of the session.
		 */
		private PasswordAuthentication authentication;

		public Authenticator( String user, String password )
		{
			authentication = new PasswordAuthentication( user, password );
		}

		protected PasswordAuthentication getPasswordAuthentication()
		{
			return authentication;
		}
	}

	/**
	 * Посылка сообщения почтовым получателям, указанным в строке recipients.
	 * В этой строке адреса получателей перечисляются через запятую, точку с запятой или перевод строки.
	 * @param recipients адреса получателей
	 * @param subject тема
	 * @param text текст сообщения
	 * @throws BGException
	 */
	@Deprecated
	public void sendMessage( String recipients, String subject, String text ) throws BGException
	{
		// Wraps the text into a one-part multipart using the instance encoding; the per-address
		// result string of the delegated send is discarded.
		Multipart multipart = new MimeMultipart();
		try
		{
			// ( 1-ая часть составного сообщения ) - текст
			MimeBodyPart mimeBodyPart = new MimeBodyPart();
			mimeBodyPart.setText( text, encoding );
			multipart.addBodyPart( mimeBodyPart );
		}
		catch(MessagingException e)
		{
			throw new BGException( "error send message", e );
		}
		
		sendMessage(recipients, subject, multipart);
	}
	
	public String sendMessage( MailData mailData ) throws BGException
	{
		// Stays null when the class name matches none of the prefixes, and the lookup key then
		// begins with "null_".
		String componentId = null;
		String mailDataClassName = mailData.getClass().getName();
		if(mailDataClassName.startsWith("ru.seltevo.bgbilling.kernel.admin.mail.server.mail"))
		{
			componentId = "kernel";
		}
		else if (mailDataClassName.startsWith("ru.seltevo.bgbilling.modules."))
		{
			// The pattern matches only a class name that ends in ".server.mail"; any other name
			// under modules is left whole and becomes the lookup key. For example
			// "ru.seltevo.bgbilling.modules.inet.server.mail" gives "inet".
			componentId = mailDataClassName.replaceAll("^ru\\.bitel\\.bgbilling\\.modules\\.([^.]+)\\.server\\.mail$", "$1");
		} 
		else if(mailDataClassName.startsWith("ru.seltevo.bgbilling.plugins."))
		{
			componentId = mailDataClassName.replaceAll("^(ru\\.bitel\\.bgbilling\\.plugins\\.[^.]+)\\.server\\.mail$", "$1");
		}
		else if(mailDataClassName.startsWith("ru.seltevo.bgbilling.kernel.admin.mail.server.bean"))
		{
			// MailData classes from the bean package get the fixed component id "none".
			componentId = "none";
		}

		// The key has the form componentId_moduleId_mailKey; without a stored config the message
		// is sent exactly as mailData built it.
		MailConfig mailConfig = MailConfigCache.getMailConfig(componentId, mailData.getModuleId(), mailData.getMailKey());
		if(mailConfig != null)
		{
			// The "default" component and key for the same module supply the fallback; its custom
			// pattern and handler become this config's defaults.
			MailConfig defaultMailConfig = MailConfigCache.getMailConfig("default", mailData.getModuleId(), "default");
			if(defaultMailConfig != null)
			{
				mailConfig.setPatternDefault(defaultMailConfig.getPatternCustom());
				mailConfig.setHandlerDefault(defaultMailConfig.getHandlerCustom());
			}
			// The default handler runs first whenever a config exists, before any dynamically
			// loaded handler.
			MailConfigDefaultHandler mailConfigDefaultHandler = new MailConfigDefaultHandler();
			// default handler 
			mailConfigDefaultHandler.applyMailConfig(mailData, mailConfig);
			// custom handler
			String handlerClassName = null;
			// DEFAULT mode takes the default handler and CUSTOM takes the custom one, each only
			// when non-blank; any other mode runs no extra handler.
			if(mailConfig.getHandlerMode() == MailConfig.HandlerMode.DEFAULT)
			{
				if(Utils.notBlankString(mailConfig.getHandlerDefault()))
				{
					handlerClassName = mailConfig.getHandlerDefault();
				}
			} 
			else if (mailConfig.getHandlerMode() == MailConfig.HandlerMode.CUSTOM && Utils.notBlankString(mailConfig.getHandlerCustom()))
			{
				handlerClassName = mailConfig.getHandlerCustom();
			}
			if(handlerClassName != null) 
			{
				// A new handler instance is created through DynamicClassManager on every send.
				DynamicClassManager.getInstance().newInstance(MailConfigAbstractHandler.class,handlerClassName).applyMailConfig(mailData, defaultMailConfig);
			}
		}
		
		// Recipients, subject and multipart are read after the handlers have run, so their changes
		// to mailData are what gets sent.
		return sendMessage(mailData.getRecipients(), mailData.getSubject(), mailData.getMultipart());
	}
	
	public String sendMessage( String recipients, String subject, Multipart multipart ) throws BGException
	{
		if(msg == null)
		{
			log.error("mail not configured! (set config parameters mail.from.email, ...)");
			throw new BGException("msg == null");
		}
		
		List<String> sendResult = new ArrayList<>();
		StringTokenizer st = new StringTokenizer( recipients, ";,\n\r" );
		while( st.hasMoreTokens() )
		{
			String mail = st.nextToken().trim();

			try
			{
				log.debug("Message send to {}...", mail);
				
				// проверка на валидность
				InternetAddress[] addresses = null;
				try
				{
					// A token of only spaces trims to "" and parses to an empty array, so it is
					// neither sent nor reported.
					addresses = InternetAddress.parse(mail);
				}
				catch(Exception e)
				{
					log.error( "Error parse address - {} [{}]", mail, e.getLocalizedMessage() );
					// A parse failure is reported for this address and the loop goes on to the
					// next one.
					sendResult.add("Отправка на \""+mail+"\" => ОШИБКА ["+e.getLocalizedMessage()+"]");
					continue;
				}
				// посылка
				if(addresses != null && addresses.length > 0)
				{
					// Subject and content are set again each time because the message is shared,
					// and the recipients are replaced so each Transport.send goes to one address
					// only.
					msg.setSubject( subject, encoding );
					msg.setContent( multipart );
					encodingPersonal( addresses );
					msg.setRecipients( Message.RecipientType.TO, addresses );
					Transport.send( msg );
					sendResult.add("Отправка на \""+mail+"\" => ОТПРАВЛЕНО");
				}
			}
			catch(Exception e)
			{
				log.error("Error send message to "+mail, e);
				// Any send failure, including the runtime exception from encodingPersonal, is
				// recorded for this address only; the remaining addresses are still tried.
				sendResult.add("Отправка на \""+mail+"\" => ОШИБКА [" + e.getLocalizedMessage() + "]");
			}
		}
		
		// One result line per reported address, joined with newlines.
		return Utils.toString( sendResult, "\n" );
	}

	/**
	 * Перекодирование имён получателей (атрибут personal) в utf-8.
	 */
	private void encodingPersonal( InternetAddress[] addresses )
	{
	    if( addresses == null )
	    {
	        return;
	    }

		for( InternetAddress addr : addresses )
			try
			{
				// Each personal name is re-encoded in utf-8 whatever the instance encoding is.
				addr.setPersonal( addr.getPersonal(), "utf-8" );
			}
			catch(UnsupportedEncodingException uee)
			{
				// Wrapped as unchecked, so it reaches the per-address catch in the Multipart send
				// and is reported as an error for that address.
				throw new BGRuntimeException( "error encoding personal", uee );
			}
	}
}
