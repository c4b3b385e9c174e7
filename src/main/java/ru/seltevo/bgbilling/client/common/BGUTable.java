package ru.seltevo.bgbilling.client.common;

import seltevo.billing.module.admin.TransferManager;
import seltevo.billing.module.common.BGDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.common.table.tree.AbstractTreeTableModel;
import ru.seltevo.bgbilling.client.util.ClientSetup;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.common.Preferences;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.BGUAction;
import ru.seltevo.common.client.table.AbstractBGTableModel;
import ru.seltevo.common.client.table.AbstractBGUTable;
import ru.seltevo.common.client.table.BasicBGTableModel;
import ru.seltevo.common.model.Id;
import ru.seltevo.common.model.Idable;

/**
 * Расширенный базовый класс табличного представления модели.
 * 
 */
public class BGUTable extends AbstractBGUTable<ClientContext>
{

    /**
     * Fallback context, used only when the superclass lookup yields none.
     */
    private ClientContext clientContext = null;

    /**
     * Static caches keyed by module name concatenated with the table name and shared by all tables
     * in the JVM; a null module makes the key start with "null", and an empty widths array marks a
     * key as having nothing stored.
     */
    private static Map<String, int[]> tableWidths = new HashMap<String, int[]>();
    /**
     * Model column indices listed in view order, as written by saveColumnProperties.
     */
    private static Map<String, int[]> tablePositions = new HashMap<String, int[]>();
    /**
     * Visibility code per model index: 1 collapses the column to zero width, 2 lets it open
     * between 0 and 200 pixels, any other value leaves it untouched.
     */
    private static Map<String, byte[]> tableVisibility = new HashMap<String, byte[]>();
    /**
     * Last auto-resize mode applied to or saved from the table under each key.
     */
    private static Map<String, Integer> tableColumnResize = new HashMap<String, Integer>();

    public BGUTable(final TableModel dm)
    {
        // With a null context, getContext depends entirely on what the superclass resolves.
        this(dm, null);
    }

    public BGUTable(final TableModel dm, final ClientContext context)
    {
        // check runs before the superclass constructor, so a tree-table model is rejected before
        // any table state is built.
        super(check(dm));

        this.clientContext = context;

        if (dm instanceof BasicBGTableModel<?>)
        {
            final BasicBGTableModel<?> tm = (BasicBGTableModel<?>) dm;

            // вывод в диалоге кода выделенного значения в таблице по
            // Ctrl+I
            addKeyListener(new KeyAdapter()
            {
                @Override
                public void keyPressed(KeyEvent e)
                {
                    // The mask test also matches Ctrl pressed together with other modifiers, such
                    // as Ctrl+Shift+I.
                    if ((e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) > 0 && e.getKeyCode() == KeyEvent.VK_I)
                    {
                        // The selection comes from the model's row object, not from a JTable row
                        // index, so the id can be read straight from it.
                        Object selected = tm.getSelectedRow();
                        // если выделение - запись справочника с id
                        if (selected instanceof Id)
                            selected = ((Id) selected).getId();
                        else if (selected instanceof Idable)
                            selected = ((Idable) selected).getId();
                        else
                            selected = null;

                        // Rows that are neither Id nor Idable, or an empty selection, produce no
                        // dialog.
                        if (selected != null)
                            JOptionPane.showMessageDialog(JOptionPane.getRootFrame(), "Код = " + selected, "Код значения",
                                    JOptionPane.INFORMATION_MESSAGE);
                    }
                }
            });

            // Replacing the selection model installs the listener that keeps the count and sum
            // tooltip current.
            setSelectionModel(new BGListSelectionModel(this));
        }
    }

    @Override
    public ClientContext getContext()
    {
        // A context found by the superclass wins; the field set in the constructor or by
        // setContext is used only when that is null.
        ClientContext clientContext = super.getContext();
        return clientContext != null ? clientContext : this.clientContext;
    }

    public void setContext(ClientContext clientContext)
    {
        this.clientContext = clientContext;
    }

    /**
     * Rejects tree-table models with an IllegalArgumentException that carries no message; every
     * other model, including null, is passed through.
     */
    private static TableModel check(TableModel dm)
    {
        if (dm instanceof AbstractTreeTableModel)
        {
            throw new IllegalArgumentException();
        }
        return dm;
    }

    @Override
    protected void initHeaderMenu()
    {
        // Without a header button there is nowhere to attach the menu, so no items are added.
        if (tableHeaderButton == null)
            return;
        // An existing popup is reused, so these items are appended after whatever the superclass
        // already put there.
        JPopupMenu popupMenu = tableHeaderButton.getComponentPopupMenu();
        if (popupMenu == null)
        {
            popupMenu = new JPopupMenu();
            tableHeaderButton.setComponentPopupMenu(popupMenu);
        }

        // Toggles between OFF and LAST_COLUMN only; any other mode, for example
        // AUTO_RESIZE_ALL_COLUMNS, becomes OFF on the first click.
        final JCheckBoxMenuItem resizeMenu = new JCheckBoxMenuItem(new BGUAction("table.columns.resize", "Растягивать")
        {
            @Override
            public void actionPerformed(ActionEvent actionEvent)
            {
                if (BGUTable.this.getAutoResizeMode() == JTable.AUTO_RESIZE_OFF)
                {
                    BGUTable.this.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
                }
                else
                {
                    BGUTable.this.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
                }
            }
        });
        resizeMenu.setSelected(getAutoResizeMode() != JTable.AUTO_RESIZE_OFF);

        // The checkbox is resynced before each showing because loadColumnProperties or other code
        // may change the resize mode after the menu is built.
        tableHeaderButton.addActionListener(e -> {
            resizeMenu.setSelected(getAutoResizeMode() != JTable.AUTO_RESIZE_OFF);
            tableHeaderButton.getComponentPopupMenu().show(tableHeaderButton, 0, tableHeaderButton.getHeight());
        });

        popupMenu.add(resizeMenu);

        // Saves the current layout as this user's setting (asDefault false).
        popupMenu.add(new JMenuItem(new BGUAction("table.columns.reset", "Запомнить расположение")
        {
            @Override
            public void actionPerformed(ActionEvent actionEvent)
            {
                // сохраним настройки колонок
                saveColumnProperties(BGUTable.this, false);
            }
        }));

        popupMenu.add(new JMenuItem(new BGUAction("table.columns.visibility", "Видимость столбцов...")
        {
            @Override
            public void actionPerformed(ActionEvent actionEvent)
            {
                // The column visibility dialog is given the table's root component, which is cast
                // to Window.
                new BGUTableColumnVisibility(BGUTable.this, (Window) SwingUtilities.getRoot(BGUTable.this));
            }
        }));

        popupMenu.add(new JMenuItem(new BGUAction("table.columns.reset", "Сбросить расположение")
        {
            @Override
            public void actionPerformed(ActionEvent actionEvent)
            {
                // Drops the stored layout on the server and in the caches, then restores model
                // order and default widths.
                resetColumnProperties(BGUTable.this);
            }
        }));

        // Same save path as above, but the server request carries as_default true.
        popupMenu.add(new JMenuItem(new BGUAction("table.columns.reset", "Установить расположение по умолчанию")
        {
            @Override
            public void actionPerformed(ActionEvent actionEvent)
            {
                // сохраним настройки колонок как настройки по умолчанию
                saveColumnProperties(BGUTable.this, true);
            }
        }));
    }

    @Override
    protected final ClientContext innerGetContext(final Container parent)
    {
        // Maps one container to its context: panels and dialogs supply their own, a null parent
        // falls back to the global ClientContext.get(), and any other container yields null.
        if (parent instanceof BGPanel)
        {
            return ((BGPanel) parent).getContext();
        }
        else if (parent instanceof BGDialog)
        {
            return ((BGDialog) parent).getContext();
        }
        else if (parent == null)
        {
            return ClientContext.get();
        }
        return null;
    }

    @Override
    public void addNotify()
    {
        // The stored layout is reapplied each time the table joins a displayable hierarchy, not
        // only on first display.
        super.addNotify();

        loadColumnProperties(this);
    }

    /**
     * Public entry for reapplying the stored layout on demand, for example after the columns are
     * rebuilt.
     */
    public void loadColumnProperties()
    {
        loadColumnProperties(this);
    }

    @SuppressWarnings("unchecked")
    static void loadColumnProperties(AbstractBGUTable<? extends ClientContext> table)
    {
        try
        {
            ClientContext ctx = table.getContext();

            // The module and the table name form the cache key; a table without a name has no key,
            // so nothing is loaded.
            String module = ctx == null ? null : ctx.getModule();
            String tableId = table.getName();
            if (tableId == null)
                return;

            // Проверяем есть ли настройки пользователя для данной таблицы
            int[] widths = tableWidths.get(module + tableId);
            // получаем положение колонок
            int[] positions = tablePositions.get(module + tableId);
            // получаем информацию скрытия колоноки
            byte[] hiddens = tableVisibility.get(module + tableId);
            // получаем информацию растягивания
            Integer columnResizeMode = tableColumnResize.get(module + tableId);

            // An empty cached widths array means an earlier load or a reset found nothing, so
            // preferences and the server are not consulted again.
            if (widths != null && widths.length <= 0)
                return;

            // Preference keys share a prefix derived from the component by
            // ClientUtils.getComponentKey.
            String prefix = getPrefix(table);

            final ClientSetup clientSetup = ClientSetup.getInstance();
            // настройки пользователя, если они доступны
            final Preferences userConfig = clientSetup == null ? new Preferences() : clientSetup.getUserConfig();

            // Cache miss: try the user preferences next; each array is built only from a non-empty
            // list and otherwise stays null.
            if (widths == null)
            {
                String params = userConfig.get(prefix + ".columnsWidth", null);
                List<Integer> _params = Utils.toIntegerList(params);
                if (_params.size() > 0)
                {
                    widths = new int[_params.size()];
                    int i = 0;
                    for (Integer par : _params)
                        widths[i++] = par;
                }

                // получаем сохраненный порядок колонок из настроек
                // пользователя
                params = userConfig.get(prefix + ".columnsPosition", null);
                _params = Utils.toIntegerList(params);
                if (_params.size() > 0)
                {
                    positions = new int[_params.size()];
                    int i = 0;
                    for (Integer par : _params)
                        positions[i++] = par;
                }

                // получаем признак видимости колонок
                params = userConfig.get(prefix + ".columnsHidden", null);
                _params = Utils.toIntegerList(params);
                if (_params.size() > 0)
                {
                    hiddens = new byte[_params.size()];
                    int i = 0;
                    for (Integer par : _params)
                        hiddens[i++] = par.byteValue();
                }

                // When no resize mode is stored, AUTO_RESIZE_LAST_COLUMN is assumed.
                columnResizeMode = userConfig.getInt(prefix + ".columnsResize", JTable.AUTO_RESIZE_LAST_COLUMN);

                if (widths != null && widths.length <= 0)
                    return;
            }

            // Still no widths, so the server is asked; any positions or hiddens it returns replace
            // those read from preferences.
            if (widths == null)
            {
                // подключаемся и получаем параметры ШИРИНЫ для данной
                // таблицы
                Request request = new Request();
                request.setAction("BGTable");
                request.setModule("admin");
                request.setAttribute("table", tableId);
                request.setAttribute("table_module", module);
                try
                {
                    Document document = TransferManager.getDocument(request);

                    // Only a document whose root element has status "ok" and contains a
                    // table_param element is used.
                    if (document != null
                            && "ok".equals(document.getDocumentElement().getAttribute("status")))
                    {
                        Element param = XMLUtils.getElement(document, "table_param");
                        if (param != null)
                        {
                            // получение ширины
                            String params = param.getAttribute("width");
                            List<Integer> _params = Utils.toIntegerList(params);
                            if (_params.size() > 0)
                            {
                                widths = new int[_params.size()];
                                int i = 0;
                                for (Integer par : _params)
                                    widths[i++] = par;
                                // Server values are copied into preferences so the next load is
                                // satisfied locally.
                                userConfig.set(prefix + ".columnsWidth", params);
                            }

                            // получение позиции
                            params = param.getAttribute("positions");
                            _params = Utils.toIntegerList(params);
                            if (_params.size() > 0)
                            {
                                positions = new int[_params.size()];
                                int i = 0;
                                for (Integer par : _params)
                                    positions[i++] = par;
                                userConfig.set(prefix + ".columnsPosition", params);
                            }

                            // получение видимости
                            params = param.getAttribute("hiddens");
                            _params = Utils.toIntegerList(params);
                            if (_params.size() > 0)
                            {
                                hiddens = new byte[_params.size()];
                                int i = 0;
                                for (Integer par : _params)
                                    hiddens[i++] = par.byteValue();
                                userConfig.set(prefix + ".columnsHidden", params);
                            }
                        }
                    }
                }
                catch (Exception ex)
                {
                    // A failed request is only printed; loading continues with whatever was found,
                    // possibly nothing.
                    ex.printStackTrace();
                }
            }

            // устанавливаем режим растягивания
            if (columnResizeMode != null)
                table.setAutoResizeMode(columnResizeMode);

            // устанавливаем позицию колонок
            setPositions(table, positions);

            // скрываем колонки
            setHiddens(table, hiddens);

            // устанавливаем ширину
            setWidths(table, widths);

            // Empty arrays are cached rather than null so that later loads stop at the early
            // return and skip preferences and the server.
            if (widths == null)
                widths = new int[0];
            tableWidths.put(module + tableId, widths);
            if (positions == null)
                positions = new int[0];
            tablePositions.put(module + tableId, positions);
            tableVisibility.put(module + tableId, hiddens);
            // The mode cached is the one the table actually has now, not the possibly null value
            // read above.
            tableColumnResize.put(module + tableId, table.getAutoResizeMode());
        }
        catch (Exception ex)
        {
            // Any failure, such as an out-of-range stored index, is printed and the table keeps
            // its current layout.
            ex.printStackTrace();
        }
    }

    /**
     * Expects positions[v] to be the model index shown at view v and assumes the columns currently
     * sit in model order. Example [2,0,1]: temp becomes [1,2,0], and three moves turn columns
     * m0,m1,m2 into m2,m0,m1.
     */
    private static void setPositions(AbstractBGUTable<? extends ClientContext> table, int[] positions)
    {
        // A length mismatch, for instance after the model gained a column, discards the stored
        // order entirely.
        if (positions == null || table.getColumnModel().getColumnCount() != positions.length)
            return;

        // Производим перестановку
        int temp[] = new int[positions.length];
        for (int i = 0; i < positions.length; i++)
        {
            // temp inverts the mapping: for each model index it holds the target view index.
            temp[positions[i]] = i;
        }

        Vector<Integer> vect = new Vector<Integer>();
        for (int i = 0; i < temp.length; i++)
        {
            vect.add(temp[i]);
        }

        // Each move shifts the column at i to its target and mirrors the move in vect; i--
        // rechecks the element that slid into slot i, so i advances only once slot i is settled.
        for (int i = 0; i < positions.length; i++)
        {
            if (vect.get(i) > i)
            {
                int newPos = vect.get(i);
                table.getColumnModel().moveColumn(i, newPos);
                vect.insertElementAt(vect.remove(i), newPos);
                i--;
            }
        }
    }

    private static void setWidths(AbstractBGUTable<? extends ClientContext> table, int[] widths)
    {
        // A null array means no widths were found, and the current widths stay.
        if (widths != null)
        {
            Enumeration<TableColumn> columnList = table.getColumnModel().getColumns();
            // Widths are stored by model index and go to the column with that model index, so
            // extra or missing entries are tolerated.
            while (columnList.hasMoreElements())
            {
                TableColumn column = columnList.nextElement();
                int i = column.getModelIndex();
                if (i < widths.length)
                    column.setPreferredWidth(widths[i]);
            }
        }
    }

    /**
     * Hidden codes are matched by model index, so the current view order does not matter.
     */
    private static void setHiddens(AbstractBGUTable<? extends ClientContext> table, byte[] hiddens)
    {
        if (hiddens != null)
        {
            Enumeration<TableColumn> columnList = table.getColumnModel().getColumns();
            while (columnList.hasMoreElements())
            {
                TableColumn column = columnList.nextElement();
                int i = column.getModelIndex();
                // Columns with no stored code are left as they are.
                if (i >= hiddens.length)
                    continue;
                byte h = hiddens[i];
                // Code 1 collapses the column fully, so neither the user nor auto-resize can widen
                // it.
                if (h == 1)
                {
                    column.setMinWidth(0);
                    column.setPreferredWidth(0);
                    column.setMaxWidth(0);
                }
                else if (h == 2)
                {
                    // Code 2 lifts any earlier collapse, giving the column a preferred 100 and a
                    // cap of 200 pixels.
                    column.setMinWidth(0);
                    column.setPreferredWidth(100);
                    column.setMaxWidth(200);
                }
            }
        }
    }

    /**
     * Сохранение на сервере настроенной ширины таблицы.
     * 
     * @param table таблица
     * @param asDefault по умолчанию
     */
    static void saveColumnProperties(AbstractBGUTable<? extends ClientContext> table, boolean asDefault)
    {
        // Here a missing context gives an empty module, whereas loading uses null, so the cache
        // key starts with "" instead of "null".
        ClientContext ctx = table.getContext();

        String module = ctx != null ? ctx.getModule() : "";
        String tableId = table.getName();

        AbstractBGTableModel bgModel = null;
        if (table.getModel() instanceof AbstractBGTableModel)
            bgModel = (AbstractBGTableModel) table.getModel();

        TableColumnModel columnModel = table.getColumnModel();
        List<Integer> posList = new ArrayList<Integer>();
        // The arrays are sized by the column count but indexed by model index, so every model
        // index must be below that count.
        byte[] hiddens = new byte[columnModel.getColumnCount()];

        int[] _widths = new int[columnModel.getColumnCount()];
        int[] _positions = new int[columnModel.getColumnCount()];

        int i = 0;

        final Enumeration<TableColumn> columnList = columnModel.getColumns();
        while (columnList.hasMoreElements())
        {
            TableColumn column = columnList.nextElement();
            int pos = column.getModelIndex();
            int width = column.getWidth();
            // A collapsed column has width 0; the model's preferred width is stored instead so it
            // reopens at a usable size.
            if (width == 0 && bgModel != null)
                width = bgModel.getColumnPrefferedWidth(column.getModelIndex());

            _widths[column.getModelIndex()] = width;

            posList.add(column.getModelIndex());

            // _positions and posList hold the same view-order list of model indices; the array
            // goes to the cache and the list to the server and preferences.
            _positions[i] = pos;

            // With a non-zero model max width, a zero-width column is saved as 1 (collapse on
            // load) and a visible one as 0. Without one, a zero-width column is saved as 0 (left
            // alone) and a visible one as 2 (reopened at 100, capped at 200).
            if (bgModel != null && bgModel.getColumnMaxWidth(column.getModelIndex()) != 0)
            {
                hiddens[pos] = (column.getWidth() <= 0) ? (byte) 1 : (byte) 0;
            }
            else
            {
                hiddens[pos] = (column.getWidth() <= 0) ? (byte) 0 : (byte) 2;
            }
            i++;
        }

        List<Integer> widthList = new ArrayList<Integer>();
        for (int width : _widths)
            widthList.add(width);

        String widths = Utils.toString(widthList);
        String positions = Utils.toString(posList);

        // Codes are joined by hand with commas, for example {0,1,2} gives "0,1,2", the form
        // toIntegerList reads back.
        StringBuffer vis = new StringBuffer();
        if (hiddens.length > 0)
        {
            vis.append(hiddens[0]);
        }
        for (i = 1; i < hiddens.length; i++)
        {
            vis.append(',').append(hiddens[i]);
        }

        Request request = new Request();
        request.setAction("BGTable");
        request.setModule("admin");
        request.setAttribute("table", tableId);
        request.setAttribute("table_module", module);
        request.setAttribute("width", widths);
        request.setAttribute("positions", positions);
        request.setAttribute("hiddens", vis.toString());

        // as_default lets the server keep this layout as the default rather than as the user's
        // own.
        request.setAttribute("as_default", asDefault);
        // The response goes through ClientUtils.checkStatus before the caches and preferences are
        // touched.
        ClientUtils.checkStatus(TransferManager.getDocument(request));

        // Updating the caches makes later loads in this session use the saved layout without a
        // server call.
        tableWidths.put(module + tableId, _widths);
        tablePositions.put(module + tableId, _positions);
        tableVisibility.put(module + tableId, hiddens);
        tableColumnResize.put(module + tableId, table.getAutoResizeMode());

        String prefix = getPrefix(table);
        // Unlike loading, there is no fallback Preferences here when ClientSetup has no instance.
        Preferences userConfig = ClientSetup.getInstance().getUserConfig();
        userConfig.set(prefix + ".columnsWidth", widths);
        userConfig.set(prefix + ".columnsPosition", positions);
        userConfig.set(prefix + ".columnsHidden", vis.toString());
        // The mode is stored as a decimal string, which loading reads back with getInt.
        userConfig.set(prefix + ".columnsResize", String.valueOf(table.getAutoResizeMode()));
    }

    private static String getPrefix(Component c)
    {
        // The key depends only on the component, so tables with the same key share one preferences
        // entry.
        return ClientUtils.getComponentKey(c, null);
    }

    /**
     * Сброс настроенной ширины таблицы.
     * 
     * @param table таблица
     */
    static void resetColumnProperties(AbstractBGUTable<? extends ClientContext> table)
    {
        // The context is dereferenced directly, so this path needs a non-null context.
        ClientContext ctx = table.getContext();
        String module = ctx.getModule();
        String tableId = table.getName();

        Request request = new Request();
        request.setAction("BGTable");
        request.setModule("admin");
        request.setAttribute("table", tableId);
        request.setAttribute("table_module", module);
        request.setAttribute("reset", "1");
        // The server's response to the reset request is not examined.
        TransferManager.getDocument(request);

        // Widths are cached as an empty array rather than removed, so the next load returns early
        // instead of reapplying old preferences.
        tableWidths.put(module + tableId, new int[0]);
        tablePositions.remove(module + tableId);
        tableVisibility.remove(module + tableId);
        tableColumnResize.remove(module + tableId);

        // Restores model order: each pass moves every column whose model index exceeds its view
        // index toward that index, and the passes repeat column count minus one times. Example:
        // m2,m0,m1 becomes m0,m1,m2 on the first pass.
        for (int j = 1; j < table.getColumnModel().getColumnCount(); j++)
        {
            final Enumeration<TableColumn> columns = table.getColumnModel().getColumns();
            int i = 0;
            while (columns.hasMoreElements())
            {
                TableColumn column = columns.nextElement();
                int pos = column.getModelIndex();
                if (pos > i)
                    table.getColumnModel().moveColumn(i, pos);
                i++;
            }
        }
        // Resize mode and widths go back to the same defaults a fresh load would assume.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        table.resetColumnsWidths();
    }

    /**
     * Builds one "identifier:ordinal" entry per active sort key, where ordinal is the SortOrder
     * constant's position, so ascending gives 0 and descending 1. For example "date:1".
     */
    public String[] getSort()
    {
        List<String> sort = new ArrayList<String>();

        RowSorter<?> rowSorter = getRowSorter();
        if (rowSorter != null)
        {
            List<? extends RowSorter.SortKey> sortList = rowSorter.getSortKeys();
            if (sortList != null)
            {
                // Assumes a BasicBGTableModel; getColumn on a sort key is a model index, which
                // getIdentifier takes.
                BasicBGTableModel<?> model = (BasicBGTableModel) getModel();
                for (RowSorter.SortKey sortKey : sortList)
                {
                    // UNSORTED keys are skipped, so an unsorted table yields an empty array.
                    if (sortKey.getSortOrder() != SortOrder.UNSORTED)
                        sort.add(model.getIdentifier(sortKey.getColumn()).concat(":").concat(String.valueOf(sortKey.getSortOrder().ordinal())));
                }
            }
        }
        return sort.toArray(new String[] {});
    }

    /**
     * Selection model whose listener shows the count and sum of selected rows as the table's
     * tooltip.
     */
    public class BGListSelectionModel extends DefaultListSelectionModel
    {
        public BGListSelectionModel(final BGUTable table)
        {
            addListSelectionListener(new ListSelectionListener()
            {
                @Override
                public void valueChanged(final ListSelectionEvent event)
                {
                    // Reacts only to events from this model type, not to events forwarded from
                    // elsewhere.
                    if (event.getSource() instanceof BGListSelectionModel)
                    {
                        BasicBGTableModel<?> tableModel = (BasicBGTableModel<?>) table.getModel();
                        // The selection is taken from the table model's row objects, not from the
                        // row indices in the event.
                        List<?> list = tableModel.getSelectedRows();
                        int count = list.size();
                        // sum stays null until one row provides a value, so a selection with no
                        // sums shows only the count.
                        BigDecimal sum = null;

                        for (Object rowObject : list)
                        {
                            // XML rows supply a "sum" attribute; a missing or unparsable value
                            // makes the BigDecimal constructor throw, and that row is skipped.
                            if (rowObject instanceof Element)
                            {
                                Element rowElement = (Element) rowObject;
                                try
                                {
                                    BigDecimal rowSum = new BigDecimal(rowElement.getAttribute("sum"));
                                    if (sum == null)
                                        sum = BigDecimal.ZERO;
                                    sum = sum.add(rowSum);
                                }
                                catch (Exception ex)
                                {
                                    // игнорируем
                                }
                            }
                            else
                            {
                                try
                                {
                                    // Other rows are probed by reflection for a public getSum
                                    // method; rows without it, or with a null or non-BigDecimal
                                    // result, add nothing.
                                    BigDecimal rowSum = (BigDecimal) rowObject.getClass().getMethod("getSum").invoke(rowObject);
                                    if (sum == null)
                                        sum = BigDecimal.ZERO;
                                    sum = sum.add(rowSum);
                                }
                                catch (Exception ex)
                                {
                                    // игнорируем
                                }
                            }
                        }
                        String text = null;
                        // With no rows selected the text stays null, which clears the tooltip.
                        if (count > 0)
                        {
                            // Grouping and decimal separators follow the default locale; 1234
                            // selected rows show as "1,234" under an English locale.
                            DecimalFormat decimalFormat = new DecimalFormat("###,##0");
                            text = "Выделено: " + decimalFormat.format(count);
                            if (sum != null)
                            {
                                // The sum always shows two decimals, for example 1234.5 becomes
                                // "1,234.50" under an English locale.
                                decimalFormat = new DecimalFormat("###,###,##0.00");
                                text += "; На сумму: " + decimalFormat.format(sum);
                            }
                        }
                        table.setToolTipText(text);
                    }
                }
            });
        }
    }

    /**
     * Поиск по таблице
     */
    public void enableSearchField()
    {
        // Each call registers another search listener.
        addKeyListener(new BGUTableSearchPopupListener(this));
    }

    /**
     * Проверка на нажатие по выделенным строкам
     * @param point точка в координатах таблицы
     * @return true, если точка попадает на выделенную строку
     */
    public boolean pointOnSelectRows(Point point)
    {
        // rowAtPoint returns -1 outside every row, and -1 never appears among the selected rows,
        // so such points give false.
        boolean result = false;

        if (point != null)
        {
            int row = rowAtPoint(point);
            int[] selectedRows = getSelectedRows();

            if (selectedRows != null && selectedRows.length > 0)
            {
                for (int index = 0; index < selectedRows.length; index++)
                {
                    if (selectedRows[index] == row)
                    {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }
}
