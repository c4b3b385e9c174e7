/*
 * Shows and edits a grid of per-status flags: the top table holds one default row, stored under id
 * 0, and the bottom table has one row per item returned by StatusMatrix.list(), with one column
 * per contract status. setData fetches the statuses, rebuilds both table models (their columns
 * come from statusList), loads the values with valuesGet and keeps each row as a JSONObject keyed
 * by status id. Double-clicking a default cell flips it and saves it at once. Editing item rows
 * goes through MatrixEditor, which changes the selected rows' JSON in place and saves it. A
 * missing key in an item row means the row falls back to the default row's value.
 */
package ru.seltevo.bgbilling.client.common.panel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.json.JSONObject;

import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.RadioButtonTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractStatusService;
import ru.seltevo.bgbilling.kernel.contract.status.common.bean.Status;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.RowData;

public class StatusMatrixPanel
    extends BGUPanel
{
    /** Контекстное меню таблицы */
    private JPopupMenu popupMenu = null;
    /**
     * Rebuilt on each setData; its order decides the column order of the tables and the second
     * index of every Boolean[][] exchanged with StatusMatrix.
     */
    private List<Status> statusList = new ArrayList<Status>();
    /**
     * Same ids as statusList, in the same order, so position c here names the status of
     * values[r][c].
     */
    private List<Integer> statusIds = new ArrayList<Integer>();

    /**
     * Both tables are created once in jbInit; only their models are replaced in setData, because
     * each model builds its status columns from statusList in its constructor.
     */
    private BGUTable matrixTable = null;
    private BGUTable defaultMatrixTable = null;
    private MatrixTableModel matrixTableModel = null;
    private DefaultMatrixTableModel defaultMatrixTableModel = null;
    private ContractStatusService contractStatusService = null;
    /**
     * Supplies the item list and reads and writes the flag grid; this panel uses id 0 for the
     * default row.
     */
    private final StatusMatrix statusMatrix;
    /**
     * Header of the item title column in the lower table.
     */
    private final String entityTitle;

    public StatusMatrixPanel(final StatusMatrix statusMatrix, final String entityTitle)
    {
        this.statusMatrix = statusMatrix;
        this.entityTitle = entityTitle;
    }

    @Override
    protected void jbInit()
        throws Exception
    {
        // Both panels stack in one column; the default panel gets weighty 0 and the matrix panel
        // weighty 1, so extra height goes to the matrix.
        setLayout(new GridBagLayout());

        add(getDefaultMatrixPanel(), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        add(getMatrixPanel(), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    }

    protected JPanel getDefaultMatrixPanel()
    {
        // Created without a model; setData must run before the click handler below, which reads
        // defaultMatrixTableModel.
        defaultMatrixTable = new BGUTable(null);
        Font font = defaultMatrixTable.getFont();
        // The single default row is drawn five points larger, and its row height is the font
        // height plus five pixels.
        font = font.deriveFont(font.getSize() + 5f);
        defaultMatrixTable.setFont(font);
        defaultMatrixTable.setRowHeight(getFontMetrics(font).getHeight() + 5);
        defaultMatrixTable.setRowSelectionAllowed(false);
        defaultMatrixTable.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(final MouseEvent mouseEvent)
            {
                if (mouseEvent.getClickCount() == 2)
                {
                    // The view column is mapped to a model index so the right status id is used
                    // even after the user reorders columns.
                    String statusId = defaultMatrixTableModel.getIdentifier(defaultMatrixTable.convertColumnIndexToModel(defaultMatrixTable.getSelectedColumn()));
                    JSONObject jsonObject = defaultMatrixTableModel.getSelectedRow().getJson();
                    // getBoolean needs the key; setData puts every status key into the default
                    // row, replacing null with false, so each column has one.
                    jsonObject.put(statusId, !jsonObject.getBoolean(statusId));

                    // A 1×N array in statusList order, matching statusIds, as valuesUpdate expects
                    // for a single row.
                    Boolean[][] values = new Boolean[1][statusList.size()];

                    int s = 0;
                    for (Status status : statusList)
                    {
                        values[0][s++] = jsonObject.getBoolean(String.valueOf(status.getId()));
                    }
                    try
                    {
                        // The one-element id list [0] addresses the default row; setData then
                        // reloads every status and value, so both tables show what was stored.
                        statusMatrix.valuesUpdate(Arrays.asList(0), statusIds, values);
                        setData();
                    }
                    catch (Exception ex)
                    {
                        ClientUtils.showErrorMessageDialog(ex);
                    }
                }
                else
                {
                    super.mouseClicked(mouseEvent);
                }
            }
        });

        // 100×50 keeps the default table short, about a header plus its single row.
        Dimension dimension = new Dimension(100, 50);
        JScrollPane scrollPane = new JScrollPane(defaultMatrixTable);
        scrollPane.setMinimumSize(dimension);
        scrollPane.setPreferredSize(dimension);

        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(new JLabel("Значения по умолчанию"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        panel.add(scrollPane, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 0, 0,
                        0), 0, 0));

        return panel;
    }

    private JPanel getMatrixPanel()
    {
        matrixTable = new BGUTable(null);
        matrixTable.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(final MouseEvent mouseEvent)
            {
                // A double click needs a selected row; otherwise only a right click does anything,
                // opening the popup.
                if (mouseEvent.getClickCount() == 2 && !matrixTableModel.getSelectedRows().isEmpty())
                {
                    openMatrixEditor();
                }
                else
                {
                    if (SwingUtilities.isRightMouseButton(mouseEvent))
                    {
                        // The popup opens whatever the selection; openMatrixEditor itself warns
                        // when no row is selected.
                        getPopupMenu().show(matrixTable, mouseEvent.getX(), mouseEvent.getY());
                    }
                }
            }
        });

        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(new JLabel("Текущие значения"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        panel.add(new JScrollPane(matrixTable), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 0, 0, 0), 0, 0));

        return panel;
    }

    /**
     * Built on first use and reused afterwards.
     */
    private JPopupMenu getPopupMenu()
    {
        if (popupMenu == null)
        {
            popupMenu = new JPopupMenu();

            JMenuItem menuItem = new JMenuItem("Редактировать");
            menuItem.addActionListener(e -> openMatrixEditor());
            popupMenu.add(menuItem);
        }
        return popupMenu;
    }

    public void openMatrixEditor()
    {
        // These RowData objects are the table's own rows; the editor changes their JSON directly.
        List<RowData> selectedRows = matrixTableModel.getSelectedRows();

        if (selectedRows.isEmpty())
        {
            ClientUtils.showMessageDialog("Выберите строки");
        }
        else
        {
            // The editor's doApply rewrites the selected rows' JSON, and the following
            // fireTableDataChanged makes the table read them again.
            new MatrixEditor("Редактор матрицы", selectedRows).open();
            matrixTableModel.fireTableDataChanged();
        }
    }

    /**
     * Fetched once with argument 0 and cached for later setData calls.
     */
    private ContractStatusService getContractStatusService()
    {
        if (contractStatusService == null)
        {
            contractStatusService = getContext().<ContractStatusService> getPort(
                    ContractStatusService.class, 0);
        }
        return contractStatusService;
    }

    public void setData()
    {
        try
        {
            // Statuses must be loaded before the models are built, since both model constructors
            // add one column per entry of statusList.
            statusList = getContractStatusService().getStatusList(false);

            statusIds = statusList.stream().map(status -> status.getId()).collect(Collectors.toList());

            matrixTableModel = new MatrixTableModel(entityTitle);
            matrixTable.setModel(matrixTableModel);

            // Must be set before the matrix table paints: MatrixTableModel.getValue reads row 0 of
            // this model for missing cells.
            defaultMatrixTableModel = new DefaultMatrixTableModel();
            defaultMatrixTable.setModel(defaultMatrixTableModel);


            List<IdTitle> services = statusMatrix.list();

            // The result is indexed [item][status] in the order of services and statusIds.
            Boolean[][] values = statusMatrix.valuesGet(services.stream().map( service -> service.getId()).collect(Collectors.toList()), statusIds, false);

            int r = 0;
            List<RowData> rows = new ArrayList<>();
            JSONObject rowJsonObject;
            for (IdTitle service : services)
            {
                rowJsonObject = new JSONObject();

                rowJsonObject.put(JSON_KEY_SERVICE_ID, service.getId());
                rowJsonObject.put(JSON_KEY_SERVICE_TITLE, service.getTitle());

                if (statusList != null)
                {
                    int c = 0;
                    for (Status status : statusList)
                    {
                        // The value is a Boolean, so org.json's put(String, Object) is used, and a
                        // null removes the key; a null cell therefore leaves no key and the row
                        // shows the default.
                        rowJsonObject.put(String.valueOf(status.getId()), values[r][c++]);
                    }
                }
                rows.add(new RowData(rowJsonObject));
                r++;
            }
            matrixTableModel.setData(rows);


            // Default values live under item id 0 and come back as a single row.
            Boolean[][] defaultValues = statusMatrix.valuesGet(Arrays.asList(0), statusIds, false);

            rows = new ArrayList<>();
            rowJsonObject = new JSONObject();

            rowJsonObject.put(JSON_KEY_SERVICE_ID, 0);
            if (statusList != null)
            {
                int c = 0;
                for (Status status : statusList)
                {
                    Boolean value = defaultValues[0][c++];
                    // Nulls become false here so the default row always has every status key,
                    // which the toggle handler and the lower table rely on.
                    rowJsonObject.put(String.valueOf(status.getId()), value != null ? value : false);
                }
            }

            rows.add(new RowData(rowJsonObject));
            defaultMatrixTableModel.setData(rows);
        }
        catch (BGException e)
        {
            ClientUtils.showErrorMessageDialog(e);
        }
    }

    public void editItem()
    {
        openMatrixEditor();
    }

    /**
     * A centred label on an opaque white background.
     */
    class TitleLabel extends JLabel
    {
        public TitleLabel(final String text)
        {
            super(text);
            setHorizontalAlignment(SwingConstants.CENTER);
            setBackground(Color.WHITE);
            setOpaque(true);
        }
    }

    /**
     * Dialog that sets each status to one common choice for all selected rows at once; data is the
     * list of selected rows.
     */
    class MatrixEditor
        extends BGEditorDialog<List<RowData>>
    {
        private EditorTableModel editorTableModel = new EditorTableModel();

        public MatrixEditor(final String title, final List<RowData> data)
        {
            super(title, data);
        }

        @Override
        public void doDialogPanel()
        {
            int gridy = 0;

            panel.add(new JLabel("Настройка начислений для выбранных услуг"), new GridBagConstraints(0, gridy++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

            final BGUTable table = new BGUTable(editorTableModel);
            table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            table.addMouseListener(new MouseAdapter()
            {
                @Override
                public void mouseClicked(final MouseEvent mouseEvent)
                {
                    if (mouseEvent.getClickCount() == 2)
                    {
                        // Double-clicking stores the clicked column's identifier as the row's
                        // "value", which moves the radio mark to that column.
                        String value = editorTableModel.getIdentifier(table.convertColumnIndexToModel(table.getSelectedColumn()));
                        editorTableModel.getSelectedRow().getJson().put("value", value);
                        editorTableModel.fireTableDataChanged();
                    }
                    else
                    {
                        super.mouseClicked(mouseEvent);
                    }
                }
            });
            panel.add(BGSwingUtilites.wrapScrollPane(table, 700, 200), new GridBagConstraints(0, gridy++, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0,
                            0, 0), 0, 0));

            panel.add(Box.createGlue(), new GridBagConstraints(0, gridy++, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 0, 0, 0), 0, 0));

            List<RowData> datas = new ArrayList<>();

            // One editor row per status, in statusList order, so the editor rows line up with
            // statusIds in doApply.
            for (Status status : statusList)
            {
                String statusId = String.valueOf(status.getId());

                String value = null;
                for (RowData rowData : data)
                {
                    JSONObject json = rowData.getJson();
                    // Becomes "true" or "false" when the row has its own value and "default" when
                    // the key is missing.
                    String statusValue = String.valueOf(json.has(statusId) ? json.optBoolean(statusId, false) : "default");
                    if (value == null)
                    {
                        value = statusValue;
                    }
                    else
                    {
                        // Rows that disagree give "current", meaning keep each row's own value.
                        // Example: one row true and one without a key give "true" then "default",
                        // so "current".
                        if (!value.equals(statusValue))
                        {
                            value = "current";
                            break;
                        }
                    }
                }
                // value stays null only when data is empty; then no editor rows are added.
                if (value != null)
                {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id", status.getId());
                    jsonObject.put("title", status.getTitle());
                    jsonObject.put("value", value);
                    datas.add(new RowData(jsonObject));
                }
            }
            editorTableModel.setData(datas);
        }

        @Override
        public boolean doApply()
            throws Exception
        {
            if (data != null)
            {
                Boolean[][] values = new Boolean[data.size()][statusList.size()];

                int r = 0;
                int s = 0;
                JSONObject rowJsonObject;
                for (RowData rowData : data)
                {
                    // s restarts per item row, since each row's cells again run over the editor
                    // rows in status order.
                    s = 0;

                    rowJsonObject = rowData.getJson();

                    for (RowData status : editorTableModel.getRows())
                    {
                        String statusId = String.valueOf(status.getJson().getInt("id"));
                        String statusValue = status.getJson().getString("value");

                        // "default" removes the row's own value so it falls back to the default
                        // row; "current" leaves it as it is.
                        if ("default".equals(statusValue))
                        {
                            rowJsonObject.remove(statusId);
                        }
                        else if (!"current".equals(statusValue))
                        {
                            // The choice is stored as the string "true" or "false"; optBoolean
                            // below parses it back to a boolean.
                            rowJsonObject.put(statusId, statusValue);
                        }

                        // A status with no key is sent as null, which is also how setData reads a
                        // missing value.
                        values[r][s++] = rowJsonObject.has(statusId) ? rowJsonObject.optBoolean(statusId) : null;
                    }
                    r++;
                }

                // Item ids come from each row's serviceId key, in the same order as the rows of
                // values.
                statusMatrix.valuesUpdate(data.stream().map(row -> row.getJson().optInt(JSON_KEY_SERVICE_ID)).collect(Collectors.toList()), statusIds, values);
            }
            return true;
        }
    }

    /**
     * Column identifiers "true", "false", "current" and "default" are the possible "value"
     * strings; a radio cell is on when its identifier equals the row's value.
     */
    class EditorTableModel extends BGTableModel<RowData>
    {
        public EditorTableModel()
        {
            super(EditorTableModel.class.getName());
        }

        @Override
        protected void initColumns()
        {
            addColumn("Статус", 100, 200, -1, "title", false, HorizontalAlignmentTableCellRenderer.LEFT());
            addColumn("Начислять", 100, 100, 100, "true", false, new RadioButtonTableCellRenderer());
            addColumn("Не начислять", 100, 100, 100, "false", false, new RadioButtonTableCellRenderer());
            addColumn("Текущее", 100, 100, 100, "current", false, new RadioButtonTableCellRenderer());
            addColumn("По умолчанию", 100, 100, 100, "default", false, new RadioButtonTableCellRenderer());
        }

        @Override
        public Object getValue(final RowData val, final int column)
            throws BGException
        {
            String i = getIdentifier(column);
            if ("title".equals(i))
            {
                return val.getJson().optString(i);
            }

            // Returns a Boolean for every radio column, true only for the column matching the
            // stored choice.
            return i.equals(val.getJson().optString("value"));
        }
    }

    /**
     * Builds its columns in the constructor from statusList, so it must be created after
     * statusList is set; initColumns adds nothing.
     */
    class DefaultMatrixTableModel
        extends BGTableModel<RowData>
    {
        public DefaultMatrixTableModel()
        {
            super(DefaultMatrixTableModel.class.getName());

            if (statusList != null)
            {
                for (Status status : statusList)
                {
                    addColumn(status.getTitle(), 100, 200, -1, String.valueOf(status.getId()), true, new MyRenderer());
                }
            }
        }

        @Override
        protected void initColumns()
        {
        }

        @Override
        public Object getValue(final RowData rowData, final int column)
            throws BGException
        {
            // Always passes def=false, so every default cell is coloured by MyRenderer.
            return new CellData(false, rowData.getJson().optBoolean(getIdentifier(column)) ? MatrixTableModel.VALUE_ON:MatrixTableModel.VALUE_OFF);
        }
    }

    class MatrixTableModel
        extends BGTableModel<RowData>
    {
        public static final String COLUMN_ID = "id";
        public static final String COLUMN_SERVIC_TITLE = "serviceTitle";
        public static final String VALUE_ON = "начислять";
        public static final String VALUE_OFF = "не начислять";
        public static final String VALUE_DEFAULT = "по умолчанию";

        public MatrixTableModel(final String title)
        {
            super(MatrixTableModel.class.getName());

            // The title column reads the serviceTitle key that setData fills.
            addColumn(title, 200, 400, -1, COLUMN_SERVIC_TITLE, true, HorizontalAlignmentTableCellRenderer.LEFT());

            if (statusList != null)
            {
                for (Status status : statusList)
                {
                    addColumn(status.getTitle(), 100, 200, -1, String.valueOf(status.getId()), true, new MyRenderer());
                }
            }
        }

        @Override
        protected void initColumns()
        {
            // The id column's cells come from the row's serviceId key in getValue.
            addColumnId();
        }

        @Override
        public Object getValue(final RowData rowData, final int column)
            throws BGException
        {
            String identifier = getIdentifier(column);

            JSONObject rowJsonObject = rowData.getJson();

            switch (identifier)
            {
                case COLUMN_ID:
                {
                    return rowJsonObject.optInt(JSON_KEY_SERVICE_ID);
                }

                case COLUMN_SERVIC_TITLE:
                {
                    return rowJsonObject.optString(identifier);
                }
            }

            // A missing key marks the cell as inherited, and its label comes from the single
            // default row. Example: default true for status 5 and a row without key "5" gives
            // CellData(true, VALUE_ON), drawn without colour.
            boolean def = !rowJsonObject.has(identifier);
            JSONObject defJson = defaultMatrixTableModel.getRows().get(0).getJson();

            return new CellData(def, !def ? rowJsonObject.optBoolean(identifier) ? VALUE_ON:VALUE_OFF : defJson.optBoolean(identifier) ? VALUE_ON:VALUE_OFF);
        }
    }

    class MyRenderer
        extends HorizontalAlignmentTableCellRenderer
    {
        /**
         * Background at construction, restored for inherited cells; the renderer component is
         * reused, so without it a colour would carry over to the next cell.
         */
        private Color defaultColor = getBackground();

        public MyRenderer()
        {
            super(SwingConstants.CENTER);
        }

        @Override
        public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column)
        {
            Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // Selected cells keep the table's selection colour.
            if (!isSelected)
            {
                Color color = defaultColor;
                if (value instanceof CellData)
                {
                    if (!((CellData) value).isDef())
                    {
                        // CellData.toString returns the label, so green means VALUE_ON and light
                        // red means off; inherited cells keep the base colour.
                        color = MatrixTableModel.VALUE_ON.equals(value.toString()) ? Color.GREEN : new Color(255, 192, 192);
                    }
                }
                component.setBackground(color);
            }

            return component;
        }
    }

    /**
     * The title key equals MatrixTableModel.COLUMN_SERVIC_TITLE, so the title column reads the
     * value setData stores.
     */
    private static final String JSON_KEY_SERVICE_ID = "serviceId";
    private static final String JSON_KEY_SERVICE_TITLE = "serviceTitle";

    /**
     * A cell label plus a flag telling whether the value is inherited from the default row;
     * toString gives the text that is shown.
     */
    class CellData
    {
        private boolean def;
        private String title;

        public CellData(final boolean def, final String title)
        {
            this.def = def;
            this.title = title;
        }

        public boolean isDef()
        {
            return def;
        }

        @Override
        public String toString()
        {
            return title;
        }
    }

    /**
     * setData and doApply use arrays sized [item ids][status ids] in the order of the passed
     * lists; the panel reads and sends null for a cell with no own value.
     */
    public interface StatusMatrix
    {
        List<IdTitle> list()
            throws BGException;

        Boolean[][] valuesGet(List<Integer> serviceIds, List<Integer> statusIds, boolean controlOperationDateTime)
            throws BGException;

        void valuesUpdate(List<Integer> serviceIds, List<Integer> statusIds, Boolean[][] values)
            throws BGException;
    }
}
