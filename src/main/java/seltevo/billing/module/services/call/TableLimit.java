/*
 * Shows limit records as a read-only, single-selection table and turns their XML form into
 * LimitData rows. setRowData replaces all rows from an XML node, and buildRow renders one
 * LimitData as display text. addRow, updateRow and moveRow change rows in place, while the
 * zero-width first column holds the LimitData object itself.
 */
package seltevo.billing.module.services.call;

import seltevo.billing.module.common.table.BGTable;

import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;

public class TableLimit extends BGTable {

    /**
     * Column 0 gets zero widths because it carries the LimitData object, not text.
     */
    public TableLimit() {
        tableModel = new DefaultTableModel() {
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return false;
            }
        };
        setModel(tableModel);
        getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tableModel.setColumnCount(5);

        setColumnProperties(0, "ID", 0, 0, 0);
        setColumnProperties(1, "Тип", 30, 30, 30);
        setColumnProperties(2, "Ограничение", 150, 150, 200);
        setColumnProperties(3, "Период", 150, 150, 150);
        setColumnProperties(4, "Комментарий", -1, -1, -1);
    }

    /**
     * Clears every row, then adds one row per child element that has a type attribute. Missing
     * params default to "0", and missing dates, services and comment default to empty text. A null
     * or childless node leaves the table empty.
     */
    public void setRowData(Node nodeRows) {
        while (tableModel.getRowCount() > 0) {
            tableModel.removeRow(0);
        }

        if (nodeRows != null && nodeRows.hasChildNodes()) {
            for (Element item : XMLUtils.elements(nodeRows.getChildNodes())) {
                String typeString = XMLUtils.getAttribute(item, "type", null);
                if (typeString == null) {
                    continue;
                }
                LimitData limitData = new LimitData();
                limitData.setType(Utils.parseInt(typeString, -1));
                limitData.setParam1(XMLUtils.getAttribute(item, "param1", "0"));
                limitData.setParam2(XMLUtils.getAttribute(item, "param2", "0"));
                limitData.setDate1(XMLUtils.getAttribute(item, "date1", ""));
                limitData.setDate2(XMLUtils.getAttribute(item, "date2", ""));
                limitData.setServices(XMLUtils.getAttribute(item, "sid", ""));
                limitData.setComment(XMLUtils.getAttribute(item, "comment", ""));
                // Collects all nested item elements, each a time condition with hh, dw, dm and mm
                // attributes.
                NodeList list1 = item.getElementsByTagName("item");
                StringBuffer buf = new StringBuffer();
                int j = 0;
                for (Element condition : XMLUtils.elements(list1)) {
                    // Empty attributes count as 0, and all four values are parsed before anything
                    // is appended, so a non-numeric value drops the whole condition. For example,
                    // hh=9 and hh=18 with the rest empty give "9_0_0_0-18_0_0_0". The condition is
                    // rewritten after each item, and with no items it is never set.
                    int[] values = new int[4];
                    try {
                        values[0] = "".equals(condition.getAttribute("hh")) ?
                                0
                                : Integer.parseInt(condition.getAttribute("hh"));
                        values[1] = "".equals(condition.getAttribute("dw")) ?
                                0
                                : Integer.parseInt(condition.getAttribute("dw"));
                        values[2] = "".equals(condition.getAttribute("dm")) ?
                                0
                                : Integer.parseInt(condition.getAttribute("dm"));
                        values[3] = "".equals(condition.getAttribute("mm")) ?
                                0
                                : Integer.parseInt(condition.getAttribute("mm"));
                        buf = buf.append(values[0]);
                        buf = buf.append("_");
                        buf = buf.append(values[1]);
                        buf = buf.append("_");
                        buf = buf.append(values[2]);
                        buf = buf.append("_");
                        buf = buf.append(values[3]);
                        if (j < list1.getLength() - 1) {
                            buf.append('-');
                        }
                        limitData.setTimeCondition(buf.toString());
                        j++;
                    } catch (Exception e) {
                        // a malformed time condition is skipped
                    }
                }
                addRow(limitData);
            }
        }
    }

    /**
     * For types 1, 2 and 5, a param1 of "0" reads "allow" and anything else "deny". For type 4,
     * param1 is in hundredths, so "12550" shows 125.5, and other types show it raw.
     */
    private Vector<Object> buildRow(LimitData limitData) {
        Vector<Object> rowData = new Vector<Object>();
        rowData.addElement(limitData);
        rowData.addElement(String.valueOf(limitData.getType()));
        StringBuffer buf = new StringBuffer();

        if (limitData.getType() == 1 || limitData.getType() == 2 || limitData.getType() == 5) {
            buf.append(limitData.getParam1().equals("0") ? "allow" : "deny");
        } else if (limitData.getType() == 4) {
            float money = (Float.parseFloat(limitData.getParam1()) / 100);
            buf.append(Float.toString(money));
        } else {
            buf.append(limitData.getParam1());
        }

        buf.append(" ");

        // param2 is a mode flag for types 2, 3 and 4 and raw text otherwise, so type 4 with
        // "12550" and "1" renders "125.5 за день". A non-numeric type-4 param1 throws
        // NumberFormatException out of buildRow.
        if (limitData.getType() == 2) {
            buf.append("0".equals(limitData.getParam2()) ?
                    "вход"
                    : "работа");
        } else if (limitData.getType() == 3 || limitData.getType() == 4) {
            buf.append("0".equals(limitData.getParam2()) ?
                    "за месяц"
                    : "за день");
        } else {
            buf.append(limitData.getParam2());
        }

        rowData.addElement(buf.toString());
        rowData.addElement(limitData.getDate1() + " - " + limitData.getDate2());
        rowData.addElement(limitData.getComment());

        return rowData;
    }

    public void addRow(LimitData limitData) {
        tableModel.addRow(buildRow(limitData));
    }

    /**
     * Inserting before removing replaces the row at the same index, because the old row shifts to
     * row + 1 and is removed there.
     */
    public void updateRow(int row, LimitData limitData) {
        Vector<Object> rowData = buildRow(limitData);
        tableModel.insertRow(row, rowData);
        tableModel.removeRow(row + 1);
    }

//  Метод для перемещения записи вверх и вниз
    public void moveRow(int direct) {
        // direct 0 swaps the selected row with the one above it and 1 with the one below. Other
        // values, no selection, or an edge row change nothing. For example, rows A, B, C with B
        // selected and direct 0 move A to index 1, giving B, A, C.
        int row = getSelectedRow();
        if (row == -1) {
            return;
        }

        if (direct == 0 && row != 0) {
            Vector previous = tableModel.getDataVector().get(row - 1);
            tableModel.removeRow(row - 1);
            tableModel.insertRow(row, previous);
            row--;
        }
        if (direct == 1 && row != tableModel.getRowCount() - 1) {
            Vector next = tableModel.getDataVector().get(row + 1);
            tableModel.removeRow(row + 1);
            tableModel.insertRow(row, next);
            row++;
        }
    }

    /**
     * Returns the model this table displays, so changes made through it appear in the table.
     */
    public DefaultTableModel getDefaultModel() {
        return tableModel;
    }
}
