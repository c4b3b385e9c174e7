package seltevo.billing.module.admin.resource;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import ru.seltevo.bgbilling.common.bean.Request;
import seltevo.billing.module.common.BGControlPanelDateNoB;

/**
 * Управление номерами: the phone numbers of the selected category (free, busy or all on a date,
 * within a range of numbers), with adding, deleting, the change of the period and the use history
 * of the selected number.
 */
public class NumberResourceManager extends RangeResourceManager
{
    @Override
    protected void init()
    {
        // request() appends the verb to this prefix, giving NumberResourceAdd,
        // NumberResourceDelete and NumberResourcePeriodChange.
        actionPrefix = "NumberResource";
        categoriesTree = new NumberResourceCategoriesTreePanel(false);
        historyPanel = new NumberResourceUseHistory();
        tableName = "number_resource_table";
        rangeTitle = "номера с";
        selectedTitle = "выделенные номера";
    }

    @Override
    protected void addResources(String category)
    {
        javax.swing.JTextArea numbers = new javax.swing.JTextArea(10, 20);
        BGControlPanelDateNoB date = new BGControlPanelDateNoB();
        if (JOptionPane.showConfirmDialog(this, new Object[] {"Номера:", new JScrollPane(numbers), "С даты:", date},
            "Добавление номеров", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION)
        {
            Request req = request("Add");
            req.setAttribute("category_id", category);
            // The whole text area goes unparsed in one attribute, line breaks included.
            req.setAttribute("numbers", numbers.getText());
            req.setAttribute("date", date.getDateString());
            send(req);
        }
    }

    @Override
    protected boolean addFilterParams(Request req)
    {
        super.addFilterParams(req);
        // Numbers go as typed text, unlike IP ranges, which are converted to numbers. Empty fields
        // send empty strings.
        req.setAttribute("from_number", range1.getText());
        req.setAttribute("to_number", range2.getText());
        return true;
    }
}
