/*
 * Builds a filter row, the resource table and a button row, and routes every button through
 * doCommand. Each change (add, delete, period) goes out through send, which reloads the list for
 * the category only when the server reports success. request() builds each action from
 * actionPrefix plus a verb. The subclass must set tableName before super.init returns, because the
 * header is set right after it. It must also set rangeTitle before initManager builds the filter.
 */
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
import ru.seltevo.bgbilling.common.bean.Request;
import seltevo.billing.module.common.BGControlPanelDateNoB;

/**
 * The manager of IP ranges and of numbers: the resources of the selected category (free, busy or
 * all on a date, within a range), with adding, deleting, the change of the period and the use
 * history of the selected resources. The subclass sets tableName, rangeTitle and selectedTitle in
 * init() and adds the resources of a category.
 */
public abstract class RangeResourceManager extends ResourceManager
{
    /**
     * Indexed by the status combo's selected index, so its order must match the combo items: 0 is
     * all, 1 is free, 2 is busy.
     */
    private static final String[] STATUS = {"all", "free", "busy"};

    private JComboBox<String> status;
    private BGControlPanelDateNoB onDate;
    protected BGTextField range1;
    protected BGTextField range2;
    protected String tableName;
    protected String rangeTitle;
    protected String selectedTitle;

    @Override
    public void init(String module, int mid)
    {
        super.init(module, mid);
        table.setHeader(rb_name, moduleDoc, tableName);
    }

    @Override
    protected void initManager()
    {
        // Item order must match STATUS, since only the index is sent.
        status = new JComboBox<>(new String[] {"Все", "Свободные", "Занятые"});
        onDate = new BGControlPanelDateNoB();
        range1 = new BGTextField(12);
        range2 = new BGTextField(12);

        JPanel filter = new JPanel(new GridBagLayout());
        int x = 0;
        filter.add(status, constraints(x++));
        filter.add(new JLabel("на дату:"), constraints(x++));
        filter.add(onDate, constraints(x++));
        // rangeTitle is read here, so an empty label shows if the subclass has not set it yet.
        filter.add(new JLabel(rangeTitle), constraints(x++));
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

        // All three parts share grid cell (1,0) and are kept apart by anchor and insets. The
        // filter sits at the top left and the buttons at the bottom left, and the table fills the
        // cell between 40-pixel top and bottom insets.
        add(filter, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        add(new JScrollPane(table), new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(40, 5, 40, 5), 0, 0));
        add(buttons, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
    }

    private static GridBagConstraints constraints(int x)
    {
        // Places a control in row 0 at column x at its natural size, with a 5-pixel gap on the
        // right.
        return new GridBagConstraints(x, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0);
    }

    private JButton button(String title, String command)
    {
        JButton button = new JButton(title);
        button.addActionListener(e -> doCommand(command));
        return button;
    }

    /**
     * Asks for the resources to add to the category and sends them.
     */
    protected abstract void addResources(String category);

    /**
     * Hands the history panel what it needs of the row besides the resource id.
     */
    protected void setHistoryRow(int row)
    {
    }

    private void doCommand(String command)
    {
        // Read for every command but used only by "add", which does nothing when no category is
        // selected (null).
        String category = categoriesTree.getSelectedId();
        switch (command)
        {
            case "show":
                showForCategory();
                break;
            case "add":
                if (category != null)
                {
                    addResources(category);
                }
                break;
            case "delete":
                // Null when no rows are selected, so no confirmation is asked and nothing is sent.
                String ids = selectedIds();
                if (ids != null && ClientUtils.confirmDelete(selectedTitle))
                {
                    Request req = request("Delete");
                    req.setAttribute("id", ids);
                    send(req);
                }
                break;
            case "period":
                ids = selectedIds();
                // The dialog is skipped by the short-circuit when no rows are selected, even
                // though the date panels are built.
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
                // Only one selected row is used; below zero means no selection and nothing is
                // shown.
                int row = table.getSelectedRow();
                if (row >= 0)
                {
                    // The order matters: resource id first, then the subclass's extra row values,
                    // then setData loads the table, and only then is the dialog shown. parseInt
                    // throws if the id column is not numeric.
                    historyPanel.setResourceId(Integer.parseInt(table.getRowId(row, "id")));
                    setHistoryRow(row);
                    historyPanel.setData();
                    JOptionPane.showMessageDialog(this, historyPanel, "История использования", JOptionPane.PLAIN_MESSAGE);
                }
                break;
        }
    }

    protected Request request(String action)
    {
        Request req = new Request();
        req.setModule(module);
        req.setAction(actionPrefix + action);
        req.setModuleId(getModuleId());
        return req;
    }

    protected void send(Request req)
    {
        // On a failed status the table keeps its old contents.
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
            // The ids are joined with commas and no leading separator: rows with ids 5, 7 and 9
            // give "5,7,9".
            ids.append(ids.length() > 0 ? "," : "").append(table.getRowId(row, "id"));
        }
        // Returns null instead of an empty string, so callers can test for "nothing selected".
        return ids.length() > 0 ? ids.toString() : null;
    }

    /**
     * Sets the status and the date; the subclass adds the range.
     */
    @Override
    protected boolean addFilterParams(Request req)
    {
        // The combo index maps through STATUS, and the date comes from the date panel as its
        // string.
        req.setAttribute("status", STATUS[status.getSelectedIndex()]);
        req.setAttribute("on_date", onDate.getDateString());
        return true;
    }
}
