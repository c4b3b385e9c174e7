/*
 * Edits a customer's email contacts as a table of address and name pairs. doDialogPanel sets the
 * shared cell editor, lays out the title, toolbar and scrolled table, and loads a row from each
 * JSON element. doApply first validates the table, then commits any open cell edit, rebuilds the
 * array with value and name keys, and saves it through the customer panel's updateCustomerContact
 * under the contact type given in the editor data. The model, table, toolbar and cell editor are
 * created when the fields are initialised and share one table and model.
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
import ru.seltevo.bgbilling.kernel.contract.param.client.ParamEmailData;
import ru.seltevo.bgbilling.kernel.contract.param.client.ParamEmailTableCellEditor;
import ru.seltevo.bgbilling.kernel.contract.param.client.ParamEmailTableModel;
import ru.seltevo.bgbilling.kernel.contract.param.client.ParamEmailToolBar;
import ru.seltevo.bgbilling.kernel.contract.param.client.ParamEmailUtils;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.BGTitleLabel;

public class CustomerParamEmailEditorDialog extends BGEditorDialog<CustomerParamEditorData> {
    private static final int FONT_SIZE = 14;
    /** Модель данных таблицы */
    private ParamEmailTableModel tableModel = new ParamEmailTableModel();
    /** Таблица */
    private BGUTable table = new BGUTable(tableModel);
    /** Панель кнопок */
    private ParamEmailToolBar toolBar = new ParamEmailToolBar(this.table, this.tableModel);
    /** Редактор ячеек таблицы */
    private ParamEmailTableCellEditor cellEditor = new ParamEmailTableCellEditor(table, FONT_SIZE);

    /**
     * Конструктор
     * @param title            заголовок редактора
     * @param paramEditorData данные, необходимые для работы редактора
     */
    public CustomerParamEmailEditorDialog(String title, CustomerParamEditorData paramEditorData) {
        super(title, paramEditorData);
    }

    /**
     * Заполнение панели редактора
     */
    @Override
    public void doDialogPanel() {
        // The cell editor is registered for the class of column 0, so every column of that class
        // is edited with it at the 14 point font.
        table.setDefaultEditor(table.getColumnClass(0), cellEditor);
        table.setRowHeight(22);
        table.setFont(new Font("Dialog", Font.PLAIN, FONT_SIZE));
        table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        // Заголовок параметра
        panel.add(new BGTitleLabel(this.data.parameterTitle),
                new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                        GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        // Панель управления
        panel.add(toolBar,
                new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 1.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        // Таблица E-mail
        panel.add(BGSwingUtilites.wrapScrollPane(table, 700, 300),
                new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        // The model is emptied before loading, so rows are not duplicated if the panel is built
        // again.
        tableModel.deleteRows();
        // Наполнение таблицы данными
        this.data.getData().forEach(r -> tableModel.addRow(new ParamEmailData(((JSONObject) r).optString("value"),
                ((JSONObject) r).optString("name"))));
    }

    /**
     * Действия при нажатии кнопки "Применить"
     * */
    @Override
    public boolean doApply() throws Exception {
        // If the table fails the email check, the method returns false before anything is saved or
        // any open edit is committed.
        if (!ParamEmailUtils.inspectionEmail(table)) return false;
        // Заканчиваем редактирование ячейки
        cellEditor.stopCellEditing();
        // Создаем контейнер
        JSONArray jsonEmail = new JSONArray();
        // Добавление всех строк таблицы в JSONArray
        tableModel.getRows().forEach(r -> {
            JSONObject email = new JSONObject();
            email.put("value", r.getEmail());
            email.put("name", r.getName());
            jsonEmail.put(email);
        });
        // Сохранение
        data.customerParamPanel.updateCustomerContact(data.contactType, jsonEmail);
        // Returns true directly after saving, without calling the base dialog's doApply.
        return true;
    }
}
