package ru.seltevo.bgbilling.server;

import java.sql.Connection;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.admin.web.server.bean.MenuItem;

/**
 * Supplies module menu items for the web interface.
 */
public interface WebMenu
{
	/**
	 * Формирует список пунктов веб-меню,
	 * @param con соединение с БД
	 * @param module код модуля
	 */
	List<MenuItem> getWebMenuItems(Connection con, String module, int moduleId) throws BGException;

	/**
	 * Формирует меню договора с учетом параметров модуля.
	 * @param con соединение с БД
	 * @param module код модуля
	 * @param contractId код договора
	 */
	public List<MenuItem> getContractWebMenuItems(Connection con, String module, int moduleId, int contractId) throws BGException;
}
