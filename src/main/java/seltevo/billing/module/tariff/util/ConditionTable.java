/*
 * Read-only, single-selection table with three columns headed variable, operation and value, built
 * on the inherited BGTable setup.
 */
package seltevo.billing.module.tariff.util;

import seltevo.billing.module.common.table.BGTable;

import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

/**
 * Таблица показавет пользователю набор условий тарифной опции
 */
public class ConditionTable extends BGTable
{
    public ConditionTable()
    {
        super();

        tableModel = new DefaultTableModel()
        {
            public Class<?> getColumnClass(int c)
            {
                return super.getColumnClass(c);
            }

            // Every cell refuses editing, so any change must go through the model in code.
            public boolean isCellEditable(int rowIndex, int columnIndex)
            {
                return false;
            }
        };

        setModel(tableModel);

        getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // The columns must exist before setColumnProperties configures indexes 0–2.
        tableModel.setColumnCount(3);

        setColumnProperties(0, "Переменная", 70, -1, -1);
        setColumnProperties(1, "Операция", 70, -1, -1);
        setColumnProperties(2, "Значение", 70, -1, -1);
    }
}
