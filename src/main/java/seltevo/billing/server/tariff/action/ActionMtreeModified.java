/*
 * Collects the tariff tree modified events that TariffTreeBuilder derives for one module tree and
 * the current user, and publishes each through the EventProcessor instance.
 */
package seltevo.billing.server.tariff.action;

import seltevo.billing.server.tariff.TariffTreeBuilder;
import seltevo.billing.server.tariff.action.base.ActionBase;

import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.tariff.server.event.TariffTreeModifiedEvent;

public class ActionMtreeModified extends ActionBase
{
    @Override
    public void doAction() throws BGException
    {
        int mtreeId = getIntParameter("mtreeId", -1);

        // mtreeId must be positive, and a missing parameter defaults to -1 and is rejected.
        if(mtreeId <= 0 )
        {
            throw new BGIllegalArgumentException();
        }


        List<TariffTreeModifiedEvent> events = new ArrayList<TariffTreeModifiedEvent>();

        // The builder fills the passed list instead of returning one, so if it adds nothing,
        // nothing is published.
        new TariffTreeBuilder(con).getMtreeModifiedEvents(mtreeId, userId, events);

        for(TariffTreeModifiedEvent event : events)
        {
            EventProcessor.getInstance().publish(event);
        }
    }
}
