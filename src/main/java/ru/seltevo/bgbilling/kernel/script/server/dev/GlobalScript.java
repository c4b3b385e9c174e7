package ru.seltevo.bgbilling.kernel.script.server.dev;

import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.sql.ConnectionSet;

/**
 * Интерфейс глобального скрипта.
 * 
 */
public interface GlobalScript
{
	/**
	 * Выполнение глобального скрипта.
	 */
	public void execute( Setup setup, ConnectionSet connectionSet ) throws Exception;
}
