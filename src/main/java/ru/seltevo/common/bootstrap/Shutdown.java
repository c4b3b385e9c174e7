package ru.seltevo.common.bootstrap;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Обёртка над {@link Runtime#addShutdownHook(Thread)}, позволяющая выполнить действия
 * после завершения всех зарегистрированных через неё хуков.<br/>
 * <br/>
 * Для использования достаточно использовать метод {@link #addShutdownHook(Runnable)} вместо {@link Runtime#addShutdownHook(Thread)}
 */
public class Shutdown
{
	/**
	 * Counts hooks registered here that have not yet finished; reaching zero fires the final
	 * listeners.
	 */
	private static AtomicInteger shutdownHooks = new AtomicInteger(0);

	/**
	 * Добавляет слушатель остановки. Аналогично {@link Runtime#addShutdownHook(Thread)}.
	 */
	public static void addShutdownHook(final Runnable hook)
	{
		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				// The counter is decremented even if the hook throws, so the final listeners still
				// run.
				try
				{
					hook.run();
				}
				finally
				{
					shutdownHookStopped();
				}
			}
		};
		shutdownHooks.incrementAndGet();
		Runtime.getRuntime().addShutdownHook(thread);
	}

	private static void shutdownHookStopped()
	{
		// все завершено
		if(shutdownHooks.decrementAndGet() <= 0)
			// запускаем события окончательной остановки
			for(OnShutdown onShutdown : onShutdownList)
				onShutdown.onShutdown();
	}

	/**
	 * Holds listeners for the final stop; they run in the order they were added.
	 */
	private static List<OnShutdown> onShutdownList = new ArrayList<>(3);

	public interface OnShutdown
	{
		void onShutdown();
	}

	/**
	 * Добавляет слушатель события полной остановки. Вызывается, когда все хуки,
	 * добавленные через {@link #addShutdownHook(Runnable)}, выполнились.
	 */
	public static synchronized void addOnShutdown(OnShutdown onShutdown)
	{
		onShutdownList.add(onShutdown);
	}

	/*
		регистрируем пустой хук, чтобы события окончательной остановки
		запускались даже при отсутствии других хуков
	 */
	static
	{
		// Registers an empty hook so the counter reaches zero even when no other hook was added.
		addShutdownHook(new Runnable()
		{
			@Override
			public void run()
			{
			}
		});
	}
}
