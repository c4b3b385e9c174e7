/*
 * Lists the services attached to the current contract for the current module as table rows with
 * positional column names.
 */
package seltevo.billing.server.contract.action;

import seltevo.billing.server.contract.action.base.ActionBase;
import seltevo.billing.server.contract.bean.ContractServiceManager;

import java.sql.SQLException;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractService;
import ru.seltevo.common.TimeUtils;

public class ActionContractServices extends ActionBase
{
    @Override
    public void doAction() throws SQLException, BGException
    {
        // No table element is written at all when no contract is selected.
        if (cid < 0)
            return;

        Element table = createElement(rootNode, "table");
        Element data = createElement(table, "data");

        // The list comes from ContractServiceManager, filtered by both cid and mid.
        ContractServiceManager manager = new ContractServiceManager(con);
        for (ContractService next : manager.getContractServiceList(cid, mid))
        {
            Element row = createElement(data, "row");
            // Columns f0 to f4 hold the link id, service title, formatted period, comment and
            // service id, in that order.
            row.setAttribute("f0", String.valueOf(next.getId()));
            row.setAttribute("f1", next.getServiceTitle());
            row.setAttribute("f2", TimeUtils.formatPeriod(next.getDateFrom(), next.getDateTo()));
            row.setAttribute("f3", next.getComment());
            row.setAttribute("f4", String.valueOf(next.getServiceId()));
        }
    }
}
