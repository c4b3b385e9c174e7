/*
 * Sets up the shared range-resource manager for IP address ranges. init fills in the action
 * prefix, category tree, history panel and table settings that the base class reads. The overrides
 * turn the dotted addresses the user types into numbers before they go into requests. The add
 * dialog and the filter both send range1 and range2 as the decimal string of
 * IPUtils.convertStringIPtoLong. setHistoryRow passes the row's item id and both addresses to the
 * history panel, after the base class has set the resource id.
 */
package seltevo.billing.module.admin.resource;

import javax.swing.JOptionPane;

import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.common.bean.IPUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import seltevo.billing.module.common.BGControlPanelDateNoB;

/**
 * Управление IP-ресурсами: the address ranges of the selected category (free, busy or all on a
 * date, within an address range), with adding, deleting, the change of the period and the use
 * history of the selected ranges.
 */
public class IPResourceManager extends RangeResourceManager
{
    @Override
    protected void init()
    {
        // Every request action is this prefix plus a verb through request(), for example
        // IPResourceAdd or IPResourceDelete.
        actionPrefix = "IPResource";
        categoriesTree = new IPResourcePanel.IPResourceCategoriesTreePanel(false);
        historyPanel = new IPResourcePanel.IPResourceUseHistory();
        tableName = "ip_resource_table";
        rangeTitle = "адреса с";
        selectedTitle = "выделенные диапазоны";
    }

    @Override
    protected void addResources(String category)
    {
        BGTextField from = new BGTextField(12);
        BGTextField to = new BGTextField(12);
        BGControlPanelDateNoB date = new BGControlPanelDateNoB();
        if (JOptionPane.showConfirmDialog(this, new Object[] {"С адреса:", from, "По адрес:", to, "С даты:", date},
            "Добавление диапазона", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION)
        {
            Request req = request("Add");
            req.setAttribute("category_id", category);
            // Addresses travel as numbers rather than text, converted the same way as the filter
            // fields in addFilterParams.
            req.setAttribute("range1", String.valueOf(IPUtils.convertStringIPtoLong(from.getText(), 0)));
            req.setAttribute("range2", String.valueOf(IPUtils.convertStringIPtoLong(to.getText(), 0)));
            req.setAttribute("date", date.getDateString());
            send(req);
        }
    }

    @Override
    protected void setHistoryRow(int row)
    {
        // The cast holds because init stores an IPResourceUseHistory in historyPanel.
        IPResourcePanel.IPResourceUseHistory history = (IPResourcePanel.IPResourceUseHistory)historyPanel;
        history.setItemId(table.getColumnValueString(row, "item_id"));
        history.setIp1(table.getColumnValueString(row, "ip1"));
        history.setIp2(table.getColumnValueString(row, "ip2"));
    }

    @Override
    protected boolean addFilterParams(Request req)
    {
        // The base call adds status and on_date, and the numeric range is added after it.
        super.addFilterParams(req);
        req.setAttribute("range1", String.valueOf(IPUtils.convertStringIPtoLong(range1.getText(), 0)));
        req.setAttribute("range2", String.valueOf(IPUtils.convertStringIPtoLong(range2.getText(), 0)));
        return true;
    }
}
