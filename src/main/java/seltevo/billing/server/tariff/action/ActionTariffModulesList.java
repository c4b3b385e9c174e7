/*
 * Fills rootNode with the module list from TariffPlanDao, formatted by the inherited buildList.
 */
package seltevo.billing.server.tariff.action;

import seltevo.billing.server.tariff.action.base.ActionBase;

import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.tariff.server.bean.TariffPlanDao;

/**
 * Получение списка модулей.
 */
public class ActionTariffModulesList extends ActionBase
{
    @Override
    public void doAction() throws SQLException, BGException
    {
        // The DAO reads through the same connection the action holds.
        buildList(rootNode, new TariffPlanDao(con).getModuleList());
    }
}
