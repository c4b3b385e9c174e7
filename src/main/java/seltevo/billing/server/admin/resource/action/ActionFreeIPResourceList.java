/*
 * Lists the free IP ranges of a category on a date as items under one "list" element, in one of
 * two modes. When a mask parameter is present, subnet cuts each free range into nets of that
 * prefix length. The number of nets per range is capped by the ip.resource.subnet.free.max module
 * setting. Without a mask, each free range holding at least rangeSize addresses is emitted,
 * trimmed to exactly rangeSize addresses when rangeSize is positive. Both modes read the same
 * free-resource iterator from the IPN resource manager.
 */
package seltevo.billing.server.admin.resource.action;

import seltevo.billing.server.admin.resource.action.base.ActionBase;
import seltevo.billing.server.admin.resource.bean.ip.IPResourceRange;

import java.sql.SQLException;
import java.util.Calendar;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.bean.IPUtils;
import ru.seltevo.bgbilling.modules.ipn.server.bean.IPNResourceManager;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

/**
 * Список свободных IP ресурсов - групируются в интервалы
 */
public class ActionFreeIPResourceList extends ActionBase
{
    @Override
    public void doAction() throws SQLException, BGException
    {
        Calendar date = TimeUtils.convertDateToCalendar(getDateParameter("date"));
        int categoryId = getIntParameter("category_id", 0);
        // mid must be positive, the date present and the category id non-negative; an absent
        // category_id becomes 0 and passes.
        if(mid <= 0 || date == null || categoryId < 0)
            throw new BGIllegalArgumentException();

        String fromNumber   = getParameter("range1");
        String toNumber     = getParameter("range2");
        String net          = getParameter("net");
        String mask         = getParameter("mask"); //0-32

        boolean maskMode = (mask != null);

        long ip1;
        long ip2;
        // The mask parameter alone picks the mode; in mask mode ip1 holds the net and ip2 the
        // prefix length, otherwise they hold the range bounds, each 0 when absent or unparsable.
        if(maskMode)
        {
            ip1 = Utils.parseLong(net, 0);
            ip2 = Utils.parseLong(mask, 0);
        }
        else
        {
            ip1 = Utils.parseLong(fromNumber, 0);
            ip2 = Utils.parseLong(toNumber, 0);
        }

        // The raw string is read besides the int so that an absent rangeSize can be told apart
        // from an explicit 0.
        String rangeSizeString = getParameter("rangeSize");
        int rangeSize = getIntParameter("rangeSize", 0);

        if(rangeSizeString == null && (!maskMode || ip1 > 0))
            throw new RuntimeException("TODO?");

        Iterable<IPResourceRange> ranges = new IPNResourceManager(con, mid)
            .getFreeResourceIterator(categoryId, date);

        Element list = createElement(rootNode, "list");

        if(maskMode)
        {
            // A prefix length of 0 or less, such as an absent or unparsable mask, is treated as
            // /32, so each item is then a single address.
            if(ip2 <= 0) ip2 = 32;
            for(IPResourceRange range : ranges)
            {
                long address1 = range.getIp1();
                long address2 = range.getIp2();
                // The cap applies to each free range separately, not to the whole list, and is
                // read again for every range; without the setting it is effectively unlimited.
                subnet(address1, address2, (short) ip2, list,
                    moduleSetup.getInt("ip.resource.subnet.free.max", Integer.MAX_VALUE)
                );
            }
        }
        else
        {
            for(IPResourceRange range : ranges)
            {
                long address1 = range.getIp1();
                long address2 = range.getIp2();

                // Example: the free range 10..19 holds 10 addresses, so with rangeSize 16 it is
                // skipped, and with rangeSize 8 it is kept and trimmed to 10..17.
                if(address2 - address1 + 1 < rangeSize) continue;

                if(rangeSize > 0)
                {
                    address2 = address1 + rangeSize - 1;
                }

                String saddr1 = IPUtils.convertLongIpToString(address1);
                String saddr2 = IPUtils.convertLongIpToString(address2);
                String addr = saddr1 + " - " + saddr2;
                Element item = addListItem(list, addr, addr);
                // The bounds are also given as separate attributes, apart from the "a - b" display
                // text.
                item.setAttribute("hostMin", saddr1);
                item.setAttribute("hostMax", saddr2);
            }
        }
    }

    /**
     * Разбивка IP диапазона на интервалы сетей с маской сети
     */
    private void subnet(long address1, long address2, short bitmask, Element list, int max)
    {
        int i = 0;
        IPUtils.Netv4 netv4;
        // Each pass asks IPUtils.subnet for the next net of the given prefix inside
        // address1..address2 and writes it as an item; the loop ends when no net is returned or
        // max items were written for this range.
        while(i < max && (netv4 = IPUtils.subnet(address1, address2, bitmask)) != null)
        {
            String smask = IPUtils.convertLongIpToString(netv4.netmask);
            String saddr = IPUtils.convertLongIpToString(netv4.address);
            String snet = IPUtils.convertLongIpToString(netv4.network);
            String hostMin = IPUtils.convertLongIpToString(netv4.hostMin);
            String hostMax = IPUtils.convertLongIpToString(netv4.hostMax);
            // Display text has the form network/bitmask (netmask : hostMin - hostMax).
            String addr = snet + "/" + netv4.bitmask + " (" + smask + " : " + hostMin + " - " + hostMax + ")";
            Element item = addListItem(list, addr, addr);
            item.setAttribute("bitmask", String.valueOf(netv4.bitmask));
            item.setAttribute("netmask", smask);
            // The "net" attribute carries netv4.address, while the display text uses
            // netv4.network.
            item.setAttribute("net", saddr);
            item.setAttribute("hostMin", hostMin);
            item.setAttribute("hostMax", hostMax);
            // The next search starts just after this net's last host, so nets are written in
            // ascending order and do not repeat.
            address1 = netv4.hostMax + 1;
            ++i;
        }
    }
}
