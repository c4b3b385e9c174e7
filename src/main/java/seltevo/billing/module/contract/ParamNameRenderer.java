package seltevo.billing.module.contract;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Рендерер колонки "Параметр" в таблице "Параметры договора"
 * В строках, отвечающих группам параметров (тип параметра 10), рендеринг отличен от стандартного:
 * устанавливается другой цвет фона для строк-групп и выравнивание по центру
 *
 */
class ParamNameRenderer extends DefaultTableCellRenderer {
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        
        // The row object is read from model column 0 by view row index.
        ContractParameterTableRow paramRow = (ContractParameterTableRow)table.getModel().getValueAt(row, 0);
        
        // The alignment and background are set on both branches because one renderer instance is
        // shared by all rows. Without this, the last row's settings would carry over.
        if (paramRow.getParameterType() == 10) {

            setBackground(table.getTableHeader().getBackground());
            setHorizontalAlignment(SwingConstants.CENTER);

            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        } else {
            setBackground(null);
            setHorizontalAlignment(SwingConstants.LEFT);
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
    }
}
