/*
 * Horizontal, non-floating toolbar with add, delete and delete-all buttons for a table of phone
 * entries. A single listener serves all three commands. It ends the current cell edit so the
 * pending text is stored, then edits the model's row list and notifies the table.
 */
package ru.seltevo.bgbilling.kernel.contract.param.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import ru.seltevo.bgbilling.client.common.BGDialogToolBar;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.table.BGTableModel;

public class ParamPhoneToolBar
    extends BGDialogToolBar
{
    public ParamPhoneToolBar(final BGUTable table, final BGTableModel<ParamPhoneData> tableModel)
    {
        setOrientation(BGDialogToolBar.HORIZONTAL);

        setDefaultButtons(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Captured before editing is stopped, since the table's editing row becomes -1
                // once its editor is removed. Delete acts only on the row being edited and does
                // nothing when no cell is in edit.
                int row = table.getEditingRow();

                table.getDefaultEditor(table.getColumnClass(0)).stopCellEditing();

                switch (ButtonData.of(e.getActionCommand()))
                {
                    case NEW_ITEM:
                        // Adding is skipped while the last row's phone is still empty, so only one
                        // blank row can wait at the end.
                        if (table.getRowCount() > 0)
                        {
                            ParamPhoneData last = tableModel.getRows().get(tableModel.getRows().size() - 1);
                            if (Utils.isEmptyString(last.getPhone()))
                                return;
                        }

                        tableModel.addRow(new ParamPhoneData("", ""));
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
                        // Clearing every row happens only after the user confirms in a dialog.
                        if (ClientUtils.confirmDelete("все записи"))
                        {
                            tableModel.deleteRows();
                        }
                        break;
                    default:
                        ClientUtils.showErrorMessageDialog("ОШИБКА: " + e.getActionCommand() + "???");
                        break;
                }
            }
        }, BGDialogToolBar.ButtonData.NEW_ITEM, BGDialogToolBar.ButtonData.DELETE_ITEM, BGDialogToolBar.ButtonData.DELETE_ALL_ITEM);

        setFloatable(false);
    }
}
