/*
 * Copies the tariff plan given by tpid and returns the copy, looked up by the id that
 * copyTariffPlan returns.
 */
package seltevo.billing.server.tariff.action;

import seltevo.billing.server.tariff.action.base.ActionBase;

import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.kernel.tariff.server.bean.TariffPlanDao;

public class ActionCopyTariffPlan extends ActionBase
{
    @Override
    public void doAction()
        throws Exception
    {
        // A missing or negative tpid is rejected; 0 passes.
        int tpid = getIntParameter("tpid", -1);
        if (tpid < 0)
            throw new BGIllegalArgumentException();

        getTariffPlan(new TariffPlanDao(con).copyTariffPlan(tpid));
    }
}
