package seltevo.billing.server.radius.auth.eap.tls;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLKeyException;
import javax.net.ssl.TrustManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.jsse.BCSSLEngine;
import org.bouncycastle.jsse.provider.BouncyCastleJsseProvider;

import ru.seltevo.bgbilling.server.util.KeyStoreUtils;
import ru.seltevo.common.Preferences;

/**
 * TLS-туннель EAP-TLS/PEAP/TTLS поверх буферов: записи TLS от клиента кладутся во входной буфер,
 * ответные записи забираются из выходного, прикладные данные шифруются и расшифровываются через
 * свои буферы. Серверная сторона, TLS 1.2 (ключи MPPE по RFC 5216 берутся экспортом ключевого
 * материала сессии).
 */
public class TLSTunnel
{
	private static final Logger logger = LogManager.getLogger();

	/**
	 * Состояние рукопожатия.
	 */
	public enum State
	{
		none,
		handshaking,
		established,
		closed
	}

	/**
	 * Контекст TLS сервера: ключ и сертификат из хранилища eap.tls.keystore (по умолчанию хранилище
	 * сервера data/keystore.p12) с паролем keystore.password.
	 */
	public static class Context
	{
		private final SSLContext sslContext;
		private final boolean needClientAuth;

		public Context( Preferences setup, TrustManager[] trustManagers, boolean needClientAuth )
		{
			this.needClientAuth = needClientAuth;
			try
			{
				// The BouncyCastle provider is used so that the engines it creates can be cast to
				// BCSSLEngine for the key export in getKeyMaterial.
				sslContext = SSLContext.getInstance( "TLSv1.2", new BouncyCastleJsseProvider() );
				char[] password = setup.get( "keystore.password", "bgbilling" ).toCharArray();
				KeyManagerFactory kmf = KeyManagerFactory.getInstance( KeyManagerFactory.getDefaultAlgorithm() );
				KeyStore store = KeyStore.getInstance( "PKCS12" );
				// When eap.tls.keystore is not set, the server's own keystore file is used.
				try( InputStream in = new FileInputStream( setup.get( "eap.tls.keystore", KeyStoreUtils.getKeyStoreFile().getPath() ) ) )
				{
					store.load( in, password );
					kmf.init( store, password );
				}
				catch( IOException e )
				{
					// A missing or unreadable keystore is only logged. An empty store is loaded so
					// the context still builds, but it has no server key.
					logger.warn( "EAP-TLS server key not loaded: " + e.getMessage() );
					store.load( null, null );
					kmf.init( store, password );
				}
				sslContext.init( kmf.getKeyManagers(), trustManagers, null );
			}
			catch( Exception e )
			{
				// Any other failure leaves the context unusable and is rethrown unchecked.
				throw new IllegalStateException( e );
			}
		}

		public TLSTunnel createTunnel()
		{
			SSLEngine engine = sslContext.createSSLEngine();
			// The tunnel is always the server side of TLS.
			engine.setUseClientMode( false );
			engine.setEnabledProtocols( new String[] { "TLSv1.2" } );
			// With needClientAuth, a missing client certificate fails the handshake. Otherwise a
			// certificate is requested but optional.
			if( needClientAuth )
			{
				engine.setNeedClientAuth( true );
			}
			else
			{
				engine.setWantClientAuth( true );
			}
			return new TLSTunnel( engine );
		}
	}

	/**
	 * This is the EAP-TLS key export label, ASCII as the exporter takes it.
	 */
	private static final byte[] LABEL_CLIENT_EAP_ENCRYPTION = "client EAP encryption".getBytes( StandardCharsets.US_ASCII );

	private final SSLEngine engine;
	/**
	 * Unread TLS records from the client, kept in read mode with the position at the first unread
	 * byte. It starts empty.
	 */
	private ByteBuffer netIn = ByteBuffer.allocate( 0 );
	private final ByteArrayOutputStream netOut = new ByteArrayOutputStream();
	private final ByteArrayOutputStream appIn = new ByteArrayOutputStream();
	/**
	 * Ensures beginHandshake is called only once, on the first call to handshake.
	 */
	private boolean started;
	private State state = State.none;

	private TLSTunnel( SSLEngine engine )
	{
		this.engine = engine;
	}

	/**
	 * Очередной фрагмент TLS-данных, пришедший от клиента (для журнала).
	 */
	public void updatePacketBuffer( byte[] packet )
	{
		logger.debug( "TLS fragment: " + packet.length + " bytes" );
	}

	/**
	 * Собранное сообщение TLS от клиента: добавляется во входной буфер.
	 */
	public void putInputPacket( byte[] packet )
	{
		// Unread bytes are copied ahead of the new packet, so a record split across packets is
		// joined. For example, 5 bytes left plus a 100-byte packet gives a 105-byte buffer.
		ByteBuffer buffer = ByteBuffer.allocate( netIn.remaining() + packet.length );
		buffer.put( netIn ).put( packet ).flip();
		netIn = buffer;
	}

	/**
	 * Продвигает рукопожатие на принятых данных; записи после его завершения остаются во входном
	 * буфере ({@link #getPacketInputBuffer()}).
	 */
	public State handshake()
		throws IOException
	{
		// Once the tunnel is established or closed, further calls do nothing and return that
		// state.
		if( state == State.established || state == State.closed )
		{
			return state;
		}
		if( !started )
		{
			engine.beginHandshake();
			started = true;
		}
		state = State.handshaking;
		for( ;; )
		{
			SSLEngineResult result;
			switch( engine.getHandshakeStatus() )
			{
				case NEED_UNWRAP:
				case NEED_UNWRAP_AGAIN:
					// With no client data left, the call returns handshaking and waits for the
					// next putInputPacket.
					if( !netIn.hasRemaining() )
					{
						return state;
					}
					ByteBuffer app = ByteBuffer.allocate( engine.getSession().getApplicationBufferSize() );
					result = engine.unwrap( netIn, app );
					// Application data unwrapped during the handshake is kept in appIn rather than
					// dropped.
					appIn.write( app.array(), 0, app.position() );
					// An incomplete record stays in netIn until more data arrives.
					if( result.getStatus() == SSLEngineResult.Status.BUFFER_UNDERFLOW )
					{
						return state;
					}
					break;
				case NEED_WRAP:
					// Handshake messages are produced from an empty source and collected in
					// netOut.
					result = wrap( ByteBuffer.allocate( 0 ) );
					break;
				case NEED_TASK:
					// Delegated tasks run on this thread, and the loop then asks the engine for
					// its status again.
					for( Runnable task; (task = engine.getDelegatedTask()) != null; )
					{
						task.run();
					}
					continue;
				// NOT_HANDSHAKING (and FINISHED) means there is nothing left to exchange.
				default:
					return state = State.established;
			}
			if( result.getStatus() == SSLEngineResult.Status.CLOSED )
			{
				return state = State.closed;
			}
			if( result.getHandshakeStatus() == SSLEngineResult.HandshakeStatus.FINISHED )
			{
				return state = State.established;
			}
		}
	}

	private SSLEngineResult wrap( ByteBuffer data )
		throws SSLException
	{
		SSLEngineResult result;
		do
		{
			// Each pass gets a buffer for one full record. The loop goes on while data remains and
			// wraps return OK, so large data becomes several records. Empty data takes exactly one
			// pass.
			ByteBuffer out = ByteBuffer.allocate( engine.getSession().getPacketBufferSize() );
			result = engine.wrap( data, out );
			netOut.write( out.array(), 0, out.position() );
		}
		while( data.hasRemaining() && result.getStatus() == SSLEngineResult.Status.OK );
		return result;
	}

	/**
	 * @return непрочитанные записи входного буфера (входной буфер после этого пуст)
	 */
	public byte[] getPacketInputBuffer()
	{
		// Reading all the remaining bytes leaves netIn empty.
		byte[] result = new byte[netIn.remaining()];
		netIn.get( result );
		return result;
	}

	/**
	 * Расшифровывает записи с прикладными данными; предупреждение или отказ клиента - SSLException.
	 */
	public void putPacketBuffer( byte[] packet )
		throws SSLException
	{
		// Records are unwrapped until the packet is used up or a status other than OK stops the
		// loop. Bytes not yet unwrapped are not kept.
		ByteBuffer in = ByteBuffer.wrap( packet );
		while( in.hasRemaining() )
		{
			ByteBuffer app = ByteBuffer.allocate( engine.getSession().getApplicationBufferSize() );
			SSLEngineResult result = engine.unwrap( in, app );
			appIn.write( app.array(), 0, app.position() );
			if( result.getStatus() != SSLEngineResult.Status.OK )
			{
				break;
			}
		}
	}

	/**
	 * @return записи TLS для отправки клиенту (выходной буфер после этого пуст)
	 */
	public byte[] getPacketOutputBuffer()
	{
		// Returns everything wrapped since the last call, both handshake records and application
		// records.
		byte[] result = netOut.toByteArray();
		netOut.reset();
		return result;
	}

	/**
	 * Шифрует прикладные данные для клиента в выходной буфер.
	 */
	public void putAppBuffer( byte[] data )
		throws SSLException
	{
		wrap( ByteBuffer.wrap( data ) );
	}

	/**
	 * @return расшифрованные прикладные данные от клиента (буфер после этого пуст)
	 */
	public byte[] getAppBuffer()
	{
		byte[] result = appIn.toByteArray();
		appIn.reset();
		return result;
	}

	/**
	 * Ключевой материал EAP-TLS (метка "client EAP encryption"), 128 байт.
	 */
	public byte[] getKeyMaterial()
	{
		return getKeyMaterial( LABEL_CLIENT_EAP_ENCRYPTION );
	}

	/**
	 * Ключевой материал сессии с заданной меткой (RFC 5705), 128 байт.
	 */
	public byte[] getKeyMaterial( byte[] label )
	{
		try
		{
			// The cast holds because Context always builds engines with the BouncyCastle provider.
			// No context value is passed, and the 128 bytes are 64 for the MSK followed by 64 for
			// the EMSK.
			return ((BCSSLEngine)engine).getBCSession().exportKeyingMaterialData( new String( label, StandardCharsets.US_ASCII ), null, 128 );
		}
		catch( SSLKeyException e )
		{
			// A failed export is rethrown unchecked.
			throw new IllegalStateException( e );
		}
	}
}
