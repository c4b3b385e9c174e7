/*
 * Lists the recorded uses of one IP resource as table/data/row elements. Each row carries the
 * contract id, title and comment, the use period, and the used address range in dotted form. Only
 * resource_id must be positive; item_id, ip1 and ip2 default to 0 and are passed to getResourceUse
 * unchanged.
 */
package seltevo.billing.server.admin.resource.action;

import seltevo.billing.server.admin.resource.action.base.ActionBase;
import seltevo.billing.server.admin.resource.bean.ip.IPResourceRangeUse;

import java.sql.SQLException;
import java.util.List;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.bean.IPUtils;
import ru.seltevo.bgbilling.modules.ipn.server.bean.IPNResourceManager;
import ru.seltevo.common.TimeUtils;

/**
 * История использования IP ресурса
 */
public class ActionIPResourceUseHistory extends ActionBase
{
    @Override
    public void doAction() throws SQLException, BGException
    {
        int resourceId = getIntParameter("resource_id", 0);
        int itemId = getIntParameter("item_id", 0);
        long ip1 = getLongParameter("ip1", 0);
        long ip2 = getLongParameter("ip2", 0);
        // The item id and address bounds are not validated; only the module and resource ids are.
        if(mid <= 0 || resourceId <= 0)
            throw new BGIllegalArgumentException();

        Element table = createElement(rootNode, "table");
        Element data = createElement(table, "data");
        List<IPResourceRangeUse> resourceUseList = new IPNResourceManager(con, mid)
            .getResourceUse(resourceId, itemId, ip1, ip2);
        for(IPResourceRangeUse ruse : resourceUseList)
        {
            Element row = createElement(data, "row");
            row.setAttribute("cid", String.valueOf(ruse.getContractId()));
            row.setAttribute("contract", ruse.getContractTitle());
            row.setAttribute("contract_comment", ruse.getContractComment());
            row.setAttribute("period", TimeUtils.formatPeriod(
                ruse.getDateFrom(),
                ruse.getDateTo()));
            // The range is written as two dotted addresses joined by a hyphen without spaces.
            row.setAttribute("ip_range",
                IPUtils.convertLongIpToString(ruse.getIp1()) + "-" + IPUtils.convertLongIpToString(ruse.getIp2()));
        }
    }
}
