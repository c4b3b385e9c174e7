/*
 * Read-only, single-selection table of error records with three columns: ID, date with hour, and
 * error title. setData clears the rows and adds one row per child element of the given node, using
 * a fallback value for any missing attribute.
 */
package seltevo.billing.module.admin;

import seltevo.billing.module.common.table.BGTable;

import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ru.seltevo.common.XMLUtils;

/**
 * Таблица для отображения информации об ошибках.
 */
public class ErrorLogTable extends BGTable {

    public ErrorLogTable() {
        super();

        // The model refuses every edit, so the table only displays data. It is kept in the
        // inherited tableModel field, which setData fills.
        tableModel = new DefaultTableModel() {

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return false;
            }

            @Override
            public Class<?> getColumnClass(int columnIndex) {
                return super.getColumnClass(columnIndex);
            }
        };
        setModel(tableModel);
        getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tableModel.setColumnCount(3);

        setColumnProperties(0, "ID", 0, 0, 100);
        setColumnProperties(1, "Дата", 150, 150, 150);
        setColumnProperties(2, "Ошибка", 100, -1, -1);
    }

    /**
     * Установка данных, для отображения.
     */
    public void setData(Node errorMessages) {
        // Old rows are always removed first, so a null or childless node leaves the table empty.
        removeRows();
        if (errorMessages != null) {
            if (errorMessages.hasChildNodes()) {
                for (Element node : XMLUtils.elements(errorMessages.getChildNodes())) {
                    Vector<String> rowData = new Vector<>();

                    rowData.addElement(XMLUtils.getAttribute(node, "id", "-"));
                    // Date and hour are joined into one cell. With hh="14" the cell reads "<dt>
                    // 14:00", and with both attributes absent it reads "0000-00-00 XX:00".
                    rowData.addElement(XMLUtils.getAttribute(node, "dt", "0000-00-00")
                            + " " + XMLUtils.getAttribute(node, "hh", "XX")
                            + ":00");
                    rowData.addElement(XMLUtils.getAttribute(node, "title", ""));
                    tableModel.addRow(rowData);
                }
            }
        }
    }
}
