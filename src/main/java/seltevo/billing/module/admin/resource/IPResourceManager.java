package seltevo.billing.module.admin.resource;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.IPUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import seltevo.billing.module.common.BGControlPanelDateNoB;

/**
 * Управление IP-ресурсами: the address ranges of the selected category (free, busy or all on a
 * date, within an address range), with adding, deleting, the change of the period and the use
 * history of the selected ranges.
 */
public class IPResourceManager extends ResourceManager
{
    private static final String[] STATUS = {"all", "free", "busy"};

    private JComboBox<String> status;
    private BGControlPanelDateNoB onDate;
    private BGTextField range1;
    private BGTextField range2;

    @Override
    protected void init()
    {
        actionPrefix = "IPResource";
        categoriesTree = new IPResourcePanel.IPResourceCategoriesTreePanel(false);
        historyPanel = new IPResourcePanel.IPResourceUseHistory();
    }

    @Override
    public void init(String module, int mid)
    {
        super.init(module, mid);
        table.setHeader(rb_name, moduleDoc, "ip_resource_table");
    }

    @Override
    protected void initManager()
    {
        status = new JComboBox<>(new String[] {"Все", "Свободные", "Занятые"});
        onDate = new BGControlPanelDateNoB();
        range1 = new BGTextField(12);
        range2 = new BGTextField(12);

        JPanel filter = new JPanel(new GridBagLayout());
        int x = 0;
        filter.add(status, constraints(x++));
        filter.add(new JLabel("на дату:"), constraints(x++));
        filter.add(onDate, constraints(x++));
        filter.add(new JLabel("адреса с"), constraints(x++));
        filter.add(range1, constraints(x++));
        filter.add(new JLabel("по"), constraints(x++));
        filter.add(range2, constraints(x++));
        filter.add(button("Вывести", "show"), constraints(x++));

        JPanel buttons = new JPanel(new GridBagLayout());
        x = 0;
        buttons.add(button("Добавить", "add"), constraints(x++));
        buttons.add(button("Удалить", "delete"), constraints(x++));
        buttons.add(button("Период", "period"), constraints(x++));
        buttons.add(button("История", "history"), constraints(x++));
        buttons.add(createSyncButton(), constraints(x++));

        add(filter, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        add(new JScrollPane(table), new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(40, 5, 40, 5), 0, 0));
        add(buttons, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
    }

    private static GridBagConstraints constraints(int x)
    {
        return new GridBagConstraints(x, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0);
    }

    private JButton button(String title, String command)
    {
        JButton button = new JButton(title);
        button.addActionListener(e -> doCommand(command));
        return button;
    }

    private void doCommand(String command)
    {
        String category = categoriesTree.getSelectedId();
        switch (command)
        {
            case "show":
                showForCategory();
                break;
            case "add":
                BGTextField from = new BGTextField(12);
                BGTextField to = new BGTextField(12);
                BGControlPanelDateNoB date = new BGControlPanelDateNoB();
                if (category != null && JOptionPane.showConfirmDialog(this, new Object[] {"С адреса:", from, "По адрес:", to, "С даты:", date},
                    "Добавление диапазона", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION)
                {
                    Request req = request("Add");
                    req.setAttribute("category_id", category);
                    req.setAttribute("range1", String.valueOf(IPUtils.convertStringIPtoLong(from.getText(), 0)));
                    req.setAttribute("range2", String.valueOf(IPUtils.convertStringIPtoLong(to.getText(), 0)));
                    req.setAttribute("date", date.getDateString());
                    send(req);
                }
                break;
            case "delete":
                String ids = selectedIds();
                if (ids != null && ClientUtils.confirmDelete("выделенные диапазоны"))
                {
                    Request req = request("Delete");
                    req.setAttribute("id", ids);
                    send(req);
                }
                break;
            case "period":
                ids = selectedIds();
                BGControlPanelDateNoB date1 = new BGControlPanelDateNoB();
                BGControlPanelDateNoB date2 = new BGControlPanelDateNoB();
                if (ids != null && JOptionPane.showConfirmDialog(this, new Object[] {"С даты:", date1, "По дату:", date2},
                    "Период", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION)
                {
                    Request req = request("PeriodChange");
                    req.setAttribute("ids", ids);
                    req.setAttribute("date1", date1.getDateString());
                    req.setAttribute("date2", date2.getDateString());
                    send(req);
                }
                break;
            case "history":
                int row = table.getSelectedRow();
                if (row >= 0)
                {
                    IPResourcePanel.IPResourceUseHistory history = (IPResourcePanel.IPResourceUseHistory)historyPanel;
                    history.setResourceId(Integer.parseInt(table.getRowId(row, "id")));
                    history.setItemId(table.getColumnValueString(row, "item_id"));
                    history.setIp1(table.getColumnValueString(row, "ip1"));
                    history.setIp2(table.getColumnValueString(row, "ip2"));
                    history.setData();
                    JOptionPane.showMessageDialog(this, historyPanel, "История использования", JOptionPane.PLAIN_MESSAGE);
                }
                break;
        }
    }

    private Request request(String action)
    {
        Request req = new Request();
        req.setModule(module);
        req.setAction(actionPrefix + action);
        req.setModuleId(getModuleId());
        return req;
    }

    private void send(Request req)
    {
        if (ClientUtils.checkStatus(getDocument(req)))
        {
            showForCategory();
        }
    }

    private String selectedIds()
    {
        StringBuilder ids = new StringBuilder();
        for (int row : table.getSelectedRows())
        {
            ids.append(ids.length() > 0 ? "," : "").append(table.getRowId(row, "id"));
        }
        return ids.length() > 0 ? ids.toString() : null;
    }

    @Override
    protected boolean addFilterParams(Request req)
    {
        req.setAttribute("status", STATUS[status.getSelectedIndex()]);
        req.setAttribute("on_date", onDate.getDateString());
        req.setAttribute("range1", String.valueOf(IPUtils.convertStringIPtoLong(range1.getText(), 0)));
        req.setAttribute("range2", String.valueOf(IPUtils.convertStringIPtoLong(range2.getText(), 0)));
        return true;
    }
}
