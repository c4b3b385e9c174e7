/*
 * Checks the tpid parameter and passes it to the inherited getTariffPlan.
 */
package seltevo.billing.server.tariff.action;

import seltevo.billing.server.tariff.action.base.ActionBase;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;

public class ActionTariffPlanInfo extends ActionBase
{
    @Override
    public void doAction() throws BGException
    {
        int tpid = getIntParameter("tpid", -1);

        // Here 0 is accepted, and only negative values, including the -1 default, are rejected.
        if (tpid<0)
        {
            throw new BGIllegalArgumentException();
        }

        getTariffPlan(tpid);
    }
}
