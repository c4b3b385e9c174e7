package seltevo.billing.server.ext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.logging.log4j.Logger;

/**
 * Базовый класс для системы администрирования сервиса. <br>
 * Слушает порт в отдельном Thread.<br>
 * Обработку входящих подключений делегирует фабрике {@link ExtAdminSocketThreadFactory}
 */
public class ExtAdminSocketListener extends Thread
{
	/**
	 * Обработчик подключения
	 */
	public static class ExtAdminSocketThread extends Thread
	{
		protected final InputStream in;

		protected final OutputStream out;
		protected final Socket socket;
		protected final Logger log;

		public ExtAdminSocketThread(final Socket socket, Logger log) throws IOException
		{
			this.socket = socket;
			// The streams are fetched in the constructor, so an IOException here reaches the
			// factory before any thread is started.
			this.in = socket.getInputStream();
			this.out = socket.getOutputStream();
			this.log = log;
		}

		public InputStream getIn()
		{
			return in;
		}

		public OutputStream getOut()
		{
			return out;
		}

		public Socket getSocket()
		{
			return socket;
		}
	}

	/**
	 * Фабрика для создания потока обработки подключения
	 */
	public static interface ExtAdminSocketThreadFactory
	{
		void startNewAdminSocketThread(Socket socket, Logger log);
	}

	protected final Logger log;

	protected final int port;
	protected final ExtSetup setup;
	protected final ExtAdminSocketThreadFactory factory;

	protected ServerSocket server;

	/**
	 * Instantiates a new Admin socket listener.
	 *
	 * @param log     - логировать все
	 * @param port    - слушаем порт
	 * @param factory - фабрика для создания потока
	 */
	public ExtAdminSocketListener(final Logger log, final int port, final ExtSetup setup, final ExtAdminSocketThreadFactory factory)
	{
		this.log = log;
		this.port = port;
		this.setup = setup;
		this.factory = factory;

		initSocket();
		log.info("AdminSocketListener on port=" + port + " init ok.");
	}

	protected void initSocket()
	{
		try
		{
			server = new ServerSocket(port);
		}
		catch (Exception ex)
		{
			log.error("Port " + port + " is busy!!! [" + ex.getMessage() + "]");
			// A busy port ends the whole process with status 0 rather than throwing, so the caller
			// never gets a listener without a bound socket.
			System.exit(0);
		}
	}

	@Override
	public void run()
	{
		log.info("AdminSocketListener listen.");
		// The loop has no exit; a failed accept or a failing factory is logged and accepting
		// continues.
		while (true)
		{
			try
			{
				Socket socket = server.accept();
				factory.startNewAdminSocketThread(socket, log);
			}
			catch (Exception ex)
			{
				log.error(ex.getMessage());
				ex.printStackTrace();
			}
		}
	}
}
