package ru.seltevo.bgbilling.client.common;

/**
 * Класс базовой реализации панели мониторинга транзакций BG. 
 */
public class AbstractMonitorTransactionPanel extends BGUPanel
{
	/**
	 * The empty body leaves layout entirely to subclasses.
	 */
	@Override
	protected void jbInit() throws Exception
	{
	}
}
