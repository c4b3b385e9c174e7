/*
 * Creates a tariff plan with a default title, stores it through TariffPlanDao and returns it by
 * id.
 */
package seltevo.billing.server.tariff.action;

import seltevo.billing.server.tariff.action.base.ActionBase;

import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlan;
import ru.seltevo.bgbilling.kernel.tariff.server.bean.TariffPlanDao;

public class ActionAddTariffPlan extends ActionBase
{
    @Override
    public void doAction()
        throws SQLException, BGException
    {
        // создается пустой план
        TariffPlan tariffPlan = TariffPlan.builder()
                .setTitle("New tariff plan")
                .build();

        // Any positive 'used' value marks the plan as used; a missing parameter gives 0, so the
        // plan starts unused.
        int actual = getIntParameter("used", 0);
        tariffPlan.setUsed(actual > 0);

        try (TariffPlanDao tariffPlanDao = new TariffPlanDao(con))
        {
            tariffPlanDao.update(tariffPlan);
        }

        // The plan is read back by the id it holds after the DAO update.
        getTariffPlan(tariffPlan.getId());
    }
}
