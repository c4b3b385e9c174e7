package ru.seltevo.bgbilling.kernel.script.server.dev;

import ru.seltevo.bgbilling.kernel.event.common.Event;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.sql.ConnectionSet;

/**
 * Интерфейс скрипта обработки событий.
 */
public interface EventScript<E extends Event>
{
	/**
	 * Реакция на событие.
	 */
	public void onEvent( E event, Setup setup, ConnectionSet connectionSet ) throws Exception;
}
