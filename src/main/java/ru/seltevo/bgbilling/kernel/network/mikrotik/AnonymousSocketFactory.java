/*
 * Creates sockets through the default SSL context's factory and, on every socket it returns,
 * enables only the supported cipher suites whose names contain "_anon_", so the TLS session is
 * negotiated without a server certificate.
 */
package ru.seltevo.bgbilling.kernel.network.mikrotik;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Фабрика TLS-сокетов с анонимными наборами шифров (api-ssl RouterOS без сертификата).
 */
public class AnonymousSocketFactory
	extends SocketFactory
{
	private final SSLSocketFactory factory;

	private AnonymousSocketFactory( SSLSocketFactory factory )
	{
		this.factory = factory;
	}

	public static SocketFactory getDefault()
	{
		try
		{
			// A missing default SSL context is turned into an unchecked IllegalStateException.
			return new AnonymousSocketFactory( SSLContext.getDefault().getSocketFactory() );
		}
		catch( NoSuchAlgorithmException e )
		{
			throw new IllegalStateException( e );
		}
	}

	private Socket anonymous( Socket socket )
	{
		// The cast holds because every socket passed in comes from an SSLSocketFactory.
		SSLSocket ssl = (SSLSocket)socket;
		// Replaces the enabled suite list with the supported anonymous ones, so every other suite
		// is off on this socket.
		ssl.setEnabledCipherSuites( Arrays.stream( ssl.getSupportedCipherSuites() ).filter( s -> s.contains( "_anon_" ) ).toArray( String[]::new ) );
		return ssl;
	}

	@Override
	public Socket createSocket()
		throws IOException
	{
		// Unconnected socket; the suites are set before connect, so they apply to the later
		// handshake.
		return anonymous( factory.createSocket() );
	}

	@Override
	public Socket createSocket( String host, int port )
		throws IOException
	{
		// The socket is already connected, but the TLS handshake only starts on first I/O or
		// startHandshake, so the restricted suites still apply.
		return anonymous( factory.createSocket( host, port ) );
	}

	@Override
	public Socket createSocket( String host, int port, InetAddress localHost, int localPort )
		throws IOException
	{
		return anonymous( factory.createSocket( host, port, localHost, localPort ) );
	}

	@Override
	public Socket createSocket( InetAddress host, int port )
		throws IOException
	{
		return anonymous( factory.createSocket( host, port ) );
	}

	@Override
	public Socket createSocket( InetAddress address, int port, InetAddress localAddress, int localPort )
		throws IOException
	{
		return anonymous( factory.createSocket( address, port, localAddress, localPort ) );
	}
}
