/*
 * Horizontal, non-floating toolbar with add, delete and delete-all buttons for a table of e-mail
 * entries. One listener handles all three commands. It first ends any cell edit so the typed value
 * reaches the model, then changes the given model's row list and fires table events so the table
 * redraws.
 */
package ru.seltevo.bgbilling.kernel.contract.param.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import ru.seltevo.bgbilling.client.common.BGDialogToolBar;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.table.BGTableModel;

public class ParamEmailToolBar
    extends BGDialogToolBar
{
    public ParamEmailToolBar(final BGUTable table, final BGTableModel<ParamEmailData> tableModel)
    {
        setOrientation(BGDialogToolBar.HORIZONTAL);

        setDefaultButtons(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The row is read before editing stops, because once the table removes its editor
                // the editing row reads -1. Deletion therefore removes the row being edited, and
                // does nothing if no cell is in edit.
                int row = table.getEditingRow();

                table.getDefaultEditor(table.getColumnClass(0)).stopCellEditing();

                switch (ButtonData.of(e.getActionCommand()))
                {
                    case NEW_ITEM:
                        // A new blank row is refused while the last row has no address, so
                        // pressing add repeatedly leaves at most one empty row at the end.
                        if (table.getRowCount() > 0)
                        {
                            ParamEmailData last = tableModel.getRows().get(tableModel.getRows().size() - 1);
                            if (Utils.isEmptyString(last.getEmail()))
                                return;
                        }

                        tableModel.addRow(new ParamEmailData("", ""));
                        break;
                    case DELETE_ITEM:
                        if (row > -1)
                        {
                            tableModel.getRows().remove(row);
                            tableModel.fireTableRowsDeleted(row, row);
                            table.repaint();
                        }
                        break;
                    case DELETE_ALL_ITEM:
                        if (ClientUtils.confirmDelete("все записи"))
                        {
                            tableModel.deleteRows();
                        }
                        break;
                    // Any command not matched by the cases above is reported in an error dialog.
                    default:
                        ClientUtils.showErrorMessageDialog("ОШИБКА: " + e.getActionCommand() + "???");
                        break;
                }
            }
        }, BGDialogToolBar.ButtonData.NEW_ITEM, BGDialogToolBar.ButtonData.DELETE_ITEM, BGDialogToolBar.ButtonData.DELETE_ALL_ITEM);

        setFloatable(false);
    }
}
