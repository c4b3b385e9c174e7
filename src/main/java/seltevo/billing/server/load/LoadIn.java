package seltevo.billing.server.load;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Базовый класс чтения данных для загрузки
 */
public abstract class LoadIn
{
	protected BaseLoader loader;

	protected static Logger log = LogManager.getLogger( "dataloader" );

	public LoadIn(BaseLoader loader)
	{
		this.loader = loader;
	}

	/**
	 * Получить новую запись данных для загрузки
	 */
	public abstract Object getRecord( );

	/**
	 * Default does nothing; subclasses override it to release what they read from.
	 */
	public void finishLoad( ){};
}
