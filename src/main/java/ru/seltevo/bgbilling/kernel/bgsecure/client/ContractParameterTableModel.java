/*
 * Table model for per-parameter read and edit rules, where each row is a map with id, read, write
 * and title entries. setData builds rows with both rules at 0 from JSON or XML. setValues applies
 * a list of "id + letter" rules, and getValues encodes the current rules back into that
 * comma-separated form. Both directions use CODES, indexed by (read << 2) | write. The two
 * CellRender instances display 0 as the default rule set through setDefault, in light gray.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.client;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.table.BGTableModel;

public class ContractParameterTableModel extends BGTableModel<Map<String, Object>> {

    private static final String COLUMN_ID = "id";
    private static final String COLUMN_READ = "read";
    private static final String COLUMN_WRITE = "write";
    private static final String COLUMN_TITLE = "title";

    private static final String RULE_DEFAULT = "по умолчанию";
    private static final String RULE_ON = "разрешено";
    private static final String RULE_OFF = "запрещено";

    // Индекс кода = (просмотр << 2) | правка; 0 - по умолчанию, 1 - разрешено, 2 - запрещено
    final char[] CODES = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J',
            'K', 'L', 'M', 'N', 'O', 'P' };

    /**
     * Kept as fields so setDefault can reach the renderers. They exist only after initColumns has
     * run.
     */
    CellRender cellReadRender;
    CellRender cellWriteRender;

    public ContractParameterTableModel(String name) {
        super(name);
    }

    /**
     * Only the read and edit columns are editable. The id and title columns come from the loaded
     * data.
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        String identifier = getIdentifier(columnIndex);
        return COLUMN_READ.equals(identifier) || COLUMN_WRITE.equals(identifier);
    }

    @Override
    protected void initColumns() {
        cellReadRender = new CellRender();
        cellWriteRender = new CellRender();

        addColumnId();
        addColumn(
                "Просмотр",
                120,
                120,
                120,
                COLUMN_READ,
                true,
                cellReadRender);
        addColumn(
                "Правка",
                120,
                120,
                120,
                COLUMN_WRITE,
                true,
                cellWriteRender);
        addColumn(
                "Наименование",
                -1,
                -1,
                -1,
                COLUMN_TITLE,
                true,
                HorizontalAlignmentTableCellRenderer.LEFT());
    }

    /** Заполнение таблицы строками из JSON */
    public void setData(JSONArray rows) {
        // Every row starts with read and write at 0, meaning default. Actual rules are applied
        // afterwards by setValues.
        List<Map<String, Object>> rowsData = new ArrayList<Map<String, Object>>();
        for (int index = 0; index < rows.length(); index++) {
            JSONObject jsonObject = rows.getJSONObject(index);
            Map<String, Object> rowData = new HashMap<String, Object>();
            rowData.put(COLUMN_ID, Utils.parseInt(jsonObject.getString("id")));
            rowData.put(COLUMN_READ, 0);
            rowData.put(COLUMN_WRITE, 0);
            rowData.put(COLUMN_TITLE, jsonObject.getString("title"));
            rowsData.add(rowData);
        }
        setData(rowsData);
    }

    /** Заполнение таблицы строками из XML-элементов */
    public void setData(Iterable<Element> rows) {
        // Same row shape as the JSON variant, built from the id and title attributes of each
        // element.
        List<Map<String, Object>> rowsData = new ArrayList<Map<String, Object>>();
        for (Element rowElement: rows) {
            Map<String, Object> rowData = new HashMap<String, Object>();
            rowData.put(COLUMN_ID, Utils.parseInt(rowElement.getAttribute("id")));
            rowData.put(COLUMN_READ, 0);
            rowData.put(COLUMN_WRITE, 0);
            rowData.put(COLUMN_TITLE, rowElement.getAttribute("title"));
            rowsData.add(rowData);
        }
        setData(rowsData);
    }

    /**
     * Only changes how 0 cells are displayed. The stored values and getValues output stay as they
     * are.
     */
    public void setDefault(int defaultRead, int defaultWrite) {
        cellReadRender.setDefaultRule(defaultRead);
        cellWriteRender.setDefaultRule(defaultWrite);
    }

    /** @return правила таблицы строкой вида «id+код» через запятую */
    public String getValues() {
        // Example: a row with id 15, read 1 and write 2 gives rule (1 << 2) | 2 = 6, so CODES[6] =
        // 'G' and the output is "15G". Rows are joined with commas.
        StringBuilder pids = new StringBuilder();
        for (Map<String, Object> rowMap : getRows()) {
            int rule = 0; //умолчание
            Integer read = (Integer) rowMap.get(COLUMN_READ);
            Integer write = (Integer) rowMap.get(COLUMN_WRITE);
            if (read != null && write != null) {
                rule = (read & 3) << 2 | (write & 3);
            }
            // Rows with both values at 0 give rule 0 and are left out, so an all-default table
            // yields an empty string.
            if (rule > 0) {
                if (pids.length() > 0) {
                    pids.append(",");
                }
                pids.append((Integer) rowMap.get(COLUMN_ID)).append(CODES[rule]);
            }
        }
        return pids.toString();
    }

    /** Заполнение таблицы правилами вида «id+код» */
    public void setValues(List<String> rules) {
        // Every row is reset to default first, so any row not named in the list ends up at 0/0.
        for (Map<String, Object> rowMap : getRows()) {
            rowMap.put(COLUMN_READ, 0);
            rowMap.put(COLUMN_WRITE, 0);
        }
        for (String rule : rules) {
            // The last character is the code and the rest is the id, so each rule must be at least
            // one character long. "15G" gives pid 15 and code 'G'.
            int pid = Utils.parseInt(rule.substring(0, rule.length() - 1));
            char code = rule.charAt(rule.length() - 1);
            int read = 0;
            int write = 0;
            // Reverses the encoding: 'G' is at index 6, so read = (6 & 0xc) >> 2 = 1 and write = 6
            // & 3 = 2. An unknown letter leaves both at 0.
            for (int index = 0; index < CODES.length; index++) {
                if (CODES[index] == code) {
                    read = (index & 0xc) >> 2;
                    write = index & 3;
                    break;
                }
            }
            // A rule whose id matches no row is ignored. Only the first row with that id is
            // updated.
            for (Map<String, Object> rowMap : getRows()) {
                int id = (Integer) rowMap.get(COLUMN_ID);
                if (pid == id) {
                    rowMap.put(COLUMN_READ, read);
                    rowMap.put(COLUMN_WRITE, write);
                    break;
                }
            }
        }
        // Rows are changed in place, so the table is told to repaint all of them.
        fireTableDataChanged();
    }

    public String[] getUserEditerItems() {
        // The labels are in the same order as the stored values 0, 1 and 2, which CellRender maps
        // to these same labels.
        return new String[] { RULE_DEFAULT, RULE_ON, RULE_OFF };
    }

    public String[] getGroupEditerItems() {
        return new String[] { RULE_DEFAULT, RULE_ON, RULE_OFF };
    }

    class CellRender extends DefaultTableCellRenderer {

        /**
         * The rule that value 0 stands for. Only 2 shows as forbidden; any other value shows as
         * allowed.
         */
        private int defaultRule = 1;

        Font font = new Font("SansSerif", Font.BOLD, 12);

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            // The superclass call resets the colors and font for each cell, so the bold font and
            // colors set below do not carry over to other cells.
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            // Cell values must be non-null. The setData methods and setValues always store
            // integers.
            String valueString = value.toString();
            // A default cell shows the label of the effective default rule, grayed out so it
            // differs from an explicit rule.
            if ("0".equals(valueString)) {
                if (defaultRule == 2) {
                    setValue(RULE_OFF);
                } else {
                    setValue(RULE_ON);
                }
                setForeground(Color.LIGHT_GRAY);
            } else if ("1".equals(valueString)) {
                setForeground(Color.GREEN);
                setFont(font);
                setValue(RULE_ON);
            } else if ("2".equals(valueString)) {
                setForeground(Color.RED);
                setFont(font);
                setValue(RULE_OFF);
            } else if ("3".equals(valueString)) {
                setForeground(Color.BLUE);
                setFont(font);
            }
            setHorizontalAlignment(SwingUtilities.CENTER);
            setBorder(BorderFactory.createEmptyBorder(1, 3, 1, 3));

            return this;
        }

        public void setDefaultRule(int defaultRule) {
            this.defaultRule = defaultRule;
        }
    }
}
