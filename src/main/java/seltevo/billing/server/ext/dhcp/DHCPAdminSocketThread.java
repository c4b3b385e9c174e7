/*
 * Serves each admin connection on its own thread: the factory from newFactory starts one thread
 * per accepted socket, and run hands the exchange to the shared DHCPProcessor.
 */
package seltevo.billing.server.ext.dhcp;

import seltevo.billing.server.ext.ExtAdminSocketListener;

import java.io.IOException;
import java.net.Socket;

import org.apache.logging.log4j.Logger;

public class DHCPAdminSocketThread extends ExtAdminSocketListener.ExtAdminSocketThread
{
	private final DHCPProcessor processor;

	/**
	 * Создание новой фабрики
	 *
	 * @param processor - обработчик запросов
	 * @return фабрику
	 */
	public static ExtAdminSocketListener.ExtAdminSocketThreadFactory newFactory(final DHCPProcessor processor)
	{
		return new ExtAdminSocketListener.ExtAdminSocketThreadFactory()
		{
			@Override
			public void startNewAdminSocketThread(final Socket socket, final Logger log)
			{
				// If the socket's streams can't be obtained, the error is printed and no thread
				// starts.
				try
				{
					DHCPAdminSocketThread thread = new DHCPAdminSocketThread(socket, log, processor);
					thread.start();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Конструктор.
	 *
	 * @param socket    - сокет для принятия команды
	 * @param log       - логировать все
	 * @param processor - обработчик полученой команды
	 */
	public DHCPAdminSocketThread(Socket socket, Logger log, final DHCPProcessor processor) throws IOException
	{
		super(socket, log);
		this.processor = processor;
	}

	@Override
	public void run()
	{
		try
		{
			processor.adminCommand(this);

			// The processor may close the socket itself, so it is closed here only if still open.
			if (!socket.isClosed())
			{
				socket.close();
			}
		}
		catch (Exception ex)
		{
			log.error(ex.getMessage());
			ex.printStackTrace();
		}
	}
}
