/*
 * Changes the validity period of the IP resources whose ids arrive as one string. Each listed
 * resource is checked for uses that fall outside the new date1..date2 period. The first such
 * resource aborts the action with a message naming its address range. Only when none fails is the
 * period updated for all ids in a single call.
 */
package seltevo.billing.server.admin.resource.action;

import seltevo.billing.server.admin.resource.action.base.ActionBase;
import seltevo.billing.server.admin.resource.bean.ip.IPResourceRange;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.common.bean.IPUtils;
import ru.seltevo.bgbilling.modules.ipn.server.bean.IPNResourceManager;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

/**
 * Изменение периода действия IP ресурсов
 */
public class ActionIPResourcePeriodChange extends ActionBase
{
    @Override
    public void doAction() throws SQLException, BGException
    {
        String ids = getParameter("ids");
        Calendar date1 = TimeUtils.convertDateToCalendar(getDateParameter("date1"));
        Calendar date2 = TimeUtils.convertDateToCalendar(getDateParameter("date2"));
        // The dates are not checked here; whatever the conversion yields for date1 and date2 is
        // passed on to the manager.
        if(mid <= 0 || Utils.isBlankString(ids))
            throw new BGIllegalArgumentException();

        IPNResourceManager resourceManager = new IPNResourceManager(con, mid);

        List<IPResourceRange> resourceList = resourceManager.getResourceListByIds(ids);

        // All checks finish before any change, so a failure on one resource leaves the periods of
        // every listed resource untouched.
        for(IPResourceRange res : resourceList)
        {
            if(resourceManager.checkResourceOutRange(res.getId(), date1, date2))
                throw new BGMessageException("Использования ресурса "
                    + IPUtils.convertLongIpToString(res.getIp1())
                    + "-"
                    + IPUtils.convertLongIpToString(res.getIp2())
                    + " выходят за его период!");
        }

        // The same raw ids string is used for both the lookup and the update.
        resourceManager.updateResourcePeriod(ids, date1, date2);
    }
}
