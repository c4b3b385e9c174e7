/*
 * Builds a TimeType from the id, title and data parameters, saves it through TimeTypeManger, then
 * publishes TimeTypesChangedEvent.
 */
package seltevo.billing.server.tariff.action;

import seltevo.billing.server.tariff.action.base.ActionBase;
import seltevo.billing.server.tariff.bean.TimeType;
import seltevo.billing.server.tariff.bean.TimeTypeManger;

import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.tariff.timetype.event.TimeTypesChangedEvent;

public class ActionTimeTypeUpdate extends ActionBase
{
    @Override
    public void doAction() throws SQLException, BGException
    {
        int id = getIntParameter("id", 0);
        // A missing title or data becomes an empty string and a missing id becomes 0, so every
        // field of the bean is set before updateType.
        String title = getParameter("title", "");
        String data = getParameter("data", "");

        TimeType type = new TimeType();
        type.setId(id);
        type.setTitle(title);
        type.setData(data);

        new TimeTypeManger(con).updateType(type);

        // The event is published only after updateType returns, and an exception from it skips
        // publishing.
        EventProcessor.getInstance().publish(new TimeTypesChangedEvent());
    }
}
