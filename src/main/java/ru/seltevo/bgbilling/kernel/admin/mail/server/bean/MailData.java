package ru.seltevo.bgbilling.kernel.admin.mail.server.bean;

import jakarta.activation.DataHandler;
import jakarta.activation.DataSource;
import jakarta.mail.MessagingException;
import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.internet.MimeUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import ru.seltevo.bgbilling.kernel.admin.mail.common.dto.MailDto;

/**
 * Данные для генерации сообщения.
 */
public class MailData
{
	/**
	 * Each instance owns its own multipart and its own part map, while recipients, subject and
	 * multipart can all be replaced through the fluent setters.
	 */
	private final String mailKey;
	
	private int moduleId;
	private int contractId;
	
	private String recipients;
	private String subject;
	private Multipart multipart = new MimeMultipart();
	
	/**
	 * The part map is protected so that subclasses can reach the parts they added by key, and
	 * adding under a key that is already used replaces the old entry.
	 */
	protected Map<String, MimeBodyPart> map = new HashMap<>();
	
	/**
	 * Конструктор для обязательных данных.
	 * @param mailKey ключ.
	 */
	public MailData(String mailKey)
	{
		this.mailKey = mailKey;
	}
	
	// <обязательные данные>

	public String getMailKey()
	{
		return mailKey;
	}
	
	// </обязательные данные>
	
	
	// <стандартные данные>
	
	public int getModuleId()
    {
        return moduleId;
    }
	
	public int getContractId()
	{
		return contractId;
	}
	
	public MailData setModuleId(int moduleId)
	{
		this.moduleId = moduleId;
		return this;
	}
	
	public MailData setContractId(int contractId)
	{
		this.contractId = contractId;
		return this;
	}

	public String getRecipients()
	{
		return recipients;
	}

	public MailData setRecipients(String recipients)
	{
		this.recipients = recipients;
		return this;
	}

	public String getSubject()
	{
		return subject;
	}

	public MailData setSubject(String subject)
	{
		this.subject = subject;
		return this;
	}

	public Multipart getMultipart()
	{
		return multipart;
	}

	public MailData setMultipart(Multipart multipart)
	{
		this.multipart = multipart;
		return this;
	}
	
	public MimeBodyPart getMimeBodyPart(String key)
	{
		return map.get(key);
	}
	
	// </стандартные данные>

	/**
	 * Простое добавление в начало multipart чистого текста.
	 * @param key уникальный идентификатор текста, по которому впоследствии можно получить его из {@link #map}.
	 * @param text текст.
	 * @return this.
	 * @throws MessagingException
	 */
	public MailData addTextPart(String key, String text) throws MessagingException
	{
		return addTextPart(key, text, null);
	}
	
	/**
	 * Простое добавление в начало multipart чистого текста.
	 * @param key уникальный идентификатор текста, по которому впоследствии можно получить его из {@link #map}.
	 * @param text текст.
	 * @param contentType Content-Type текста, по умолчанию text/plain; charset=utf-8;
	 * @return this.
	 * @throws MessagingException
	 */
	public MailData addTextPart(String key, String text, String contentType) throws MessagingException
	{
		MimeBodyPart mimeBodyPart = new MimeBodyPart();
		mimeBodyPart.setText(text, "utf-8");
		// Sets Content-Type again after setText, so a caller's type such as text/html replaces the
		// text/plain type.
		mimeBodyPart.setHeader("Content-Type", contentType!=null?contentType:"text/plain; charset=utf-8;");
		// Index 0 puts the text ahead of existing parts, so the text added last ends up first in
		// the message.
		multipart.addBodyPart(mimeBodyPart, 0);
		
		map.put(key, mimeBodyPart);
		
		return this;
	}

	/**
	 * Добавление нового тела сообщения.
	 * Если Content-Type относится к типу text/*, то для адекватного отображения нужно указать параметры кодировки.
	 * @param key уникальный идентификатор тела сообщения.
	 * @param disposition как будет представлено приложение.
	 * @param contentType Content-Type приложения.
	 * @param fileName название приложения.
	 * @param content содержимое приложения.
	 * @throws MessagingException
	 * @throws UnsupportedEncodingException
	 */
	public MailData addPart( String key, String disposition, String contentType, String fileName, byte[] content ) throws MessagingException, UnsupportedEncodingException
	{
		// The data source is read-only: getOutputStream returns null, and each read makes a new
		// stream over the same byte array.
		DataSource dataSource = new DataSource()
		{
			@Override
			public String getContentType()
			{
				return contentType!=null?contentType:"application/octet-stream";
			}
			@Override
			public String getName()
			{
				return fileName;
			}
			@Override
			public OutputStream getOutputStream() throws IOException
			{
				return null;
			}
			@Override
			public InputStream getInputStream() throws IOException
			{
				return new ByteArrayInputStream(content);
			}
		};
		
		MimeBodyPart attach = new MimeBodyPart();
		// Length is taken from the raw bytes, so a null content array throws here.
		attach.setHeader("Content-Length", String.valueOf(content.length));
		attach.setDataHandler(new DataHandler(dataSource));
		// кодировка названия файла
		attach.setFileName(MimeUtility.encodeText(fileName, "utf-8", "B"));
		
		// Only "attachment" and "inline" are applied; any other value, or null, leaves the
		// disposition header unset.
		if(disposition != null && ("attachment".equals(disposition) || "inline".equals(disposition)))
		{
			attach.setDisposition(disposition);
		}
		multipart.addBodyPart(attach);
		
		// сохранение для получения по ключу
		map.put(key, attach);
		
		return this;
	}
	
	// <методы формирования описателя компонента и трансформации в его DTO>
	
	public MailDto toMailDto()
	{
		MailDto dto = new MailDto();
		dto.setKey(mailKey);
		// The title repeats the key, so subclasses that need a readable title override this
		// method.
		dto.setTitle(mailKey);
		return dto;
	}
	
	// </методы формирования описателя компонента и трансформации в его DTO>
}
