/*
 * Writes all tariff groups, ordered by title, under the response root via buildList, using a DAO
 * on the action's connection that try-with-resources closes afterwards.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.action;

import seltevo.billing.server.ActionBase;

import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.tariff.server.bean.TariffGroupDao;

public class ActionListTariffGroups extends ActionBase {
	@Override
	public void doAction() throws SQLException, BGException {
		try (TariffGroupDao tariffGroupDao = new TariffGroupDao(con)) {
			buildList(rootNode, tariffGroupDao.list());
		}
	}
}
