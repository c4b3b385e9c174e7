/*
 * Shows a customer's bank details as an editable table and saves them back as a JSON array.
 * doDialogPanel lays out the parameter title, the toolbar and the scrolled table, then loads one
 * row per JSON object from the editor data. doApply turns the rows back into objects with the same
 * five keys, hands the array to the customer panel's updateCustomerBank, and then lets the base
 * dialog finish. The table, its model and the toolbar are created when the fields are initialised,
 * so the toolbar works on the same model the table displays.
 */
package ru.seltevo.bgbilling.kernel.customer.client.parameter;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JTable;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.kernel.contract.param.client.ParamBankData;
import ru.seltevo.bgbilling.kernel.contract.param.client.ParamBankTableModel;
import ru.seltevo.bgbilling.kernel.contract.param.client.ParamBankToolBar;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.BGTitleLabel;

public class CustomerParamBankEditorDialog extends BGEditorDialog<CustomerParamEditorData> {
    private static final int FONT_SIZE = 14;
    /** Модель данных таблицы */
    private ParamBankTableModel tableModel = new ParamBankTableModel();
    /** Таблица */
    private BGUTable table = new BGUTable(tableModel);
    /** Панель кнопок */
    private ParamBankToolBar toolBar = new ParamBankToolBar(table, this.tableModel);

    /**
     * Конструктор
     * @param title            заголовок редактора
     * @param paramEditorData данные, необходимые для работы редактора
     */
    public CustomerParamBankEditorDialog(String title, CustomerParamEditorData paramEditorData) {
        super(title, paramEditorData);
    }

    /**
     * Заполнение панели редактора
     */
    @Override
    public void doDialogPanel() {
        table.setRowHeight(22);
        table.setFont(new Font("Dialog", Font.PLAIN, FONT_SIZE));
        table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        // Заголовок параметра
        panel.add(new BGTitleLabel(data.parameterTitle),
                new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                        GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        // Панель управления
        panel.add(toolBar,
                new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 1.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        // Таблица реквизитов
        panel.add(BGSwingUtilites.wrapScrollPane(table, 700, 300),
                new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        // Clears the model first, so a second call rebuilds the rows instead of adding copies of
        // the stored ones.
        tableModel.deleteRows();
        // Наполнение таблицы данными
        data.getData().forEach(i -> {
            // Array elements that are not JSON objects are skipped. optString gives an empty
            // string for a missing key, so an entry with only some keys still becomes a row.
            if (i instanceof JSONObject param) {
                tableModel.addRow(new ParamBankData(param.optString("uuid"), param.optString("bik"),
                        param.optString("name"), param.optString("accountR"),
                        param.optString("accountC")));
            }
        });
    }

    /**
     * Действия при нажатии кнопки "Применить"
     * */
    @Override
    public boolean doApply() throws Exception {
        JSONArray jsonBank = new JSONArray();

        // Добавление всех строк таблицы в JSONArray
        tableModel.getRows().forEach(r -> {
            // These keys are the ones doDialogPanel reads, so saved details load back into the
            // same columns. Rows go into the array in table order.
            JSONObject bank = new JSONObject();
            bank.put("uuid", r.getUuid());
            bank.put("bik", r.getBik());
            bank.put("name", r.getName());
            bank.put("accountR", r.getAccountR());
            bank.put("accountC", r.getAccountC());
            jsonBank.put(bank);
        });
        // Сохранение
        data.customerParamPanel.updateCustomerBank(jsonBank);
        // The customer panel receives the new array before the base dialog's apply runs, and that
        // call's result becomes this method's result.
        return super.doApply();
    }
}
