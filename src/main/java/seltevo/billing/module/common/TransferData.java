package seltevo.billing.module.common;

import seltevo.billing.module.admin.DBInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import jakarta.activation.DataSource;

import org.w3c.dom.Document;

import ru.seltevo.bgbilling.client.BGClientInit;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.common.bean.Writable;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.io.Base64;

/**
 * Обмен с сервером по старому протоколу действий: параметры запроса уходят формой (POST) на адрес
 * сервера с учетной записью в заголовке Basic; ответ (XML, строка, байты или поток) и заголовки
 * bgbilling-error / bgbilling-message последнего запроса хранятся до следующего.
 */
public class TransferData
{
	private final DBInfo dbInfo;

	// the answer of the calling thread's last request: the client's pollers post from their own threads
	private final ThreadLocal<byte[]> data = new ThreadLocal<>();
	private String error = null;
	private String message = null;

	public TransferData( DBInfo dbInfo )
	{
		this.dbInfo = dbInfo;
	}

	public synchronized void postData( Request request )
		throws Exception
	{
		postData( request, false );
	}

	/**
	 * Отправляет запрос и читает ответ целиком; debug - вывод запроса и ответа в консоль.
	 */
	public synchronized void postData( Request request, boolean debug )
		throws Exception
	{
		// The old answer is cleared first. If the request fails, the getters return null instead
		// of an earlier answer.
		data.remove();
		// Timeouts of 0 mean the connection waits for the server without limit.
		HttpURLConnection connection = open( request, "", 0, 0 );
		try( InputStream is = response( connection ) )
		{
			// The whole body is read before disconnecting. The connection is released in finally
			// even when reading throws.
			data.set( is.readAllBytes() );
		}
		finally
		{
			connection.disconnect();
		}
		if( debug )
			System.out.println( "TransferData: " + form( request ) + "\n=> " + new String( data.get(), StandardCharsets.UTF_8 ) );
	}

	private String form( Request request )
		throws IOException
	{
		StringBuilder form = new StringBuilder();
		// Pairs are joined with '&' in the order the request lists its keys. The value "a b" is
		// sent as "a+b", and a null value as the text "null".
		for( String key : request.keys() )
		{
			if( form.length() > 0 )
				form.append( '&' );
			Object value = request.getValue( key );
			// A Writable value is sent as the text its write produces, taken from the
			// StringWriter.
			if( value instanceof Writable )
			{
				// an attribute written when the request is sent: what its write produces
				StringWriter writer = new StringWriter();
				((Writable)value).write( writer );
				value = writer;
			}
			form.append( URLEncoder.encode( key, "UTF-8" ) ).append( '=' ).append( URLEncoder.encode( String.valueOf( value ), "UTF-8" ) );
		}
		return form.toString();
	}

	/**
	 * Соединение с адресом сервера (плюс path), запрос формой или, без запроса, GET.
	 */
	private HttpURLConnection open( Request request, String path, int connectTimeout, int readTimeout )
		throws IOException
	{
		// path is appended to the server address as plain text.
		HttpURLConnection connection = (HttpURLConnection)new URL( dbInfo.getDbServerURL() + path ).openConnection();
		connection.setConnectTimeout( connectTimeout );
		connection.setReadTimeout( readTimeout );
		connection.setRequestProperty( "Authorization", "Basic "
			+ Base64.encode( Utils.maskNull( dbInfo.getDbServerLogin() ) + ":" + Utils.maskNull( dbInfo.getDbServerPassword() ) ) );
		// The version header is sent only when the client version is not blank.
		if( Utils.notBlankString( BGClientInit.getClientVersion() ) )
			connection.setRequestProperty( "bgbilling-client-version", BGClientInit.getClientVersion() );
		// Without a request no body is written, and the connection stays a GET.
		if( request != null )
		{
			byte[] body = form( request ).getBytes( StandardCharsets.UTF_8 );
			connection.setRequestMethod( "POST" );
			connection.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded; charset=UTF-8" );
			connection.setDoOutput( true );
			try( OutputStream os = connection.getOutputStream() )
			{
				os.write( body );
			}
		}
		return connection;
	}

	/**
	 * Поток ответа; заголовки ошибки и сообщения запоминаются. Ответ не 200 без тела - исключение.
	 */
	private InputStream response( HttpURLConnection connection )
		throws IOException, BGException
	{
		// Reading the status code completes the request. The headers below are available only
		// after this.
		int code = connection.getResponseCode();
		error = connection.getHeaderField( "bgbilling-error" );
		message = connection.getHeaderField( "bgbilling-message" );
		// For 4xx and 5xx codes getInputStream throws, so the body comes from the error stream,
		// which may be null.
		InputStream is = code < 400 ? connection.getInputStream() : connection.getErrorStream();
		// A code other than 200 is accepted only with an XML body, which the caller then parses. A
		// 500 with XML is returned; a 404 with HTML, a missing body or a missing content type
		// throws.
		if( code != HttpURLConnection.HTTP_OK && (is == null || !String.valueOf( connection.getContentType() ).contains( "xml" )) )
		{
			// The body is closed before throwing so the connection is not left half-read.
			if( is != null )
				is.close();
			throw new BGException( "Ошибка обмена с сервером (http-" + code + ")" );
		}
		return is;
	}

	public synchronized Document getDocument()
	{
		return getDocument( false );
	}

	public synchronized Document getDocument( boolean debug )
	{
		// No answer, an empty answer and a parse failure all give null.
		if( data.get() == null || data.get().length == 0 )
			return null;
		try
		{
			return XMLUtils.parseDocument( data.get(), debug ? XMLUtils.ErrorShowType.LOG : XMLUtils.ErrorShowType.SILENT );
		}
		catch( BGException e )
		{
			return null;
		}
	}

	public synchronized String getString()
	{
		// The bytes are always decoded as UTF-8.
		return data.get() != null ? new String( data.get(), StandardCharsets.UTF_8 ) : null;
	}

	public synchronized byte[] getBytes()
	{
		// This is the stored array itself. Changes made by the caller show up in later getString
		// and getDocument calls.
		return data.get();
	}

	/**
	 * Base64 текста ошибки из заголовка ответа (null - нет ошибки).
	 */
	public String getError()
	{
		return error;
	}

	/**
	 * Base64 текста сообщения из заголовка ответа (null - нет сообщения).
	 */
	public String getMessage()
	{
		return message;
	}

	/**
	 * Поток ответа на запрос (соединение закрывается вместе с потоком).
	 */
	public InputStream getInputStream( Request request )
		throws Exception
	{
		// The caller owns the returned stream and must close it. Closing it also disconnects.
		HttpURLConnection connection = open( request, "", 0, 0 );
		return new FilterInputStream( response( connection ) )
		{
			@Override
			public void close()
				throws IOException
			{
				super.close();
				connection.disconnect();
			}
		};
	}

	public HTTPDataSource getDataSource( Request request )
		throws Exception
	{
		HttpURLConnection connection = open( request, "", 0, 0 );
		try( InputStream is = response( connection ) )
		{
			// A missing bgbilling-file-info header gives a source named "data". A missing content
			// type gives application/octet-stream.
			return new HTTPDataSource( is.readAllBytes(), connection.getContentType(), connection.getHeaderField( "bgbilling-file-info" ) );
		}
		finally
		{
			connection.disconnect();
		}
	}

	/**
	 * Скачивание файла обработчиком handler (заголовок bgbilling-handler) с адреса /download сервера в файл file;
	 * таймауты соединения и чтения в миллисекундах (0 - без ограничения).
	 */
	public void downloadFile( String handler, int connectTimeout, int readTimeout, File file )
		throws Exception
	{
		// The path is resolved against the server address. A server path /app becomes
		// /app/download on the same host and port, and the query of the server address is dropped.
		URL url = new URL( dbInfo.getDbServerURL() );
		HttpURLConnection connection = (HttpURLConnection)new URL( url, url.getPath() + "/download" ).openConnection();
		connection.setConnectTimeout( connectTimeout );
		connection.setReadTimeout( readTimeout );
		connection.setRequestProperty( "Authorization", "Basic "
			+ Base64.encode( Utils.maskNull( dbInfo.getDbServerLogin() ) + ":" + Utils.maskNull( dbInfo.getDbServerPassword() ) ) );
		connection.setRequestProperty( "bgbilling-handler", handler );
		// No body is sent, so this is a GET. The same status rules as for form requests apply.
		try( InputStream is = response( connection ) )
		{
			// An existing file is overwritten.
			Files.copy( is, file.toPath(), StandardCopyOption.REPLACE_EXISTING );
		}
		finally
		{
			connection.disconnect();
		}
	}

	/**
	 * Ответ сервера как источник данных (файл): содержимое, тип и описание файла из заголовка bgbilling-file-info.
	 */
	public static class HTTPDataSource
		implements DataSource
	{
		private final byte[] content;
		private final String contentType;
		private final String fileInfo;

		public HTTPDataSource( byte[] content, String contentType, String fileInfo )
		{
			this.content = content;
			this.contentType = contentType != null ? contentType : "application/octet-stream";
			this.fileInfo = fileInfo;
		}

		@Override
		public InputStream getInputStream()
		{
			// A new stream over the same bytes is returned each time, so the content can be read
			// any number of times.
			return new ByteArrayInputStream( content );
		}

		@Override
		public OutputStream getOutputStream()
			throws IOException
		{
			throw new IOException( "read only" );
		}

		@Override
		public String getContentType()
		{
			return contentType;
		}

		@Override
		public String getName()
		{
			return fileInfo != null ? fileInfo : "data";
		}
	}
}
