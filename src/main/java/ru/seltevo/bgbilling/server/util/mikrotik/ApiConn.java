/*
 * Talks to a RouterOS API endpoint over one TCP socket. connect opens the socket, from a fixed
 * local address if one is given, and starts a daemon thread. That thread decodes incoming
 * length-prefixed words into sentences and queues each one as newline-joined text. sendCommand
 * encodes and writes sentences, while login and getData take replies from the queue. connect must
 * run first, and replies are matched only by queue order, so a sentence left unread is taken by
 * the next waitReply.
 */
package ru.seltevo.bgbilling.server.util.mikrotik;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Соединение с RouterOS API (порт 8728): предложения из слов с префиксом длины. Принятые
 * предложения копятся в очереди, каждое отдаётся строкой, слово на строку.
 */
public class ApiConn
{
	private final String host;
	private final int port;
	private final String sourceHost;
	private final int sourcePort;
	private Socket socket;
	private InputStream in;
	private OutputStream out;
	private Thread reader;
	/**
	 * Filled by the reader thread and drained by getData and waitReply; it is unbounded, so unread
	 * sentences pile up.
	 */
	private final BlockingQueue<String> queue = new LinkedBlockingQueue<>();

	public ApiConn( String host, int port, String sourceHost, int sourcePort )
	{
		this.host = host;
		this.port = port;
		this.sourceHost = sourceHost;
		this.sourcePort = sourcePort;
	}

	public void connect()
		throws IOException
	{
		socket = new Socket();
		// Binds locally only when a source host or a positive port is given; a host with port 0
		// lets the system pick the port, and a port without a host binds all local addresses.
		if( sourceHost != null || sourcePort > 0 )
		{
			socket.bind( sourceHost != null ? new InetSocketAddress( sourceHost, sourcePort ) : new InetSocketAddress( sourcePort ) );
		}
		socket.connect( new InetSocketAddress( host, port ) );
		in = new DataInputStream( socket.getInputStream() );
		out = socket.getOutputStream();
		reader = new Thread( this::readSentences, "mikrotik-api-" + host );
		// A daemon thread, so a reader blocked on the socket never keeps the JVM alive.
		reader.setDaemon( true );
		reader.start();
	}

	public boolean isConnected()
	{
		return socket != null && socket.isConnected() && !socket.isClosed();
	}

	public void disconnect()
		throws IOException
	{
		if( socket != null )
		{
			// Closing makes the blocked read in readSentences fail, which ends the reader thread.
			socket.close();
		}
	}

	/**
	 * Вход с открытым паролем; если роутер отвечает вызовом (=ret=), выполняется вход по MD5.
	 */
	public boolean login( String login, char[] password )
		throws IOException, InterruptedException, NoSuchAlgorithmException
	{
		String pass = new String( password );
		sendCommand( "/login\n=name=" + login + "\n=password=" + pass );
		String reply = waitReply();
		int pos = reply.indexOf( "=ret=" );
		// A reply that lacks =ret= or does not start with !done decides the result at once;
		// otherwise the hex text after =ret= up to the line end is the challenge.
		if( reply.startsWith( "!done" ) && pos >= 0 )
		{
			String challenge = reply.substring( pos + 5 ).split( "\n" )[0].trim();
			MessageDigest md5 = MessageDigest.getInstance( "MD5" );
			// The digest covers a zero byte, the password bytes and the challenge bytes, and is
			// sent as hex after 00.
			md5.update( (byte)0 );
			md5.update( pass.getBytes( StandardCharsets.UTF_8 ) );
			md5.update( HexFormat.of().parseHex( challenge ) );
			sendCommand( "/login\n=name=" + login + "\n=response=00" + HexFormat.of().formatHex( md5.digest() ) );
			reply = waitReply();
		}
		return reply.startsWith( "!done" );
	}

	/**
	 * Отправляет предложение: каждая непустая строка команды - отдельное слово.
	 */
	public void sendCommand( String command )
		throws IOException
	{
		ByteArrayOutputStream sentence = new ByteArrayOutputStream();
		for( String word : command.split( "\n" ) )
		{
			word = word.trim();
			if( !word.isEmpty() )
			{
				writeWord( sentence, word.getBytes( StandardCharsets.UTF_8 ) );
			}
		}
		sentence.write( 0 );
		// The whole sentence is written under the lock, so sentences sent from different threads
		// never interleave.
		synchronized( this )
		{
			out.write( sentence.toByteArray() );
			out.flush();
		}
	}

	/**
	 * @return следующее принятое предложение или пустую строку, если ничего не пришло
	 */
	public String getData()
	{
		String result = queue.poll();
		return result != null ? result : "";
	}

	private String waitReply()
		throws InterruptedException, IOException
	{
		String result = queue.poll( 10, TimeUnit.SECONDS );
		if( result == null )
		{
			throw new IOException( "No reply from " + host );
		}
		return result;
	}

	private static void writeWord( ByteArrayOutputStream out, byte[] word )
	{
		int len = word.length;
		// Writes a one- to four-byte length prefix whose first-byte high bits give its size;
		// out.write keeps only the low 8 bits, so length 200 becomes 0x80, 0xC8.
		if( len < 0x80 )
		{
			out.write( len );
		}
		else if( len < 0x4000 )
		{
			out.write( (len >> 8) | 0x80 );
			out.write( len );
		}
		else if( len < 0x200000 )
		{
			out.write( (len >> 16) | 0xC0 );
			out.write( len >> 8 );
			out.write( len );
		}
		else
		{
			out.write( (len >> 24) | 0xE0 );
			out.write( len >> 16 );
			out.write( len >> 8 );
			out.write( len );
		}
		out.write( word, 0, len );
	}

	private int readLength()
		throws IOException
	{
		int b = readByte();
		if( (b & 0x80) == 0 )
		{
			return b;
		}
		if( (b & 0xC0) == 0x80 )
		{
			return ((b & 0x3F) << 8) | readByte();
		}
		if( (b & 0xE0) == 0xC0 )
		{
			return ((b & 0x1F) << 16) | (readByte() << 8) | readByte();
		}
		if( (b & 0xF0) == 0xE0 )
		{
			return ((b & 0x0F) << 24) | (readByte() << 16) | (readByte() << 8) | readByte();
		}
		// A first byte with its four high bits set is followed by four length bytes.
		return (readByte() << 24) | (readByte() << 16) | (readByte() << 8) | readByte();
	}

	private int readByte()
		throws IOException
	{
		int b = in.read();
		if( b < 0 )
		{
			throw new IOException( "Connection closed" );
		}
		return b;
	}

	private void readSentences()
	{
		try
		{
			StringBuilder sentence = new StringBuilder();
			for( ;; )
			{
				int len = readLength();
				// A zero length closes the sentence; its words, each followed by a newline, are
				// queued and the buffer is reused.
				if( len == 0 )
				{
					queue.add( sentence.toString() );
					sentence.setLength( 0 );
					continue;
				}
				byte[] word = new byte[len];
				((DataInputStream)in).readFully( word );
				sentence.append( new String( word, StandardCharsets.UTF_8 ) ).append( '\n' );
			}
		}
		catch( IOException e )
		{
			// соединение закрыто
		}
	}
}
