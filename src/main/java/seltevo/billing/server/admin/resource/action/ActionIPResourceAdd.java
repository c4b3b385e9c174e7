/*
 * Adds a block of IP addresses to a category from a date. The block is given either as a net with
 * a mask, in which case only the net's usable hosts hostMin..hostMax are added, or as explicit
 * range1..range2 numbers. After validation, the IPN resource manager first checks the block
 * against existing resources on that date and then inserts it. When the check throws, the add
 * never runs.
 */
package seltevo.billing.server.admin.resource.action;

import seltevo.billing.server.admin.resource.action.base.ActionBase;

import java.sql.SQLException;
import java.util.Calendar;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.bean.IPUtils;
import ru.seltevo.bgbilling.modules.ipn.server.bean.IPNResourceManager;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

/**
 * Добавление ip ресурсов
 */
public class ActionIPResourceAdd extends ActionBase
{
    @Override
    public void doAction() throws SQLException, BGException
    {
        int categoryId = getIntParameter("category_id", 0);
        Calendar date = TimeUtils.convertDateToCalendar(getDateParameter("date"));
        if(mid <= 0 || categoryId < 0 || date == null)
            throw new BGIllegalArgumentException();

        String fromNumber   = getParameter("range1"); //ip address
        String toNumber     = getParameter("range2"); //ip address
        String net          = getParameter("net");
        String mask         = getParameter("mask");

        // The presence of net picks the mode; the mask falls back to prefix 0 when absent or
        // unparsable.
        boolean maskMode    = (net != null);

        long ip1;
        long ip2;

        if(maskMode)
        {
            long netLong = Utils.parseLong(net, 0);
            // A net that is absent, unparsable or zero is rejected before any net arithmetic.
            if(netLong <= 0)
                throw new BGIllegalArgumentException();

            IPUtils.Netv4 netv4 = IPUtils.getNet(netLong, (short) Utils.parseInt(mask, 0));
            // Uses hostMin..hostMax, the usable hosts of the net.
            ip1 = netv4.hostMin;
            ip2 = netv4.hostMax;
        }
        else
        {
            ip1 = Utils.parseLong(fromNumber, 0);
            ip2 = Utils.parseLong(toNumber, 0);
        }

        // Both bounds must be positive and ordered; equal bounds add a single address.
        if(ip1 <= 0 || ip2 <= 0 || ip2 < ip1)
            throw new BGIllegalArgumentException();

        if(ip2 >= ip1)
        {
            IPNResourceManager resourceManager = new IPNResourceManager(con, mid);

            try
            {
                resourceManager.checkResource(ip1, ip2, date);
            }
            catch(BGException e)
            {
                // The new exception carries only the message of the failed check, not the original
                // exception as its cause.
                throw new BGException(e.getMessage());
            }

            resourceManager.addResources(categoryId, date, ip1, ip2);
        }
    }
}
