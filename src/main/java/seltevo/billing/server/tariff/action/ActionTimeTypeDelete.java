/*
 * Deletes one time type through TimeTypeManger, then publishes TimeTypesChangedEvent so listeners
 * learn that the types changed.
 */
package seltevo.billing.server.tariff.action;

import seltevo.billing.server.tariff.action.base.ActionBase;
import seltevo.billing.server.tariff.bean.TimeTypeManger;

import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.tariff.timetype.event.TimeTypesChangedEvent;

public class ActionTimeTypeDelete extends ActionBase
{
    @Override
    public void doAction() throws SQLException, BGException
    {
        // The id is not checked here, and a missing id is passed on as 0.
        int id = getIntParameter("id", 0);

        new TimeTypeManger(con).deleteType(id);

        EventProcessor.getInstance().publish(new TimeTypesChangedEvent());
    }
}
